/*
 * Decides from the app settings whether this device model should get a device insurance reminder.
 * If so, it posts the reminder and queues the 7-day follow-up job. onStartJob starts
 * DeviceInsuranceTask and returns true, keeping the job open. The task looks up Build.MODEL in
 * GlobalSetting's DeviceInsuranceModelList, then the "content" entry for the device locale, and
 * reads its DeviceInsurance flag. onDeviceInsuranceChecked acts on that flag and calls jobFinished
 * whatever the result.
 */
package com.teltario.myasussuwmodule.jobservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.teltario.ia.asusapp.tasks.BackgroundTask;

import core.base.app.settings.AppSettings;

import java.util.Locale;
import java.util.Map;

import jsondata.ArrayNode;
import jsondata.ElementNode;
import jsondata.ObjectNode;

import com.teltario.ia.asusapp.UIComponent.LogTool;

public class RemindDeviceInsuranceJobService extends JobService {
    private static final String TAG = "RemindDeviceInsuranceJobService";

    /**
     * Serves as both the notification id and the PendingIntent request code, different from the 20
     * and 22 of the other reminders.
     */
    private static final int Notification_ID = 21;

//region Override JobService
    @Override
    public boolean onStartJob(JobParameters params) {
        new DeviceInsuranceTask(params).execute();
        // true keeps the job open while the task runs, and onDeviceInsuranceChecked releases it
        // with jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false asks JobScheduler not to retry the job if the system stops it early.
        return false;
    }
//endregion

//region Notification Builder part
    private NotificationCompat.Builder buildNotification(String title, String contentText, PendingIntent pendingIntent) {
        NotificationCompat.Builder builder;

        builder = new NotificationCompat.Builder(this, TAG);
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(contentText)
                .setTicker(contentText)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setAutoCancel(true);

        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        return builder;
    }

    private NotificationChannel createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(TAG, TAG, android.app.NotificationManager.IMPORTANCE_HIGH);

        channel.enableLights(true);
        channel.enableVibration(true);

        return channel;
    }

    private void showRemindNotification() {
        LogTool.trace(TAG, "showRemindNotification", LogTool.InAndOut.In);

        String title = this.getString(R.string.notification_title);
        // With no format arguments, a literal percent sign in this resource must be written as %%.
        String contentText = String.format(this.getString(R.string.remind_insurance_text));

        Intent intent = new Intent("com.teltario.ia.asusapp.RemindRegistraionNotificationLaunchActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The action is shared with the other reminders; the request code keeps this one apart.
        // FLAG_CANCEL_CURRENT recreates this reminder's earlier PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Notification_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = buildNotification(title, contentText, pendingIntent);

        Notification notification = builder.build();
        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // Removes any earlier reminder still showing, so only one insurance reminder is visible at
        // a time.
        notificationManager.cancel(Notification_ID); // Cancel previous notification.
        notificationManager.createNotificationChannel(createNotificationChannel());

        notificationManager.notify(Notification_ID, notification);

        LogTool.trace(TAG, "showRemindNotification", LogTool.InAndOut.Out);
    }
//endregion

//region Other tools
    private Locale getDeviceDefaultLocale() {
        Locale originLocale = Locale.getDefault();
        // Rebuilding from language and country drops script and variant, so zh-Hant-TW becomes
        // "zh_TW" instead of "zh_TW_#Hant" and can match the settings keys.
        Locale locale = new Locale(originLocale.getLanguage(), originLocale.getCountry());

        LogTool.info(TAG, "getDeviceDefaultLocale", "locale.getDefault: " + locale);

        // An unsupported locale falls back to AppSettings.DEFAULT_LOCALE, so the lookup always
        // uses a locale the settings know.
        if (AppSettings.isSupported(locale))
            return locale;
        else
            return AppSettings.DEFAULT_LOCALE;
    }
//endregion

//region Related class
    private class DeviceInsuranceTask extends BackgroundTask {
        private final JobParameters jobParameters;
        private final Locale locale;

        public DeviceInsuranceTask(JobParameters jobParameters) {
            this.jobParameters = jobParameters;
            // The locale is fixed when the task is built, before any background work starts.
            this.locale = getDeviceDefaultLocale();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object voids) {
            return checkDeviceInsurance((Void) voids);
        }

        @Override
        protected void onPostExecute(Object doShowRemindNotification) {
            onDeviceInsuranceChecked((Boolean) doShowRemindNotification);
        }

        protected Boolean checkDeviceInsurance(Void voids) {

            try {
                // A missing node or wrong type anywhere below throws, and the catch turns that
                // into FALSE and no reminder.
                ObjectNode JO_MasterRoot = AppSettings.getRoot();

                ObjectNode JO_GlobalSetting = JO_MasterRoot.getObject("GlobalSetting");
                ArrayNode JA_DeviceInsuranceModel = JO_GlobalSetting.getArray("DeviceInsuranceModelList");

                for (int index = 0; index < JA_DeviceInsuranceModel.size(); ++index) {
                    ObjectNode JO_DeviceInsuranceModel = JA_DeviceInsuranceModel.get(index).asObject();

                    String model = JO_DeviceInsuranceModel.get("Model").asString();

                    // Only the first entry whose Model equals Build.MODEL is used; models not in
                    // the list fall through to FALSE.
                    if (Build.MODEL.equals(model)) { // Yes, model in the list.
                        ObjectNode JO_Content = JO_MasterRoot.getObject("content");

                        for (Map.Entry<String, ElementNode> entry : JO_Content.entries()) {
                            // Content keys are compared with the locale's toString form, for
                            // example "en_US".
                            if (entry.getKey().equals(this.locale.toString())) { // Found this locale
                                ObjectNode JO_ModelLocale = entry.getValue().asObject();

                                return JO_ModelLocale.get("DeviceInsurance").asBoolean();
                            }
                        }
                        // If the model matches but no content entry has this locale, the search
                        // stops here and the result is FALSE.
                        break;
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return Boolean.FALSE;
        }

        protected void onDeviceInsuranceChecked(Boolean doShowRemindNotification) {
            if (doShowRemindNotification) {
                showRemindNotification();
                // The 7-day follow-up is queued only when this reminder was shown, and scheduleJob
                // skips it if one is already pending.
                Remind7DaysDeviceInsuranceJobService.scheduleJob(RemindDeviceInsuranceJobService.this);
            }

            // Runs on every outcome so the job started in onStartJob is always released, with
            // false meaning no reschedule.
            RemindDeviceInsuranceJobService.this.jobFinished(this.jobParameters, false);
        }
    }
//endregion
}
