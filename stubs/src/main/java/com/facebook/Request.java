/* Stand-in for the old Facebook Android SDK 3.x (sign-in service, not rebuilt here): the members the app calls. */
package com.facebook;

import com.facebook.model.GraphUser;

/** A Graph API "me" request; without an opened session it answers no user. */
public class Request {
    private final Session session;
    private final GraphUserCallback callback;

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public void executeAsync() {
        if (session == null || !session.isOpened()) {
            callback.onCompleted(null, new Response());
        }
    }
}
