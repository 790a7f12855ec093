/* Part of the stand-in server (stubs/server): the message center. Devices register (with a customer id when
 * signed in); messages go to all devices, to one device or to one customer; each device reads, marks read and
 * deletes its own view of them. Senders and first messages come from stubs/server/data/message.tsv. */
package standin.server;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one shared list of messages and gives each device its own view of it: which messages are
 * read and which are deleted is stored per message as sets of device ids. Handle is synchronized,
 * so the device map, the message list and the id counter change one call at a time. Every call
 * needs AppID and device_id, and every call other than Register needs a device that is already
 * registered. Visible picks the messages sent to ALL, to the device or to its customer id, and
 * leaves out the ones that device deleted. Message ids count up from 1001, and a sender that is
 * not in the seed file is shown under its own id.
 */
public final class MessageFamily implements StandInServer.Family {

    private static final String FILE = "message.tsv";

    private static final class Msg {
        String id, to, sender, date, type, shortText, text, image, link;
        final Set<String> readBy = new HashSet<>();
        final Set<String> deletedBy = new HashSet<>();
    }

    /** device_id -> customer id ("" when not signed in). */
    private final Map<String, String> devices = new HashMap<>();
    private final List<Msg> messages = new ArrayList<>();
    private final Map<String, String[]> senders = new LinkedHashMap<>();
    private int lastId = 1000;

    public MessageFamily() {
        for (String[] s : SeedData.records(FILE, "sender")) {
            senders.put(s[0], s);
        }
        for (String[] m : SeedData.records(FILE, "message")) {
            add("ALL", m[0], m[1], m[2], m[3], m[4], m[5], m[6]);
        }
    }

    @Override
    public boolean claims(String host, String path) {
        return host.equals("www.vendor.example") && path.startsWith("/amserver");
    }

    @Override
    public synchronized void handle(Request r) throws IOException {
        String op = r.path.substring(r.path.lastIndexOf('/') + 1);
        String device = r.param("device_id");
        if (r.param("AppID").isEmpty() || device.isEmpty()) {
            reply(r, "0001", "AppID and device_id are required", null);
        } else if (op.equals("Register")) {
            String code = devices.containsKey(device) && devices.get(device).equals(r.param("cusid")) ? "0002" : "0000";
            devices.put(device, r.param("cusid"));
            reply(r, code, code.equals("0002") ? "already registered" : "", null);
        } else if (!devices.containsKey(device)) {
            reply(r, "0003", "device not registered", null);
        } else if (op.equals("Unregister")) {
            devices.remove(device);
            reply(r, "0000", "", null);
        } else if (op.equals("GetSenderListAndLatestMessage")) {
            Map<String, Map<String, String>> bySender = new LinkedHashMap<>();
            for (Msg m : visible(device)) {
                Map<String, String> row = bySender.get(m.sender);
                int unread = row == null ? 0 : Integer.parseInt(row.get("unread"));
                if (row == null || m.date.compareTo(row.get("date")) >= 0) {
                    String[] s = sender(m.sender);
                    row = SeedData.map("Sender_Cus_ID", m.sender, "Sender_Name", s[1], "Sender_Icon", s[2], "date", m.date,
                            "lastShortMessages", m.shortText, "lastMessageId", m.id);
                }
                row.put("unread", String.valueOf(unread + (m.readBy.contains(device) ? 0 : 1)));
                bySender.put(m.sender, row);
            }
            reply(r, "0000", "", new ArrayList<>(bySender.values()));
        } else if (op.equals("GetMessageSender")) {
            List<Map<String, String>> rows = new ArrayList<>();
            int limit = r.param("limit").isEmpty() ? -1 : Integer.parseInt(r.param("limit"));
            List<Msg> mine = visible(device);
            for (int i = mine.size() - 1; i >= 0 && (limit < 0 || rows.size() < limit); i--) {
                Msg m = mine.get(i);
                if (m.sender.equals(r.param("Sender"))) {
                    rows.add(row(m, device));
                    if (r.param("read").equals("1")) {
                        m.readBy.add(device);
                    }
                }
            }
            Map<String, Object> answer = Json.map("code", "0000", "text", "", "Sender_Icon", sender(r.param("Sender"))[2], "data", rows);
            r.json(Json.of(answer));
        } else if (op.equals("GetSingleMessage")) {
            Msg m = find(device, r.param("Id"));
            if (m == null) {
                reply(r, "0004", "message not found", null);
            } else {
                Map<String, String> row = row(m, device);
                m.readBy.add(device);
                r.json(Json.of(Json.map("code", "0000", "text", "", "data", row)));
            }
        } else if (op.equals("SentMessage")) {
            String from = devices.get(device).isEmpty() ? device : devices.get(device);
            Msg m = add(r.param("Receiver"), from, now(), r.param("type"), r.param("ShortMessages"), r.param("LongMessages"), "", "");
            List<Map<String, String>> rows = new ArrayList<>();
            rows.add(SeedData.map("id", m.id, "date", m.date));
            reply(r, "0000", "", rows);
        } else if (op.equals("DeleteMessage")) {
            int n = 0;
            for (Msg m : visible(device)) {
                if (Arrays.asList(r.param("Id").split(",")).contains(m.id) || Arrays.asList(r.param("Sender").split(",")).contains(m.sender)) {
                    m.deletedBy.add(device);
                    n++;
                }
            }
            reply(r, n > 0 ? "0000" : "0004", n > 0 ? "" : "message not found", null);
        } else if (op.equals("AddCount")) {
            Msg m = find(device, r.param("Id"));
            if (m == null) {
                reply(r, "0004", "message not found", null);
            } else {
                reply(r, "0000", "", null);
            }
        } else {
            reply(r, "0001", "unknown call " + op, null);
        }
    }

    private Msg add(String to, String sender, String date, String type, String shortText, String text, String image, String link) {
        Msg m = new Msg();
        m.id = String.valueOf(++lastId);
        m.to = to;
        m.sender = sender;
        m.date = date;
        m.type = type;
        m.shortText = shortText;
        m.text = text;
        m.image = image;
        m.link = link;
        messages.add(m);
        return m;
    }

    /** The messages a device sees, oldest first: to all, to the device, or to its signed-in customer. */
    private List<Msg> visible(String device) {
        String cusId = devices.get(device);
        List<Msg> out = new ArrayList<>();
        for (Msg m : messages) {
            boolean mine = m.to.equals("ALL") || m.to.equals(device) || (!cusId.isEmpty() && m.to.equals(cusId));
            if (mine && !m.deletedBy.contains(device)) {
                out.add(m);
            }
        }
        return out;
    }

    private Msg find(String device, String id) {
        for (Msg m : visible(device)) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    private Map<String, String> row(Msg m, String device) {
        return SeedData.map("id", m.id, "date", m.date, "type", m.type, "ShortMessages", m.shortText, "text", m.text,
                "Image", m.image, "link", m.link, "share", "0", "sharelink", "", "Assemble_type", "1",
                "already_read", m.readBy.contains(device) ? "1" : "0");
    }

    /** A known sender, or one named by its id (a member or device that sent a message). */
    private String[] sender(String id) {
        String[] s = senders.get(id);
        return s != null ? s : new String[] {id, id, ""};
    }

    private static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
    }

    private static void reply(Request r, String code, String text, Object data) throws IOException {
        Map<String, Object> answer = Json.map("code", code, "text", text);
        if (data != null) {
            answer.put("data", data);
        }
        r.json(Json.of(answer));
    }
}
