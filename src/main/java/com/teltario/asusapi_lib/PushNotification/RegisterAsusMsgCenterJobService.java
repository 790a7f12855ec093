/*
 * Keeps at most one JobScheduler job under a fixed id, and that job starts
 * RegisterAsusMsgCenterService when it runs. Both scheduleJob and cancelJob check isJobScheduled
 * first, so a pending job is never queued twice and is only cancelled when present. The job does
 * no work on its own: onStartJob hands the work to the service and at once reports the job
 * finished.
 */
package com.teltario.asusapi_lib.PushNotification;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.teltario.ia.asusapp.UIComponent.LogTool;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RegisterAsusMsgCenterJobService extends JobService {

    private final static String TAG = "RegisterAsusMsgCenterJobService";
    /**
     * Used for scheduling, cancelling and the pending-job lookup alike, so any pending job with
     * this id counts as already scheduled.
     */
    private static final int REGISTER_ASUS_MSG_CENTER_JOB_ID = 1;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleJob(Context context, long delay) {
        if (!isJobScheduled(context)) {
            ComponentName componentName = new ComponentName(context.getApplicationContext(), RegisterAsusMsgCenterJobService.class);
            // Minimum latency and deadline both equal delay, in milliseconds, so a delay of 5000
            // asks the system to run the job about five seconds from now.
            JobInfo.Builder builder = new JobInfo.Builder(REGISTER_ASUS_MSG_CENTER_JOB_ID, componentName)
                    .setMinimumLatency(delay)
                    .setOverrideDeadline(delay);
            JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            int result = jobScheduler.schedule(builder.build());
            // JobScheduler.schedule returns a positive value on success and 0 on failure.
            if (result <= 0) {
                LogTool.info(TAG, "register", "register FAILED");
            }else {
                LogTool.info(TAG, "register", "register SUCCESS");
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void cancelJob(Context context) {
        if (isJobScheduled(context)) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(REGISTER_ASUS_MSG_CENTER_JOB_ID);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean isJobScheduled(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        boolean hasBeenScheduled = false;
        for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == REGISTER_ASUS_MSG_CENTER_JOB_ID) {
                hasBeenScheduled = true;
                break;
            }
        }
        LogTool.info(TAG, "isJobPollServiceOn", "hasBeenScheduled: " + hasBeenScheduled);
        return hasBeenScheduled;
    }


    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        startService(new Intent(this, RegisterAsusMsgCenterService.class));
        // Returning false tells the system the job is already done, because the work goes on in
        // the started service rather than here.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false means a stopped job is not rescheduled.
        return false;
    }
}
