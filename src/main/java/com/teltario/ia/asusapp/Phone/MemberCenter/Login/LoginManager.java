package com.teltario.ia.asusapp.Phone.MemberCenter.Login;

import android.os.Handler;
import android.util.Log;

import com.teltario.api.ApiClient;
import com.teltario.api.member.LogoutRequest;
import com.teltario.api.member.ProfileRequest;
import com.teltario.api.model.ParseProfileRequest;
import com.teltario.ia.asusapp.MyGlobalVars;

import java.util.Map;

import core.base.app.api.member.LoginState;

/**
 * The middle screens' way to the member's session: LoginState tells whether one is logged in;
 * the profile (app key names, as GetUserDataByTicketApi gives them) is kept in
 * MyGlobalVars.ssoData and memberInfo.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public static boolean isLoggedIn() {
        return LoginState.isLoggedIn();
    }

    private static String value(String key) {
        String value = MyGlobalVars.ssoData.get(key);
        return value == null ? "" : value;
    }

    /** The name to greet: first and last name, else the nick name, else the account. */
    public String getUserName() {
        String name = (value("FirstName") + " " + value("LastName")).trim();
        if (name.isEmpty()) {
            name = getNickName();
        }
        return name.isEmpty() ? getAccountId() : name;
    }

    public String getNickName() {
        return value("NickName");
    }

    /** The member's 3-letter country code, e.g. "CHN". */
    public String getCountryCode() {
        return value("Country");
    }

    public String getTicket() {
        return LoginState.getToken();
    }

    public String getEmail() {
        String account = getAccountId();
        return account.contains("@") ? account : "";
    }

    public String getCustomerId() {
        return LoginState.getCustomerId();
    }

    public String getAccountId() {
        return LoginState.getInstance().getProfile().accountName;
    }

    /** Reloads the member's profile in the background. */
    public void refresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    refreshSession();
                } catch (Exception e) {
                    Log.d("myasus", "<LoginManager><refresh> " + e);
                }
            }
        }).start();
    }

    /** Reloads the member's profile (also where the old hub's screens read it, as their login keeps it); blocks, so callers run it off the main thread. */
    public void refreshSession() throws Exception {
        Log.d("myasus", "<LoginManager><refreshSession><In>");
        Map<String, String> profile = ApiClient.fetchMap(new ParseProfileRequest(getTicket()));
        MyGlobalVars.loginData.putAll(profile);
        MyGlobalVars.ssoData.putAll(profile);
        MyGlobalVars.memberInfo.putAll(profile);
        MyGlobalVars.memberInfo.put("HasPassword", ApiClient.send(new ProfileRequest()).optString("HasPassword"));
    }

    /** Ends the session on the server; the handler gets what 0 when done, 1 on an error. */
    public void logout(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int what = 0;
                try {
                    ApiClient.send(new LogoutRequest());
                    MyGlobalVars.memberInfo.clear();
                    MyGlobalVars.checkLogin = false;
                    LoginState.loginObserver.updateLoginStatus(false);
                } catch (Exception e) {
                    Log.d("myasus", "<LoginManager><logout> " + e);
                    what = 1;
                }
                handler.sendEmptyMessage(what);
            }
        }).start();
    }
}
