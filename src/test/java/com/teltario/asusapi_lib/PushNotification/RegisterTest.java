/*
 * Follows a new push token through to a registered device: onNewToken schedules one job, the job
 * service starts the registering service, and that service's onHandleIntent registers the device
 * with the message server. Robolectric runs neither the job nor the started service on its own, so
 * the test starts each step by hand from the job or intent the step before left behind.
 */
package com.teltario.asusapi_lib.PushNotification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.teltario.ia.asusapp.PushNotification.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import standin.server.StandInServer;

/** A new push token: a job registers the device with the message server, which then serves it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RegisterTest {

    @Test
    public void newTokenRegistersTheDevice() throws Exception {
        StandInServer.ensureStarted();
        Context context = RuntimeEnvironment.getApplication();
        // create runs the service's onCreate before onNewToken is called.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-register-test");
        assertEquals(1, context.getSystemService(JobScheduler.class).getAllPendingJobs().size());

        // The pending job is not run by Robolectric, so its service is started here, and the
        // intent it starts is taken from the shadow application.
        Robolectric.buildService(RegisterAsusMsgCenterJobService.class).create().get().onStartJob(null);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        RegisterAsusMsgCenterService register = Robolectric.buildService(RegisterAsusMsgCenterService.class, start).create().get();
        // -1 is a value that refreshBadgeCount must overwrite, so the final check cannot pass on a
        // count left over from an earlier test.
        PushNotificationManager.badgeCount = -1;
        register.onHandleIntent(start);

        PushNotificationManager.getInstance(context).refreshBadgeCount();
        // Two is the badge count the server reports once the device is registered.
        assertEquals(2, PushNotificationManager.badgeCount);
    }
}
