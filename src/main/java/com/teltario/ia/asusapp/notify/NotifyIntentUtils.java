/*
 * Turns a pushed JSON message into a system notification and offers checks on device and app
 * state. sendNotification parses type, ShortMessages, message_id and link, then setActionName and
 * setIntentCase classify the message by its type and link, and setIntent builds the Intent the
 * notification opens for that case. A notification is posted only when isLegalMsgType accepts the
 * type and setIntent returns an Intent. checkCanNotify, isMyASUSBackground and isInMessageCenter
 * report a stored switch, whether the app is hidden, and whether a message list is in front.
 */
package com.teltario.ia.asusapp.notify;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.PowerManager;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.MessageCenter.MsgDetailListActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyIntentUtils {

    /**
     * Values returned by setIntentCase and switched on in setIntent; CASE_DEFAULT has no branch
     * there, so it gives a null Intent.
     */
    public static final int CASE_DEFAULT = 0;
    public static final int CASE_HTTP = 1;
    public static final int CASE_MYASUS = 2;
    public static final int CASE_MESSAGE = 3;

    private static final String className = NotifyIntentUtils.class
            .getSimpleName();

    /**
     * Types 5 and 7 depend on the link: a link whose first four characters are http in any case
     * gets the web action, any other non-empty link the myasus action, and a null or empty link an
     * empty string. Types 1, 2, 3, 4 and 6 get the message center action, and every other type an
     * empty string. For types 5 and 7 the split is the same as in setIntentCase.
     */
    public static String setActionName(String link, int type) {
        LogTool.FunctionInAndOut(className, "setActionName", LogTool.InAndOut.In);

        if (type == 5 || type == 7) {
            if (link != null && !link.isEmpty()) {
                if (link.substring(0, 4).equalsIgnoreCase("http")) {
                    LogTool.Message(Log.DEBUG, "qmt", "start w/ http");
                    LogTool.FunctionReturn(className, "setActionName", 0);

                    return "com.teltario.ia.asusapp.BaiduIntent.web";

                } else {
                    LogTool.Message(Log.DEBUG, "qmt", "start w/ myasus");
                    LogTool.FunctionReturn(className, "setActionName", 1);

                    return "com.teltario.ia.asusapp.BaiduIntent.myasus";
                }

            } else {
                LogTool.FunctionReturn(className, "setActionName", 2);

                return "";
            }
        } else if (type == 1
                || type == 2
                || type == 3
                || type == 4
                || type == 6) {
            LogTool.FunctionReturn(className, "setActionName", 3);

            return "com.teltario.ia.asusapp.BaiduIntent.message_center";

        } else {
            LogTool.FunctionReturn(className, "setActionName", 4);

            return "";
        }
    }

    /**
     * Every type other than 5 and 7, including 0 and values outside 1 to 7, returns CASE_MESSAGE.
     * For example, type 9 gives CASE_MESSAGE, but sendNotification then drops it because
     * isLegalMsgType(9) is false.
     */
    public static int setIntentCase(String link, int type) {
        LogTool.FunctionInAndOut(className, "setIntentCase", LogTool.InAndOut.In);

        if (type == 5 || type == 7) {
            if (link != null && !link.isEmpty()) {
                if (link.substring(0, 4).equalsIgnoreCase("http")) {
                    LogTool.Message(Log.DEBUG, "qmt", "start w/ http");
                    LogTool.FunctionReturn(className, "setIntentCase", 0);

                    return CASE_HTTP;

                } else {
                    LogTool.Message(Log.DEBUG, "qmt", "start w/ myasus");
                    LogTool.FunctionReturn(className, "setIntentCase", 1);

                    return CASE_MYASUS;
                }

            } else {
                LogTool.FunctionReturn(className, "setIntentCase", 2);

                return CASE_DEFAULT;
            }
        }

        LogTool.FunctionReturn(className, "setIntentCase", 2);
        return CASE_MESSAGE;

    }

    public static Intent setIntent(Context context, String link, int intent_case, String message_id, String action_name, String msg) {
        LogTool.FunctionInAndOut(className, "setIntent", LogTool.InAndOut.In);
        Intent notificationIntent = null;

        switch (intent_case) { // set difference case among intent
            case CASE_HTTP:
                // The link opens in whichever app handles ACTION_VIEW for it.
                notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                break;
            case CASE_MYASUS:
                notificationIntent = new Intent(context, MainActivity.class);
                LogTool.Message(Log.DEBUG, "wkr", "link =" + link);
                String[] separated = link.split("/");
                switch (separated[2]) {
                    case "Products":
                        notificationIntent.putExtra("hashID", separated[3]);
                        break;

                }

                // MainActivity receives the page name, the message id and the action chosen by
                // setActionName.
                notificationIntent.putExtra("pageName", separated[2]);
                notificationIntent.putExtra("message_id", message_id);
                notificationIntent.setAction(action_name);
                break;
            case CASE_MESSAGE:
                notificationIntent = new Intent(context, MainActivity.class);
                // Message-center Intents carry the whole raw JSON text, not the parsed fields.
                notificationIntent.putExtra("message", msg);
                notificationIntent.setAction(action_name);
                break;

        }
        LogTool.FunctionReturn(className, "setIntent");

        return notificationIntent;
    }

    public static void sendNotification(Context context, String msg) {
        LogTool.FunctionInAndOut(className, "sendNotification", LogTool.InAndOut.In);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);
        long when = System.currentTimeMillis();
        int type = 0;
        String noifyStr = "", noifyTitle = context.getString(R.string.app_name), link = "", action_name;
        String message_id = "";


        // On a parse failure, fields read before it keep their values and the rest keep their
        // defaults. With type 0, isLegalMsgType rejects the message; with type 5 or 7 and an empty
        // link, CASE_DEFAULT gives a null Intent. A valid type with a later missing key can still
        // be posted, with empty text.
        try {
            JSONObject jObject;
            jObject = new JSONObject(msg);
            type = Integer.parseInt(jObject.getString("type"));
            noifyStr = jObject.getString("ShortMessages");
            message_id = jObject.getString("message_id");
            link = jObject.getString("link");

        } catch (JSONException e) {
            e.printStackTrace();
            LogTool.FunctionException(className, "sendNotification", e);

        }

        action_name = setActionName(link, type);

        int intent_case = setIntentCase(link, type);

        LogTool.Message(Log.DEBUG, "qmt", "type=" + type);
        LogTool.Message(Log.DEBUG, "qmt", "action_name=" + action_name);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = setIntent(context, link, intent_case, message_id, action_name, msg);

        if (isLegalMsgType(type) && notificationIntent != null) {
            // CLEAR_TOP with SINGLE_TOP lets an existing MainActivity on top of the task receive
            // this Intent through onNewIntent instead of starting a new instance.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending Intent and
            // replaces its extras, so an older one with the same action and target gets the newest
            // data.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentTitle(noifyTitle)
                    .setContentText(noifyStr)
                    .setContentInfo("")
                    .setTicker(noifyStr)
                    .setSmallIcon(R.drawable.notification_small_icon)
                    .setLargeIcon(
                            BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.myasust150x150)).setWhen(when)
                    .setContentIntent(contentIntent);

            Notification notification = builder.build();
            // Auto-cancel removes the notification when it is tapped; sound and vibration use the
            // device defaults.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            // Posting under this id replaces any notification already shown under the same id
            // instead of adding another.
            notificationManager.notify(MyGlobalVars.Notify_message,
                    notification);
        }

        LogTool.FunctionInAndOut(className, "sendNotification", LogTool.InAndOut.Out);
    }

    public static Boolean isLegalMsgType(int type) {
        LogTool.FunctionInAndOut(className, "isLegalMsgType",
                LogTool.InAndOut.In);

        // Types 1 through 7 inclusive are accepted; 0 and 8, for example, are rejected.
        if (type >= 1
                && type <= 7) {

            LogTool.FunctionReturn(className, "isLegalMsgType", 0);

            return true;

        }

        LogTool.FunctionReturn(className, "isLegalMsgType", 1);

        return false;
    }

    public static Boolean checkCanNotify(Context context) {
        LogTool.FunctionInAndOut(className, "checkCanNotify",
                LogTool.InAndOut.In);

        SharedPreferences sp = context.getSharedPreferences("PREF_SESSION", Context.MODE_PRIVATE);

        LogTool.FunctionReturn(className, "checkCanNotify");

        // If the "switch" flag was never stored in PREF_SESSION, the default true is returned.
        return sp.getBoolean("switch", true);
    }

    /**
     * The app counts as in the background when the screen is off, when the keyguard is locked, or
     * when the first task from getRunningTasks (the most recent one) has a top activity from
     * another package. The package comparison ignores case.
     */
    public static Boolean isMyASUSBackground(Context context) {
        LogTool.FunctionInAndOut(className, "isMyASUSBackground",
                LogTool.InAndOut.In);

        PowerManager powerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);

        if (!powerManager.isScreenOn()) {
            return true;

        } else {
            KeyguardManager km = (KeyguardManager) context
                    .getSystemService(Context.KEYGUARD_SERVICE);

            if (km.isKeyguardLocked()) {
                return true;

            } else {
                ActivityManager acm = (ActivityManager) context
                        .getApplicationContext()
                        .getSystemService(Context.ACTIVITY_SERVICE);

                List<ActivityManager.RunningTaskInfo> list = acm
                        .getRunningTasks(Integer.MAX_VALUE);

                if (list.get(0).topActivity.getPackageName().equalsIgnoreCase(context.getApplicationContext().getPackageName())) {
                    LogTool.FunctionReturn(className, "isMyASUSBackground", 0);

                    return false;
                } else {
                    LogTool.FunctionReturn(className, "isMyASUSBackground", 1);

                    return true;
                }
            }
        }
    }

    /**
     * True only when the device is unlocked, this app's task is on top and a message list is shown.
     */
    public static Boolean isInMessageCenter(Context context, String Sender) {
        LogTool.FunctionInAndOut(className, "isInMessageCenter",
                LogTool.InAndOut.In);

        KeyguardManager km = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);

        if (km.isKeyguardLocked()) {
            LogTool.FunctionReturn(className, "isInMessageCenter", 0);
            return false;

        } else {
            ActivityManager acm = (ActivityManager) context
                    .getApplicationContext().getSystemService(
                            Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningTaskInfo> list = acm
                    .getRunningTasks(Integer.MAX_VALUE);

            // This is the same top-task package test as in isMyASUSBackground; another package
            // falls through to false.
            if (list.get(0).topActivity.getPackageName().equalsIgnoreCase(context.getApplicationContext().getPackageName())) {
                // The message center is the built MsgDetailListActivity (the old tab-group copies stay out).
                if (MsgDetailListActivity.isForeground) {
                    LogTool.FunctionReturn(className, "isInMessageCenter", 1);
                    return true;
                }
            }
            LogTool.FunctionReturn(className, "isInMessageCenter", 5);
            return false;
        }
    }
}
