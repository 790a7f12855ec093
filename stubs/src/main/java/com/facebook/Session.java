/* Stand-in for the old Facebook Android SDK 3.x (sign-in service, not rebuilt here): the members the app calls. */
package com.facebook;

import android.app.Activity;

import java.util.List;

/**
 * The old SDK's login session. No Facebook app id is set here (see FacebookSdk), so opening one
 * ends as a cancelled login: the callback gets a session that is not opened.
 */
public class Session {
    private static Session active;
    private SessionState state = SessionState.CREATED;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
            StatusCallback callback) {
        Session session = new Session();
        active = session;
        session.state = SessionState.CLOSED_LOGIN_FAILED;
        callback.call(session, session.state, new FacebookException("Log in attempt cancelled: no Facebook app id"));
        return session;
    }

    public static Session getActiveSession() {
        return active;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }
}
