/*
 * Robolectric tests of MainActivity, the tabbed hub, driven by the intents that open it. An action
 * string picks the starting tab, and a later intent passed to newIntent switches tabs on the same
 * instance. A local broadcast stores the unread count, and TutorialPage starts only until AppFlags
 * records it as shown. Logout clears the login that a previous hub saved. State is carried between
 * hubs through MyGlobalVars and AppFlags, so the order of steps inside each test matters.
 */
package com.teltario.ia.asusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.base.app.AppFlags;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/** The old hub as its notification intents open it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This runs once before any test in the class, so every hub built below finds StandInServer
     * already started.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted();
    }

    /**
     * Every hub intent carries CLEAR_TOP together with SINGLE_TOP. A null action gives a plain
     * launch with no notification action to act on.
     */
    private static Intent hub(String action) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction(action)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Test
    public void notificationIntentsOpenTheirTabsAndUnreadIsStored() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                hub("com.teltario.ia.asusapp.LCIntent").putExtra("message", "hello")).setup();
        MainActivity main = c.get();
        assertEquals(main, MyGlobalVars.mMain);
        // The LCIntent action opens the hub on tab 6.
        assertEquals(6, main.MainTabHost.getCurrentTab());

        // The intent reaches the existing instance through newIntent. The message-center action
        // with a type 1 payload moves it to tab 0.
        c.newIntent(hub("com.teltario.ia.asusapp.BaiduIntent.message_center").putExtra("message", "{\"type\":\"1\"}"));
        assertEquals(0, main.MainTabHost.getCurrentTab());

        LocalBroadcastManager.getInstance(main).sendBroadcast(
                new Intent("com.teltario.ia.asusapp.GCMIntent.unread").putExtra("unread", 3));
        // LocalBroadcastManager delivers sendBroadcast on the main thread afterwards, so the
        // looper must be idled before the unread count of 3 is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, (int) main.getNotifyUnread());
    }

    @Test
    public void theTutorialOpensOverTheHubOnlyUntilOneWasShown() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class, hub(null)).setup().get();
        assertEquals(TutorialPage.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        AppFlags.setFlag("HAS_SHOWN_TUTORIAL", true); // as the start's tutorial leaves it
        MainActivity later = Robolectric.buildActivity(MainActivity.class, hub(null)).setup().get();
        // AppFlags now reports the tutorial as shown, so the second hub starts no activity at all.
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    @Test
    public void logoutClearsTheStoredLogin() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class, hub(null)).setup().get();
        MyGlobalVars.loginData.put("Cus_id", "42");
        MyGlobalVars.loginData.put("Ticket", "t42");
        // The Cus_id and Ticket values put into MyGlobalVars are persisted here, so the next hub
        // built afresh reads them back and sets checkLogin.
        first.saveLoginData();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, hub(null)).setup().get();
        assertTrue(MyGlobalVars.checkLogin);
        // Tab 4 is selected first so that the later return to tab 0 shows that logout switched
        // tabs.
        main.MainTabHost.setCurrentTab(4);

        // logoutFunc(1) must clear the flag, empty the map, make getLoginData report no stored
        // login, and return the hub to tab 0.
        main.logoutFunc(1);
        assertFalse(MyGlobalVars.checkLogin);
        assertTrue(MyGlobalVars.loginData.isEmpty());
        assertFalse(main.getLoginData());
        assertEquals(0, main.MainTabHost.getCurrentTab());
    }
}
