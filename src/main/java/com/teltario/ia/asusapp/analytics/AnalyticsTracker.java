/*
 * Every logging entry point ends in hit, which writes the kind, the current screen name and the
 * given values joined by " | ". The many same-shaped methods forward to trackScreen, trackEvent,
 * getPath or tagUrl. trackScreen is the only writer of the shared static screen, so later events
 * are logged under the last screen named by any caller on any instance. The path and URL helpers
 * only build strings and log nothing.
 */
package com.teltario.ia.asusapp.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Screen views, events and campaign-tagged links of the app. The analytics service can't be had
 * here, so each hit is written to the log and sent nowhere (a plain stand-in for the tracker).
 */
public class AnalyticsTracker {
    private static final String PATH_ROOT = "MainPage";
    private static final String SUPPORT_SITE = "https://www.teltario.com/";
    /**
     * Static and unsynchronized; it starts empty, so events logged before any trackScreen show an
     * empty screen.
     */
    private static String screen = "";

    private Activity host;

    public AnalyticsTracker() {
    }

    private static void hit(String kind, String... values) {
        // After trackScreen("Home"), trackEvent("a","b","c") logs "<AnalyticsTracker><event> Home
        // a | b | c"; with no values the tail after the screen is empty.
        Log.d("myasus", "<AnalyticsTracker><" + kind + "> " + screen + " " + String.join(" | ", values));
    }

    // ===== screens =====
    public static void trackScreen(String name) { screen = name; hit("screen", name); }
    public static void trackScreen(Activity activity, String name) { trackScreen(name); }
    public static void logScreen(Activity activity, String name) { trackScreen(name); }
    public static void logScreenView(Activity activity, String name) { trackScreen(name); }
    public static void setScreen(Activity activity, String name) { trackScreen(name); }
    public static void setScreenName(String name) { trackScreen(name); }
    public static void trackPage(String name) { trackScreen(name); }
    public static void trackState(String name) { trackScreen(name); }
    public static void trackView(String name) { trackScreen(name); }
    public static void onActivityStart() { hit("start"); }
    public static void onLogout() { hit("logout"); }

    // ===== events =====
    public static void trackEvent(String category, String action, String label) { hit("event", category, action, label); }
    public static void trackEvent(String event, String label) { hit("event", event, label); }
    public static void trackEvent(String event) { hit("event", event); }
    public static void track(String path) { hit("event", path); }
    public static void track(String category, String action, String label) { trackEvent(category, action, label); }
    public static void trackPath(String path) { track(path); }
    public static void trackAction(String path) { track(path); }
    /**
     * Fixed category and action, with the path as the label.
     */
    public static void trackClick(String path) { trackEvent("button", "clicked", path); }
    public static void trackClick(String event, String path) { trackEvent(event, path); }
    public static void trackButtonClick(String event, String path) { trackEvent(event, path); }
    public static void logClick(String event, String path) { trackEvent(event, path); }
    public static void logClickEvent(String event, String path) { trackEvent(event, path); }
    public static void logEvent(String event, String path) { trackEvent(event, path); }
    public static void trackDisplay(String event, String path) { trackEvent(event, path); }
    public static void trackToast(String event, String path) { trackEvent(event, path); }
    public static void logDisplay(String event, String path) { trackEvent(event, path); }
    public static void logDisplayEvent(String event, String path) { trackEvent(event, path); }
    /**
     * Logs four values: the event name ahead of category, action and label.
     */
    public static void logEventWithParam(String event, String category, String action, String label) { hit("event", event, category, action, label); }
    public static void trackSentEvent(String event, String category, String action, String label) { logEventWithParam(event, category, action, label); }

    // ===== analytics paths: the base path of a feature =====
    public static String getPath(String feature) { return PATH_ROOT + "/" + feature; }
    public static String get(String feature) { return getPath(feature); }
    public static String build(String feature) { return getPath(feature); }
    public static String path(String feature) { return getPath(feature); }

    // ===== links tagged with the campaign that opened them =====
    public static String tagUrl(String url, String campaign) {
        // Null and empty URLs come back unchanged, with no query added.
        if (url == null || url.isEmpty()) {
            return url;
        }
        // A URL with a ? already gains "&", otherwise "?", and then the three UTM parameters
        // ending in utm_campaign=c for campaign "c". The campaign is appended as given.
        return url + (url.contains("?") ? "&" : "?") + "utm_source=MyASUS&utm_medium=app&utm_campaign=" + campaign;
    }
    public static String appendTrackingParam(String url, String campaign) { return tagUrl(url, campaign); }
    public static String withCampaign(String url, String campaign) { return tagUrl(url, campaign); }
    public static String appendCampaign(String url, String campaign) { return tagUrl(url, campaign); }
    /**
     * The activity is ignored; source becomes the campaign.
     */
    public static String build(Activity activity, String url, String source) { return tagUrl(url, source); }

    /** The support web site of a country or region, tagged with the campaign. */
    public static String buildWebUrl(String region, String campaign) {
        // The region is lower-cased and placed between the site root and /support/; a null region
        // gives the root's /support/ page, and the result is then campaign-tagged.
        return tagUrl(SUPPORT_SITE + (region == null ? "" : region.toLowerCase()) + "/support/", campaign);
    }

    // ===== instance form (an event tracker attached to a screen) =====
    public static AnalyticsTracker getAnalytics(Context context) { return new AnalyticsTracker(); }

    public void attach(Activity activity) { host = activity; }

    public void sendEvent(String category, String action, String label) { trackEvent(category, action, label); }

    /**
     * String.valueOf renders a null Bundle as "null" and otherwise uses the Bundle's toString.
     */
    public void logEvent(String event, Bundle params) { hit("event", event, String.valueOf(params)); }
}
