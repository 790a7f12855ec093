/* Part of the stand-in server (stubs/server): live chat. An ASP.NET SignalR 2 hub "entityHub" (client protocol
 * 1.3: negotiate and abort here, the webSockets transport in ChatSocket) that plays the agents of
 * stubs/server/data/chat.tsv: a customer's userLogin queues them for the agent of their skill; a free agent
 * joins, answers each text (a keyword answer from the seed data, else a note of what it has received so far) and
 * each file; leave ends the chat and the agent takes the next in the queue. Also the skill list, the
 * service info, the chatbot (zenny/robot, zenny/inputsurveyrecord), the surveys (stored, and listed on info/surveys) and the chat's file upload and download
 * (skills in three shapes: the old hub's channelskill {ResultCode, Skills}, the newer screens' plain list and
 * the chat room's channelskills {Skills: [{SkillId, ClientKey, Company, StatusMessage, Active}]}). */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ChatFamily implements StandInServer.Family {

    private static final String FILE = "chat.tsv";
    private static final String BASE = "/chatservice/";

    /** The way back to one connected client. */
    interface Link {
        void send(String message) throws IOException;

        void close();
    }

    private static final class Session {
        Link link;
        String instId = "";
        String callId = "";
        String customerId = "";
        String name = "";
        String skill = "";
        final List<String> said = new ArrayList<>();
    }

    private final Map<String, Session> sessions = new HashMap<>();
    /** Per skill: the customer the agent is chatting with, or none. */
    private final Map<String, Session> serving = new HashMap<>();
    private final List<Session> waiting = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String[]> surveys = new ArrayList<>();
    /** Chatbot answers that may still be rated, by vote id. */
    private final Map<String, String[]> votes = new HashMap<>();
    private int lastId;
    private int cursor;

    public ChatFamily() {
        ChatSocket.start(this);
    }

    @Override
    public boolean claims(String host, String path) {
        return ((host.startsWith("chat") && !host.equals("chat-service.example")) || host.equals("livechat.example")) && path.toLowerCase(Locale.ROOT).startsWith(BASE);
    }

    @Override
    public void handle(Request r) throws IOException {
        String op = r.path.toLowerCase(Locale.ROOT).substring(BASE.length());
        if (op.equals("signalr/negotiate")) {
            String token;
            synchronized (this) {
                token = "token-" + (++lastId);
                sessions.put(token, new Session());
            }
            r.json(Json.of(Json.map("Url", "/chatservice/signalr", "ConnectionToken", token, "ConnectionId", token,
                    "KeepAliveTimeout", 20.0, "DisconnectTimeout", 30.0, "TryWebSockets", true, "ProtocolVersion", "1.3",
                    "TransportConnectTimeout", 5.0)));
        } else if (op.equals("signalr/abort")) {
            disconnect(r.param("connectionToken"));
            r.json("{}");
        } else if (op.equals("info/channelskill")) {
            List<Object> skills = new ArrayList<>();
            for (String[] s : SeedData.records(FILE, "skill")) {
                skills.add(Json.map("Name", s[0], "Description", s[1], "Active", s[2], "Property", s[3]));
            }
            r.json(Json.of(Json.map("ResultCode", skills.isEmpty() ? "99" : "0", "Skills", skills)));
        } else if (op.equals("info/skills")) {
            List<Object> skills = new ArrayList<>();
            for (String[] s : agentSkills()) {
                skills.add(Json.map("Name", s[0], "Description", s[1], "Active", Integer.parseInt(s[2])));
            }
            r.json(Json.of(skills));
        } else if (op.equals("info/channelskills")) {
            List<Object> skills = new ArrayList<>();
            for (String[] sk : agentSkills()) {
                skills.add(Json.map("SkillId", sk[0], "Name", sk[0], "Description", sk[1], "Active", Integer.parseInt(sk[2]),
                        "ClientKey", r.param("lang").isEmpty() ? "ALL" : r.param("lang"), "Company", sk[6],
                        "StatusMessage", sk[7]));
            }
            r.json(Json.of(Json.map("Skills", skills)));
        } else if (op.equals("info/surveys")) {
            List<Object> all = new ArrayList<>();
            synchronized (this) {
                for (String[] sv : surveys) {
                    all.add(Json.map("chatId", sv[0], "value", sv[1], "comment", sv[2]));
                }
            }
            r.json(Json.of(all));
        } else if (op.equals("zenny/robot")) {
            r.json(Json.of(robot(r.param("question"))));
        } else if (op.equals("zenny/inputsurveyrecord")) {
            r.json(Json.of(vote(r.param("voteId"), r.param("action"))));
        } else if (op.equals("info/service")) {
            boolean open = false;
            for (String[] s : SeedData.records(FILE, "skill")) {
                open |= s[2].equals("1");
            }
            r.json(Json.of(Json.map("Available", open ? "Agents are online. Service hours: " : "Agents are offline. Service hours: ",
                    "servicetime", "Mon-Fri 09:00-18:00",
                    "no_service1", "Live chat is closed now.", "chat_a1", "Hello, how can we help you?")));
        } else if (op.equals("info/survey")) {
            synchronized (this) {
                surveys.add(new String[] {r.param("chatId"), r.param("value"), r.param("comment")});
            }
            r.json(Json.of(Json.map("ResultCode", "0", "count", surveys.size())));
        } else if (op.equals("media/upload")) {
            String id;
            synchronized (this) {
                id = r.param("callId") + "-file-" + (++lastId);
                files.put(id, filePart(r.body));
            }
            r.exchange.getResponseHeaders().set("U-FileId", id);
            r.json(Json.of(Json.map("FileId", id)));
        } else if (op.equals("media/download")) {
            byte[] data;
            synchronized (this) {
                data = files.get(r.param("fileId"));
            }
            if (data == null) {
                r.reply(404, "text/plain", "no such file");
                return;
            }
            r.exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            r.exchange.sendResponseHeaders(200, data.length);
            r.exchange.getResponseBody().write(data);
        } else {
            r.reply(404, "text/plain", "unknown chat call");
        }
    }

    /**
     * The chatbot: a question holding a keyword of the seed replies gets that reply and a vote id (the
     * customer may rate it); any other question gets the list of what the bot knows about.
     */
    private synchronized Map<String, Object> robot(String question) {
        String q = question.toLowerCase(Locale.ROOT);
        List<String> known = new ArrayList<>();
        for (String[] reply : SeedData.records(FILE, "reply")) {
            if (q.contains(reply[0])) {
                String voteId = "vote-" + (++lastId);
                votes.put(voteId, reply);
                return Json.map("answer", reply[1], "voteId", voteId);
            }
            known.add(reply[0]);
        }
        return Json.map("answer", "I am Zenny. I can answer questions about " + String.join(", ", known) + ".");
    }

    /** A rating of a chatbot answer: 1 helpful (thanks), 2 not (the services that may help, from the seed reply). */
    private synchronized Map<String, Object> vote(String voteId, String action) {
        String[] reply = votes.remove(voteId);
        if (reply == null) {
            return Json.map("status", "FAILED", "message", "This answer was already rated.");
        }
        if (!action.equals("2")) {
            return Json.map("status", "SUCCEED", "message", "Glad to help.");
        }
        List<Object> suggest = new ArrayList<>();
        for (String n : reply[2].split(",")) {
            suggest.add(Json.map("function_num", Integer.parseInt(n.trim()), "url", ""));
        }
        return Json.map("status", "SUCCEED", "message", "Sorry. These services may help with \"" + reply[0] + "\":", "suggest", suggest);
    }

    /** The skills that agents serve (the chatbot's skill is only on the old hub's list). */
    private static List<String[]> agentSkills() {
        List<String[]> out = new ArrayList<>();
        for (String[] s : SeedData.records(FILE, "skill")) {
            if (!s[3].contains("\"i_robot\":1")) {
                out.add(s);
            }
        }
        return out;
    }

    /** The content of the first part of a multipart body (the whole body when it is not multipart). */
    private static byte[] filePart(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("--")) {
            return body;
        }
        String boundary = text.substring(0, text.indexOf("\r\n"));
        int start = text.indexOf("\r\n\r\n") + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return Arrays.copyOfRange(body, start, end < 0 ? body.length : end);
    }

    /** A WebSocket connected with this query; returns its connection token. */
    synchronized String connect(String query, Link link) throws IOException {
        String token = "";
        for (String pair : query.split("&")) {
            if (pair.startsWith("connectionToken=")) {
                token = java.net.URLDecoder.decode(pair.substring(16), "UTF-8");
            }
        }
        Session s = sessions.get(token);
        if (s == null) {
            link.close();
            throw new IOException("unknown connection token");
        }
        s.link = link;
        link.send(Json.of(Json.map("C", "c-" + (++cursor), "S", 1, "M", new ArrayList<>())));
        return token;
    }

    /** One hub invocation from a client: {"H":hub,"M":method,"A":[args],"I":id}. */
    synchronized void receive(String token, String message) throws IOException {
        Session s = sessions.get(token);
        JsonObject call = JsonParser.parseString(message).getAsJsonObject();
        if (s == null || !call.has("M")) {
            return;
        }
        JsonArray a = call.getAsJsonArray("A");
        String method = call.get("M").getAsString().toLowerCase(Locale.ROOT);
        if (method.equals("userlogin")) {
            // userLogin(tenant, channel, customerId, name, phone, email, skill, extras)
            s.customerId = a.get(2).getAsString();
            s.name = a.get(3).getAsString();
            s.skill = a.get(6).getAsString();
            s.instId = "inst-" + (++lastId);
            s.callId = "call-" + lastId;
            push(s, "login", s.instId);
            waiting.add(s);
            push(s, "enqueue", "", waiting.size() - 1);
            serveNext(s.skill);
        } else if (method.equals("getposition")) {
            push(s, "position", "", Math.max(0, waiting.indexOf(s)));
        } else if (method.equals("message") && serving.get(s.skill) == s) {
            String type = a.get(1).getAsString();
            String[] agent = agent(s.skill);
            if (type.equals("text")) {
                String text = a.get(3).getAsString();
                s.said.add(text);
                push(s, "message", s.callId, chatMessage(s, "text", s.customerId, s.name, text, a.get(2).getAsString()));
                push(s, "typing", s.callId, agent[4], "typing");
                push(s, "typing", s.callId, agent[4], "");
                push(s, "message", s.callId, chatMessage(s, "text", agent[4], agent[5], answer(s, text), ""));
            } else {
                String fileName = a.get(3).getAsString();
                s.said.add(fileName);
                push(s, "message", s.callId, chatMessage(s, "file", s.customerId, s.name, fileName, a.get(2).getAsString()));
                push(s, "message", s.callId, chatMessage(s, "text", agent[4], agent[5], "I have received " + fileName + ".", ""));
            }
        } else if (method.equals("leave")) {
            end(s);
        } else if (method.equals("move")) {
            push(s, "move", s.instId);
        }
        if (call.has("I")) {
            s.link.send(Json.of(Json.map("I", call.get("I").getAsString())));
        }
    }

    /** The connection ended (socket closed or abort): the customer leaves the queue or the chat. */
    synchronized void disconnect(String token) {
        Session s = sessions.remove(token);
        if (s != null) {
            end(s);
            if (s.link != null) {
                s.link.close();
            }
        }
    }

    private void end(Session s) {
        waiting.remove(s);
        if (serving.get(s.skill) == s) {
            serving.remove(s.skill);
            s.said.clear();
            serveNext(s.skill);
        }
        for (Session w : waiting) {
            push(w, "position", "", waiting.indexOf(w));
        }
    }

    /** A free agent of this skill joins the first customer waiting for it. */
    private void serveNext(String skill) {
        if (serving.containsKey(skill)) {
            return;
        }
        for (Session w : waiting) {
            if (w.skill.equals(skill)) {
                String[] agent = agent(skill);
                waiting.remove(w);
                serving.put(skill, w);
                push(w, "join", w.callId, entity(agent[4], "agent-inst-" + agent[4], agent[5]), entity(w.customerId, w.instId, w.name));
                return;
            }
        }
    }

    private String answer(Session s, String text) {
        for (String[] r : SeedData.records(FILE, "reply")) {
            if (text.toLowerCase(Locale.ROOT).contains(r[0])) {
                return r[1];
            }
        }
        return "Thank you, " + s.name + ". I have your " + s.said.size() + " message(s) about " + s.skill
                + "; the last one was: " + text;
    }

    private static String[] agent(String skill) {
        for (String[] r : SeedData.records(FILE, "skill")) {
            if (r[0].equalsIgnoreCase(skill)) {
                return new String[] {r[0], r[1], r[2], r[3], r[4], r[5]};
            }
        }
        return new String[] {skill, "", "1", "", "agent", "Agent"};
    }

    private static Map<String, Object> entity(String id, String instId, String name) {
        return Json.map("Id", id, "InstId", instId, "Tenant", "", "Type", "", "Name", name, "SkillName", "", "Skill", "");
    }

    private Map<String, Object> chatMessage(Session s, String type, String senderId, String senderName, String content, String link) {
        return Json.map("Type", type, "ChatId", s.callId, "InstId", s.instId, "SenderId", senderId, "SenderName", senderName,
                "SenderType", senderId.equals(s.customerId) ? "Customer" : "Agent", "MessageNo", ++cursor, "Content", content,
                "Link", link);
    }

    /** Sends one hub event to a client. */
    private void push(Session s, String event, Object... args) {
        if (s.link == null) {
            return;
        }
        try {
            s.link.send(Json.of(Json.map("C", "c-" + (++cursor), "M",
                    List.of(Json.map("H", "entityHub", "M", event, "A", Arrays.asList(args))))));
        } catch (IOException e) {
            s.link.close();
        }
    }
}
