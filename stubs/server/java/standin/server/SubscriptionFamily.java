/* Part of the stand-in server (stubs/server): message subscriptions. Each device turns senders and their
 * categories on or off; the list answers with the device's own choices. Senders come from
 * stubs/server/data/message.tsv, categories from subscription.tsv. */
package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SubscriptionFamily implements StandInServer.Family {
    private final List<String[]> senders = SeedData.records("message.tsv", "sender");
    private final List<String[]> categories = SeedData.records("subscription.tsv", "category");
    /** device_id -> "sender/category" keys turned off ("sender/" for a whole sender). */
    private final Map<String, Set<String>> closed = new HashMap<>();

    @Override
    public boolean claims(String host, String path) {
        return host.equals("www.vendor.example") && path.startsWith("/amsubscribe");
    }

    @Override
    public synchronized void handle(Request r) throws IOException {
        String device = r.param("device_id");
        if (r.param("AppID").isEmpty() || device.isEmpty()) {
            r.json(Json.of(Json.map("code", "0001", "text", "AppID and device_id are required")));
            return;
        }
        Set<String> off = closed.computeIfAbsent(device, d -> new HashSet<>());
        if (r.path.endsWith("/UpdateSubscribeNotificationSetting")) {
            String key = r.param("Sender_ID") + "/" + r.param("Category_ID");
            if (r.param("notification").equals("0")) off.add(key); else off.remove(key);
            r.json(Json.of(Json.map("code", "0000", "text", "")));
            return;
        }
        List<Object> data = new ArrayList<>();
        for (String[] s : senders) {
            List<Object> cats = new ArrayList<>();
            for (String[] c : categories) {
                if (c[0].equals(s[0])) {
                    cats.add(Json.map("id", c[1], "name", c[2], "is_close", off.contains(s[0] + "/" + c[1]) ? "1" : "0"));
                }
            }
            data.add(Json.map("Sender_ID", s[0], "Sender_Name", s[1], "Sender_is_close", off.contains(s[0] + "/") ? "1" : "0", "Category", cats));
        }
        r.json(Json.of(Json.map("code", "0000", "text", "", "data", data)));
    }
}
