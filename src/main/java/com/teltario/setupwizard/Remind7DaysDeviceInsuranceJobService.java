/*
 * A scheduled job that posts one high-importance reminder notification, which opens the
 * registration reminder activity when tapped. scheduleReminder registers job 102 only if no
 * pending job has that id, with a window from four days to four days plus 5760 ms. When the job
 * runs, onStartJob posts the notification synchronously and reports that no work is left.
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

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.teltario.ia.asusapp.UIComponent.LogTool;

import com.teltario.ia.asusapp.Phone.Init.RemindRegistraionNotificationLaunchActivity;
import com.teltario.ia.asusapp.R;

public class Remind7DaysDeviceInsuranceJobService extends JobService {

    /**
     * The channel id is passed only from O on, and it is the same string that
     * createNotificationChannel uses as its id.
     */
    private NotificationCompat.Builder buildNotification(String title, String body, PendingIntent pendingIntent) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, "Remind7DaysDeviceInsuranceJobService");
        }
        else {
            builder = new NotificationCompat.Builder(this);
        }

        builder.setSmallIcon(R.drawable.notification_small_icon)
                .setContentTitle(title)
                .setContentText(body)
                .setTicker(body)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true);
        // Public visibility shows the full reminder text on the lock screen.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        return builder;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel createNotificationChannel() {
        // Create a notification channel
        CharSequence channelName = "Remind7DaysDeviceInsuranceJobService";
        // NotificationManager.IMPORTANCE_DEFAULT => (semi-loud default with Bell sound + Notification Bar)
        // NotificationManager.IMPORTANCE_HIGH => (Bell sound + Notification Bar + Popup)
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(channelName.toString(), channelName, importance);
        channel.enableLights(true);
        channel.enableVibration(true);
        return channel;
    }

    /**
     * Scans this app's pending jobs for id 102 and stops at the first match.
     */
    private static boolean isJobScheduled(Context context) {
        LogTool.trace("Remind7DaysDeviceInsuranceJobService", "isJobPollServiceOn", LogTool.InAndOut.In);

        boolean hasBeenScheduled = false;
        final JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (final JobInfo jobInfo : scheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == 102) {
                hasBeenScheduled = true;
                break;
            }
        }
        LogTool.info("Remind7DaysDeviceInsuranceJobService", "isJobPollServiceOn", "hasBeenScheduled: " + hasBeenScheduled);

        return hasBeenScheduled;
    }

    public static void scheduleReminder(Context context) {
        LogTool.trace("Remind7DaysDeviceInsuranceJobService", "register", LogTool.InAndOut.In);
        if(!isJobScheduled(context)) {
            // Four days in milliseconds: 4 × 24 × 60 × 60 × 1000 = 345,600,000. The deadline below
            // adds 5760 ms, so the job must run by 345,605,760 ms after scheduling.
            long remindTime = 4 * 24 * 60 * 60 * 1000L;

            ComponentName serviceComponent = new ComponentName(context.getApplicationContext(), Remind7DaysDeviceInsuranceJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(102, serviceComponent)
                    .setMinimumLatency(remindTime)
                    .setOverrideDeadline(remindTime + 5760L);
            int result = ((JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(builder.build());
            // schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0), so zero or less counts as
            // failure.
            if (result <= 0) {
                LogTool.info("Remind7DaysDeviceInsuranceJobService", "register", "register FAILED");
            } else {
                LogTool.info("Remind7DaysDeviceInsuranceJobService", "register", "register SUCCESS");
            }
        }
        LogTool.trace("Remind7DaysDeviceInsuranceJobService", "register", LogTool.InAndOut.Out);
    }

    /**
     * Notify Device Insurance Remind
     */
    private void showRemindNotification() {
        LogTool.trace("Remind7DaysDeviceInsuranceJobService", "showRemindNotification", LogTool.InAndOut.In);
        String notificationTitle = getString(R.string.app_name);
        // Called with no arguments, format only processes the resource's own escapes, such as %%.
        String msgbody = String.format(getString(R.string.remind_device_insurance_7days_txt));

        Intent intent = new Intent(getApplication(), RemindRegistraionNotificationLaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        //Then build a PendingIntent
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 22, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = buildNotification(notificationTitle, msgbody, pendingIntent);
        Notification notification = builder.build();
        // Sound and vibration are added to the built notification's defaults; from O on, the
        // channel's settings govern these instead.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        int notificationID = 22;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Removes an earlier reminder with id 22 before the new one is posted under the same id.
        notificationManager.cancel(notificationID);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(createNotificationChannel());
        }
        notificationManager.notify(22, notification);

        LogTool.trace("Remind7DaysDeviceInsuranceJobService", "showRemindNotification", LogTool.InAndOut.Out);
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        showRemindNotification();
        // Returns false because all work finished on this thread, so the job is complete on
        // return. onStopJob's false likewise asks for no reschedule.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
