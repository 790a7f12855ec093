/*
 * Starts the app from the launcher through StartApp.launch and checks which screen it settles on,
 * in five cases. The cases are a first run, a chosen country, a later run seeded with
 * StartApp.seedLaterRun, a later run with a newer gdpr_version flag, and a failing init switched
 * on through AppInitFamily.setMaintenance. Along the way the tests read the stored locale and
 * config from AppSettings and the static fields MyGlobalVars holds.
 */
package com.teltario.ia.asusapp.Phone.Init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.GDPR.GDPRPrivacyPolicyActivity;
import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.Phone.Tutorial.LangSettingActivity;
import com.teltario.ia.asusapp.Phone.Tutorial.TutorialPageActivity;
import com.teltario.ia.asusapp.R;

import core.base.app.AppFlags;
import core.base.app.settings.AppSettings;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.StartApp;
import standin.server.AppInitFamily;
import standin.server.StandInServer;

/** The start from the launcher: first run, the country choice, a later run, a server that fails. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        // Starts the server once for the class, before any of its tests run.
        StandInServer.ensureStarted();
    }

    @Test
    public void firstRunShowsTheCountryScreen() {
        // With no seedLaterRun, the launch is a first run and must stop on the country screen.
        Activity screen = StartApp.launch();

        assertTrue(screen instanceof LangSettingActivity);
        Spinner countries = screen.findViewById(R.id.country_spinner);
        assertEquals("United States", countries.getSelectedItem());
    }

    @Test
    public void choosingACountryStoresItAndOpensTheTutorial() {
        Activity screen = StartApp.launch();
        Spinner countries = screen.findViewById(R.id.country_spinner);
        // Scans every entry and selects the one labelled Deutschland. When none matches, the
        // selection stays where it was and the locale assertion below fails.
        for (int i = 0; i < countries.getCount(); i++) {
            if ("Deutschland".equals(countries.getItemAtPosition(i))) {
                countries.setSelection(i);
            }
        }

        screen.findViewById(R.id.submit).performClick();
        // follow carries on through the activities the submit starts until one settles.
        Activity next = StartApp.follow(screen);

        assertTrue(next instanceof TutorialPageActivity);
        assertEquals(Locale.GERMANY, AppSettings.getLocale());
        // Choosing Germany must also store a config whose AgeCheck value is true.
        assertTrue(AppSettings.getConfig().get("AgeCheck").getAsBoolean());
    }

    @Test
    public void laterRunShowsHomeWithTheServersTabs() throws Exception {
        StartApp.seedLaterRun(new Locale("zh", "TW"));
        // language is set to -1 first, so the later equality proves that launch wrote the Taiwan
        // index itself rather than leaving an earlier value.
        MyGlobalVars.language = -1;

        Activity screen = StartApp.launch();

        assertTrue(screen instanceof HomeActivity);
        // What the older screens read: the country as its index, the screen's width.
        assertEquals(CountryUtility.TW, MyGlobalVars.language);
        assertEquals(screen.getResources().getDisplayMetrics().widthPixels, MyGlobalVars.screenWidth);
        TabLayout tabs = screen.findViewById(R.id.tab);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab uses a custom view; the text of its tab_title is collected in tab order.
            titles.add(String.valueOf(((android.widget.TextView) tabs.getTabAt(i).getCustomView()
                    .findViewById(R.id.tab_title)).getText()));
        }
        // Exactly these five titles must appear, in this order.
        assertEquals(List.of("Service", "What's hot", "Store", "Account", "Notifications"), titles);
    }

    @Test
    public void laterRunAsksForConsentAgainWhenThePrivacyPolicyChanged() throws Exception {
        StartApp.seedLaterRun(Locale.US);
        // With gdpr_version set to 2 after the seeding, the launch must stop on the privacy policy
        // screen instead of home.
        AppFlags.setFlag("gdpr_version", "2");

        Activity screen = StartApp.launch();

        assertTrue(screen instanceof GDPRPrivacyPolicyActivity);
    }

    @Test
    public void serverThatFailsInitShowsServerReturnFail() {
        // Maintenance is on for this test only. The finally block turns it off again even when an
        // assertion fails, so later tests get a working init.
        AppInitFamily.setMaintenance(true);
        try {
            Activity screen = StartApp.launch();

            assertTrue(screen instanceof DefaultLauncherActivity);
            // getLatestDialog returns the most recent dialog Robolectric recorded. The cast
            // requires it to be an androidx AlertDialog.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The server_return_fail string must be among the texts StartApp.visibleTexts collects
            // for the screen.
            assertTrue(StartApp.visibleTexts(screen).contains(screen.getString(R.string.server_return_fail)));
        } finally {
            AppInitFamily.setMaintenance(false);
        }
    }
}
