/*
 * Part of the stand-in server (stubs/server): the member card pages of the member service. The
 * two cards of a level step with what each gives, the ways to earn points, and the badge page's
 * data, from stubs/server/data/membercard.tsv and the levels and benefits of member.tsv; the
 * member's own level comes from the experience the member service keeps.
 */
package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MemberCardFamily implements StandInServer.Family {
    private static final String FILE = "membercard.tsv";

    @Override
    public boolean claims(String host, String path) {
        return host.equals(MemberFamily.HOST)
                && (path.equals("/member/card-info") || path.equals("/member/point-events") || path.equals("/member/rog-cards"));
    }

    @Override
    public void handle(Request r) throws IOException {
        MemberFamily.Member m = MemberFamily.byTicket(r.param("Ticket"));
        if (m == null) {
            r.reply(401, "application/json", "{\"error\":\"ticket expired\"}");
        } else if (r.path.endsWith("card-info")) {
            cardInfo(r);
        } else if (r.path.endsWith("point-events")) {
            List<Map<String, String>> rows = new ArrayList<>();
            for (String[] e : SeedData.records(FILE, "event")) {
                rows.add(SeedData.map("eventCode", e[0], "title", e[1], "point", e[2], "noteLink", e[3]));
            }
            r.json("{\"list\":" + SeedData.jsonArray(rows) + "}");
        } else {
            Map<String, String> cards = new LinkedHashMap<>();
            String level = "";
            for (String[] l : SeedData.records("member.tsv", "level")) {
                cards.put(l[1], l[2]);
                if (m.exp >= Integer.parseInt(l[2])) {
                    level = l[1];
                }
            }
            Map<String, String> lang = SeedData.map("lang", r.param("lang"));
            for (String[] t : SeedData.records(FILE, "text")) {
                lang.put(t[0], t[1]);
            }
            r.json("{\"cards\":" + SeedData.json(cards) + ",\"customTag\":"
                    + SeedData.json(SeedData.map("level", level, "exp", String.valueOf(m.exp))) + ",\"lang\":" + SeedData.json(lang) + "}");
        }
    }

    /** {cardCircleName, CA:{cardCircleNameLeft, cardCircleNameRight, LeftCAD, RightCAD}} of a step. */
    private static void cardInfo(Request r) throws IOException {
        for (String[] step : SeedData.records(FILE, "step")) {
            if (step[0].equals(r.param("code"))) {
                r.json("{\"cardCircleName\":" + SeedData.q(step[0]) + ",\"CA\":{\"cardCircleNameLeft\":" + SeedData.q(levelName(step[1]))
                        + ",\"cardCircleNameRight\":" + SeedData.q(levelName(step[2])) + ",\"LeftCAD\":" + benefits(step[1])
                        + ",\"RightCAD\":" + benefits(step[2]) + "}}");
                return;
            }
        }
        r.reply(400, "application/json", "{\"error\":\"unknown card step\"}");
    }

    private static String levelName(String level) {
        for (String[] l : SeedData.records("member.tsv", "level")) {
            if (l[0].equals(level)) {
                return l[1];
            }
        }
        return "";
    }

    /** The titles of the benefits a level gives (its own and those of the levels below). */
    private static String benefits(String level) {
        StringBuilder sb = new StringBuilder("[");
        for (String[] b : SeedData.records("member.tsv", "benefit")) {
            if (Integer.parseInt(b[0]) <= Integer.parseInt(level)) {
                sb.append(sb.length() > 1 ? "," : "").append(SeedData.q(b[1]));
            }
        }
        return sb.append("]").toString();
    }
}
