/*
 * Tests the settings tab's subscription page as the child of a TabGroupActivity, started through
 * OldVideoTest.child. With an empty push id, only the refusal toast is checked. With a fresh id,
 * open() starts a new page and waits for rows, so after each click of row 1 a second open reads
 * back the stored state.
 */
package com.teltario.ia.asusapp.Phone.Setting;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static com.teltario.ia.asusapp.Video.OldVideoTest.child;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The settings tab's message-subscription page, against the stand-in subscription family. */
@RunWith(RobolectricTestRunner.class)
public class NotifySettingFragTest {

    /** The page as its tab group runs it (Robolectric's TabHost starts no children). */
    private static ListView open(TabGroupActivity tab) throws Exception {
        final ListView lv = child(tab, NotifySettingFrag.class, new Intent()).findViewById(R.id.notify_setting_lv);
        // Rows arrive asynchronously, so the caller only gets the list once it has any.
        waitUntil(() -> lv.getAdapter().getCount() > 0);
        return lv;
    }

    private static CheckBox row(ListView lv, int position) {
        // A freshly built row view, so the checkbox shows the adapter's current data.
        return lv.getAdapter().getView(position, null, lv).findViewById(R.id.notify_setting_cb);
    }

    @Test
    public void aMessageTypeSwitchedOffAndOnIsStoredOnTheServer() throws Exception {
        StandInServer.ensureStarted();
        Robolectric.buildActivity(MainActivity.class).setup();
        TabGroupActivity tab = Robolectric.buildActivity(TabGroupActivity.class).setup().get();

        MyGlobalVars.gcm_reg_id = ""; // no push registration yet: the server refuses
        // The page is started only to trigger the refused request; its list is never read.
        child(tab, NotifySettingFrag.class, new Intent());
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(tab.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());

        // A new id per run keeps this device's subscriptions apart from other tests' ids.
        MyGlobalVars.gcm_reg_id = "frag-" + System.nanoTime();
        final ListView lv = open(tab);
        final CheckBox news = row(lv, 1);
        assertEquals("Product news", news.getText().toString());
        assertTrue(news.isChecked());
        // Clicks row 1 through the checkbox's root view. Waiting on the same box shows the
        // in-place update, and reopening the page shows the stored state.
        lv.performItemClick(news.getRootView(), 1, 1);
        waitUntil(() -> !news.isChecked());
        assertFalse(row(open(tab), 1).isChecked());

        lv.performItemClick(news.getRootView(), 1, 1);
        waitUntil(() -> news.isChecked());
        assertTrue(row(open(tab), 1).isChecked());
    }
}
