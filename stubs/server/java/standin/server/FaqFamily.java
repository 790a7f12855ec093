/* Part of the stand-in server (stubs/server): FAQ topics, FAQ videos, knowledge-base search with filters, the
 * knowledge search of the support pages, the FAQ index, the FAQ pages and the hotline page, from stubs/server/data/faq.tsv. */
package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FaqFamily implements StandInServer.Family {

    private static final String FILE = "faq.tsv";
    private static final String BASE = "/support/utilities/";
    private static final int PAGE = 20;

    @Override
    public boolean claims(String host, String path) {
        return host.startsWith("www.product-site") && (path.startsWith(BASE + "json_get_") || path.equals(BASE + "xml_get_knowledge.aspx")
                || path.startsWith("/support/faq/")) || (host.equals("www.acme.example") && path.equals("/support/hotline/"));
    }

    @Override
    public void handle(Request r) throws IOException {
        String lang = r.param("lang");
        if (r.path.equals(BASE + "json_get_selfservice.aspx")) {
            List<Object> data = new ArrayList<>();
            for (String[] t : inLang("topic", lang)) {
                data.add(SeedData.map("Name", t[1], "level", t[2], "URL", t[3], "faq_search_keyword", t[4], "img", t[5], "FAQ", t[6]));
            }
            r.json(Json.of(Arrays.asList(Json.map("data", data))));
        } else if (r.path.equals(BASE + "json_get_selfservice_video.aspx")) {
            List<Map<String, String>> out = new ArrayList<>();
            for (String[] v : inLang("video", lang)) {
                if (v[1].equals(r.param("level"))) {
                    out.add(SeedData.map("Title", v[2], "URL", v[3], "img", v[4]));
                }
            }
            r.json(SeedData.jsonArray(out));
        } else if (r.path.equals(BASE + "json_get_faq_search.aspx")) {
            search(r, lang);
        } else if (r.path.equals(BASE + "xml_get_knowledge.aspx")) {
            knowledge(r);
        } else if (r.path.equals("/support/faq/")) {
            StringBuilder page = new StringBuilder("<html><body><h1>FAQ</h1><ul>");
            for (String[] k : inLang("kb", lang)) {
                page.append("<li><a href=\"").append(Request.esc(k[2])).append("\">").append(Request.esc(k[1])).append("</a></li>");
            }
            r.reply(200, "text/html", page.append("</ul></body></html>").toString());
        } else if (r.path.equals("/support/hotline/")) {
            String[] h = inLang("hotline", lang).get(0);
            r.reply(200, "text/html", "<html><body><h1>" + Request.esc(h[1]) + "</h1><p><a href=\"tel:" + Request.esc(h[2]) + "\">"
                    + Request.esc(h[2]) + "</a> " + Request.esc(h[3]) + "</p></body></html>");
        } else {
            for (String[] k : SeedData.records(FILE, "kb")) {
                if (k[2].endsWith(r.path)) {
                    r.reply(200, "text/html", "<html><body><h1>" + Request.esc(k[1]) + "</h1><p>" + Request.esc(k[3]) + "</p></body></html>");
                    return;
                }
            }
            r.reply(404, "text/html", "<html><body>No such FAQ</body></html>");
        }
    }

    /** Hits of the keyword in title or description, narrowed to the filter keys when some are given, 20 a page. */
    private void search(Request r, String lang) throws IOException {
        String key = r.param("keyword").toLowerCase();
        List<String> filters = r.param("filter").isEmpty() ? new ArrayList<String>() : Arrays.asList(r.param("filter").split(","));
        List<Map<String, String>> hits = new ArrayList<>();
        Map<String, Map<String, String>> filterItems = new LinkedHashMap<>();
        for (String[] k : inLang("kb", lang)) {
            if (!(k[1] + " " + k[3]).toLowerCase().contains(key)) {
                continue;
            }
            filterItems.put(k[4], SeedData.map("FILTER_KEY", k[4], "DISP_NAME", k[5]));
            if (filters.isEmpty() || filters.contains(k[4])) {
                hits.add(SeedData.map("Title", k[1], "URL", k[2], "DESC", k[3]));
            }
        }
        int page = r.param("page").isEmpty() ? 1 : Integer.parseInt(r.param("page"));
        List<Map<String, String>> pageHits = SeedData.page(hits, page, PAGE);
        Map<String, Object> result = Json.map("KBResult", pageHits, "FilterResult", new ArrayList<>(filterItems.values()));
        r.json(Json.of(Arrays.asList(Json.map("SearchResult", result))));
    }

    /** Articles whose subject or problem holds the keyword, page_size a page (page_no from 1), as XML items. */
    private void knowledge(Request r) throws IOException {
        String key = r.param("keyword").toLowerCase();
        int size = r.param("page_size").isEmpty() ? 10 : Integer.parseInt(r.param("page_size"));
        int page = r.param("page_no").isEmpty() ? 1 : Integer.parseInt(r.param("page_no"));
        List<Map<String, String>> items = new ArrayList<>();
        for (String[] k : inLang("kb", r.param("slanguage"))) {
            if ((k[1] + " " + k[3]).toLowerCase().contains(key)) {
                items.add(SeedData.map("SUBJECT", k[1], "PROBLEM", k[3], "URL", k[2] + "?kb=1", "UPDATE_DATE", k[6]));
            }
        }
        r.xml("<KNOWLEDGE>" + SeedData.xml("ITEM", SeedData.page(items, page, size)) + "</KNOWLEDGE>");
    }

    /** The records of a kind in a language (first field); the English ones when the language has none. */
    private static List<String[]> inLang(String kind, String lang) {
        List<String[]> found = new ArrayList<>();
        List<String[]> english = new ArrayList<>();
        for (String[] rec : SeedData.records(FILE, kind)) {
            if (rec[0].equals(lang)) {
                found.add(rec);
            } else if (rec[0].equals("en")) {
                english.add(rec);
            }
        }
        return found.isEmpty() ? english : found;
    }
}
