/*
 * Part of the stand-in server (stubs/server): the member service. Sign-up (email, phone with an
 * SMS code, open id), login (password, open id), tickets, the profile, password change, logout,
 * the SSO SOAP call the app's GetUserDataByTicketApi/GetWeburlSSOApi parse, the registered-profile
 * query LoginApi parses, option lists, and membership (level, points, experience, benefits).
 * Members live in memory; lists come from stubs/server/data/member.tsv.
 */
package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends each call on this host by its path: the SSO SOAP call, the registered-profile query, the
 * two option lists, and the /member/ actions. Verify-code, signup, login and login/openid work
 * without a ticket, and any other action first turns the Ticket parameter into a member. State is
 * shared through three maps: MEMBERS keyed by login, TICKETS from ticket to login, and SMS from
 * phone number to its last code. A phone sign-up must come after a verify-code call for that
 * number, and it removes the code once used. Tickets come from login, open id login, the ticket
 * action, sso0000006 and ticketFor, and logout drops one. The level is the last level row, in file
 * order, whose experience the member's experience reaches.
 */
public final class MemberFamily implements StandInServer.Family {
    static final String HOST = "member.vendor.example";
    private static final String FILE = "member.tsv";
    /** History rows per page, where a page is asked for. */
    static final int PAGE = 10;
    /** Profile keys as the SSO service names them. */
    private static final String[] PROFILE = {"login", "first_name", "last_name", "nick_name", "cus_id", "type", "state",
            "title", "experience_value", "country", "city", "addr1", "birthdate", "zipcode", "home_voice", "education",
            "professional"};

    static final class Member {
        final Map<String, String> profile = new LinkedHashMap<>();
        String password;
        String openId = "";
        int points;
        int exp;
        final List<Map<String, String>> pointLog = new ArrayList<>();
        final List<Map<String, String>> expLog = new ArrayList<>();
    }

    private static final Map<String, Member> MEMBERS = new ConcurrentHashMap<>();
    private static final Map<String, String> TICKETS = new ConcurrentHashMap<>();
    /** Text messages "sent" to phones: number -> last code. */
    private static final Map<String, String> SMS = new ConcurrentHashMap<>();
    private static int nextCusId = 1000;

    static {
        for (String[] m : SeedData.records(FILE, "member")) {
            Member member = create(m[0], m[1]);
            member.profile.put("first_name", m[2]);
            member.profile.put("last_name", m[3]);
            member.profile.put("country", m[4]);
        }
    }

    /** The code last texted to a phone number (the stand-in's outbox). */
    public static String lastSms(String phone) {
        return SMS.get(phone);
    }

    private static synchronized Member create(String login, String password) {
        Member m = new Member();
        for (String k : PROFILE) {
            m.profile.put(k, "");
        }
        m.profile.put("login", login);
        m.profile.put("cus_id", String.valueOf(++nextCusId));
        m.profile.put("type", "1");
        m.profile.put("birthdate", "1990-01-01T00:00:00");
        m.password = password;
        MEMBERS.put(login, m);
        return m;
    }

    /** The member holding a ticket, or null when the ticket is unknown or dropped. */
    static Member byTicket(String ticket) {
        String login = ticket == null ? null : TICKETS.get(ticket);
        return login == null ? null : MEMBERS.get(login);
    }

    static Member byCusId(String cusId) {
        for (Member m : MEMBERS.values()) {
            if (m.profile.get("cus_id").equals(cusId)) {
                return m;
            }
        }
        return null;
    }

    /** Adds points and experience for an event (a product registration, say). */
    static synchronized void award(Member m, String event, int amount) {
        String date = new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date());
        m.points += amount;
        m.exp += amount;
        m.pointLog.add(0, SeedData.map("eventCode", event, "point", String.valueOf(amount), "date", date));
        m.expLog.add(0, SeedData.map("eventCode", event, "exp", String.valueOf(amount), "date", date));
    }

    /** A new ticket for a login and its password (the web sign-in page), null when they do not match. */
    static String ticketFor(String login, String password) {
        Member m = MEMBERS.get(login);
        return m == null || m.password == null || !m.password.equals(password) ? null : issueTicket(m);
    }

    private static String issueTicket(Member m) {
        String t = UUID.randomUUID().toString().replace("-", "");
        TICKETS.put(t, m.profile.get("login"));
        return t;
    }

    @Override
    public boolean claims(String host, String path) {
        return host.equals(HOST);
    }

    @Override
    public void handle(Request r) throws IOException {
        String p = r.path;
        if (p.endsWith("sso/service.asmx")) {
            sso(r);
        } else if (p.equals("/QryRegProfile")) {
            regProfile(r);
        } else if (p.equals("/GetEducation") || p.equals("/GetProfession")) {
            String kind = p.equals("/GetEducation") ? "education" : "profession";
            StringBuilder sb = new StringBuilder("<Result><StatusCode>1</StatusCode><Message>");
            for (String[] e : SeedData.records(FILE, kind)) {
                sb.append("<Item><id>").append(e[0]).append("</id><value>").append(Request.esc(e[1])).append("</value></Item>");
            }
            r.xml(sb.append("</Message></Result>").toString());
        } else if (p.startsWith("/member/")) {
            member(r, p.substring("/member/".length()));
        } else {
            r.reply(404, "text/plain", "unknown");
        }
    }

    /** The SOAP 1.2 "call": ApiID sso0000004 answers the member of a ticket, sso0000006 signs a URL. */
    private static void sso(Request r) throws IOException {
        String body = r.bodyText();
        String apiId = SeedData.element(body, "ApiID");
        String data = SeedData.element(body, "Data");
        Member m = byTicket(SeedData.jsonField(data, "ticket"));
        String code;
        String returnData = "";
        if (m == null) {
            code = "12";
        } else if (apiId.equals("sso0000004")) {
            code = "1";
            StringBuilder sb = new StringBuilder("<DocumentElement><Member>");
            for (Map.Entry<String, String> e : m.profile.entrySet()) {
                sb.append('<').append(e.getKey()).append('>').append(Request.esc(e.getValue())).append("</").append(e.getKey()).append('>');
            }
            returnData = sb.append("</Member></DocumentElement>").toString();
        } else if (apiId.equals("sso0000006")) {
            code = "1";
            String url = SeedData.jsonField(data, "url");
            returnData = url + (url.contains("?") ? "&" : "?") + "ticket=" + issueTicket(m);
        } else {
            code = "99";
        }
        r.reply(200, "application/soap+xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
                + "<callResponse xmlns=\"http://tempuri.org/\"><callResult><ResultCode>" + code + "</ResultCode>"
                + "<ResultDesc></ResultDesc><ReturnData>" + Request.esc(returnData) + "</ReturnData></callResult>"
                + "</callResponse></soap:Body></soap:Envelope>");
    }

    /** The profile and registered products of the ticket's member, in LoginApi's shape. */
    private static void regProfile(Request r) throws IOException {
        Member m = byTicket(r.param("Ticket"));
        if (m == null) {
            r.xml("<Result><StatusCode>0</StatusCode><Message>ticket expired</Message></Result>");
            return;
        }
        StringBuilder sb = new StringBuilder("<Result><StatusCode>1</StatusCode><CustomerInfo><Ticket>")
                .append(r.param("Ticket")).append("</Ticket><Cus_id>").append(m.profile.get("cus_id"))
                .append("</Cus_id><LoginID>").append(Request.esc(m.profile.get("login"))).append("</LoginID></CustomerInfo>");
        sb.append(SeedData.xml("Product", RegistrationFamily.productsOf(m.profile.get("cus_id"))));
        r.xml(sb.append("</Result>").toString());
    }

    private static void error(Request r, int status, String key, String text) throws IOException {
        r.reply(status, "application/json", "{" + SeedData.q(key) + ":" + SeedData.q(text) + "}");
    }

    private static String session(Member m, String ticket) {
        Map<String, String> s = SeedData.map("token", ticket, "ticket", ticket, "memberId", m.profile.get("cus_id"),
                "customerId", m.profile.get("cus_id"), "userId", m.profile.get("login"), "accountName", m.profile.get("login"),
                "name", (m.profile.get("first_name") + " " + m.profile.get("last_name")).trim(),
                "nickName", m.profile.get("nick_name"), "memberCode", "M" + m.profile.get("cus_id"),
                "email", m.profile.get("login").contains("@") ? m.profile.get("login") : "",
                "countryCode", m.profile.get("country"), "hasPassword", String.valueOf(m.password != null));
        return SeedData.json(s);
    }

    private static void member(Request r, String action) throws IOException {
        switch (action) {
            case "verify-code": {
                String code = String.format("%06d", Math.abs(r.param("phone").hashCode() + System.nanoTime()) % 1000000);
                SMS.put(r.param("phone"), code);
                r.json("{}");
                return;
            }
            case "signup":
                signUp(r);
                return;
            case "login": {
                Member m = MEMBERS.get(r.param("account"));
                if (m == null) {
                    error(r, 401, "error", "login error");
                } else if (m.password == null || !m.password.equals(r.param("password"))) {
                    error(r, 401, "error", "password error");
                } else {
                    r.json(session(m, issueTicket(m)));
                }
                return;
            }
            case "login/openid": {
                String id = r.param("type") + ":" + r.param("uid");
                for (Member m : MEMBERS.values()) {
                    if (m.openId.equals(id)) {
                        r.json(session(m, issueTicket(m)));
                        return;
                    }
                }
                r.json(SeedData.json(SeedData.map("needSignUp", "true", "type", r.param("type"), "uid", r.param("uid"),
                        "email", r.param("email"))));
                return;
            }
            default:
                break;
        }
        Member m = byTicket(r.param("Ticket"));
        if (m == null) {
            error(r, 401, "error", "ticket expired");
            return;
        }
        switch (action) {
            case "profile":
                if (r.method.equals("POST")) {
                    for (String k : r.params.keySet()) {
                        String key = k.toLowerCase(java.util.Locale.ROOT);
                        if (key.equals("passwd") && !r.params.get(k).isEmpty()) {
                            // The old screens change the password by sending it with the whole profile.
                            m.password = r.params.get(k);
                        } else if (key.equals("birthdate")) {
                            m.profile.put(key, isoDate(r.params.get(k)));
                        } else if (m.profile.containsKey(key) && !key.equals("login") && !key.equals("cus_id")) {
                            m.profile.put(key, r.params.get(k));
                        }
                    }
                }
                Map<String, String> out = new LinkedHashMap<>(m.profile);
                out.put("HasPassword", String.valueOf(m.password != null));
                r.json(SeedData.json(out));
                return;
            case "ticket":
                r.json(SeedData.json(SeedData.map("ticket", issueTicket(m))));
                return;
            case "password/verify":
                if (m.password != null && m.password.equals(r.param("password"))) {
                    r.json("{}");
                } else {
                    error(r, 400, "error", "password error");
                }
                return;
            case "password":
                if (r.param("password").length() < 6) {
                    error(r, 400, "error", "password too short");
                } else {
                    m.password = r.param("password");
                    r.json("{}");
                }
                return;
            case "logout":
                TICKETS.remove(r.param("Ticket"));
                r.json("{}");
                return;
            case "membership":
                r.json(membership(m));
                return;
            case "reward":
                r.json(reward(m));
                return;
            case "benefits":
            case "points":
            case "explog": {
                List<Map<String, String>> rows = new ArrayList<>();
                if (action.equals("benefits")) {
                    int level = Integer.parseInt(level(m)[0]);
                    for (String[] b : SeedData.records(FILE, "benefit")) {
                        if (Integer.parseInt(b[0]) <= level) {
                            rows.add(SeedData.map("level", b[0], "title", b[1], "description", b[2]));
                        }
                    }
                } else {
                    rows = action.equals("points") ? m.pointLog : m.expLog;
                    if (!r.param("page").isEmpty()) {
                        rows = SeedData.page(rows, Integer.parseInt(r.param("page")), PAGE);
                    }
                }
                r.json("{\"list\":" + SeedData.jsonArray(rows) + "}");
                return;
            }
            default:
                r.reply(404, "text/plain", "unknown");
        }
    }

    /** {level, name, experience needed for the next level} of a member's experience. */
    private static String[] level(Member m) {
        String[] current = null;
        String next = "";
        for (String[] l : SeedData.records(FILE, "level")) {
            if (m.exp >= Integer.parseInt(l[2])) {
                current = l;
            } else if (next.isEmpty()) {
                next = l[2];
            }
        }
        return new String[] {current[0], current[1], next};
    }

    private static String membership(Member m) {
        String[] l = level(m);
        return SeedData.json(SeedData.map("memberLevel", l[0], "memberLevelName", l[1], "memberCode", "M" + m.profile.get("cus_id"),
                "memberPoint", String.valueOf(m.points), "memberEffectivePoint", String.valueOf(m.points),
                "memberExp", String.valueOf(m.exp), "memberNextLevelExp", l[2], "memberExpiredTime", "2099/12/31"));
    }

    /**
     * The old reward page: cloud space (5GB, and 1GB more for each 100 points; what the last week's
     * points added), the benefits of the member's level, the points earned (one job each) and lucky
     * draws (none are held here). An empty section is one row with an empty ActionComment.
     */
    private static String reward(Member m) {
        String weekAgo = new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date(System.currentTimeMillis() - 7L * 86400000));
        int lastWeek = 0;
        List<Map<String, String>> jobs = new ArrayList<>();
        for (Map<String, String> p : m.pointLog) {
            if (p.get("date").compareTo(weekAgo) >= 0) {
                lastWeek += Integer.parseInt(p.get("point"));
            }
            jobs.add(SeedData.map("ActionComment", p.get("eventCode"), "ActionTime", p.get("date"), "MerchandiseEndTime", "",
                    "ExchangedSpace", "+" + p.get("point") + " points"));
        }
        String[] l = level(m);
        List<Map<String, String>> benefits = new ArrayList<>();
        for (String[] b : SeedData.records(FILE, "benefit")) {
            if (Integer.parseInt(b[0]) <= Integer.parseInt(l[0])) {
                benefits.add(SeedData.map("ActionComment", b[1] + "<br>" + b[2], "ActionTime", l[1] + " level",
                        "MerchandiseEndTime", "", "ExchangedSpace", ""));
            }
        }
        Map<String, String> none = SeedData.map("ActionComment", "", "ActionDesc", "", "ActionResult", "");
        String space = SeedData.json(SeedData.map("lastwk", String.format(java.util.Locale.US, "%.1fGB", lastWeek / 100.0),
                "total", String.format(java.util.Locale.US, "%.1fGB", 5 + m.points / 100.0), "used", "0.0GB", "usedrate", "0.0%"));
        return "{\"space\":[" + space + "],\"action\":" + SeedData.jsonArray(benefits.isEmpty() ? List.of(none) : benefits)
                + ",\"job\":" + SeedData.jsonArray(jobs.isEmpty() ? List.of(none) : jobs) + ",\"lottery\":" + SeedData.jsonArray(List.of(none)) + "}";
    }

    /** A form's "yyyy/M/d" in the "yyyy-MM-ddT00:00:00" form the service answers with. */
    private static String isoDate(String date) {
        String[] d = date.split("/");
        return d.length < 3 ? date : String.format("%s-%02d-%02dT00:00:00", d[0], Integer.parseInt(d[1]), Integer.parseInt(d[2]));
    }

    private static void signUp(Request r) throws IOException {
        String login = r.param("login");
        boolean phone = login.matches("\\+?[0-9]{6,}");
        if (login.isEmpty() || (!phone && !login.contains("@"))) {
            error(r, 400, "descr", "account format error");
            return;
        }
        if (phone) {
            String code = SMS.get(login);
            if (code == null || !code.equals(r.param("code"))) {
                error(r, 400, "descr", "verify code error");
                return;
            }
        }
        if (MEMBERS.containsKey(login)) {
            error(r, 400, "descr", phone ? "mobile already registered" : "This account already registered");
            return;
        }
        boolean openId = !r.param("openid_type").isEmpty();
        if (!openId && r.param("passwd").length() < 6) {
            error(r, 400, "descr", "password too short");
            return;
        }
        Member m = create(login, openId ? null : r.param("passwd"));
        if (openId) {
            m.openId = r.param("openid_type") + ":" + r.param("openid_uid");
        }
        m.profile.put("country", r.param("country"));
        if (!r.param("birthdate").isEmpty()) {
            m.profile.put("birthdate", isoDate(r.param("birthdate")));
        }
        SMS.remove(login);
        Map<String, String> echo = new HashMap<>(r.params);
        echo.remove("code");
        echo.put("cus_id", m.profile.get("cus_id"));
        r.json(SeedData.json(echo));
    }
}
