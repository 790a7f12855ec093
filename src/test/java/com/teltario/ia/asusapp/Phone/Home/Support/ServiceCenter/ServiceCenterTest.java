/*
 * Grants fine location, sets location mode to high accuracy and places the device with moveTo
 * before the hub starts, so the service centre list can be ordered by distance. Taiwan is chosen
 * with Locale.TAIWAN and language 0; its three centres are refreshed after a move to Taichung
 * through the hub's map refresh item, and the first row opens ServiceCenterMap with its name,
 * hours and one Google map marker. China with language 1 lists two centres, and a row opens
 * ServiceCenterBaiduMap. The locale and MyGlobalVars.language are both set before each group
 * starts.
 */
package com.teltario.ia.asusapp.Phone.Home.Support.ServiceCenter;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.current;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static com.teltario.ia.asusapp.support.ServiceCenter.MasterServiceCenterActivityTest.moveTo;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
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
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

import standin.server.StandInServer;

/** The old phone service centres: Taiwan's nearest first on a Google map, China's on the Baidu web map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class ServiceCenterTest {

    @Test
    public void twoRegionsListTheirCentresAndACentreShowsItsDetail() throws Exception {
        StandInServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // The starting point, 25.04 north and 121.52 east.
        moveTo(app, 25.04, 121.52);
        MainActivity main = TabChildren.hub();

        Locale.setDefault(Locale.TAIWAN);
        MyGlobalVars.language = 0;
        TabGroupActivity home = TabChildren.group(ServiceCenter.class, new Bundle());
        ListView list = ((ServiceCenter) current(home)).findViewById(R.id.sclistview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Moved to Taichung: the hub's map refresh item lists its centre first.
        moveTo(app, 24.16, 120.64);
        TabChildren.show(main, current(home));
        shadowOf(main).clickMenuItem(R.id.menu_map_refresh);
        // The wait is on the global serviceCenterData, which the refresh rewrites, until its first
        // row's name starts with Taichung.
        waitUntil(() -> MyGlobalVars.serviceCenterData.get(0).get("SC_NAME").startsWith("Taichung"));
        list.performItemClick(null, 0, 0);
        ServiceCenterMap map = current(home);
        assertEquals("Taichung Service Centre", ((TextView) map.findViewById(R.id.sc_name)).getText().toString());
        assertEquals("Mon-Sat 10:00-19:00", ((TextView) map.findViewById(R.id.hour)).getText().toString());
        GoogleMap google = ((MapView) map.findViewById(R.id.map)).getMap();
        // One marker, for the one centre opened.
        waitUntil(() -> google.markers.size() == 1);
        assertEquals("Taichung Service Centre", google.markers.get(0).getTitle());

        Locale.setDefault(Locale.CHINA);
        MyGlobalVars.language = 1;
        // A new group is started rather than reusing home, so the China list is built with the new
        // locale and language.
        home = TabChildren.group(ServiceCenter.class, new Bundle());
        ListView china = ((ServiceCenter) current(home)).findViewById(R.id.sclistview);
        waitUntil(() -> china.getAdapter() != null && china.getAdapter().getCount() == 2);
        // Row 1 is the second of the two centres.
        china.performItemClick(null, 1, 1);
        ServiceCenterBaiduMap baidu = current(home);
        assertEquals("Beijing Zhongguancun Service Centre", ((TextView) baidu.findViewById(R.id.sc_name)).getText().toString());
    }
}
