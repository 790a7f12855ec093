/*
 * Launches the app as a later run in the Taiwan locale and selects the third home tab. It then
 * clicks each store entry in turn and checks from the recorded intents that each entry asks for
 * its own activity.
 */
package com.teltario.ia.asusapp.Phone.Home.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.material.tabs.TabLayout;
import com.teltario.ia.asusapp.Phone.StoreManager.Appointment.AppointmentListActivity;
import com.teltario.ia.asusapp.Phone.StoreManager.ChatView.ChatListWebView;
import com.teltario.ia.asusapp.Phone.StoreManager.MapView.NearestStoreActivity;
import com.teltario.ia.asusapp.Phone.StoreManager.MapView.RegionStoreActivity2;
import com.teltario.ia.asusapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.Locale;

import standin.StartApp;
import standin.server.StandInServer;

/** Home's Store tab (Taiwan): each entry opens its store screen. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StoreTabTest {

    @Test
    public void storeTabOpensTheStoreScreens() throws Exception {
        StandInServer.ensureStarted();
        StartApp.seedLaterRun(Locale.TAIWAN);
        Activity home = StartApp.launch();
        ((TabLayout) home.findViewById(R.id.tab)).getTabAt(2).select();
        // Idles the main looper so the tab switch and the views it brings in are processed before
        // any button is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // buttons and screens are parallel arrays: entry i of one must match entry i of the other,
        // and screens needs at least as many entries as buttons, since the loop runs over buttons.
        int[] buttons = {R.id.store_nearest_btn, R.id.store_region_btn, R.id.store_chatlist_btn, R.id.store_booking_btn};
        Class<?>[] screens = {NearestStoreActivity.class, RegionStoreActivity2.class, ChatListWebView.class, AppointmentListActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass checks only the
            // intent its own click recorded.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
