/* Stand-in for the old Facebook Android SDK 3.x (sign-in service, not rebuilt here): the members the app calls. */
package com.facebook.model;

/** A Graph API user. */
public interface GraphUser {
    String getId();

    Object getProperty(String propertyName);
}
