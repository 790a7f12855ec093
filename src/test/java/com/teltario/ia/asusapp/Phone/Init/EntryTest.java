/*
 * Opens the app the way the system would: a deep-link intent to HandleDeeplinkActivity, or a
 * notification intent to InitFromNotificationActivity. StartApp.follow then reaches the screen the
 * app settles on. grant and link are public static; ICRActivityTest calls both. Tests that call
 * StartApp.seedLaterRun reach their target screens, while the one that does not lands on
 * LangSettingActivity. One test refuses a runtime permission and follows the app to the system's
 * app settings.
 */
package com.teltario.ia.asusapp.Phone.Init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.teltario.ia.asusapp.Phone.MessageCenter.MsgDetailListActivity;
import com.teltario.ia.asusapp.Phone.Repair.ProductRepairActivity;
import com.teltario.ia.asusapp.Phone.SupportInquiry.SupportInquiryActivity;
import com.teltario.ia.asusapp.Phone.Tutorial.LangSettingActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.RejectRuntimePermissionActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.Locale;

import standin.StartApp;
import standin.server.StandInServer;

/** The app opened by a link or a notification, and a refused permission on the way. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EntryTest {

    /**
     * Starts the server once for the class, before any of its tests run.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted();
    }

    public static void grant() {
        // Grants four permissions to the whole application, so permission checks made by any of
        // its activities see them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Opens a link as the system does, and follows the app until it settles. */
    public static Activity link(String uri) {
        // setClass fixes the target as HandleDeeplinkActivity, and the activity is then built
        // directly from this intent with the URI as its data.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .setClass(RuntimeEnvironment.getApplication(), HandleDeeplinkActivity.class);
        return StartApp.follow(Robolectric.buildActivity(HandleDeeplinkActivity.class, intent).setup().get());
    }

    @Test
    public void linksOpenTheirScreensAfterInitAndAnUnknownPageOpensNone() throws Exception {
        StartApp.seedLaterRun(Locale.US);
        grant();

        assertTrue(link("teltario://asusapp/support-inquiry/us") instanceof SupportInquiryActivity);
        // A product-repair link whose last segment is none still opens ProductRepairActivity.
        assertTrue(link("teltario://asusapp/product-repair/none") instanceof ProductRepairActivity);
        // A link to no known page opens no screen.
        assertEquals(HandleDeeplinkActivity.class, link("teltario://asusapp/no-such-page/us").getClass());
    }

    @Test
    public void firstRunThroughALinkPassesTheCountryScreen() {
        // Without seedLaterRun this is a first run, so the same support-inquiry link ends on the
        // country screen instead.
        grant();
        assertTrue(link("teltario://asusapp/support-inquiry/us") instanceof LangSettingActivity);
    }

    @Test
    public void refusedPermissionShowsWhyAndItsButtonOpensTheAppsSettings() throws Exception {
        StartApp.seedLaterRun(Locale.US);
        Activity screen = link("teltario://asusapp/support-inquiry/us");
        // No permissions are granted in this test, so the screen's btn requests them, and the
        // request must carry code 102.
        screen.findViewById(R.id.btn).performClick();
        assertEquals(102, shadowOf(screen).getLastRequestedPermission().requestCode);

        // The permission result is fed back by hand, refusing storage and granting accounts. With
        // that one refusal, the screen must start RejectRuntimePermissionActivity.
        screen.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        Intent refused = shadowOf(screen).getNextStartedActivity();
        assertEquals(RejectRuntimePermissionActivity.class.getName(), refused.getComponent().getClassName());
        // The reject screen is built from the recorded intent, since Robolectric does not start
        // activities on its own.
        Activity reject = Robolectric.buildActivity(RejectRuntimePermissionActivity.class, refused).setup().get();
        reject.findViewById(R.id.btn).performClick();
        Intent settings = shadowOf(reject).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent must point at this app's own package through a package: URI.
        assertEquals("package:com.teltario.ia.asusapp", settings.getDataString());
    }

    @Test
    public void notificationInitsAndOpensTheSendersMessages() throws Exception {
        StartApp.seedLaterRun(Locale.US);
        grant();
        // The action and extras are what the notification carries. The sender id S002 appears both
        // as Sender and as senderId.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InitFromNotificationActivity.class)
                .setAction("NormalMsg").putExtra("Sender", "S002").putExtra("HomeTab", "MSG_CENTER")
                .putExtra("Goto", "MsgDetail").putExtra("senderId", "S002");

        Activity screen = StartApp.follow(Robolectric.buildActivity(InitFromNotificationActivity.class, intent).setup().get());

        assertTrue(screen instanceof MsgDetailListActivity);
        // The sender id must reach the message detail screen unchanged.
        assertEquals("S002", screen.getIntent().getStringExtra("senderId"));
    }
}
