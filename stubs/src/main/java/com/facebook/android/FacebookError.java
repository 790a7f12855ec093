/* Stand-in for the old Facebook Android SDK 3.x (sign-in and sharing service, not rebuilt here): the members the app calls. */
package com.facebook.android;

/** An error the Graph API answers with. */
public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}
