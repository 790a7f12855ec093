/* Part of the stand-in server (stubs/server): the extended-warranty (WEP) shop. Devices, packages,
 * promo codes and tax rates come from stubs/server/data/warranty.tsv; orders live in memory. Payment
 * is not rebuilt: the payment page only shows the order, which stays unpaid. */
package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public final class WarrantyFamily implements StandInServer.Family {
    private static final String FILE = "warranty.tsv";
    private static final String BASE = "/wep/";

    /** orderId -> {serial, package, amount}. */
    private final Map<String, String[]> orders = new LinkedHashMap<>();

    @Override
    public boolean claims(String host, String path) {
        return host.equals("www.vendor.example") && path.startsWith(BASE);
    }

    private static String[] device(String sn) {
        for (String[] d : SeedData.records(FILE, "device")) {
            if (d[0].equalsIgnoreCase(sn)) {
                return d;
            }
        }
        return null;
    }

    private static String rate(String kind, String key) {
        for (String[] r : SeedData.records(FILE, kind)) {
            if (r[0].equalsIgnoreCase(key)) {
                return r[1];
            }
        }
        return null;
    }

    private static String money(double v) {
        return String.format(java.util.Locale.US, "%.2f", v);
    }

    private static void status(Request r, String code, String msg) throws IOException {
        r.json(SeedData.json(SeedData.map("Status_Code", code, "Detail_Msg", msg)));
    }

    @Override
    public synchronized void handle(Request r) throws IOException {
        String op = r.path.substring(BASE.length());
        String sn = op.equals("info") ? r.param("sn") : SeedData.jsonField(r.param("job"), "sn");
        String[] d = device(sn);
        if (op.startsWith("pay/")) {
            String[] o = orders.get(op.substring(4));
            r.reply(o == null ? 404 : 200, "text/html", o == null ? "<p>No such order.</p>"
                    : "<p>Order " + Request.esc(op.substring(4)) + ": " + Request.esc(o[1]) + ", " + o[2]
                    + ". Payment is not taken here; the order stays unpaid.</p>");
        } else if (d == null && !op.equals("taxquote")) {
            r.reply(404, "text/plain", "unknown serial number");
        } else if (op.equals("info")) {
            List<Object> contracts = new ArrayList<>();
            if (!d[4].isEmpty()) {
                contracts.add(Json.map("activeDate", d[5], "contractNo", d[4]));
            }
            r.json(Json.of(Json.map("sn", d[0], "shipoutCountry", d[1], "warrantyEndDate", d[2],
                    "hasWep", d[4].isEmpty() ? "N" : "Y", "checkWarranty", d[3], "contractList", contracts)));
        } else if (op.equals("promo")) {
            String code = r.param("Promo_Code");
            String off = code.isEmpty() ? null : rate("promo", code);
            List<Object> products = new ArrayList<>();
            for (String[] p : SeedData.records(FILE, "package")) {
                Map<String, Object> row = Json.map("PRODUCT_REGION", p[0], "PRODUCT_DESC", p[1], "CURRENCY", p[2], "PRICE", p[3]);
                if (off != null) {
                    row.put("DISCOUNTEDPX", money(Double.parseDouble(p[3]) * (100 - Integer.parseInt(off)) / 100));
                }
                products.add(row);
            }
            r.json(Json.of(Json.map("PromoMsg", off != null ? "Valid" : code.isEmpty() ? "" : "Invalid", "PRODUCTS", products)));
        } else if (op.equals("sync")) {
            // The one-page purchase: the package carries the buyer's details and its price.
            String product = r.param("product");
            order(r, d, null, "S" + (orders.size() + 1), SeedData.jsonField(product, "PRODUCT_DESC"), () -> SeedData.jsonField(product, "PRICE"));
        } else if (op.equals("taxquote") || op.equals("order")) {
            String product = r.param("product");
            String custom = r.param("custom");
            String price = SeedData.jsonField(product, "DISCOUNTEDPX").isEmpty() ? SeedData.jsonField(product, "PRICE")
                    : SeedData.jsonField(product, "DISCOUNTEDPX");
            String tax = rate("tax", SeedData.jsonField(custom, "CountryCode"));
            if (op.equals("taxquote")) {
                if (tax == null || SeedData.jsonField(custom, "State").isEmpty()) {
                    status(r, "E", "Please choose a state in the United States or Canada.");
                } else {
                    r.json(SeedData.json(SeedData.map("Status_Code", "P", "Detail_Msg", "",
                            "TAX_AMT", money(Double.parseDouble(price) * Integer.parseInt(tax) / 100))));
                }
                return;
            }
            boolean taxed = d[1].equalsIgnoreCase("US") || d[1].equalsIgnoreCase("CA");
            String problem = taxed && !SeedData.jsonField(r.param("taxQuote"), "Status_Code").equals("P") ? "A tax quote is needed first."
                    : orders.containsKey(r.param("orderId")) ? "This order was placed already." : null;
            order(r, d, problem, r.param("orderId"), SeedData.jsonField(product, "PRODUCT_DESC"), () -> taxed
                    ? money(Double.parseDouble(price) + Double.parseDouble(SeedData.jsonField(r.param("taxQuote"), "TAX_AMT"))) : price);
        } else {
            r.reply(404, "text/plain", "unknown warranty call");
        }
    }

    /** Refuses a device that cannot get an extended warranty, then any other problem (when not null); else puts the
     * order (id, its package and amount) and answers its payment page. */
    private void order(Request r, String[] d, String problem, String id, String desc, Supplier<String> amount) throws IOException {
        if (!d[3].equals("Y") || !d[4].isEmpty()) {
            status(r, "E", "This product cannot get an extended warranty.");
        } else if (problem != null) {
            status(r, "E", problem);
        } else {
            orders.put(id, new String[] {d[0], desc, amount.get()});
            status(r, "P", "https://www.vendor.example" + BASE + "pay/" + id);
        }
    }
}
