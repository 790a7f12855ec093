/* Part of the stand-in server (stubs/server): news pages and single news, Home CIO articles (paged, by
 * category, popular for a member) and categories, the article pages (each visit counts a view), and the
 * video site's channel and playlist feed, from stubs/server/data/news.tsv. */
package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NewsFamily implements StandInServer.Family {

    static final String FILE = "news.tsv";
    private static final String CIO = "/global/homecio/";
    private static final int NEWS_PAGE = 10;

    /** Article id -> page visits. */
    private final Map<String, Integer> views = new HashMap<>();

    @Override
    public boolean claims(String host, String path) {
        return (host.startsWith("www.teltario.com") && (path.startsWith("/global/news/") || path.startsWith(CIO)))
                || (host.equals("www.googleapis.com") && path.startsWith("/youtube/v3/"));
    }

    @Override
    public void handle(Request r) throws IOException {
        if (r.path.equals("/global/news/get_top_news.aspx")) {
            news(r);
        } else if (r.path.equals(CIO + "get_categories.aspx")) {
            StringBuilder b = new StringBuilder("<categories>");
            for (String[] c : SeedData.records(FILE, "ciocat")) {
                b.append(SeedData.xml("data", list(SeedData.map("id", c[0], "name", c[1]))));
            }
            r.xml(b.append("</categories>").toString());
        } else if (r.path.equals(CIO + "get_posts.aspx")) {
            posts(r);
        } else if (r.path.startsWith(CIO + "post/")) {
            String id = r.path.substring((CIO + "post/").length()).replace(".htm", "");
            for (String[] a : SeedData.records(FILE, "cio")) {
                if (a[0].equals(id)) {
                    synchronized (views) {
                        views.merge(id, 1, Integer::sum);
                    }
                    r.reply(200, "text/html", "<html><body><h1>" + Request.esc(a[2]) + "</h1>" + a[10] + "</body></html>");
                    return;
                }
            }
            r.reply(404, "text/html", "<html><body>No such article</body></html>");
        } else if (r.path.equals("/youtube/v3/channels")) {
            List<Object> items = new ArrayList<>();
            for (String[] c : SeedData.records(FILE, "channel")) {
                if (c[0].equalsIgnoreCase(r.param("forUsername")) || c[1].equals(r.param("id"))) {
                    items.add(Json.map("id", c[1], "contentDetails", Json.map("relatedPlaylists", Json.map("uploads", c[2]))));
                }
            }
            r.json(Json.of(Json.map("items", items)));
        } else if (r.path.equals("/youtube/v3/playlistItems")) {
            // The default of 5 for maxResults matches the YouTube API. The real service rejects
            // values above 50 and sends nextPageToken and pageInfo, but this stub applies no upper
            // bound and returns neither, so only the first run of a playlist can be reached.
            int max = r.param("maxResults").isEmpty() ? 5 : Integer.parseInt(r.param("maxResults"));
            List<Object> items = new ArrayList<>();
            for (String[] v : SeedData.records(FILE, "video")) {
                if (v[0].equals(r.param("playlistId")) && items.size() < max) {
                    // Real YouTube thumbnails come in several sizes, each with url, width and
                    // height. Here only default and high are given, both with the same url and no
                    // size.
                    Map<String, Object> thumbs = Json.map("default", Json.map("url", v[3]), "high", Json.map("url", v[3]));
                    items.add(Json.map("snippet", Json.map("title", v[2], "thumbnails", thumbs, "resourceId", Json.map("videoId", v[1]))));
                }
            }
            r.json(Json.of(Json.map("items", items)));
        } else {
            r.reply(404, "text/plain", "unknown news call");
        }
    }

    /** One page of news (index, 10 a page, newest first), or the one news item named by NewsHashedid. */
    private void news(Request r) throws IOException {
        List<String[]> all = SeedData.records(FILE, "news");
        String id = r.param("NewsHashedid");
        int page = r.param("index").isEmpty() ? 1 : Integer.parseInt(r.param("index"));
        StringBuilder b = new StringBuilder("<NewsList>");
        for (int i = 0; i < all.size(); i++) {
            String[] n = all.get(i);
            if (id.isEmpty() ? i / NEWS_PAGE == page - 1 : n[0].equals(id)) {
                b.append(SeedData.xml("News", list(SeedData.map("NewsHashedid", n[0], "NewsTitle", n[1], "NewsDate", n[2],
                        "NewsImage", n[3], "NewsLink", n[4], "NewsContent", text(n), "NewsContent_Origin", n[5]))));
            }
        }
        r.xml(b.append("</NewsList>").toString());
    }

    /** Articles matching a search text (st), of a category (cat), or the most visited ones for a member (cid); n a page. */
    private void posts(Request r) throws IOException {
        List<Map<String, String>> found = new ArrayList<>();
        for (String[] a : SeedData.records(FILE, "cio")) {
            boolean hit = (a[2] + " " + a[9]).toLowerCase().contains(r.param("st").toLowerCase());
            if ((r.param("cat").isEmpty() || a[1].equals(r.param("cat"))) && hit) {
                Map<String, String> m = SeedData.map("id", a[0], "category", a[1], "Title", a[2], "author", a[3], "date", a[4],
                        "views", String.valueOf(Integer.parseInt(a[5]) + viewsOf(a[0])), "level", a[6],
                        "url", "http://www.teltario.com" + CIO + "post/" + a[0] + ".htm", "thumbnail", a[7], "picture", a[8],
                        "excerpt", a[9], "content", a[10]);
                found.add(m);
            }
        }
        if (!r.param("cid").isEmpty()) {
            found.sort((x, y) -> Integer.parseInt(y.get("views")) - Integer.parseInt(x.get("views")));
        }
        int n = r.param("n").isEmpty() ? 10 : Integer.parseInt(r.param("n"));
        int page = r.param("pg").isEmpty() ? 1 : Integer.parseInt(r.param("pg"));
        int pages = (found.size() + n - 1) / n;
        StringBuilder b = new StringBuilder("<posts>");
        b.append("<posts_count>").append(found.size()).append("</posts_count><pages_count>").append(pages).append("</pages_count>");
        b.append(SeedData.xml("data", SeedData.page(found, page, n)));
        if (page < pages) {
            b.append(SeedData.xml("next", list(SeedData.map("pg", String.valueOf(page + 1), "n", String.valueOf(n)))));
        }
        if (page > 1) {
            b.append(SeedData.xml("back", list(SeedData.map("pg", String.valueOf(page - 1), "n", String.valueOf(n)))));
        }
        r.xml(b.append("</posts>").toString());
    }

    private int viewsOf(String id) {
        synchronized (views) {
            return views.getOrDefault(id, 0);
        }
    }

    /** A news record's text: its HTML (news.tsv: id, title, date, image, link, html) without tags. */
    static String text(String[] n) {
        return n[5].replaceAll("<[^>]*>", "");
    }

    private static List<Map<String, String>> list(Map<String, String> one) {
        List<Map<String, String>> l = new ArrayList<>();
        l.add(one);
        return l;
    }
}
