/* Part of the stand-in server (stubs/server): the member's notices (the old personal-centre messages) of
 * stubs/server/data/notice.tsv, on the member host under /notice/<operation>, for the member of the Ticket.
 * Each member starts with every seeded notice; a delete removes notices for that member only. */
package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NoticeFamily implements StandInServer.Family {

    private static final String FILE = "notice.tsv";

    /** Customer id -> ids of the notices the member deleted. */
    private final Map<String, Set<String>> deleted = new HashMap<>();

    @Override
    public boolean claims(String host, String path) {
        return host.equals(MemberFamily.HOST) && path.startsWith("/notice/");
    }

    @Override
    public synchronized void handle(Request r) throws IOException {
        MemberFamily.Member m = MemberFamily.byTicket(r.param("Ticket"));
        if (m == null) {
            r.json(Json.of(Json.map("status", 1, "data", "ticket expired")));
            return;
        }
        Set<String> gone = deleted.computeIfAbsent(m.profile.get("cus_id"), k -> new HashSet<>());
        List<String[]> categories = SeedData.records(FILE, "category");
        Map<String, String> subjects = new HashMap<>();
        for (String[] c : categories) {
            subjects.putIfAbsent(c[0], c[1]);
        }
        Object data;
        switch (r.path.substring("/notice/".length())) {
            case "category":
                List<Map<String, String>> names = new ArrayList<>();
                for (String[] c : categories) {
                    names.add(SeedData.map("id", c[0], "name", c[1]));
                }
                data = names;
                break;
            case "message003":
                data = notices(gone, subjects, null, null);
                break;
            case "message004":
                List<Object> lists = new ArrayList<>();
                for (String[] c : categories) {
                    lists.add(notices(gone, subjects, c[0], null));
                }
                data = lists;
                break;
            case "sender":
                data = notices(gone, subjects, null, r.param("Sender"));
                break;
            case "message009":
                gone.addAll(Arrays.asList(r.param("Id").split(",")));
                data = "deleted";
                break;
            default:
                r.reply(404, "text/plain", "unknown");
                return;
        }
        r.json(Json.of(Json.map("status", 0, "data", data)));
    }

    /** The member's notices, newest first, of one category and/or sender when given; a notice's subject is the name
     * of its category (category id -> name in subjects). */
    private static List<Map<String, String>> notices(Set<String> gone, Map<String, String> subjects, String category,
            String sender) {
        List<Map<String, String>> out = new ArrayList<>();
        for (String[] n : SeedData.records(FILE, "notice")) {
            if (!gone.contains(n[0]) && (category == null || n[1].equals(category)) && (sender == null || n[2].equals(sender))) {
                out.add(SeedData.map("Id", n[0], "Msg_Type", n[1], "Sender", n[2], "nick_name", n[3], "IconName", n[4],
                        "CreateTime", n[5], "Message", n[6], "pic", "", "Subject", subjects.getOrDefault(n[1], "")));
            }
        }
        out.sort((a, b) -> b.get("CreateTime").compareTo(a.get("CreateTime")));
        return out;
    }
}
