package core.base.app.api.country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountryHelperTest {

    /** The sign-up forms send the code of the country name the user picked from the table. */
    @Test
    public void namesMapToTheirCodesInTableOrder() {
        assertEquals("DEU", CountryHelper.getCountryCode("Germany"));
        assertNull(CountryHelper.getCountryCode("Atlantis"));
        assertEquals(CountryHelper.getCountryNames().get(0), CountryHelper.getCountries().get(0).name);
        assertEquals("AU", CountryHelper.getCountries().get(0).code);
        assertEquals(CountryHelper.getCountries().size(), CountryHelper.getCountryNames().size());
    }
}
