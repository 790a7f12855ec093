package com.teltario.ia.asusapp.util;

import android.os.Bundle;

/** Bundles of text values. */
public class BundleUtils {
    /** A bundle of the given keys and values, in pairs: key, value, key, value ... */
    public static Bundle bundleOf(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }
}
