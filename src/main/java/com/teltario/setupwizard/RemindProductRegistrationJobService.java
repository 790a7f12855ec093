/*
 * Schedules a one-off background job that, about an hour later, asks the server about this
 * device's ownership record and may post a reminder notification. The static scheduleJob is the
 * entry point; it uses isJobScheduled to skip scheduling while a job with REGISTER_JOB_ID is still
 * pending. When the job runs, onStartJob hands its parameters to checkRegistrationStatus, which
 * either ends at once or queries in a BackgroundTask and calls jobFinished when the answer
 * arrives. showRemindNotification builds the notification through buildNotification and, on
 * Android O and later, registers the channel from createNotificationChannel, whose id must match
 * the builder's channel id.
 */
package com.teltario.setupwizard;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import common.core.app.DeviceInfo;

import com.teltario.ia.asusapp.Phone.Init.RemindRegistraionNotificationLaunchActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.tasks.BackgroundTask;
import com.google.gson.JsonObject;

import com.teltario.api.ApiClient;
import com.teltario.api.request.DeviceOwnershipRequest;

public class RemindProductRegistrationJobService extends JobService {
    /**
     * Shared by scheduleJob and isJobScheduled; while a pending job has this id, scheduleJob does
     * not schedule another.
     */
    private static final int REGISTER_JOB_ID = 100;

    /**
     * The ticker argument becomes the title, and content fills the text, ticker and expanded
     * BigTextStyle body. Auto-cancel removes it once tapped, which opens pdIntent. On O and later
     * the channel id must equal the one in createNotificationChannel, or the notification is not
     * shown.
     */
    private NotificationCompat.Builder buildNotification(String ticker, String content, PendingIntent pdIntent) {
        NotificationCompat.Builder bdNotification;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            bdNotification = new NotificationCompat.Builder(this,"RemindProductRegistrationJobService");
        } else {
            bdNotification = new NotificationCompat.Builder(this);
        }

        bdNotification.setSmallIcon(R.drawable.notification_small_icon)
                .setContentTitle(ticker)
                .setContentText(content)
                .setTicker(content)
                .setContentIntent(pdIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setAutoCancel(true);

        // Public visibility shows the full content on the lock screen.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            bdNotification.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        return bdNotification;
    }

    /**
     * Without a token, no request is made: the reminder is shown with isKnownSN false and the job
     * ends. With a token, only a response whose StatusCode is 6 posts a reminder (isKnownSN true).
     * Other codes, a null response or a parse error post nothing. Every path passes false to
     * jobFinished, so nothing repeats unless scheduleJob runs again.
     */
    private void checkRegistrationStatus(final JobParameters params) {
        final String token = DeviceInfo.getToken();

        if (token.isEmpty()) {
            showRemindNotification(false);
            jobFinished(params, false);
            return;
        }

        new BackgroundTask<Void, JsonObject>() {
            @Override
            protected void onPreExecute() {
                // no need to do anything pre-execution
            }

            @Override
            protected JsonObject doInBackground(Void unused) {
                try {
                    // Runs off the main thread; any exception is swallowed and becomes a null
                    // result, which onPostExecute treats as "no reminder".
                    JsonObject response = ApiClient.getJson(new DeviceOwnershipRequest(token));
                    return response;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(JsonObject response) {
                if (response != null) {
                    try {
                        // If "StatusCode" is absent, get returns null and getAsInt throws, which
                        // the catch below logs.
                        int statusCode = response.get("StatusCode").getAsInt();

                        if (statusCode == 6) {
                            showRemindNotification(true);
                            LogTool.logValue("RemindProductRegistrationJobService", "checkIfNeedToShowNotification", 0);
                        } else {
                            LogTool.logValue("RemindProductRegistrationJobService", "checkIfNeedToShowNotification", 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogTool.error("RemindProductRegistrationJobService", "checkIfNeedToShowNotification", e);
                    }
                }

                // Reached on every path, including a null response, so the job is always reported
                // finished.
                jobFinished(params, false);
                LogTool.logValue("RemindProductRegistrationJobService", "checkIfNeedToShowNotification", 1);
            }
        }.execute();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel createNotificationChannel() {
        // Same id as the builder's channel in buildNotification. High importance lets the reminder
        // make sound and pop up.
        NotificationChannel channel = new NotificationChannel("RemindProductRegistrationJobService", "RemindProductRegistrationJobService", NotificationManager.IMPORTANCE_HIGH);
        channel.enableLights(true);
        channel.enableVibration(true);

        return channel;
    }

    /**
     * Scans every pending job of this app for REGISTER_JOB_ID and returns false when none matches.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean isJobScheduled(Context context) {
        LogTool.trace("RemindProductRegistrationJobService", "isJobPollServiceOn", LogTool.InAndOut.In);

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        boolean hasBeenScheduled = false ;
        for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == REGISTER_JOB_ID) {
                hasBeenScheduled = true;
                break;
            }
        }

        LogTool.info("RemindProductRegistrationJobService", "isJobPollServiceOn", "hasBeenScheduled: " + hasBeenScheduled);
        return hasBeenScheduled;
    }

    public static void scheduleJob(Context context) {
        LogTool.trace("RemindProductRegistrationJobService", "register", LogTool.InAndOut.In);

        if (!isJobScheduled(context)) {
            ComponentName serviceName = new ComponentName(context.getApplicationContext(), RemindProductRegistrationJobService.class);
            // Example window: the job runs no sooner than 59 × 60,000 = 3,540,000 ms and no later
            // than 60 × 60,000 = 3,600,000 ms after scheduling.
            JobInfo.Builder builder = new JobInfo.Builder(REGISTER_JOB_ID, serviceName)
                    .setMinimumLatency(59 * DateUtils.MINUTE_IN_MILLIS) // wait this many milliseconds before registering
                    .setOverrideDeadline(60 * DateUtils.MINUTE_IN_MILLIS); // if 60 minutes passed, execute immediately

            JobScheduler jobSchedulerBolt = (JobScheduler) context.
                    getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            int result = jobSchedulerBolt.schedule(builder.build());

            // schedule returns 1 on success and 0 on failure; a failure is only logged and not
            // retried.
            if (result <= 0) {
                LogTool.info("RemindProductRegistrationJobService", "register", "register FAILED");
            } else {
                LogTool.info("RemindProductRegistrationJobService", "register", "register SUCCESS");
            }
        }

        LogTool.trace("RemindProductRegistrationJobService", "register", LogTool.InAndOut.Out);
    }

    /**
     * isKnownSN travels as an intent extra to the launch activity. The old notification with id 20
     * is cancelled before notifying with the same id, so only one reminder stays visible and it
     * alerts again.
     */
    private void showRemindNotification(boolean isKnownSN) {
        LogTool.trace("RemindProductRegistrationJobService", "showRemindNotification", LogTool.InAndOut.In);

        String appName = getString(R.string.app_name);
        String notifyBarContent = String.format(getString(R.string.deviceregistered_notyet));
        Intent intent = new Intent(getApplication(), RemindRegistraionNotificationLaunchActivity.class);
        intent.putExtra("isKnownSN", isKnownSN);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // FLAG_CANCEL_CURRENT replaces this reminder's earlier PendingIntent (request code 20),
        // so a tap carries the latest isKnownSN.
        PendingIntent pdIntent = PendingIntent.getActivity(this, 20, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = buildNotification(appName, notifyBarContent, pdIntent).build();

        // Adds the default sound and vibration on top of the builder's settings.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.cancel(20);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(createNotificationChannel());
        }

        notificationManager.notify(20, notification);

        LogTool.trace("RemindProductRegistrationJobService", "showRemindNotification", LogTool.InAndOut.Out);
    }

    /**
     * Returns true because the work continues in the background task, whose jobFinished call
     * completes the job.
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        LogTool.trace("RemindProductRegistrationJobService", "onStartJob", LogTool.InAndOut.In);

        checkRegistrationStatus(jobParameters);

        LogTool.traceEnd("RemindProductRegistrationJobService", "onStartJob");

        return true;
    }

    /**
     * Returning false means a job stopped early is not rescheduled.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        LogTool.trace("RemindProductRegistrationJobService", "onStopJob", LogTool.InAndOut.In);
        LogTool.traceEnd("RemindProductRegistrationJobService", "onStopJob");

        return false;
    }
}
