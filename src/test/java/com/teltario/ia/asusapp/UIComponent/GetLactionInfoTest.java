/*
 * Checks GetLactionInfo against Robolectric's shadow LocationManager. With GPS and network both
 * disabled, setLocation throws and the enabled flag is false. With network enabled and a last
 * known fix set, the fix's coordinates come back as strings, and after dismissLocate the location
 * is null.
 */
package com.teltario.ia.asusapp.UIComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** The where-to-buy and service-centre screens' location: the platform LocationManager's fix. */
@RunWith(RobolectricTestRunner.class)
public class GetLactionInfoTest {

    @Test
    public void answersTheLastFixOfAnEnabledProviderAndRefusesWithNone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowLocationManager lm = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // Both providers are turned off, so setLocation has none to use.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        GetLactionInfo info = new GetLactionInfo(context);
        try {
            info.setLocation();
            fail("no provider is enabled");
        } catch (Exception expected) {
            assertFalse(info.isLocationProviderEnabled);
        }

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(25.033);
        fix.setLongitude(121.565);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The fix is set only after the provider is enabled, so setLocation finds an enabled
        // network provider holding a last known location.
        lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        info.setLocation();
        assertTrue(info.isLocationProviderEnabled);
        // The coordinates come back as the text forms of the doubles: 25.033 and 121.565.
        assertEquals("25.033", info.GetLat());
        assertEquals("121.565", info.GetLon());
        info.onLocationChanged(fix); // no where-to-buy page is set: nothing to move

        info.dismissLocate();
        assertEquals(null, info.GetLoctaion());
    }
}
