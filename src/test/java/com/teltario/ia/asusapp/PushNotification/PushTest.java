/*
 * Feeds data-only RemoteMessages to MyFirebaseMessagingService and follows what each produces. A
 * normal push posts a notification whose content intent ends at the sender's message list. On a
 * locked keyguard, a dialog activity is started. For link and urgent pushes, the test checks the
 * intents the service resolves. push() builds the shared payload, and its type and displayType
 * values choose the path. StartApp seeds the app state and follows the launch screen to where it
 * leads. A new process is modelled by clearing gcm_reg_id and relaunching, after which the token
 * from onNewToken has to be back.
 */
package com.teltario.ia.asusapp.PushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;
import com.teltario.asusapi_lib.PushNotification.PushNotificationManager;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Init.LaunchFromNotificationActivity;
import com.teltario.ia.asusapp.Phone.MessageCenter.MsgDetailListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import standin.StartApp;
import standin.server.StandInServer;

/** A push from the message server: shown as a notification or a dialog, and a tap opens its sender's messages. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PushTest {
    private Context context;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        // Each test gets a fresh service, built through Robolectric so its create step runs.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    static RemoteMessage push(String type, String displayType) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("displayType", displayType);
        data.put("ShortMessages", "Your repair is done");
        data.put("Sender", "S001");
        data.put("message_id", "1001");
        // The unread value "3" becomes the badge count asserted in the first test.
        data.put("unread", "3");
        data.put("link", "https://www.vendor.example/event/spring");
        return new RemoteMessage(data, 0);
    }

    @Test
    public void notificationTapOpensTheSendersMessages() throws Exception {
        StartApp.seedLaterRun(Locale.US);
        service.onMessageReceived(push("1", "0"));

        // The notification is looked up under NotificationBuilder's fixed id.
        Notification n = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(NotificationBuilder.NOTIFICATION_ID);
        assertEquals("Your repair is done", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(3, PushNotificationManager.badgeCount);
        // getSavedIntent reads the Intent that the PendingIntent wraps, without sending it.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // follow() takes the launch activity and returns the screen the launch ends at, which must
        // be the sender's message list.
        Activity screen = StartApp.follow(Robolectric.buildActivity(LaunchFromNotificationActivity.class, open).setup().get());
        assertTrue(screen instanceof MsgDetailListActivity);
        assertEquals("S001", screen.getIntent().getStringExtra("senderId"));
    }

    @Test
    public void theStartOfANewProcessKeepsThePushToken() throws Exception {
        service.onNewToken("fcm-token-1");
        // Only the in-memory global is cleared, so launch() can restore the token only from what
        // onNewToken stored elsewhere.
        MyGlobalVars.gcm_reg_id = "";
        StartApp.seedLaterRun(Locale.US);
        StartApp.launch();
        assertEquals("fcm-token-1", MyGlobalVars.gcm_reg_id);
    }

    @Test
    public void dialogOnLockedScreenKeepsTheSender() {
        // With the keyguard locked and displayType "1", the service is expected to start
        // BlackBGNotificationDialog.
        shadowOf(context.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        service.onMessageReceived(push("1", "1"));

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BlackBGNotificationDialog.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(BlackBGNotificationDialog.class, started).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work from the positive button is posted, so a second of looper time lets it start the
        // launch activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LaunchFromNotificationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("S001", open.getStringExtra("Sender"));
    }

    @Test
    public void linkPushOpensTheLinkAndUrgentPushOpensNothing() {
        Map<String, String> data = new HashMap<>();
        data.put("type", "7");
        data.put("link", "https://www.vendor.example/event/spring");
        // resolveNotificationIntent is called directly with a PushMessage wrapping the map. Type
        // "7" yields an ACTION_VIEW intent on the link.
        Intent view = service.resolveNotificationIntent(context, new PushMessage(data));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.vendor.example/event/spring", view.getDataString());
        // The same map with type "5" yields null, so no screen is opened even though a link is
        // present.
        data.put("type", "5");
        assertNull(service.resolveNotificationIntent(context, new PushMessage(data)));
    }
}
