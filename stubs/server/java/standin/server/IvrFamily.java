/* Part of the stand-in server (stubs/server): the guided-help (IVR) menu tree of stubs/server/data/ivr.tsv.
 * A chat starts at a node; each message is the value of a child node (going down to a menu or an answer),
 * the back-to-top or back-up value, a survey option or a feedback text. A closed or unknown chat has expired
 * (HTTP 410). A survey choice or reason is answered with a normalMessage; chatInfo (what a live chat that
 * follows the guided help is told about it) is acknowledged with the chat's id. */
package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class IvrFamily implements StandInServer.Family {

    private static final String FILE = "ivr.tsv";
    private static final String API = "/ChatService/api/ivr/";
    static final String TOP = "#top";
    static final String UP = "#up";

    private static final class Chat {
        String treeId;
        final List<String> survey = new ArrayList<>();
    }

    private final Map<String, Chat> chats = new HashMap<>();
    private int lastId;

    @Override
    public boolean claims(String host, String path) {
        return host.equals("chat-service.example") && path.startsWith(API);
    }

    @Override
    public synchronized void handle(Request r) throws IOException {
        String op = r.path.substring(API.length());
        String[] tenant = SeedData.records(FILE, "tenant").get(0);
        if (op.equals("tenantInfo")) {
            r.json(Json.of(Json.map("tenantInfo", Json.map("applyAgentText", tenant[0], "surveyThanksWord", tenant[1],
                    "inputUnsatisfyReasonHint", tenant[2]))));
        } else if (op.equals("startChat")) {
            String[] node = node(r.param("treeId"));
            if (node == null) {
                r.reply(404, "application/json", Json.of(Json.map("error", "no such node")));
                return;
            }
            Chat chat = new Chat();
            chat.treeId = node[0];
            String id = "ivr-" + (++lastId);
            chats.put(id, chat);
            r.json(Json.of(answer(id, chat, node[9].isEmpty() ? "menu" : "answer", r.param("greeting").equals("true"), tenant)));
        } else if (op.equals("sendMessage") || op.equals("closeChat") || op.equals("chatInfo")) {
            Chat chat = chats.get(r.param("chatId"));
            if (chat == null) {
                r.reply(410, "application/json", Json.of(Json.map("error", "chat expired")));
            } else if (op.equals("chatInfo")) {
                r.json(Json.of(Json.map("chatId", r.param("chatId"))));
            } else if (op.equals("closeChat")) {
                chats.remove(r.param("chatId"));
                r.json(Json.of(Json.map("chatId", r.param("chatId"))));
            } else {
                r.json(Json.of(send(r.param("chatId"), chat, r.param("msg"), tenant)));
            }
        } else {
            r.reply(404, "text/plain", "unknown ivr call");
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> send(String id, Chat chat, String msg, String[] tenant) {
        String[] here = node(chat.treeId);
        if (msg.equals(TOP)) {
            chat.treeId = root()[0];
        } else if (msg.equals(UP)) {
            chat.treeId = here[1].isEmpty() ? here[0] : here[1];
        } else {
            for (String[] child : children(chat.treeId)) {
                if (child[2].equals(msg)) {
                    chat.treeId = child[0];
                    String[] to = node(chat.treeId);
                    return answer(id, chat, to[9].isEmpty() ? "menu" : "answer", false, tenant);
                }
            }
            chat.survey.add(msg);
            Map<String, Object> reply = answer(id, chat, msg.startsWith("#") ? "survey" : "feedback", false, tenant);
            // After an answer: the survey's "not solved" choice is answered with the hint asking why, every
            // other choice and a typed reason with the thanks.
            boolean unresolved = false;
            for (String[] o : SeedData.records(FILE, "option")) {
                unresolved |= o[0].equals("unresolved") && o[2].equals(msg);
            }
            ((Map<String, Object>) reply.get("ivrInfo")).put("normalMessage", unresolved ? tenant[2] : tenant[1]);
            return reply;
        }
        return answer(id, chat, "menu", false, tenant);
    }

    /** The reply: chatId, dataType and ivrInfo for the chat's current node. */
    private Map<String, Object> answer(String id, Chat chat, String dataType, boolean greeting, String[] tenant) {
        String[] n = node(chat.treeId);
        String[] parent = n[1].isEmpty() ? n : node(n[1]);
        List<Object> children = new ArrayList<>();
        for (String[] c : children(n[0])) {
            children.add(Json.map("treeId", c[0], "value", c[2], "description", c[3], "nodeCode", c[4], "serviceTime", c[5],
                    "customInfo", c[6].isEmpty() ? "" : Json.of(Json.map("productline", c[6]))));
        }
        List<Object> options = new ArrayList<>();
        for (String[] o : SeedData.records(FILE, "option")) {
            options.add(Json.map("type", o[0], "description", o[1], "value", o[2]));
        }
        Map<String, Object> info = Json.map(
                "nodeInfo", Json.map("treeId", n[0], "description", n[3], "value", n[2], "enabledIVR", "Y", "enabledAgent", n[7],
                        "serviceGroup", n[8]),
                "childNodes", children,
                "backToTop", Json.map("value", TOP, "description", tenant[5]),
                "backToUp", Json.map("value", UP, "description", tenant[6], "isOnTop", parent[1].isEmpty() ? "Y" : "N"),
                "answer", Json.map("description", n[9]),
                "surveyConfig", Json.map("surveryPreWords", tenant[4], "surveyFeedback", true),
                "surveyForOption", options);
        if (greeting) {
            info.put("greetingWords", tenant[3]);
        }
        return Json.map("chatId", id, "dataType", dataType, "ivrInfo", info);
    }

    /** A node: treeId, parent, value, description, nodeCode, serviceTime, productline, enabledAgent, serviceGroup, answer. */
    private static String[] node(String treeId) {
        for (String[] n : SeedData.records(FILE, "node")) {
            if (n[0].equals(treeId)) {
                return n;
            }
        }
        return null;
    }

    private static String[] root() {
        return children("").get(0);
    }

    private static List<String[]> children(String treeId) {
        List<String[]> out = new ArrayList<>();
        for (String[] n : SeedData.records(FILE, "node")) {
            if (n[1].equals(treeId)) {
                out.add(n);
            }
        }
        return out;
    }
}
