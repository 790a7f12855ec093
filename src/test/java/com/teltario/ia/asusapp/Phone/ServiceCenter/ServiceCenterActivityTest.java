/*
 * Grants fine location, sets a last-known GPS location and the Taiwan locale, then opens the
 * service-centre map. It checks that three markers appear with the expected nearest centre first,
 * and that clicking the second marker fills the info title with that marker's title. It also
 * checks that a product filter through ServiceCenterBaseFrag.refreshMap cuts the markers to two.
 * Markers fill in asynchronously, so waitFor drives the main looper between short sleeps until the
 * count matches.
 */
package com.teltario.ia.asusapp.Phone.ServiceCenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.teltario.ia.asusapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceCenterActivityTest {

    @Test
    public void nearestCentresAreMarkedAndAProductFilterNarrowsThem() throws Exception {
        StandInServer.ensureStarted();
        Locale.setDefault(Locale.TAIWAN);
        Application app = RuntimeEnvironment.getApplication();
        // The permission and location are both in place before the activity is built, so its setup
        // already sees them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(24.16);
        here.setLongitude(120.64);
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        ServiceCenterActivity activity = Robolectric.buildActivity(ServiceCenterActivity.class).setup().get();
        GoogleMap map = ((MapView) activity.findViewById(R.id.googlemap)).getMap();
        waitFor(map, 3);
        assertEquals("Taichung Service Centre", map.markers.get(0).getTitle());

        // Invokes the map's stored marker-click listener by hand, the same call a tap on the
        // second marker makes.
        map.markerClickListener.onMarkerClick(map.markers.get(1));
        String second = map.markers.get(1).getTitle();
        assertEquals(second, ((TextView) activity.findViewById(R.id.sc_info_title)).getText().toString());

        ServiceCenterBaseFrag frag = (ServiceCenterBaseFrag) activity.getFragmentManager().findFragmentById(R.id.service_center_frag);
        // Filtering by the single product code NB replaces the marker set. The expected count
        // drops from three to two, and the first marker becomes the Taipei centre.
        frag.refreshMap(new ArrayList<String>(Arrays.asList("NB")));
        waitFor(map, 2);
        assertEquals("Taipei Main Station Service Centre", map.markers.get(0).getTitle());
    }

    /**
     * Idles the main looper up to 200 times, with 25 ms sleeps in between (about 5 s in all), and
     * returns as soon as the count matches. On timeout, the last assertEquals fails and reports
     * the expected and actual counts.
     */
    private static void waitFor(GoogleMap map, int markers) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (map.markers.size() == markers) {
                return;
            }
            Thread.sleep(25);
        }
        assertEquals(markers, map.markers.size());
    }
}
