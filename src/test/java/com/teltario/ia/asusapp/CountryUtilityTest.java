package com.teltario.ia.asusapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountryUtilityTest {

    /** The index lookup and the locale lookup must agree on the same country and language. */
    @Test
    public void localeIndexAndLocaleAgree() {
        String[][] cases = {{"TW", "zh"}, {"CN", "zh"}, {"ID", "in"}, {"MY", "en"}, {"TH", "th"}, {"VN", "vi"}, {"US", "en"}, {"IE", "en"}, {"XX", "en"}};
        for (String[] c : cases) {
            int index = CountryUtility.returnLocaleIndex(c[0], c[1]);
            assertEquals(c[0], CountryUtility.returnLocale(c[0], c[1]), CountryUtility.returnLocale(index));
        }
    }

    /** A deep link names its region by langTWO; an unknown code means the global site. */
    @Test
    public void languageIndexFollowsTheRegionCodes() {
        assertEquals(CountryUtility.TW, CountryUtility.getLanguageIndex("tw"));
        assertEquals(CountryUtility.CH_DE, CountryUtility.getLanguageIndex("CH-DE"));
        assertEquals(CountryUtility.SK, CountryUtility.getLanguageIndex("sk"));
        assertEquals(CountryUtility.GLOBAL, CountryUtility.getLanguageIndex("none"));
        assertEquals(true, CountryUtility.ifRTL(CountryUtility.SA_AR));
        assertEquals(false, CountryUtility.ifRTL(CountryUtility.SA_EN));
        assertEquals(false, CountryUtility.ifFAQ(-1));
    }
}
