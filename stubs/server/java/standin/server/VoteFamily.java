/* Part of the stand-in server (stubs/server): the questionnaire (vote) of stubs/server/data/vote.tsv. A member
 * who has not voted gets the ballot; a vote is taken once per member and then the member gets the results. */
package standin.server;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class VoteFamily implements StandInServer.Family {

    private static final String FILE = "vote.tsv";

    /** Customer id -> the item ids voted for. */
    private final Map<String, String> votes = new HashMap<>();

    @Override
    public boolean claims(String host, String path) {
        return host.startsWith("www.teltario.com") && (path.endsWith("/Getdata.asmx") || path.endsWith("/Getdata.asmx/getVoteResults"));
    }

    @Override
    public synchronized void handle(Request r) throws IOException {
        String[] q = questionnaire();
        Map<String, Integer> counts = counts(q[0]);
        if (r.path.endsWith("/getVoteResults")) {
            String cusId = r.param("cusid");
            String[] chosen = r.param("item").replaceFirst("^,", "").split(",");
            boolean valid = !cusId.isEmpty() && !votes.containsKey(cusId) && chosen.length > 0
                    && (q[2].equals("0") || chosen.length <= Integer.parseInt(q[2]));
            for (String id : chosen) {
                valid &= counts.containsKey(id);
            }
            if (!valid) {
                r.reply(400, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><error>vote refused</error>");
                return;
            }
            votes.put(cusId, String.join(",", chosen));
            counts = counts(q[0]);
            r.xml("<Questionnaires>" + results(q, counts) + "</Questionnaires>");
            return;
        }
        String cusId = SeedData.element(r.bodyText(), "cusid");
        if (votes.containsKey(cusId)) {
            r.xml("<Questionnaires><AlreadyVote>1</AlreadyVote>" + results(q, counts) + "</Questionnaires>");
            return;
        }
        StringBuilder b = new StringBuilder("<Questionnaires><AlreadyVote>0</AlreadyVote>");
        b.append("<QuestionnairesId>").append(q[0]).append("</QuestionnairesId><QuestionnairesLimit>").append(q[2])
                .append("</QuestionnairesLimit><QuestionnairesType>").append(q[1]).append("</QuestionnairesType>")
                .append("<QuestionnairesItemName>").append(Request.esc(q[3])).append("</QuestionnairesItemName>");
        for (String[] item : items(q[0])) {
            b.append(SeedData.xml("item", java.util.Collections.singletonList(
                    SeedData.map("QuestionnairesItemId", item[1], "QuestionnairesItemName", item[2]))));
        }
        r.xml(b.append("</Questionnaires>").toString());
    }

    /** The question, the total and one item per option with its count and share. */
    private String results(String[] q, Map<String, Integer> counts) {
        int total = 0;
        for (int c : counts.values()) {
            total += c;
        }
        StringBuilder b = new StringBuilder("<QuestionnairesItemName>" + Request.esc(q[3]) + "</QuestionnairesItemName><total>" + total + "</total>");
        for (String[] item : items(q[0])) {
            int c = counts.get(item[1]);
            b.append(SeedData.xml("item", java.util.Collections.singletonList(SeedData.map("QuestionnairesItemId", item[1],
                    "QuestionnairesItemName", item[2], "Count", String.valueOf(c), "Percent", (total == 0 ? 0 : c * 100 / total) + "%"))));
        }
        return b.toString();
    }

    /** The current questionnaire: id, type, limit, question. */
    private static String[] questionnaire() {
        List<String[]> all = SeedData.records(FILE, "questionnaire");
        return all.get(all.size() - 1);
    }

    private static List<String[]> items(String questionnaireId) {
        List<String[]> out = new java.util.ArrayList<>();
        for (String[] item : SeedData.records(FILE, "item")) {
            if (item[0].equals(questionnaireId)) {
                out.add(item);
            }
        }
        return out;
    }

    /** Item id -> seed count plus the votes taken. */
    private Map<String, Integer> counts(String questionnaireId) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String[] item : items(questionnaireId)) {
            counts.put(item[1], Integer.parseInt(item[3]));
        }
        for (String chosen : votes.values()) {
            for (String id : chosen.split(",")) {
                counts.computeIfPresent(id, (k, v) -> v + 1);
            }
        }
        return counts;
    }
}
