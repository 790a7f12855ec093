/*
 * Part of the stand-in server (stubs/server): coupon search. /coupon/search with "keyword" and
 * "by" ("key": title or store holds the keyword; "addr": the address holds it) answers
 * {coupons: [{id, title, store, address, discount, expires}]}. Coupons come from
 * stubs/server/data/coupon.tsv.
 */
package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class CouponFamily implements StandInServer.Family {

    @Override
    public boolean claims(String host, String path) {
        return host.equals("www.vendor.example") && path.startsWith("/coupon/");
    }

    @Override
    public void handle(Request r) throws IOException {
        if (!r.path.equals("/coupon/search")) {
            r.reply(404, "text/plain", "unknown coupon call");
            return;
        }
        String keyword = r.param("keyword").trim().toLowerCase(Locale.ROOT);
        boolean byAddress = r.param("by").equals("addr");
        List<Map<String, String>> found = new ArrayList<>();
        for (String[] c : SeedData.records("coupon.tsv", "coupon")) {
            String text = byAddress ? c[3] : c[1] + " " + c[2];
            if (!keyword.isEmpty() && text.toLowerCase(Locale.ROOT).contains(keyword)) {
                found.add(SeedData.map("id", c[0], "title", c[1], "store", c[2], "address", c[3], "discount", c[4], "expires", c[5]));
            }
        }
        r.json("{\"coupons\":" + SeedData.jsonArray(found) + "}");
    }
}
