/*
 * Feeds GCM and Baidu push messages straight into their receivers with the keyguard locked, then
 * reads what was handed to NotificationManager. The helper push builds the JSON body used by both
 * paths, and its type field selects the behaviour. The GCM path copies the fields into intent
 * extras and runs the started GCMIntentService by hand. The Baidu path Base64-encodes the whole
 * JSON into one message extra. openedTab replays a notification's content intent into a set-up
 * MainActivity and returns the tab index it then shows.
 */
package com.teltario.ia.asusapp.notify.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.notify.Baidu.BaiduMessageReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/** The old push receivers: a GCM and a Baidu message each post a notification that opens the hub. */
@RunWith(RobolectricTestRunner.class)
public class OldPushTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        // Every test runs with the keyguard locked.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
    }

    /**
     * Only type and link vary between calls. The unread value "4" is the number the GCM test later
     * finds saved as notifyUnread.
     */
    private static JSONObject push(String type, String link) throws Exception {
        return new JSONObject().put("type", type).put("ShortMessages", "Your repair is done").put("Sender", "S001")
                .put("message_id", "1001").put("unread", "4").put("is_close", "0").put("link", link);
    }

    /**
     * Reads the notification posted with id 0, which is null when nothing was posted.
     */
    private Notification posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    /** Opens the notification's intent on a hub that shows the live-chat tab; returns the tab then shown. */
    private int openedTab(Notification n) {
        // The PendingIntent's saved intent must target MainActivity before it is replayed.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).setAction("com.teltario.ia.asusapp.LCIntent")).setup();
        hub.newIntent(open);
        return hub.get().MainTabHost.getCurrentTab();
    }

    @Test
    public void gcmMessagePostsANotificationAndADialogThatOpenTheMessageCenter() throws Exception {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        JSONObject json = push("1", "");
        // GCM delivers flat string extras, so each JSON field is copied across as a string.
        for (String key : new String[]{"type", "ShortMessages", "Sender", "message_id", "unread", "is_close", "link"}) {
            message.putExtra(key, json.getString(key));
        }
        // The receiver only starts the service. The test builds the service and calls
        // onHandleIntent itself, so the work finishes before the asserts.
        new GCMBroadcastReceiver().onReceive(app, message);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GCMIntentService.class, started).create().get().onHandleIntent(started);

        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageDialogBlackBG.class.getName(), dialog.getComponent().getClassName());
        assertEquals("Your repair is done", posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(0, openedTab(posted()));
        // The unread string "4" is stored as the int 4 under notifyUnread in PREF_SESSION.
        assertEquals(4, app.getSharedPreferences("PREF_SESSION", Context.MODE_PRIVATE).getInt("notifyUnread", 0));
    }

    @Test
    public void baiduMessageOpensTheProductPageAndAnUnknownTypeIsIgnored() throws Exception {
        BaiduMessageReceiver receiver = new BaiduMessageReceiver();
        // Type "9" is expected to post no notification.
        receiver.onReceive(app, baidu(push("9", "")));
        assertNull(posted());

        receiver.onReceive(app, baidu(push("5", "myasus://Products/P42")));
        Intent open = shadowOf(posted().contentIntent).getSavedIntent();
        assertEquals("com.teltario.ia.asusapp.BaiduIntent.myasus", open.getAction());
        assertEquals("P42", open.getStringExtra("hashID"));
        assertEquals(0, openedTab(posted()));
    }

    @Test
    public void baiduLinkPushWithoutUnreadIsShown() throws Exception {
        JSONObject link = push("5", "myasus://Products/P42");
        // Without unread, a link push must still be shown with its text.
        link.remove("unread");
        new BaiduMessageReceiver().onReceive(app, baidu(link));
        assertEquals("Your repair is done", posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    private static Intent baidu(JSONObject json) {
        return new Intent("com.baidu.android.pushservice.action.MESSAGE")
                .putExtra("message", Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT));
    }
}
