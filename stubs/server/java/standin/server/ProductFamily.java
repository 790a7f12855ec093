/*
 * Part of the stand-in server (stubs/server): the product catalogue (lines, level 2/3, filters,
 * overview, gallery, specs, where to buy, driver files), site search and hot products, answering
 * in the XML the app's GetData.asmx parsers read, from stubs/server/data/catalogue.tsv.
 */
package standin.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public final class ProductFamily implements StandInServer.Family {
    private static final String FILE = "catalogue.tsv";
    private static final Set<String> METHODS = new HashSet<>(Arrays.asList("getProductLine", "getHotProduct",
            "QryFilterProductGroup", "getFilterAdvancedSearchResult", "getFilterAdvancedSearchResultByLevel3",
            "getProductOverview", "getProductInformation", "getProduct_Information_xml", "getProductSpec",
            "getDealer", "getSearchResult", "QryFileInfo"));

    @Override
    public boolean claims(String host, String path) {
        return (host.startsWith("www.teltario.com") || host.contains("shop.example") || host.startsWith("www.vendor")
                || host.startsWith("www.product-site"))
                && (METHODS.contains(method(path)) || path.startsWith("/img/"));
    }

    private static String method(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** A product record: hashId, level2Id, level3Id, name, model, image, hot, feature, overview. */
    static String[] product(String hashId) {
        for (String[] p : SeedData.records(FILE, "product")) {
            if (p[0].equals(hashId)) {
                return p;
            }
        }
        return null;
    }

    /** The product record of a serial number, or null for an unknown one. */
    static String[] productOfSerial(String sn) {
        for (String[] s : SeedData.records(FILE, "serial")) {
            if (s[0].equalsIgnoreCase(sn)) {
                return product(s[1]);
            }
        }
        return null;
    }

    /** The product type of a serial number ("" when unknown). */
    static String typeOfSerial(String sn) {
        for (String[] s : SeedData.records(FILE, "serial")) {
            if (s[0].equalsIgnoreCase(sn)) {
                return s[2];
            }
        }
        return "";
    }

    @Override
    public void handle(Request r) throws IOException {
        if (r.path.startsWith("/img/")) {
            image(r);
            return;
        }
        List<Map<String, String>> rows = new ArrayList<>();
        String tag;
        switch (method(r.path)) {
            case "getProductLine":
                tag = "ProductLine";
                for (String[] l : SeedData.records(FILE, "line")) {
                    rows.add(SeedData.map("ProductLevel2Id", l[0], "ProductLineName", l[1], "ProductLineImg", l[2],
                            "ProductLineURL", l[3]));
                }
                break;
            case "getHotProduct":
                tag = "HotProduct";
                for (String[] p : SeedData.records(FILE, "product")) {
                    String l2 = r.param("ProductLevel2Id");
                    if (p[6].equals("Y") && (l2.isEmpty() || l2.equals(p[1]))) {
                        rows.add(SeedData.map("Image", p[5], "ProductHashedId", p[0], "ProductName", p[3]));
                    }
                }
                break;
            case "QryFilterProductGroup":
                tag = "ProductGroup";
                for (String[] l3 : SeedData.records(FILE, "level3")) {
                    if (l3[0].equals(r.param("ProductLevel2Id"))) {
                        rows.add(SeedData.map("ProductLevel2Id", l3[0], "ProductLevel3Id", l3[1], "ProductLevel3Name", l3[2],
                                "ProductLineImg", l3[3], "isCategory", "1"));
                        for (String[] f : SeedData.records(FILE, "filter")) {
                            if (f[0].equals(l3[1])) {
                                rows.add(SeedData.map("ProductLevel2Id", l3[0], "ProductLevel3Id", f[0], "AdvanceSearchName", f[1],
                                        "AdvancedSearchValueId", f[2], "AdvancedSearchValueName", f[3], "isCategory", "0",
                                        "Toggle", "NO"));
                            }
                        }
                    }
                }
                break;
            case "getFilterAdvancedSearchResult":
            case "getFilterAdvancedSearchResultByLevel3":
                tag = "Product";
                Set<String> values = new HashSet<>();
                for (String v : r.param("AdvancedSearchValueId").split("[,;]")) {
                    if (!v.isEmpty()) {
                        values.add(v);
                    }
                }
                for (String[] p : SeedData.records(FILE, "product")) {
                    boolean inLevel = p[1].equals(r.param("ProductLevel2Id"))
                            && (r.param("ProductLevel3Id").isEmpty() || p[2].equals(r.param("ProductLevel3Id")));
                    if (inLevel && (values.isEmpty() || hasValue(p[0], values))) {
                        rows.add(SeedData.map("ImgURL", p[5], "ProductHashedId", p[0], "ProductMarketName", p[3]));
                    }
                }
                break;
            case "getProductOverview": {
                String[] p = product(r.param("ProductHashedId"));
                if (p == null) {
                    r.reply(404, "text/xml", "<Error>unknown product</Error>");
                    return;
                }
                r.xml("<ProductOverview><ProductOverviewContent>" + Request.esc(p[8])
                        + "</ProductOverviewContent><SpecialProductOverviewContent></SpecialProductOverviewContent>"
                        + "<BusinessProductOverviewContent></BusinessProductOverviewContent></ProductOverview>");
                return;
            }
            case "getProductInformation": {
                String[] p = product(r.param("ProductHashedId"));
                if (p == null) {
                    r.reply(404, "text/xml", "<Error>unknown product</Error>");
                    return;
                }
                StringBuilder sb = new StringBuilder("<ProductInformation>");
                for (String[] i : SeedData.records(FILE, "image")) {
                    if (i[0].equals(p[0])) {
                        sb.append("<Image>").append(Request.esc(i[1])).append("</Image>");
                    }
                }
                r.xml(sb.append("<ProductFeature>").append(Request.esc(p[7])).append("</ProductFeature></ProductInformation>").toString());
                return;
            }
            case "getProduct_Information_xml": {
                String[] p = product(r.param("ProductHashedId"));
                if (p == null) {
                    r.reply(404, "text/xml", "<Error>unknown product</Error>");
                    return;
                }
                r.xml("<Product><model_name>" + Request.esc(p[3]) + "</model_name><Image>"
                        + Request.esc(p[5].replaceFirst("^https?://[^/]+", "")) + "</Image></Product>");
                return;
            }
            case "getProductSpec": {
                StringBuilder sb = new StringBuilder("<spec>");
                String group = null;
                for (String[] s : SeedData.records(FILE, "spec")) {
                    if (!s[0].equals(r.param("ProductHashedId"))) {
                        continue;
                    }
                    if (!s[1].equals(group)) {
                        if (group != null) {
                            sb.append("</spec_item_group>");
                        }
                        group = s[1];
                        sb.append("<spec_item_group>");
                        if (!group.isEmpty()) {
                            sb.append("<spec_item_group_name>").append(Request.esc(group)).append("</spec_item_group_name>");
                        }
                    }
                    sb.append("<spec_item><name>").append(Request.esc(s[2])).append("</name><value>")
                            .append(Request.esc(s[3])).append("</value></spec_item>");
                }
                if (group != null) {
                    sb.append("</spec_item_group>");
                }
                r.xml(sb.append("</spec>").toString());
                return;
            }
            case "getDealer":
                tag = "Dealer";
                for (String[] d : SeedData.records(FILE, "dealer")) {
                    if (d[0].equals(r.param("ProductHashedId"))) {
                        rows.add(SeedData.map("CompanyName", d[1], "Address", d[2], "CompanyTel", d[3], "Latitude", d[4],
                                "Longitude", d[5], "Distance", distance(r, d[4], d[5])));
                    }
                }
                break;
            case "getSearchResult":
                tag = "Product";
                String key = r.param("key").toLowerCase(Locale.ROOT);
                if (r.param("type").equals("0")) {
                    // News whose title or text holds the key.
                    tag = "news";
                    for (String[] n : SeedData.records(NewsFamily.FILE, "news")) {
                        String text = NewsFamily.text(n);
                        if (n[1].toLowerCase(Locale.ROOT).contains(key) || text.toLowerCase(Locale.ROOT).contains(key)) {
                            rows.add(SeedData.map("NewsTitle", n[1], "NewsPreview", text, "NewsHashedid", n[0], "NewsDate", n[2]));
                        }
                    }
                } else if (r.param("type").equals("1")) {
                    for (String[] p : SeedData.records(FILE, "product")) {
                        if (p[3].toLowerCase(Locale.ROOT).contains(key) || p[4].toLowerCase(Locale.ROOT).contains(key)) {
                            rows.add(SeedData.map("ProductMarketName", p[3], "ProductHashedid", p[0], "ProductImg", p[5]));
                        }
                    }
                } else {
                    tag = "Award"; // the stand-in keeps no awards
                }
                // Ten a page, page 1 first.
                int page = r.param("page").isEmpty() ? 1 : Integer.parseInt(r.param("page"));
                rows = SeedData.page(rows, page, 10);
                break;
            case "QryFileInfo":
                tag = "FILE_INFO";
                for (String[] f : SeedData.records(FILE, "file")) {
                    if (f[0].equalsIgnoreCase(r.param("model")) && f[3].compareTo(r.param("date")) >= 0) {
                        rows.add(SeedData.map("TITLE", f[1], "VERSION", f[2], "UPDATE_DATE", f[3], "DESCRIPTION", f[4],
                                "FILE_NAME", f[5], "OS", f[6], "TYPE", f[7]));
                    }
                }
                break;
            default:
                r.reply(404, "text/plain", "unknown method");
                return;
        }
        r.xml("<ArrayOf" + tag + ">" + SeedData.xml(tag, rows) + "</ArrayOf" + tag + ">");
    }

    private static boolean hasValue(String hashId, Set<String> values) {
        for (String[] v : SeedData.records(FILE, "value")) {
            if (v[0].equals(hashId) && values.contains(v[1])) {
                return true;
            }
        }
        return false;
    }

    /** Kilometres from the caller's position (lat/lon parameters) to the dealer, "" when not sent. */
    private static String distance(Request r, String lat, String lon) {
        try {
            double la1 = Math.toRadians(Double.parseDouble(r.param("lat")));
            double lo1 = Math.toRadians(Double.parseDouble(r.param("lon")));
            double la2 = Math.toRadians(Double.parseDouble(lat));
            double lo2 = Math.toRadians(Double.parseDouble(lon));
            double a = Math.pow(Math.sin((la2 - la1) / 2), 2)
                    + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin((lo2 - lo1) / 2), 2);
            return String.format(Locale.ROOT, "%.1f", 6371 * 2 * Math.asin(Math.sqrt(a)));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** A plain solid square standing for a product picture, its colour taken from the file name. */
    private static void image(Request r) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((r.path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        r.exchange.getResponseHeaders().set("Content-Type", "image/png");
        r.exchange.sendResponseHeaders(200, out.size());
        try (OutputStream o = r.exchange.getResponseBody()) {
            out.writeTo(o);
        }
    }
}
