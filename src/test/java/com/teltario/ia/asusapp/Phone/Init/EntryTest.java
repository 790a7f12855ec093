package com.teltario.ia.asusapp.Phone.Init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.teltario.ia.asusapp.Phone.MessageCenter.MsgDetailListActivity;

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

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted();
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void notificationInitsAndOpensTheSendersMessages() throws Exception {
        StartApp.seedLaterRun(Locale.US);
        grant();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InitFromNotificationActivity.class)
                .setAction("NormalMsg").putExtra("Sender", "S002").putExtra("HomeTab", "MSG_CENTER")
                .putExtra("Goto", "MsgDetail").putExtra("senderId", "S002");

        Activity screen = StartApp.follow(Robolectric.buildActivity(InitFromNotificationActivity.class, intent).setup().get());

        assertTrue(screen instanceof MsgDetailListActivity);
        assertEquals("S002", screen.getIntent().getStringExtra("senderId"));
    }
}
