/*
 * Drives two manifest receivers by calling onReceive directly on the Robolectric application. The
 * boot test checks that the boot intent starts RegistGCMService, runs that service, and then polls
 * shared preferences until a registration id appears. The removal test counts the entries in
 * RegistrationReceiver.received under two default locales.
 */
package com.teltario.ia.asusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.RegistrationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import standin.server.StandInServer;

/** The old push receivers of the manifest: boot registration and Baidu re-registration. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {

    @Test
    public void bootRegistersTheDeviceWithTheMessageServer() throws Exception {
        StandInServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        new BootUpReciver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // getNextStartedService pops the intent the receiver queued, and the service below is
        // built from that same intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistGCMService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(RegistGCMService.class, started).create().startCommand(0, 1);
        String regId = "";
        // Polls up to 100 rounds of 50 ms (about 5 s in all). Each round idles the main looper so
        // posted work runs, and the loop stops once the preference holds a non-empty id.
        for (int i = 0; i < 100 && regId.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            regId = app.getSharedPreferences("MyASUS_Notify_Pref", Context.MODE_PRIVATE).getString("Notify_GCM_RegID", "");
        }
        assertTrue(regId.startsWith("gcm-"));
    }

    @Test
    public void packageRemovalReachesBaiduOnlyInChina() {
        Application app = RuntimeEnvironment.getApplication();
        // received is a static list, so it is emptied first to count only this test's calls.
        RegistrationReceiver.received.clear();
        Locale.setDefault(Locale.TAIWAN);
        new PackageRemoveReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED));
        assertEquals(0, RegistrationReceiver.received.size());
        Locale.setDefault(Locale.CHINA);
        new PackageRemoveReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED));
        // The locale is reset before the last assertion, so a failure there cannot leave China as
        // the default. A Taiwan locale gives 0 entries and a China locale gives 1.
        Locale.setDefault(Locale.US);
        assertEquals(1, RegistrationReceiver.received.size());
    }
}
