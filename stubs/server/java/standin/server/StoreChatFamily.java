/* Part of the stand-in server (stubs/server): the store manager's chats with store clerks and the
 * member's bookings at a store, kept in memory; the clerks and ready-made messages come from
 * stubs/server/data/stores.tsv, the web pages the app shows from stubs/server/data/storeweb/. Each
 * call takes its JSON query in "data" and answers {status: 0, data} (227: a chat with no messages yet). */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StoreChatFamily implements StandInServer.Family {

    private final List<JsonObject> bookings = new ArrayList<>();
    /** user id + "/" + promoter_no -> the messages of that chat. */
    private final Map<String, JsonArray> chats = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> stats = new HashMap<>();

    @Override
    public boolean claims(String host, String path) {
        return host.equals("store.vendor.example")
                && (path.startsWith("/storemanager/api/chat/") || path.startsWith("/storemanager/api/booking/") || path.startsWith("/storemanager/web/"));
    }

    @Override
    public synchronized void handle(Request r) throws IOException {
        if (r.path.startsWith("/storemanager/web/")) {
            Path page = SeedData.file("storeweb/" + r.path.substring("/storemanager/web/".length()).replace("..", ""));
            if (Files.isRegularFile(page)) {
                r.reply(200, "text/html", new String(Files.readAllBytes(page), "UTF-8"));
            } else {
                r.reply(404, "text/plain", "no such page");
            }
            return;
        }
        String call = r.path.substring("/storemanager/api/".length());
        if (call.equals("chat/file")) {
            byte[] bytes = files.get(r.param("name"));
            if (bytes == null) {
                r.reply(404, "text/plain", "no such file");
                return;
            }
            r.exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = r.exchange.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        if (call.equals("chat/upload")) {
            files.put(r.param("name"), r.body);
            r.json(answer(0, null));
            return;
        }
        JsonObject q = r.param("data").isEmpty() ? new JsonObject() : JsonParser.parseString(r.param("data")).getAsJsonObject();
        String user = text(q, "userid");
        switch (call) {
            case "booking/add": {
                JsonObject b = q.deepCopy();
                b.addProperty("id", String.valueOf(bookings.size() + 1));
                b.addProperty("status", 1);
                String[] clerk = clerk(text(q, "promoter_no"));
                b.addProperty("company_lname", clerk == null ? "" : store(clerk[0]));
                b.addProperty("promoter_name", clerk == null ? "" : clerk[1]);
                b.addProperty("userid", text(q.getAsJsonObject("appointer"), "userid"));
                bookings.add(b);
                r.json(answer(0, b));
                return;
            }
            case "booking/update":
            case "booking/delete": {
                JsonObject b = booking(text(q, "id"));
                if (b == null || b.get("status").getAsInt() != 1) {
                    r.json(answer(1, null));
                    return;
                }
                if (call.endsWith("delete")) {
                    b.addProperty("status", 0);
                } else {
                    for (String k : new String[]{"appointer", "appointMatters", "notice", "appointTime"}) {
                        if (q.has(k)) {
                            b.add(k, q.get(k));
                        }
                    }
                }
                r.json(answer(0, b));
                return;
            }
            case "booking/list": {
                long from = 0;
                try {
                    from = new SimpleDateFormat("yyyyMMdd").parse(text(q, "startdate")).getTime();
                } catch (Exception e) {
                    // no start date: every booking
                }
                JsonArray list = new JsonArray();
                for (JsonObject b : bookings) {
                    if (b.get("userid").getAsString().equals(user) && b.get("appointTime").getAsLong() >= from) {
                        list.add(b);
                    }
                }
                r.json(answer(0, list));
                return;
            }
            case "chat/bind": {
                String key = user + "/" + text(q, "promoter_no");
                JsonArray messages = chats.get(key);
                if (messages == null) {
                    chats.put(key, new JsonArray());
                    r.json(answer(227, null));
                    return;
                }
                JsonObject data = new JsonObject();
                data.add("chatted", messages);
                r.json(answer(0, data));
                return;
            }
            case "chat/send": {
                JsonArray messages = chats.get(user + "/" + text(q, "promoter_no"));
                if (messages == null) {
                    r.json(answer(1, null));
                    return;
                }
                q.addProperty("time", System.currentTimeMillis());
                messages.add(q);
                r.json(answer(0, null));
                return;
            }
            case "chat/list": {
                JsonArray list = new JsonArray();
                for (String key : chats.keySet()) {
                    String[] clerk = clerk(key.substring(key.indexOf('/') + 1));
                    if (key.startsWith(user + "/") && clerk != null) {
                        list.add(JsonParser.parseString(Json.of(StoreFamily.clerk(clerk, store(clerk[0])))));
                    }
                }
                r.json(answer(0, list));
                return;
            }
            case "chat/messages": {
                JsonArray list = new JsonArray();
                for (String[] m : SeedData.records("stores.tsv", "message")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("message", m[0]);
                    list.add(o);
                }
                r.json(answer(0, list));
                return;
            }
            case "chat/responsetime": {
                String[] clerk = clerk(text(q, "promoter_no"));
                r.json(clerk == null ? answer(1, null) : answer(0, JsonParser.parseString(clerk[2])));
                return;
            }
            case "chat/role":
            case "chat/stats":
                stats.merge(call + " " + q, 1, Integer::sum);
                r.json(answer(0, null));
                return;
            default:
                r.reply(404, "text/plain", "unknown store call");
        }
    }

    private static String answer(int status, JsonElement data) {
        JsonObject a = new JsonObject();
        a.addProperty("status", status);
        if (data != null) {
            a.add("data", data);
        }
        return a.toString();
    }

    private static String text(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private JsonObject booking(String id) {
        for (JsonObject b : bookings) {
            if (b.get("id").getAsString().equals(id)) {
                return b;
            }
        }
        return null;
    }

    /** A clerk's record: promoter_no, name, response minutes, company_id. */
    private static String[] clerk(String promoterNo) {
        for (String[] c : SeedData.records("stores.tsv", "clerk")) {
            if (c[0].equals(promoterNo)) {
                return c;
            }
        }
        return null;
    }

    /** The name of the store whose clerk this is. */
    private static String store(String promoterNo) {
        for (String[] s : SeedData.records("stores.tsv", "store")) {
            if (s[10].equals(promoterNo)) {
                return s[2];
            }
        }
        return "";
    }
}
