/*
 * Checks the pad service-centre pages in two regions under Robolectric, with a shadowed
 * LocalActivityManager. The test grants fine location, turns location on and sets a GPS last-known
 * position with moveTo. Before opening each region's page it changes Locale.setDefault and
 * MyGlobalVars.language together. After each page loads, it moves the position, shows the page in
 * the hub and clicks the hub's refresh menu item. It then waits until the first entry of
 * MyGlobalVars.serviceCenterData names the new city.
 */
package com.teltario.ia.asusapp.support.ServiceCenter;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.current;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ShadowLocalActivityManager;
import com.teltario.ia.asusapp.UIComponent.TabChildren;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Locale;

import standin.server.StandInServer;

/** The pad service centres: Taiwan's on the Google map with a centre's info window, China's beside the Baidu web map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp", shadows = ShadowLocalActivityManager.class)
public class MasterServiceCenterActivityTest {

    @Test
    public void twoRegionsListTheirCentresAndAMarkerShowsItsCentre() throws Exception {
        StandInServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        // Permission, location mode and the first position are all set before TabChildren.hub, so
        // they are in place when the hub and the first page start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // At this starting position, the first info window must show the Taichung centre.
        moveTo(app, 24.16, 120.64);
        MainActivity main = TabChildren.hub();

        Locale.setDefault(Locale.TAIWAN);
        MyGlobalVars.language = 0;
        MasterServiceCenterActivity taiwan = current(TabChildren.group(MasterServiceCenterActivity.class, new Bundle()));
        GoogleMap map = ((MapView) taiwan.findViewById(R.id.map)).getMap();
        // map is captured once. The wait checks its markers and infoWindow fields as the page
        // fills them.
        waitUntil(() -> map != null && map.markers.size() == 3 && map.infoWindow != null);
        assertEquals("Taichung Service Centre", title(map));
        // Calls the registered marker listener directly with the third marker, as a tap would, and
        // the info window switches to that centre.
        map.markerClickListener.onMarkerClick(map.markers.get(2));
        assertEquals("Taipei Xinyi Service Centre", title(map));
        assertEquals("02-2720-0000", ((TextView) map.infoWindow.findViewById(R.id.servicecenter_phone)).getText().toString());
        moveTo(app, 25.03, 121.56); // the hub's map refresh item lists Taipei's centre first
        TabChildren.show(main, taiwan);
        shadowOf(main).clickMenuItem(R.id.menu_map_refresh);
        // Waits on the prefix of the first entry's SC_NAME, not on the list length.
        waitUntil(() -> MyGlobalVars.serviceCenterData.get(0).get("SC_NAME").startsWith("Taipei"));

        Locale.setDefault(Locale.CHINA);
        MyGlobalVars.language = 1;
        BaiduServiceCenterActivity china = current(TabChildren.group(BaiduServiceCenterActivity.class, new Bundle()));
        ListView list = china.findViewById(R.id.list_listview);
        // The second region's list must hold two centres, and its items are HashMaps with a title
        // key.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        @SuppressWarnings("unchecked")
        HashMap<String, String> first = (HashMap<String, String>) list.getAdapter().getItem(0);
        assertEquals("Shanghai Xujiahui Service Centre", first.get("title"));
        moveTo(app, 39.98, 116.31); // the hub's refresh item lists Beijing's centre first
        TabChildren.show(main, china);
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        waitUntil(() -> MyGlobalVars.serviceCenterData.get(0).get("SC_NAME").startsWith("Beijing"));
    }

    /**
     * Sets only the GPS provider's last known location, through the LocationManager shadow.
     */
    public static void moveTo(Application app, double lat, double lon) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * Reads the title of the open info window, and throws if no window is open.
     */
    private static String title(GoogleMap map) {
        return ((TextView) map.infoWindow.findViewById(R.id.servicecenter_title)).getText().toString();
    }
}
