/* Stand-in for the old Google Analytics v3 tracker (com.google.analytics.tracking.android, not on Maven Central):
 * the members the app calls. Hits are recorded in memory and sent nowhere. */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    /** The exception's class and message, and the thread it happened on. */
    public String getDescription(String threadName, Throwable t) {
        return t.getClass().getSimpleName() + " (@" + threadName + ") " + t.getMessage();
    }
}
