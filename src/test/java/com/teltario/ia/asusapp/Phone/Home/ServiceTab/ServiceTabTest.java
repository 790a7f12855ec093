/*
 * Launches the app through StartApp after seeding a later run with the US locale, then taps the
 * Service tab's fourth button and checks that the next activity started from home is
 * NearestStoreActivity.
 */
package com.teltario.ia.asusapp.Phone.Home.ServiceTab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.teltario.ia.asusapp.Phone.StoreManager.MapView.NearestStoreActivity;
import com.teltario.ia.asusapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.Locale;

import standin.StartApp;
import standin.server.StandInServer;

/** Home's Service tab in a country without a chat server: its fourth button opens the dealer stores. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ServiceTabTest {

    @Test
    public void withoutAChatServerTheFourthButtonOpensTheDealerStores() throws Exception {
        StandInServer.ensureStarted();
        // Seeded before launch, so the app starts as a later run in the US locale.
        StartApp.seedLaterRun(Locale.US);
        Activity home = StartApp.launch();

        home.findViewById(R.id.servicetab_fourth_btn).performClick();
        assertEquals(NearestStoreActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
