/*
 * Follows the old hub's country through one run. On first launch a dialog asks for it; picking DE
 * and confirming sets the language and locale, and replaces the home tab's current child with a
 * new HomeMainActivity. On the settings tab, LanguageSettingFrag is started as a child. Tapping UK
 * with an empty gcm_reg_id gives a connection toast and keeps DE. Tapping UK again with the device
 * id restored switches to UK, restarts home and returns the settings tab to
 * TabPhoneSettingActivity.
 */
package com.teltario.ia.asusapp.Phone.Setting;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.current;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.page;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.HomeMainActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ShadowLocalActivityManager;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabPhoneSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import standin.server.StandInServer;

/** The old hub's country: asked on its first run (SelectLocaleAlert), changed on the settings tab (LanguageSettingFrag). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class LanguageSettingFragTest {

    private static void tap(ListView lv, int row) {
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
    }

    @Test
    public void aCountryChosenIsStoredAndTheHubRestartsInIt() throws Exception {
        StandInServer.ensureStarted();
        // One device id is kept for the whole test, so it can be put back after being cleared
        // below.
        String device = "hub-" + System.nanoTime();
        MyGlobalVars.gcm_reg_id = device;
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog(); // first run: no country yet
        TabGroupActivity home = (TabGroupActivity) page(main);
        // Captured before the choice, so assertNotSame can show that home got a new child
        // activity.
        Activity before = current(home);
        // The row is selected first, then the dialog's positive button confirms it, in the order a
        // user would act.
        tap((ListView) ask.findViewById(R.id.myproduct_lv), CountryUtility.DE);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> main.getLanguage() == CountryUtility.DE);
        assertEquals(CountryUtility.returnLocale(CountryUtility.DE), Locale.getDefault());
        assertNotSame(before, current(home));
        assertTrue(current(home) instanceof HomeMainActivity);

        // After switching tabs, page(main) returns the settings group instead of the home group.
        main.MainTabHost.setCurrentTab(MainActivity.TAB_SETTING);
        TabGroupActivity settings = (TabGroupActivity) page(main);
        settings.startChildActivity(LanguageSettingFrag.class.toString(), new Intent(settings, LanguageSettingFrag.class));
        ListView countries = ((Activity) current(settings)).findViewById(R.id.languagelv);
        MyGlobalVars.gcm_reg_id = ""; // not registered for push: the message server refuses, nothing changes
        tap(countries, CountryUtility.UK);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
        // Language still being DE shows the refused request changed nothing.
        assertEquals(CountryUtility.DE, MyGlobalVars.language);

        MyGlobalVars.gcm_reg_id = device;
        // Captured again, so the second assertNotSame compares against home's child from after the
        // first change.
        before = current(home);
        tap(countries, CountryUtility.UK);
        // Waits on the default locale, the visible effect of the applied change.
        waitUntil(() -> CountryUtility.returnLocale(CountryUtility.UK).equals(Locale.getDefault()));
        assertEquals(CountryUtility.UK, main.getLanguage());
        assertNotSame(before, current(home));
        // After a successful change, the settings tab is back on its root page rather than the
        // country list.
        assertTrue(current(settings) instanceof TabPhoneSettingActivity);
    }
}
