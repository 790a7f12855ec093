package com.teltario.ia.asusapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CountryUtilityTest {

    /** The index lookup and the locale lookup must agree on the same country and language. */
    @Test
    public void localeIndexAndLocaleAgree() {
        String[][] cases = {{"TW", "zh"}, {"CN", "zh"}, {"ID", "in"}, {"MY", "en"}, {"TH", "th"}, {"VN", "vi"}, {"US", "en"}, {"XX", "en"}};
        for (String[] c : cases) {
            int index = CountryUtility.returnLocaleIndex(c[0], c[1]);
            assertEquals(c[0], CountryUtility.returnLocale(c[0], c[1]), CountryUtility.returnLocale(index));
        }
    }
}
