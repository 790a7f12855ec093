/*
 * Part of the stand-in server (stubs/server): the account site's web sign-in page. POST or GET
 * /signin.aspx with the app's form (lang, site, AppID, ReturnURL) answers a sign-in form; the form
 * posted back with account and password redirects to ReturnURL with "token" (a new ticket of the
 * member service) when they match, else with "error=21"; "cancel" redirects with "cancel=1".
 */
package standin.server;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class SignInPageFamily implements StandInServer.Family {
    static final String HOST = "account.vendor.example";

    @Override
    public boolean claims(String host, String path) {
        return host.equals(HOST) && path.equals("/signin.aspx");
    }

    @Override
    public void handle(Request r) throws IOException {
        String back = r.param("ReturnURL");
        if (back.isEmpty()) {
            r.reply(400, "text/plain", "no ReturnURL");
        } else if (!r.param("cancel").isEmpty()) {
            redirect(r, back, "cancel=1");
        } else if (!r.param("account").isEmpty()) {
            String ticket = MemberFamily.ticketFor(r.param("account"), r.param("password"));
            redirect(r, back, ticket == null ? "error=21" : "token=" + ticket);
        } else {
            String ret = Request.esc(back).replace("\"", "&quot;");
            r.reply(200, "text/html", "<!DOCTYPE html><html lang=\"" + Request.esc(r.param("lang")) + "\"><body>"
                    + "<h1>Sign in</h1><form method=\"post\" action=\"/signin.aspx\">"
                    + "<input type=\"hidden\" name=\"ReturnURL\" value=\"" + ret + "\">"
                    + "<input type=\"hidden\" name=\"site\" value=\"" + Request.esc(r.param("site")) + "\">"
                    + "<input name=\"account\"><input type=\"password\" name=\"password\">"
                    + "<button type=\"submit\">Sign in</button></form>"
                    + "<a href=\"/signin.aspx?cancel=1&amp;ReturnURL=" + URLEncoder.encode(back, "UTF-8") + "\">Cancel</a>"
                    + "</body></html>");
        }
    }

    private static void redirect(Request r, String back, String query) throws IOException {
        r.exchange.getResponseHeaders().set("Location", back + (back.contains("?") ? "&" : "?") + query);
        r.exchange.sendResponseHeaders(302, -1);
    }
}
