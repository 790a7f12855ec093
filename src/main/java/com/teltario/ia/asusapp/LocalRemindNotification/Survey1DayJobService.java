/*
 * Schedules a one-shot job about a day out that asks the survey API whether to remind the user
 * and, if so, posts a high-importance notification that opens a fixed web address. register looks
 * for a pending job with id 101 and schedules one only when none is found. When the job runs,
 * onStartJob hands off to a worker thread that sends the request, builds the notification through
 * buildNotification and createNotificationChannel, and ends every path with jobFinished without
 * rescheduling. The job runs again only if register is called again after it has finished.
 */
package com.teltario.ia.asusapp.LocalRemindNotification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.teltario.api.ApiClient;
import com.teltario.api.request.SurveyRequest;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import com.teltario.ia.asusapp.BaseJobService;
import com.teltario.ia.asusapp.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Survey1DayJobService extends BaseJobService {
    /**
     * Survey30DaysJobService posts under the same id 21, so a reminder from either service
     * replaces one the other left showing.
     */
    private final int notificationId = 21;

    /**
     * Returns true because the work goes on in the thread started by checkAndNotify; the system
     * keeps the job open until that thread calls jobFinished.
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        LogTool.logMethod("Survey1DayJobService", "onStartJob", LogTool.InAndOut.In);
        checkAndNotify(jobParameters);
        LogTool.logMethodExit("Survey1DayJobService", "onStartJob");
        return true;
    }

    /**
     * Returning false asks JobScheduler not to retry a job stopped early, so an interrupted check
     * is dropped until register schedules a new one.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    /**
     * The request runs on a new thread because onStartJob is called on the main thread. A failed
     * send, a non-object response, a missing field or a non-numeric value throws inside the try
     * and lands in the catch, so each path ends in jobFinished with no reschedule.
     */
    private void checkAndNotify(final JobParameters jobParameters){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SurveyRequest surveyRequest = new SurveyRequest();
                    JsonObject jsonObject = JsonParser.parseString(ApiClient.send(surveyRequest).toString()).getAsJsonObject();
                    // The reminder is considered only when code is exactly "0000"; any other code
                    // ends the job without a notification.
                    if (jsonObject.get("code").getAsString().equals("0000")) {
                        JsonObject results_jsonObj = jsonObject.get("data").getAsJsonObject();
                        // A notification value of 1 posts the reminder; 0 or any other number
                        // skips it.
                        boolean is_serveyPage = results_jsonObj.get("notification").getAsInt() == 1;
                        if(is_serveyPage){
                            showRemindNotification();
                        }
                        //jobFinished
                        jobFinished(jobParameters, false);
                    } else {
                        //jobFinished
                        jobFinished(jobParameters, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    //jobFinished
                    jobFinished(jobParameters, false);
                }
            }
        });
        thread.start();
    }

    /**
     * Called on the worker thread from checkAndNotify. Request code 0 with FLAG_CANCEL_CURRENT
     * cancels any earlier matching pending intent and replaces it, so the tap target is always the
     * one built here.
     */
    private void showRemindNotification(){
        LogTool.logMethod("Survey1DayJobService", "showRemindNotification", LogTool.InAndOut.In);
        String tittle =getString(R.string.app_name);
        String message = String.format(getString(R.string.servey_noti_txt));
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://bit.ly/2IoV6Kg"));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(this,0,notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder notiBuilderObject = buildNotification(tittle,message,notificationPendingIntent);

        Notification builtNntification = notiBuilderObject.build();
        // These defaults take effect before O; from O on, sound and vibration follow the channel's
        // settings instead.
        builtNntification.defaults |= Notification.DEFAULT_SOUND;
        builtNntification.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Clears any reminder still shown under id 21, including one from Survey30DaysJobService,
        // before the new one is posted.
        notificationManager.cancel(notificationId);

        // From O on the channel must exist before notify or the notification is not shown;
        // creating a channel whose id already exists keeps the settings the user has changed on
        // it.
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)){
            NotificationChannel channelObject = createNotificationChannel();
            notificationManager.createNotificationChannel(channelObject);
        }
        notificationManager.notify(notificationId,builtNntification);
        LogTool.logMethod("Survey1DayJobService", "showRemindNotification", LogTool.InAndOut.Out);
    }


    /**
     * On O and later the channel id given to the builder must equal the id made in
     * createNotificationChannel; older versions use the builder without a channel.
     */
    private NotificationCompat.Builder buildNotification(String title, String message, PendingIntent pendingIntent){
        NotificationCompat.Builder builderObject = null;
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            builderObject = new NotificationCompat.Builder(this, "Survey1DayJobService");
        }else {
            builderObject = new NotificationCompat.Builder(this);
        }
        builderObject.setSmallIcon(R.drawable.notification_small_icon);
        builderObject.setContentTitle(title);
        builderObject.setContentText(message);
        builderObject.setTicker(message);
        builderObject.setContentIntent(pendingIntent);
        // Sets a badge count of one, and auto-cancel removes the notification once the user taps
        // it.
        builderObject.setNumber(1);
        builderObject.setAutoCancel(true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            builderObject.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        return builderObject;
    }

    /**
     * IMPORTANCE_HIGH lets the reminder show as a heads-up notification on O and later, with
     * lights and vibration turned on for the channel.
     */
    @TargetApi(26)
    private NotificationChannel createNotificationChannel(){
        String channelID = "Survey1DayJobService";
        CharSequence channelName = "Survey1DayJobService";
        NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(true);
        return notificationChannel;
    }


    /**
     * Scans this app's pending jobs for id 101, the same id register uses. Once the job has
     * finished without rescheduling it is no longer listed, so register can schedule a new one.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean isJobScheduled(Context context) {
        LogTool.logMethod("Survey1DayJobService", "isJobPollServiceOn", LogTool.InAndOut.In);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        boolean hasBeenScheduled = false;
        for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == 101) {
                hasBeenScheduled = true;
                break;
            }
        }
        LogTool.logInfo("Survey1DayJobService", "isJobPollServiceOn", "hasBeenScheduled: " + hasBeenScheduled);
        return hasBeenScheduled;
    }

    /**
     * Calling this repeatedly does no harm. Scheduling an id that is already pending would replace
     * that job and restart its delay, so the check keeps an existing countdown running.
     */
    public static void register(Context context) {
        LogTool.logMethod("Survey1DayJobService", "register", LogTool.InAndOut.In);
        if(!isJobScheduled(context)){
            ComponentName serviceComponent = new ComponentName(context.getApplicationContext(), Survey1DayJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(101, serviceComponent);
            // The job runs no sooner than 24 hours and no later than 25 hours after scheduling.
            // Both 86,400,000 and 90,000,000 fit within int range, so plain int arithmetic is
            // enough here.
            builder.setMinimumLatency(24 * 60 * 60 * 1000); // 86400000 ms
            builder.setOverrideDeadline(25 * 60 * 60 * 1000);// 90000000 ms
            JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            int scheduleResult = jobScheduler.schedule(builder.build());
            // schedule returns 1 on success and 0 on failure, so zero or less is logged as a
            // failure; no retry follows.
            if (scheduleResult <= 0) {
                LogTool.logInfo("Survey1DayJobService", "register", "register FAILED");
            } else {
                LogTool.logInfo("Survey1DayJobService", "register", "register SUCCESS");
            }
        }
        LogTool.logMethod("Survey1DayJobService", "register", LogTool.InAndOut.Out);
    }
}
