/*
 * A scheduled job that runs three days after scheduleReminder. It asks the settings API whether
 * device insurance applies to this phone and locale, and if so posts a reminder and schedules the
 * follow-up job in Remind7DaysDeviceInsuranceJobService. onStartJob hands the work to a
 * FetchDeviceInsuranceTask and returns true, which keeps the job alive until onPostExecute calls
 * jobFinished. The check passes only when Build.MODEL equals a Model entry in
 * GlobalSetting.DeviceInsuranceModelList and the content entry keyed by the locale string has
 * DeviceInsurance true; any missing field or exception counts as false.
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
import com.teltario.api.ApiClient;
import com.teltario.api.request.SettingsRequest;
import core.base.app.settings.AppSettings;

import com.teltario.ia.asusapp.Phone.Init.RemindRegistraionNotificationLaunchActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.tasks.BackgroundTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class RemindDeviceInsuranceJobService extends JobService {

    /**
     * Before O the builder takes no channel; from O on it uses the id created in
     * createNotificationChannel.
     */
    private NotificationCompat.Builder buildNotification(String title, String body, PendingIntent pendingIntent) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, "RemindDeviceInsuranceJobService");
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
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        return builder;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel createNotificationChannel() {
        // Create a notification channel
        CharSequence channelName = "RemindDeviceInsuranceJobService";
        // NotificationManager.IMPORTANCE_DEFAULT => (semi-loud default with Bell sound + Notification Bar)
        // NotificationManager.IMPORTANCE_HIGH => (Bell sound + Notification Bar + Popup)
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(channelName.toString(), channelName, importance);
        channel.enableLights(true);
        channel.enableVibration(true);
        return channel;
    }

    /**
     * Keeps only language and country. When AppSettings does not support that pair, it falls
     * back to DEFAULT_LOCALE.
     */
    private Locale getDeviceDefaultLocale() {
        Locale language = Locale.getDefault();
        // Rebuilding the locale yields the key format that doInBackground compares against:
        // language "ja" with country "JP" gives "ja_JP", and an empty country gives just "ja".
        language = new Locale(language.getLanguage(), language.getCountry());
        LogTool.info("RemindDeviceInsuranceJobService", "getDeviceDefaultLocale", "locale.getDefault: " + language);
        boolean isLocaleList = AppSettings.isSupportedLocale(language);
        if(!isLocaleList)
        	language = AppSettings.DEFAULT_LOCALE;
        return language;
    }

    /**
     * Looks for pending id 101. The 7-day job uses 102, so both jobs can be pending at once.
     */
    private static boolean isJobScheduled(Context context) {
        LogTool.trace("RemindDeviceInsuranceJobService", "isJobPollServiceOn", LogTool.InAndOut.In);

        boolean hasBeenScheduled = false;
        final JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (final JobInfo jobInfo : scheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == 101) {
                hasBeenScheduled = true;
                break;
            }
        }
        LogTool.info("RemindDeviceInsuranceJobService", "isJobPollServiceOn", "hasBeenScheduled: " + hasBeenScheduled);

        return hasBeenScheduled;
    }

    public static void scheduleReminder(Context context) {
        LogTool.trace("RemindDeviceInsuranceJobService", "register", LogTool.InAndOut.In);
        if(!isJobScheduled(context)) {
            // Three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000. The deadline adds
            // 4320 ms, giving 259,204,320 ms.
            long remindTime = 3 * 24 * 60 * 60 * 1000L;

            ComponentName serviceComponent = new ComponentName(context.getApplicationContext(), RemindDeviceInsuranceJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(101, serviceComponent)
                    .setMinimumLatency(remindTime)
                    .setOverrideDeadline(remindTime + 4320L);
            int result = ((JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(builder.build());
            // As with the 7-day job, a result of zero or less is RESULT_FAILURE.
            if (result <= 0) {
                LogTool.info("RemindDeviceInsuranceJobService", "register", "register FAILED");
            } else {
                LogTool.info("RemindDeviceInsuranceJobService", "register", "register SUCCESS");
            }
        }
        LogTool.trace("RemindDeviceInsuranceJobService", "register", LogTool.InAndOut.Out);
    }

    /**
     * Notify Device Insurance Remind
     */
    private void showRemindNotification() {
        LogTool.trace("RemindDeviceInsuranceJobService", "showRemindNotification", LogTool.InAndOut.In);
        String notificationTitle = getString(R.string.app_name);
        String msgbody = String.format(getString(R.string.remind_device_insurance_3days_txt));

        Intent intent = new Intent(getApplication(), RemindRegistraionNotificationLaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        //Then build a PendingIntent
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 21, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = buildNotification(notificationTitle, msgbody, pendingIntent);
        Notification notification = builder.build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        int notificationID = 21;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Removes an earlier reminder with id 21 before reposting under the same id.
        notificationManager.cancel(notificationID);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(createNotificationChannel());
        }
        notificationManager.notify(21, notification);

        LogTool.trace("RemindDeviceInsuranceJobService", "showRemindNotification", LogTool.InAndOut.Out);
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        // The task reads the locale in its constructor, so the locale is the one in effect when
        // the job starts, not when it was scheduled.
        new FetchDeviceInsuranceTask(jobParameters).execute();

        // Returning true tells the scheduler that work continues after return, so jobFinished in
        // onPostExecute is what ends the job.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false means a job stopped before the check completes is dropped, not retried.
        return false;
    }

    private class FetchDeviceInsuranceTask extends BackgroundTask<Void, Boolean> {
        private JobParameters jobParams;
    	private Locale locale;

        public FetchDeviceInsuranceTask(JobParameters jobParameters) {
            jobParams = jobParameters;
            locale = getDeviceDefaultLocale();
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(Void voids) {
            try {
                SettingsRequest request = new SettingsRequest();
                JsonObject responseJson = ApiClient.getJson(request);
                //check device model
                JsonObject globalSettingJsonObj = responseJson.getAsJsonObject("GlobalSetting");
                JsonArray deviceInsuranceModelList = globalSettingJsonObj.getAsJsonArray("DeviceInsuranceModelList");
                boolean isSupportedDevice = false;
                for (int index = 0; index < deviceInsuranceModelList.size(); index++) {
                    JsonObject jsonObject = deviceInsuranceModelList.get(index).getAsJsonObject();
                    String model = jsonObject.get("Model").getAsString();
                    // Exact, case-sensitive equality, unlike the contains checks in
                    // BaseSetupWizardActivity.
                    if(Build.MODEL.equals(model)) {
                        isSupportedDevice = true;
                        break;
                    }
                }
                if(isSupportedDevice) {
                    //get country SKU
                    JsonObject contentJsonObj = responseJson.getAsJsonObject("content");
                    Iterator ii = contentJsonObj.entrySet().iterator();
                    while (ii.hasNext()) {
                        Map.Entry entry = (Map.Entry) ii.next();
                        // The key is compared with locale.toString(), for example "ja_JP". A
                        // locale without an entry falls through to false.
                        if(entry.getKey().equals(locale.toString())) {
                            JsonElement countrySku = (JsonElement) entry.getValue();
                            JsonObject countrySkuJsonObj = countrySku.getAsJsonObject();
                            return countrySkuJsonObj.get("DeviceInsurance").getAsBoolean();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return Boolean.FALSE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The 7-day follow-up is scheduled only after a positive check, and scheduleReminder
            // skips it if job 102 is already pending.
            if(result) {
                //Show Remind Notification
                showRemindNotification();
                //Schedule Next Reminder
                Remind7DaysDeviceInsuranceJobService.scheduleReminder(RemindDeviceInsuranceJobService.this);
            }
            // Called on every outcome; false asks for no retry, so a negative or failed check ends
            // the reminder chain.
            jobFinished(jobParams, false);
        }

    }
}
