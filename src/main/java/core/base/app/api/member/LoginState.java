package core.base.app.api.member;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teltario.ia.asusapp.MyGlobalVars;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether a member is logged in, and who. It reads what the login flows store in
 * MyGlobalVars.loginData (the ticket, the customer id and the profile; the newer flows also keep
 * them, and a renewed ticket, in ssoData) and what a logout clears there, so it never holds a
 * login of its own. The member card and benefits are loaded after login and kept here.
 */
public final class LoginState {
    private static final LoginState instance = new LoginState();
    /** Tells the screens that observe it that a login or logout happened. */
    public static final LoginObserver loginObserver = new LoginObserver();

    private JsonObject membership;
    private JsonElement benefits;

    private LoginState() {
    }

    public static LoginState getInstance() {
        return instance;
    }

    /** Every login flow stores its ticket in loginData, and every logout clears it there. */
    public static boolean isLoggedIn() {
        String ticket = MyGlobalVars.loginData.get("Ticket");
        return ticket != null && !ticket.isEmpty();
    }

    /** The session ticket of the logged-in member (the newest one, as the API sends it), "" when none. */
    public static String getToken() {
        return value("Ticket");
    }

    public static String getSessionKey() {
        return getToken();
    }

    /** The member's customer id, "" when none. */
    public static String getMemberId() {
        return value("Cus_id");
    }

    public static String getCustomerId() {
        return getMemberId();
    }

    public static String getUserId() {
        return getMemberId();
    }

    public static Session getSession() {
        return new Session(getMemberId());
    }

    public Profile getProfile() {
        return new Profile(value("LoginID"));
    }

    public MemberInfo getMemberInfo() {
        MemberInfo info = new MemberInfo(profile());
        if (membership != null && membership.has("memberCode")) {
            info.memberCode = membership.get("memberCode").getAsString();
        }
        return info;
    }

    public MemberInfo getMember() {
        return getMemberInfo();
    }

    public String getCountryCode() {
        return value("Country");
    }

    /** The member card of the logged-in member ("memberLevelName" ...), null before it is loaded. */
    public JsonObject getMemberCardInfo() {
        return membership;
    }

    public boolean hasMemberCard() {
        return membership != null;
    }

    public void setMembership(JsonObject membership) {
        this.membership = membership;
    }

    public void setBenefits(JsonElement benefits) {
        this.benefits = benefits;
    }

    /** The login's values; the newer flows keep the renewed ticket and profile in ssoData. */
    private static Map<String, String> profile() {
        Map<String, String> profile = new HashMap<String, String>();
        if (isLoggedIn()) {
            profile.putAll(MyGlobalVars.loginData);
            for (Map.Entry<String, String> entry : MyGlobalVars.ssoData.entrySet()) {
                if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                    profile.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return profile;
    }

    private static String value(String key) {
        String value = profile().get(key);
        return value == null ? "" : value;
    }

    public static class Session {
        private final User user;

        Session(String id) {
            user = new User(id);
        }

        public User getUser() {
            return user;
        }
    }

    public static class User {
        public final String id;

        User(String id) {
            this.id = id;
        }
    }

    public static class Profile {
        public final String accountName;

        Profile(String accountName) {
            this.accountName = accountName;
        }
    }

    public static class LoginObserver extends MutableLiveData<Boolean> {
        public void updateLoginStatus(boolean loggedIn) {
            postValue(loggedIn);
        }
    }
}
