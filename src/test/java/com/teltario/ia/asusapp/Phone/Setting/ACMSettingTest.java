/*
 * Drives the older language screen (ACMSetting) and subscription screen (ACMNotifySetting) against
 * StandInServer. Before each test, the server is started, MyGlobalVars is connected to it, and a
 * fresh gcm_reg_id is set; the refusal test clears that id. waitFor and tap push work through the
 * main looper and simulate row clicks. settings() opens a new subscription screen and waits for
 * its rows, so each reread reflects what the server stored rather than an old view.
 */
package com.teltario.ia.asusapp.Phone.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabPhoneSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** The old language and message-subscription settings, against the stand-in message server. */
@RunWith(RobolectricTestRunner.class)
public class ACMSettingTest {

    @Before
    public void server() throws Exception {
        StandInServer.ensureStarted();
        MyGlobalVars.connectionAPI(org.robolectric.RuntimeEnvironment.getApplication());
        // A nanoTime suffix gives each test its own device id, so subscription state saved under
        // one id is not read back under another.
        MyGlobalVars.gcm_reg_id = "dev-" + System.nanoTime();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The condition is checked before each wait, so an already true condition returns at once.
        // After 200 rounds of 25 ms the loop just ends, leaving the caller's next assertion to
        // fail.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void tap(ListView lv, int position) {
        // Builds the row view from the adapter and clicks it, with position used as both position
        // and id, so the list's item-click listener runs without any layout.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    @Test
    public void choosingALanguageRegistersItAndReopensSettings() throws Exception {
        final ACMSetting screen = Robolectric.buildActivity(ACMSetting.class).setup().get();
        // Row 13 is tapped, and the same index is expected back from getLanguage once the screen
        // finishes.
        tap((ListView) screen.findViewById(R.id.languagelv), 13);
        waitFor(() -> screen.isFinishing());
        assertEquals(13, screen.getLanguage());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TabPhoneSettingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aRefusedRegistrationKeepsTheLanguage() throws Exception {
        // An empty registration id makes registration fail. The language must then stay unchanged
        // and the screen stay open, with a connection toast.
        MyGlobalVars.gcm_reg_id = "";
        final ACMSetting screen = Robolectric.buildActivity(ACMSetting.class).setup().get();
        int before = screen.getLanguage();
        tap((ListView) screen.findViewById(R.id.languagelv), 21);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(before, screen.getLanguage());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aSubscriptionTurnedOffStaysOffAndBackOnStaysOn() throws Exception {
        final ListView lv = settings();
        // Five subscription rows are expected, and row 1 is the product news switch, which starts
        // checked.
        assertEquals(5, lv.getAdapter().getCount());
        final CheckBox productNews = productNews(lv);
        assertEquals("Product news", productNews.getText().toString());
        assertTrue(productNews.isChecked());
        // Clicks row 1 through the checkbox's root view. The test waits for the same box to clear,
        // then opens a fresh screen to show the off state was stored, not just drawn.
        lv.performItemClick(productNews.getRootView(), 1, 1);
        waitFor(() -> !productNews.isChecked());
        assertFalse(productNews(settings()).isChecked());

        lv.performItemClick(productNews.getRootView(), 1, 1);
        waitFor(() -> productNews.isChecked());
        assertTrue(productNews(settings()).isChecked());
    }

    @Test
    public void theSubscriptionRowsReachTheListOnlyOnTheUiThread() throws Exception {
        // Starting from an empty shared list makes the loader's arrival visible: the loop below
        // waits only until it fills.
        MyGlobalVars.noifyNotifySettingListData = new ArrayList<HashMap<String, String>>();
        ACMNotifySetting screen = Robolectric.buildActivity(ACMNotifySetting.class).create().get();
        final ListView lv = (ListView) screen.findViewById(R.id.notify_setting_lv);
        // The loader has the rows, and the UI thread has not run since the screen was created.
        for (int i = 0; i < 200 && MyGlobalVars.noifyNotifySettingListData.isEmpty(); i++) Thread.sleep(25);
        // A further wait without idling the main looper leaves the adapter empty. This shows the
        // rows are posted to the UI thread rather than set from the loading thread.
        Thread.sleep(200);
        assertEquals(0, lv.getAdapter().getCount());
        // Only once waitFor idles the main looper do the five rows reach the adapter.
        waitFor(() -> lv.getAdapter().getCount() > 0);
        assertEquals(5, lv.getAdapter().getCount());
    }

    private static ListView settings() throws Exception {
        // Each call builds a new screen through setup, so the rows come from a new load rather
        // than any earlier screen.
        ACMNotifySetting screen = Robolectric.buildActivity(ACMNotifySetting.class).setup().get();
        final ListView lv = (ListView) screen.findViewById(R.id.notify_setting_lv);
        waitFor(() -> lv.getAdapter().getCount() > 0);
        return lv;
    }

    private static CheckBox productNews(ListView lv) {
        // A freshly built row view is used, so the checkbox state comes from the adapter's current
        // data.
        return (CheckBox) lv.getAdapter().getView(1, null, lv).findViewById(R.id.notify_setting_cb);
    }
}
