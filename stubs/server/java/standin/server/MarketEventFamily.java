/* Part of the stand-in server (stubs/server): market events. Lists events (all, or those a serial number may
 * join), an event's page, the sign-up form for a serial, the sign-up itself, a member's sign-ups, photo uploads
 * and the city/district/road lists of the address field. Events, form fields and addresses come from
 * stubs/server/data/market.tsv; products of a serial from the catalogue. Answers are {status, data}: status 0
 * ok, otherwise data is the message to show. */
package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MarketEventFamily implements StandInServer.Family {

    private static final String FILE = "market.tsv";
    private static final String API = "/event/api/";

    /** One sign-up: event id, customer id, serial, model and every form value. */
    private final List<Map<String, String>> signUps = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    @Override
    public boolean claims(String host, String path) {
        return host.equals("www.vendor.example") && path.startsWith("/event/");
    }

    @Override
    public synchronized void handle(Request r) throws IOException {
        String op = r.path.startsWith(API) ? r.path.substring(API.length()) : "";
        String cusId = customer(r);
        if (r.path.startsWith("/event/upload/")) {
            byte[] img = uploads.get(r.path);
            if (img == null) {
                r.reply(404, "text/plain", "no such upload");
            } else {
                r.exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                r.exchange.sendResponseHeaders(200, img.length);
                r.exchange.getResponseBody().write(img);
            }
        } else if (op.equals("activities")) {
            List<Map<String, String>> rows = new ArrayList<>();
            String[] product = r.param("sn").isEmpty() ? null : ProductFamily.productOfSerial(r.param("sn"));
            for (String[] e : SeedData.records(FILE, "event")) {
                if (e[9].equals("Y") && (r.param("sn").isEmpty() || (product != null && eligible(e, product)))) {
                    rows.add(SeedData.map("id", e[0], "menu", e[1], "img", e[4], "title", e[2], "action_date", e[3]));
                }
            }
            answer(r, 0, rows);
        } else if (op.equals("activity")) {
            String[] e = event(r.param("id"));
            if (e == null) {
                answer(r, 1, "This event does not exist.");
            } else {
                answer(r, 0, Json.of(Json.map("info", e[6], "content", e[7], "link", e[5], "img", e[4], "menu", e[1])));
            }
        } else if (op.equals("form")) {
            String refusal = refusal(r.param("ActivityId"), r.param("sn"), cusId);
            if (refusal != null) {
                answer(r, 2, refusal);
                return;
            }
            List<Map<String, String>> fields = new ArrayList<>();
            for (String[] f : SeedData.records(FILE, "field")) {
                String value = f[1].equals("sn") ? r.param("sn").toUpperCase() : f[1].equals("cusid") ? cusId : f[3];
                fields.add(SeedData.map("input_type", f[0], "name", f[1], "title", f[2], "value", value, "description", f[4],
                        "disabled", f[5], "hidden", f[6], "required", f[7]));
            }
            answer(r, 0, fields);
        } else if (op.equals("register")) {
            String refusal = refusal(r.param("ActivityId"), r.param("sn"), cusId);
            for (String[] f : SeedData.records(FILE, "field")) {
                if (refusal == null && f[7].equals("1") && r.param(f[1]).isEmpty()) {
                    refusal = "Please fill in " + f[2] + ".";
                }
            }
            if (refusal != null) {
                answer(r, 2, refusal);
                return;
            }
            Map<String, String> signUp = new LinkedHashMap<>(r.params);
            signUp.put("model", ProductFamily.productOfSerial(r.param("sn"))[4]);
            signUps.add(signUp);
            answer(r, 0, "Thank you for joining " + event(r.param("ActivityId"))[2] + ".");
        } else if (op.equals("history")) {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> s : signUps) {
                if (!cusId.isEmpty() && s.get("cusid").equals(cusId)) {
                    String[] e = event(s.get("ActivityId"));
                    rows.add(SeedData.map("id", e[0], "name", e[2], "model", s.get("model"), "sn", s.get("sn"),
                            "text", "Received", "pic", e[4]));
                }
            }
            answer(r, 0, rows);
        } else if (op.equals("upload")) {
            try {
                byte[] img = Base64.getMimeDecoder().decode(r.param("image"));
                if (img.length == 0) {
                    throw new IllegalArgumentException("empty image");
                }
                String path = "/event/upload/" + (uploads.size() + 1) + ".jpg";
                uploads.put(path, img);
                answer(r, 0, "https://www.vendor.example" + path);
            } catch (IllegalArgumentException e) {
                answer(r, 3, "The photo could not be read.");
            }
        } else if (op.equals("cities")) {
            Map<String, Map<String, Object>> cities = new LinkedHashMap<>();
            for (String[] c : SeedData.records(FILE, "city")) {
                cities.computeIfAbsent(c[0], k -> Json.map(k, new ArrayList<String>()));
                @SuppressWarnings("unchecked")
                List<String> districts = (List<String>) cities.get(c[0]).get(c[0]);
                districts.add(c[1]);
            }
            answer(r, 0, new ArrayList<>(cities.values()));
        } else if (op.equals("roads")) {
            List<String> roads = new ArrayList<>();
            for (String[] c : SeedData.records(FILE, "city")) {
                if (c[0].equals(r.param("city")) && c[1].equals(r.param("district"))) {
                    roads.addAll(java.util.Arrays.asList(c[2].split(",")));
                }
            }
            answer(r, 0, roads);
        } else {
            r.reply(404, "text/plain", "unknown event call");
        }
    }

    /** The member: the cusid parameter, else the holder of the Ticket parameter ("" when neither). */
    private static String customer(Request r) {
        MemberFamily.Member m = MemberFamily.byTicket(r.param("Ticket"));
        return !r.param("cusid").isEmpty() ? r.param("cusid") : m == null ? "" : m.profile.get("cus_id");
    }

    /** Why a serial may not join an event (null when it may). */
    private String refusal(String eventId, String sn, String cusId) {
        String[] e = event(eventId);
        String[] product = ProductFamily.productOfSerial(sn);
        if (e == null || !e[9].equals("Y")) {
            return "This event is closed.";
        } else if (cusId.isEmpty()) {
            return "Please sign in first.";
        } else if (product == null) {
            return "The serial number was not found.";
        } else if (!eligible(e, product)) {
            return "This product cannot join the event.";
        }
        for (Map<String, String> s : signUps) {
            if (s.get("ActivityId").equals(eventId) && s.get("sn").equalsIgnoreCase(sn)) {
                return "This serial number has already joined the event.";
            }
        }
        return null;
    }

    /** Whether a catalogue product (hashId, level2Id, ...) may join: its product line is listed, or "*". */
    private static boolean eligible(String[] event, String[] product) {
        return event[8].equals("*") || java.util.Arrays.asList(event[8].split(",")).contains(product[1]);
    }

    /** An event: id, menu, title, action_date, img, link, info, content, product lines, open. */
    private static String[] event(String id) {
        for (String[] e : SeedData.records(FILE, "event")) {
            if (e[0].equals(id)) {
                return e;
            }
        }
        return null;
    }

    private static void answer(Request r, int status, Object data) throws IOException {
        r.json(Json.of(Json.map("status", status, "data", data)));
    }
}
