/*
 * Receives Firebase push messages and turns them into something the user sees. onMessageReceived
 * records the receive time and passes the data map to a PushHandler, which is attached in
 * onCreate, detached in onDestroy, and calls back into this service through the PushListener
 * methods. showNotification takes one of two paths: displayType 1 opens a dialog activity, plain
 * or lock-screen depending on whether the screen is on and unlocked, and any other type posts a
 * system notification whose tap target depends on messageType. A new token is stored and triggers
 * the message-center registration job.
 */
package com.teltario.ia.asusapp.PushNotification;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationManagerCompat;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.settings.AppSettings;

import com.teltario.asusapi_lib.PushNotification.RegisterAsusMsgCenterJobService;
import com.teltario.ia.asusapp.MyApplication;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.Phone.Init.LaunchFromNotificationActivity;
import com.teltario.ia.asusapp.Phone.MessageCenter.MsgDetailListActivity;
import com.teltario.ia.asusapp.notify.GCM.GCMRegister;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService implements PushListener
{

    private final String logTag;
    private PushHandler pushHandler;

    public MyFirebaseMessagingService()
    {
        logTag = MyFirebaseMessagingService.class.getSimpleName();
        pushHandler = new PushHandler();
    }

    private Intent buildViewIntent(PushMessage pushmessage)
    {
        // Used for messageType 7 and opens pushmessage.url with whatever app handles the view
        // action. Any exception thrown while building it is caught in resolveNotificationIntent,
        // which then returns null.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(pushmessage.url));
    }

    /**
     * Returns the short class name of the top activity of the first listed task. It returns an
     * empty string when no task is listed or the lookup throws, and callers only test the result
     * with contains.
     */
    private String getForegroundActivityName()
    {
        LogTool.trace("MyFirebaseMessagingService", "getForegroundActivityName", LogTool.InAndOut.In);
        String s = "";
        try
        {
            ActivityManager activitymanager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            // From M on, getAppTasks lists only this app's own tasks and entry 0 is taken as the
            // current one; older releases use getRunningTasks, whose first entry is the most
            // recent task.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                List<ActivityManager.AppTask> appTasks = activitymanager.getAppTasks();
                if(appTasks.size() > 0)
                {
                    ComponentName componentname = appTasks.get(0).getTaskInfo().topActivity;
                    LogTool.debug("devlog", "componentInfo.INDEX() = 0");
                    LogTool.debug("devlog", (new StringBuilder()).append("componentInfo.getPackageName() = ").append(componentname.getPackageName()).toString());
                    LogTool.debug("devlog", (new StringBuilder()).append("componentInfo.CLASS() = ").append(componentname.getClassName()).toString());
                    return componentname.getShortClassName();
                }
            } else
            {
                List<ActivityManager.RunningTaskInfo> runningTasks = activitymanager.getRunningTasks(Integer.MAX_VALUE);
                if(runningTasks.size() > 0)
                {
                    ComponentName componentname = runningTasks.get(0).topActivity;
                    LogTool.debug("devlog", "componentInfo.INDEX() = 0");
                    LogTool.debug("devlog", (new StringBuilder()).append("componentInfo.getPackageName() = ").append(componentname.getPackageName()).toString());
                    LogTool.debug("devlog", (new StringBuilder()).append("componentInfo.CLASS() = ").append(componentname.getClassName()).toString());
                    return componentname.getShortClassName();
                }
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            LogTool.error("MyFirebaseMessagingService", "getForegroundActivityName", exception);
        }
        // Reached only when no task was found or an exception was caught, because the early
        // returns above skip this exit trace.
        LogTool.traceExit("MyFirebaseMessagingService", "getForegroundActivityName", 2);
        return s;
    }

    /**
     * Gives true only when the screen is interactive and the keyguard is not locked.
     * showNotification uses it to choose the plain dialog over the lock-screen variant.
     */
    private boolean isScreenActiveUnlocked()
    {
        boolean keyguardLocked = ((KeyguardManager)getApplication().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
        PowerManager powermanager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        boolean interactive = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? powermanager.isInteractive() : powermanager.isScreenOn();
        return interactive && !keyguardLocked;
    }

    private void postNotificationWithWakeLock(PushMessage pushmessage)
    {
        PowerManager powermanager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        boolean interactive = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? powermanager.isInteractive() : powermanager.isScreenOn();
        PowerManager.WakeLock wakelock = null;
        if(!interactive)
        {
            // Wake the screen for up to ten seconds while the notification is posted
            wakelock = powermanager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "MH24_SCREENLOCK");
            wakelock.acquire(10000L);
        }
        // A messageType with no tap target yields null. Nothing is posted then, but the wake lock
        // below is still released.
        Intent intent = resolveNotificationIntent(getApplication(), pushmessage);
        if(intent != null)
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NotificationBuilder notificationbuilder = new NotificationBuilder();
            NotificationManagerCompat notificationmanager = NotificationManagerCompat.from(this);
            // Channels exist only from Android O on; creating a channel whose id already exists
            // does not fail.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                notificationmanager.createNotificationChannel(notificationbuilder.createChannel());
            // Every push notification uses the same NOTIFICATION_ID, so a new message replaces the
            // one still showing instead of stacking.
            notificationmanager.notify(NotificationBuilder.NOTIFICATION_ID, notificationbuilder.build(getApplication(), pushmessage, buildPendingIntent(intent)));
        }
        // wakelock is non-null only when the screen was off on entry.
        if(wakelock != null)
            wakelock.release();
    }

    /**
     * The tap target for message types 1, 2, 3, 4 and 6. The launch activity gets the text, sender
     * and id under the same extra keys the dialogs use, with action NormalMsg.
     */
    private Intent buildLaunchIntent(Context context, PushMessage pushmessage)
    {
        Intent intent = new Intent(context, LaunchFromNotificationActivity.class);
        intent.putExtra("ShortMessages", pushmessage.shortMessages);
        intent.putExtra("Sender", pushmessage.sender);
        intent.putExtra("message_id", pushmessage.messageId);
        intent.setAction("NormalMsg");
        return intent;
    }

    private PendingIntent buildPendingIntent(Intent intent)
    {
        // With request code 0 and FLAG_UPDATE_CURRENT, intents that match on action, data and
        // component share one PendingIntent, and its extras are overwritten by the latest message.
        // FLAG_IMMUTABLE stops the receiving side from altering them.
        return PendingIntent.getActivity(getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void notifyMessageReceived()
    {
        HomeActivity.notifyHomeEvent(this, "msg_received");
    }

    @Override
    public boolean isMsgDetailForeground()
    {
        // Requires both the top activity's name and the activity's own isForeground flag to agree.
        return getForegroundActivityName().contains("MsgDetailListActivity") && MsgDetailListActivity.isForeground == true;
    }

    @Override
    public boolean isHomeForeground()
    {
        // Same two-part check as isMsgDetailForeground, applied to HomeActivity.
        return getForegroundActivityName().contains("HomeActivity") && HomeActivity.isForeground == true;
    }

    @Override
    public void showNotification(PushMessage pushmessage)
    {
        // displayType 1 replaces the system notification with a dialog activity. When the screen
        // is off or locked, the subclass that shows over the keyguard is used.
        if(pushmessage.displayType == 1)
        {
            if(isScreenActiveUnlocked())
                NotificationDialog.startNotificationDialog(getApplication(), pushmessage);
            else
                BlackBGNotificationDialog.startNotificationDialog(getApplication(), pushmessage);
        } else
        {
            postNotificationWithWakeLock(pushmessage);
        }
    }

    @Override
    public MyApplication getAppInstance()
    {
        // The cast requires the application class to be MyApplication; any other class throws
        // ClassCastException here.
        return (MyApplication)getApplication();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Attach comes after super.onCreate and detach before super.onDestroy, so the handler
        // holds this listener only while the service is alive.
        pushHandler.attach(this);
    }

    @Override
    public void onDestroy()
    {
        pushHandler.detach();
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(RemoteMessage remotemessage)
    {
        LogTool.trace("MyFirebaseMessagingService", "onMessageReceived", LogTool.InAndOut.In);
        // Stores the local receive time, which is separate from the sender-side time logged next.
        AppSettings.markMessageReceived(AppSettings.now());
        LogTool.info("MyFirebaseMessagingService", "onMessageReceived", (new StringBuilder()).append("SentTime: ").append(remotemessage.getSentTime()).toString());
        // Only the data payload reaches the handler; any notification payload in the RemoteMessage
        // is not read here.
        pushHandler.handleMessage(remotemessage.getData());
        LogTool.trace("MyFirebaseMessagingService", "onMessageReceived", LogTool.InAndOut.Out);
    }

    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);
        // Kept with the app version (and in MyGlobalVars.gcm_reg_id); the start reads it back.
        new GCMRegister().storeRegistrationId(this, token);
        // Every token change, including the first, schedules the message-center registration job.
        RegisterAsusMsgCenterJobService.scheduleJob(this, 0);
    }

    @Override
    public void onSendError(String s, Exception exception)
    {
        // Upstream send failures are only logged; nothing is retried.
        LogTool.trace("MyFirebaseMessagingService", "onSendError", LogTool.InAndOut.In);
        LogTool.info("MyFirebaseMessagingService", "onSendError", (new StringBuilder()).append("s: ").append(s).toString());
        LogTool.error("MyFirebaseMessagingService", "onSendError", exception);
        LogTool.trace("MyFirebaseMessagingService", "onSendError", LogTool.InAndOut.Out);
    }

    /**
     * Maps messageType to the notification's tap target: 1, 2, 3, 4 and 6 open the launch
     * activity, and 7 opens the message URL. Any other type, or an exception while building, gives
     * null, and postNotificationWithWakeLock then posts nothing. Example: a message of type 5
     * produces no notification at all.
     */
    public Intent resolveNotificationIntent(Context context, PushMessage pushmessage)
    {
        try
        {
            switch(pushmessage.messageType)
            {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
                return buildLaunchIntent(context, pushmessage);
            case 7:
                return buildViewIntent(pushmessage);
            default:
                return null;
            }
        }
        catch (Exception exception)
        {
            return null;
        }
    }

}
