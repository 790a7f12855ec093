/*
 * Works like Survey1DayJobService but on a thirty-day delay, using job id 102 and its own
 * notification channel. register schedules the job only when no job with id 102 is pending. The
 * job's worker thread asks the survey API and posts a reminder that opens a fixed web address only
 * when the response allows it. Each run ends with jobFinished and no reschedule, so a later run
 * needs register to be called again.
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
public class Survey30DaysJobService extends BaseJobService {
    /**
     * Survey1DayJobService uses the same id 21, so the two services' reminders replace one
     * another.
     */
    private final int notificationId = 21;

    /**
     * Returns true so the job stays open while the thread from checkAndNotify works; that thread
     * must call jobFinished itself.
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        LogTool.logMethod("Survey30DayJobService", "onStartJob", LogTool.InAndOut.In);
        checkAndNotify(jobParameters);
        LogTool.logMethodExit("Survey30DayJobService", "onStartJob");
        return true;
    }

    /**
     * Returning false means a stopped job is not retried; it waits for the next register call.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    /**
     * Network and parsing work run on their own thread, off the main thread that calls onStartJob.
     * Any exception, such as a missing code, data or notification field, is caught, so jobFinished
     * is still reached once on every path.
     */
    private void checkAndNotify(final JobParameters jobParameters){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SurveyRequest surveyRequest = new SurveyRequest();
                    JsonObject jsonObject = JsonParser.parseString(ApiClient.send(surveyRequest).toString()).getAsJsonObject();
                    // Only a code of exactly "0000" leads on to the notification flag; other codes
                    // finish the job quietly.
                    if (jsonObject.get("code").getAsString().equals("0000")) {
                        JsonObject results_jsonObj = jsonObject.get("data").getAsJsonObject();
                        // A notification value of 1 triggers the reminder, and any other number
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
     * Runs on the worker thread. FLAG_CANCEL_CURRENT with request code 0 drops any earlier
     * matching pending intent, so a tap opens the address set here.
     */
    private void showRemindNotification(){
        LogTool.logMethod("Survey30DayJobService", "showRemindNotification", LogTool.InAndOut.In);
        String tittle =getString(R.string.app_name);
        String message = String.format(getString(R.string.servey_noti_txt));
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://bit.ly/2IoqnNs"));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(this,0,notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder notiBuilderObject = buildNotification(tittle,message,notificationPendingIntent);

        Notification builtNntification = notiBuilderObject.build();
        // Sound and vibration defaults matter only before O; on O and later the channel decides
        // them.
        builtNntification.defaults |= Notification.DEFAULT_SOUND;
        builtNntification.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Removes any notification still under id 21, whichever service posted it, before the new
        // post.
        notificationManager.cancel(notificationId);

        // From O on, the channel with id Survey30DayJobService must be created before notify;
        // creating it again when it exists keeps the user's changes.
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)){
            NotificationChannel channelObject = createNotificationChannel();
            notificationManager.createNotificationChannel(channelObject);
        }
        notificationManager.notify(notificationId,builtNntification);
        LogTool.logMethod("Survey30DayJobService", "showRemindNotification", LogTool.InAndOut.Out);
    }


    /**
     * The id given to the builder on O and later must match createNotificationChannel's id,
     * Survey30DayJobService, or the post has no channel.
     */
    private NotificationCompat.Builder buildNotification(String title, String message, PendingIntent pendingIntent){
        NotificationCompat.Builder builderObject = null;
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            builderObject = new NotificationCompat.Builder(this, "Survey30DayJobService");
        }else {
            builderObject = new NotificationCompat.Builder(this);
        }
        builderObject.setSmallIcon(R.drawable.notification_small_icon);
        builderObject.setContentTitle(title);
        builderObject.setContentText(message);
        builderObject.setTicker(message);
        builderObject.setContentIntent(pendingIntent);
        // Badge count is one, and the notification clears itself when tapped.
        builderObject.setNumber(1);
        builderObject.setAutoCancel(true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            builderObject.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        return builderObject;
    }

    /**
     * High importance allows heads-up display on O and later; the channel also turns on lights and
     * vibration.
     */
    @TargetApi(26)
    private NotificationChannel createNotificationChannel(){
        String channelID = "Survey30DayJobService";
        CharSequence channelName = "Survey30DayJobService";
        NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(true);
        return notificationChannel;
    }


    /**
     * Looks only for id 102, which must match the id register builds with; the 1-day job's id 101
     * is not counted.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean isJobScheduled(Context context) {
        LogTool.logMethod("Survey30DayJobService", "isJobPollServiceOn", LogTool.InAndOut.In);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        boolean hasBeenScheduled = false;
        for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == 102) {
                hasBeenScheduled = true;
                break;
            }
        }
        LogTool.logInfo("Survey30DayJobService", "isJobPollServiceOn", "hasBeenScheduled: " + hasBeenScheduled);
        return hasBeenScheduled;
    }

    /**
     * The pending check keeps a repeat call from replacing job 102 and restarting its thirty-day
     * delay.
     */
    public static void register(Context context) {
        LogTool.logMethod("Survey30DayJobService", "register", LogTool.InAndOut.In);
        if(!isJobScheduled(context)){
            ComponentName serviceComponent = new ComponentName(context.getApplicationContext(), Survey30DaysJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(102, serviceComponent);
            // The 30L forces long arithmetic: 30 days is 2,592,000,000 ms, above the int maximum
            // of 2,147,483,647, so int math would overflow. The deadline adds 30 minutes, or
            // 1,800,000 ms, giving 2,593,800,000.
            builder.setMinimumLatency(30L * 24 * 60 * 60 * 1000); // 2592000000 ms
            builder.setOverrideDeadline(30L * 24 * 60 * 60 * 1000 + 30 * 60 * 1000);// 2593800000 ms
            JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            int scheduleResult = jobScheduler.schedule(builder.build());
            // A schedule result of 0 means failure, and it is only logged; nothing is retried.
            if (scheduleResult <= 0) {
                LogTool.logInfo("Survey30DayJobService", "register", "register FAILED");
            } else {
                LogTool.logInfo("Survey30DayJobService", "register", "register SUCCESS");
            }
        }
        LogTool.logMethod("Survey30DayJobService", "register", LogTool.InAndOut.Out);
    }
}
