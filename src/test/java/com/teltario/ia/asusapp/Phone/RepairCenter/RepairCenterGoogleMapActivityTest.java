/*
 * Starts the app in zh-TW, taps Home's service button and checks that it starts
 * RepairCenterGoogleMapActivity. That screen is then built from the started Intent, with location
 * permission and a GPS location set in the shadows. The info panel title is checked after the
 * markers load, after the marker click listener, after filter options go to the activity's
 * handler, and after the list screen returns its result. waitFor advances the looper in 600 ms
 * steps until the marker count matches.
 */
package com.teltario.ia.asusapp.Phone.RepairCenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.R;

import lib.common.core.data.model.RepairCenterFilterOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Locale;

import standin.StartApp;
import standin.server.StandInServer;

/** Home's Service tab opens the service-location map: nearest centres, the info panel, the filter and the list. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RepairCenterGoogleMapActivityTest {

    @Test
    public void serviceTabOpensTheMapOfTheNearestCentres() throws Exception {
        StandInServer.ensureStarted();
        StartApp.seedLaterRun(new Locale("zh", "TW"));
        Activity home = StartApp.launch();
        assertEquals(HomeActivity.class, home.getClass());
        home.findViewById(R.id.servicetab_first_btn).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(RepairCenterGoogleMapActivity.class.getName(), opened.getComponent().getClassName());

        Application app = RuntimeEnvironment.getApplication();
        // Permissions and the last known location are set before the map screen is built, so they
        // are in place during its setup.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // This position is expected to make Taichung Service Centre the nearest, so it comes first
        // among three markers.
        here.setLatitude(24.16);
        here.setLongitude(120.64);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        ActivityController<RepairCenterGoogleMapActivity> c = Robolectric.buildActivity(RepairCenterGoogleMapActivity.class, opened);
        RepairCenterGoogleMapActivity activity = c.setup().get();
        GoogleMap map = ((MapView) activity.findViewById(R.id.googlemap_view)).getMap();
        waitFor(map, 3);
        assertEquals("Taichung Service Centre", map.markers.get(0).getTitle());
        // The info panel must start on marker 0.
        assertEquals("Taichung Service Centre", ((TextView) activity.findViewById(R.id.sc_info_title)).getText().toString());

        // Invoking the stored listener acts as a tap on marker 2, which must move the panel to
        // that centre.
        map.markerClickListener.onMarkerClick(map.markers.get(2));
        assertEquals(map.markers.get(2).getTitle(), ((TextView) activity.findViewById(R.id.sc_info_title)).getText().toString());

        // The filter: only centres offering notebooks.
        ArrayList<RepairCenterFilterOption> options = activity.getFilterDialog().getFilterOptions();
        for (RepairCenterFilterOption option : options) {
            option.selected = option.id.equals("NB");
        }
        // The handler is private and is read by reflection. A message with what 0 and the options
        // as obj applies the filter without the dialog, leaving two markers with Taipei Main
        // Station first.
        android.os.Handler handler = ReflectionHelpers.getField(activity, "handler");
        handler.sendMessage(Message.obtain(handler, 0, options));
        waitFor(map, 2);
        assertEquals("Taipei Main Station Service Centre", map.markers.get(0).getTitle());

        // The list menu opens the list of the centres shown; the one picked there is shown on the map.
        shadowOf(activity).clickMenuItem(R.id.menu_sc_list);
        Intent list = shadowOf(activity).getNextStartedActivity();
        RepairCenterListActivity listScreen = Robolectric.buildActivity(RepairCenterListActivity.class, list).setup().get();
        androidx.recyclerview.widget.RecyclerView rv = listScreen.findViewById(R.id.sclistview);
        // measure(0, 0) passes unspecified specs; the layout gives a 1000 by 1000 area so rows
        // exist as children.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        rv.getChildAt(1).performClick();
        // The two activities are built separately, so the list's result is handed back by hand;
        // picking row 1 must show Taipei Xinyi in the panel.
        shadowOf(activity).receiveResult(list, Activity.RESULT_OK, shadowOf(listScreen).getResultIntent());
        assertEquals("Taipei Xinyi Service Centre", ((TextView) activity.findViewById(R.id.sc_info_title)).getText().toString());
    }

    private static void waitFor(GoogleMap map, int markers) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // idleFor advances the looper clock, so delayed posts run too, which plain idle would
            // not do.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            if (map.markers.size() == markers) {
                return;
            }
            Thread.sleep(25);
        }
        // Reached only on timeout, so it fails with the expected and actual marker counts.
        assertEquals(markers, map.markers.size());
    }
}
