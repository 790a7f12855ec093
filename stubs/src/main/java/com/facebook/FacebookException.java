/* Stand-in for the Facebook Android SDK (sign-in service, not rebuilt here): the members the app calls. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
