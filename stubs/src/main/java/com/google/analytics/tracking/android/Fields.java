/* Stand-in for the old Google Analytics v3 tracker (com.google.analytics.tracking.android, not on Maven Central):
 * the members the app calls. Hits are recorded in memory and sent nowhere. */
package com.google.analytics.tracking.android;

public class Fields {
    public static final String SCREEN_NAME = "&cd";
    public static final String HIT_TYPE = "&t";
}
