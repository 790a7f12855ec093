/*
 * Part of the stand-in server (stubs/server): product registration and device ownership. Serial
 * numbers come from stubs/server/data/catalogue.tsv; registrations (serial -> member) live in
 * memory and feed the member's product list, points and experience.
 */
package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RegistrationFamily implements StandInServer.Family {
    static final String HOST = "product.vendor.example";

    /** serial -> {cusId, purchase date, store, register date}. */
    private static final Map<String, String[]> REGISTERED = new LinkedHashMap<>();

    @Override
    public boolean claims(String host, String path) {
        return host.equals(HOST);
    }

    /** The products a member registered, with the keys LoginApi and the product screens read. */
    static synchronized List<Map<String, String>> productsOf(String cusId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map.Entry<String, String[]> e : REGISTERED.entrySet()) {
            if (e.getValue()[0].equals(cusId)) {
                String[] p = ProductFamily.productOfSerial(e.getKey());
                out.add(SeedData.map("serial_no", e.getKey(), "model", p[4], "title", p[3], "ProductHashedId", p[0],
                        "type", ProductFamily.typeOfSerial(e.getKey()), "image", p[5], "purchase_date", e.getValue()[1],
                        "register_date", e.getValue()[3], "Tag", ""));
            }
        }
        return out;
    }

    /** 1 registered, 3 already registered, 6 unknown serial, 0 not signed in. */
    private static synchronized String register(MemberFamily.Member m, String sn, String buyDate, String store) {
        if (ProductFamily.productOfSerial(sn) == null) {
            return "6";
        }
        if (REGISTERED.containsKey(sn.toUpperCase())) {
            return "3";
        }
        if (m == null) {
            return "0";
        }
        String today = new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date());
        REGISTERED.put(sn.toUpperCase(), new String[] {m.profile.get("cus_id"), buyDate.isEmpty() ? today : buyDate, store, today});
        MemberFamily.award(m, "Register", 100);
        return "1";
    }

    private static String message(String code) {
        switch (code) {
            case "1": return "Registration completed";
            case "3": return "This product is already registered";
            case "6": return "Invalid serial number";
            default: return "Please sign in first";
        }
    }

    @Override
    public void handle(Request r) throws IOException {
        String sn = r.param("sn");
        switch (r.path) {
            case "/CreRegProduct": {
                String code = register(MemberFamily.byTicket(r.param("Ticket")), r.param("SerialNo"), r.param("BuyDate"), r.param("Store"));
                // The form service answers 1 when registered, else 0 with the reason.
                r.xml("<Result><StatusCode>" + (code.equals("1") ? "1" : "0") + "</StatusCode><Message>"
                        + (code.equals("3") ? "This serial number already registered" : message(code)) + "</Message></Result>");
                return;
            }
            case "/RegProduct.asmx": {
                String body = r.bodyText();
                String code = register(MemberFamily.byTicket(SeedData.element(body, "Ticket")), SeedData.element(body, "SN"), "", "");
                r.reply(200, "application/soap+xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                        + "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
                        + "<RegProductResponse xmlns=\"http://tempuri.org/\"><RegProductResult>"
                        + Request.esc(SeedData.json(SeedData.map("StatusCode", code, "Message", message(code))))
                        + "</RegProductResult></RegProductResponse></soap:Body></soap:Envelope>");
                return;
            }
            case "/product/register":
            case "/product/query":
            case "/product/ownership": {
                String code;
                String[] p = ProductFamily.productOfSerial(sn);
                if (r.path.equals("/product/register")) {
                    code = register(MemberFamily.byTicket(r.param("Ticket")), sn, "", "");
                } else {
                    boolean taken;
                    synchronized (RegistrationFamily.class) {
                        taken = REGISTERED.containsKey(sn.toUpperCase());
                    }
                    // query: 0 registered, 1 free; ownership: 1 registered, 6 free (the app offers to register it)
                    code = p == null ? "2" : r.path.equals("/product/query") ? (taken ? "0" : "1") : (taken ? "1" : "6");
                }
                StringBuilder sb = new StringBuilder("{\"StatusCode\":").append(code);
                if (r.path.equals("/product/ownership") && p != null) {
                    sb.append(",\"OwnerShip_List\":").append(SeedData.jsonArray(List.of(
                            SeedData.map("Type", ProductFamily.typeOfSerial(sn), "Model", p[4]))));
                }
                r.json(sb.append(",\"Message\":").append(SeedData.q(message(code))).append('}').toString());
                return;
            }
            case "/product/typemodel": {
                String[] p = ProductFamily.productOfSerial(sn);
                r.json(SeedData.json(p == null ? SeedData.map("StatusCode", "6", "Message", message("6"))
                        : SeedData.map("StatusCode", "1", "ProductType", ProductFamily.typeOfSerial(sn), "ModelName", p[4])));
                return;
            }
            default:
                r.reply(404, "text/plain", "unknown");
        }
    }
}
