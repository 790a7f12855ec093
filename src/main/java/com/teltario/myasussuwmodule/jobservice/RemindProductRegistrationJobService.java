/*
 * Reminds the user to register the product, based on the device serial number. onStartJob calls
 * checkNotification and returns true so the job stays open. With an empty serial, the reminder is
 * posted at once with isKnownSN false. Otherwise ProductStatusRequest asks for the product status,
 * and the reminder is posted with isKnownSN true only when StatusCode is 6. Each of the three
 * outcomes calls jobFinished once, without a reschedule.
 */
package com.teltario.myasussuwmodule.jobservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import callback.Done;


import jsondata.ObjectNode;

import request.ProductStatusRequest;

import common.core.app.DeviceInfo;
import com.teltario.ia.asusapp.UIComponent.LogTool;

public class RemindProductRegistrationJobService extends JobService {
    //region Const
    private static final String TAG = "RemindProductRegistrationJobService";
    /**
     * Serves as both the notification id and the PendingIntent request code, different from the 21
     * and 22 of the insurance reminders.
     */
    private static final int Notification_ID = 20;
//endregion

//region Override JobService
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        LogTool.trace(TAG, "onStartJob", LogTool.InAndOut.In);
        checkNotification(jobParameters);
        LogTool.traceOut(TAG, "onStartJob");
        // true because the status request finishes later, and its handlers call jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        LogTool.trace(TAG, "onStopJob", LogTool.InAndOut.In);
        LogTool.traceOut(TAG, "onStopJob");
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

    private void showRemindNotification(boolean urlEnabled) {
        LogTool.trace(TAG, "showRemindNotification", LogTool.InAndOut.In);

        String title = this.getString(R.string.notification_title);
        String contentText = String.format(this.getString(R.string.remind_registration_text));

        Intent intent = new Intent("com.teltario.ia.asusapp.RemindRegistraionNotificationLaunchActivity");
        // The action is shared with the other reminders; the request code keeps this one apart.
        // FLAG_CANCEL_CURRENT below makes this extra replace the one held by this reminder's earlier PendingIntent.
        intent.putExtra("isKnownSN", urlEnabled);

        // SINGLE_TOP with CLEAR_TOP makes an existing instance of the target activity get this
        // intent through onNewIntent instead of a new instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, Notification_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = buildNotification(title, contentText, pendingIntent);

        Notification notification = builder.build();
        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Clears any earlier registration reminder still showing, so only the newest one is
        // visible.
        notificationManager.cancel(Notification_ID);  // Cancel previous notification.
        notificationManager.createNotificationChannel(createNotificationChannel());

        notificationManager.notify(Notification_ID, notification);

        LogTool.trace(TAG, "showRemindNotification", LogTool.InAndOut.Out);
    }
//endregion

    private void checkNotification(final JobParameters jobParameters) {
        String sn = DeviceInfo.getSerialNumber();

        // With no serial number the status cannot be asked for, so the reminder goes out directly
        // and the job ends without a network call.
        if(sn.isEmpty()) {
            showRemindNotification(false);
            jobFinished(jobParameters, false);
        } else {
            // The handlers run after checkNotification returns, and the job stays open until one
            // of them calls jobFinished.
            new ProductStatusRequest(sn)
                    .onSuccess(responseJson -> handleStatusResponse(jobParameters, responseJson))
                    .onError(error -> handleError(jobParameters, error))
                    .start();
        }
    }

//region Private function
    private Done handleStatusResponse(JobParameters jobParameters, ObjectNode responseJson)
    {

        int urlEnabled = responseJson.get("StatusCode").asInt();
        // Only StatusCode 6 posts the reminder; any other code ends the job without a
        // notification.
        if(urlEnabled == 6) {
            showRemindNotification(true);
            LogTool.traceResult(TAG, "checkIfNeedToShowNotification", 0);
        } else {
            LogTool.traceResult(TAG, "checkIfNeedToShowNotification", 1);
        }
        // Called whether or not a notification was shown, so a successful response always ends the
        // job.
        jobFinished(jobParameters, false);
        LogTool.traceResult(TAG, "checkIfNeedToShowNotification", 1);
        return Done.INSTANCE;
    }

    private Done handleError(JobParameters jobParameters, Throwable error)
    {
        // A failed request posts no reminder and, with false, is not retried by JobScheduler.
        jobFinished(jobParameters, false);
        LogTool.traceResult(TAG, "checkIfNeedToShowNotification", 1);
        error.printStackTrace();
        return Done.INSTANCE;
    }
//endregion

}
