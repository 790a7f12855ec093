/* Part of the stand-in server (stubs/server): the store manager's dealer-store search, nearest a place (gps) or
 * in a region (addrsites: country, city), optionally by store name, 20 stores a page after "rowno", from
 * stubs/server/data/stores.tsv; a store with a clerk carries the clerk (promoter) that its chat button opens. */
package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StoreFamily implements StandInServer.Family {

    private static final String FILE = "stores.tsv";
    private static final int PAGE = 20;

    @Override
    public boolean claims(String host, String path) {
        return host.equals("store.vendor.example") && path.startsWith("/storemanager/api/store/");
    }

    @Override
    public void handle(Request r) throws IOException {
        if (!r.path.equals("/storemanager/api/store/search")) {
            r.reply(404, "text/plain", "unknown store call");
            return;
        }
        String q = r.param("data");
        String name = SeedData.jsonField(q, "storename").toLowerCase();
        List<String[]> found = new ArrayList<>();
        for (String[] s : SeedData.records(FILE, "store")) {
            boolean place = q.contains("\"gps\"") || (s[0].equalsIgnoreCase(SeedData.jsonField(q, "country"))
                    && (SeedData.jsonField(q, "city").isEmpty() || s[1].equalsIgnoreCase(SeedData.jsonField(q, "city"))));
            if (place && s[2].toLowerCase().contains(name)) {
                found.add(s);
            }
        }
        if (q.contains("\"gps\"")) {
            final double lat = number(q, "latitude");
            final double lon = number(q, "longitude");
            found.sort(Comparator.comparingDouble(s -> ServiceCenterFamily.km(lat, lon, Double.parseDouble(s[5]), Double.parseDouble(s[6]))));
        }
        int after = (int) number(q, "rowno");
        List<Object> page = new ArrayList<>();
        for (int i = after; i < found.size() && page.size() < PAGE; i++) {
            page.add(store(i + 1, found.get(i)));
        }
        if (page.isEmpty()) {
            r.json(Json.of(Json.map("status", 1)));
        } else {
            r.json(Json.of(Json.map("more", after + page.size() < found.size() ? 1 : 0, "stores", page)));
        }
    }

    private static Map<String, Object> store(int rowNo, String[] s) {
        List<Object> hours = new ArrayList<>();
        for (String day : s[9].split(";")) {
            String[] d = day.split("[ -]");
            hours.add(Json.map("business_date", Integer.parseInt(d[0]), "open_time", d[1], "close_time", d[2]));
        }
        Map<String, Object> m = Json.map("rowNo", rowNo, "company_lname", s[2], "address", s[3], "company_phone", s[4],
                "latitude", Double.parseDouble(s[5]), "longitude", Double.parseDouble(s[6]),
                "product", Arrays.asList(s[7].split(",")), "businesshour", Json.map("hours", hours, "memo", s[8]));
        for (String[] c : SeedData.records(FILE, "clerk")) {
            if (c[0].equals(s[10]) && !s[10].isEmpty()) {
                m.put("clerk", clerk(c, s[2]));
            }
        }
        return m;
    }

    /** A store's clerk as the chat screens take it: who to chat with, at which store. */
    static Map<String, Object> clerk(String[] c, String storeName) {
        return Json.map("promoter_no", c[0], "promoter_name", c[1], "company_id", c[3], "company_lname", storeName);
    }

    /** A number field of the JSON query, 0 when absent. */
    private static double number(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(-?[0-9.]+)").matcher(json);
        return m.find() ? Double.parseDouble(m.group(1)) : 0;
    }
}
