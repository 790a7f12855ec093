package com.teltario.ia.asusapp.Phone.MemberCenter.Login;

/**
 * What a web page's screen tells the page's tracking: the events, the page name, the badge.
 */
public interface TrackingCallback {
    void trackEvent(String action);

    String getPageName();

    boolean isSupported();

    void setBadgeNum(int num);
}
