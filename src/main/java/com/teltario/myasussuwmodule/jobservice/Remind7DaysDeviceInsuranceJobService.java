/*
 * Posts a one-shot follow-up device insurance reminder some days after it is scheduled.
 * scheduleJob queues the job under JOB_ID unless a pending job already has that id, so repeated
 * calls do not push the run time back. When the job runs, onStartJob posts the notification
 * synchronously and reports that no work remains. The notification opens the reminder launch
 * activity through a shared action, kept apart from the other reminders by its request code.
 */
package com.teltario.myasussuwmodule.jobservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;


import com.teltario.ia.asusapp.UIComponent.LogTool;

public class Remind7DaysDeviceInsuranceJobService extends JobService {
//region Const
    private static final String TAG = "Remind7DaysDeviceInsuranceJobService";

    /**
     * isJobScheduled finds the pending job by this id, and scheduling again with the same id would
     * replace the pending job.
     */
    private static final int JOB_ID = 102;
    /**
     * Serves as both the notification id and the PendingIntent request code, different from the 20
     * and 21 used by the other reminders.
     */
    private static final int Notification_ID = 22;

    /**
     * 4 × 24 × 60 × 60 × 1000 = 345600000 ms, the minimum delay before the job may run.
     */
    private static final long FOUR_DAYS_IN_MILLIS = 345600000L;
    /**
     * Added to the minimum latency to give the deadline, 345600000 + 5760 = 345605760 ms, so the
     * job must run within about 5.8 seconds of becoming eligible.
     */
    private static final long FLEX_TIME = 5760L;
//endregion

//region Override JobService
    @Override
    public boolean onStartJob(JobParameters params) {
        showRemindNotification();

        // All work is done on this thread, so false tells JobScheduler the job is already finished
        // and no jobFinished call is needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
//endregion

//region Notification Builder part
    private NotificationCompat.Builder buildNotification(String title, String contentText, PendingIntent pendingIntent) {
        NotificationCompat.Builder builder;

        // The channel id is TAG, and it must match the id used in createNotificationChannel.
        builder = new NotificationCompat.Builder(this, TAG);
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(contentText)
                .setTicker(contentText)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setAutoCancel(true);

        // Priority only matters on versions before channels; from Android 8 the channel's
        // IMPORTANCE_HIGH decides.
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        return builder;
    }

    private NotificationChannel createNotificationChannel() {
        // Re-creating a channel with an existing id does not reset settings the user changed, so
        // this can run on every notification.
        NotificationChannel channel = new NotificationChannel(TAG, TAG, android.app.NotificationManager.IMPORTANCE_HIGH);

        channel.enableLights(true);
        channel.enableVibration(true);

        return channel;
    }

    private void showRemindNotification() {
        LogTool.trace(TAG, "showRemindNotification", LogTool.InAndOut.In);

        String title = getString(R.string.notification_title);
        // String.format with no arguments still parses the text, so a literal percent sign in the
        // resource must be written as %%.
        String contentText = String.format(getString(R.string.remind_insurance_7days_text));

        Intent intent = new Intent("com.teltario.ia.asusapp.RemindRegistraionNotificationLaunchActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The action is shared with the other reminders; the request code keeps this one apart.
        // FLAG_CANCEL_CURRENT replaces this reminder's earlier PendingIntent instead of reusing
        // it, and FLAG_IMMUTABLE is required on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Notification_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = buildNotification(title, contentText, pendingIntent);

        Notification notification = builder.build();
        // Adds default sound and vibration on top of what the builder set.
        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        notificationManager.cancel(Notification_ID);  // Cancel previous notification.
        // The channel must exist before notify on Android 8 and later, or the notification is
        // dropped.
        notificationManager.createNotificationChannel(createNotificationChannel());

        notificationManager.notify(Notification_ID, notification);

        LogTool.trace(TAG, "showRemindNotification", LogTool.InAndOut.Out);
    }
//endregion

//region Other tools
    private static boolean isJobScheduled(Context context) {
        LogTool.trace(TAG, "isJobPollServiceOn", LogTool.InAndOut.In);

        boolean hasBeenScheduled = false;
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // Only pending jobs are listed, so once this one has run, scheduleJob can queue it again.
        for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == JOB_ID) {
                hasBeenScheduled = true;
                break;
            }
        }

        LogTool.info(TAG, "isJobPollServiceOn", "hasBeenScheduled: " + hasBeenScheduled);

        return hasBeenScheduled;
    }
//endregion

//region API
    public static void scheduleJob(final Context context) {

        LogTool.trace(TAG, "register", LogTool.InAndOut.In);

        // The check keeps an already pending reminder from being replaced and its four-day delay
        // restarted.
        if (!isJobScheduled(context)) {
            final ComponentName serviceName = new ComponentName(context.getApplicationContext(), Remind7DaysDeviceInsuranceJobService.class);

            final JobInfo.Builder builder =
                    new JobInfo.Builder(JOB_ID, serviceName)
                            .setMinimumLatency(FOUR_DAYS_IN_MILLIS)
                            .setOverrideDeadline(FOUR_DAYS_IN_MILLIS + FLEX_TIME);

            final JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            long result = jobScheduler.schedule(builder.build());

            // JobScheduler.schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0), so a result
            // of 0 or less means the job was rejected.
            if (result <= 0) {
                LogTool.info(    TAG,     "register",  "register FAILED");
            }
            else {
                LogTool.info(TAG, "register", "register SUCCESS");
            }
        }

        LogTool.trace(TAG, "register", LogTool.InAndOut.Out);
    }
//endregion
}
