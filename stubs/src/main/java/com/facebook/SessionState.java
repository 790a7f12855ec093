/* Stand-in for the old Facebook Android SDK 3.x (sign-in service, not rebuilt here): the members the app calls. */
package com.facebook;

/** The states a Session passes through here. */
public enum SessionState {
    CREATED, OPENED, CLOSED_LOGIN_FAILED
}
