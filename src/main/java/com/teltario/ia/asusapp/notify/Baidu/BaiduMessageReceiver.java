/*
 * Handles the Baidu push callbacks for bind, message, unbind and tags. A successful bind registers
 * the Baidu user id with the message server on a background thread and saves it to preferences.
 * Each incoming message is Base64-decoded into JSON and its type is checked. The unread count is
 * then broadcast, and a system notification and a dialog activity may be shown. Which of these
 * appear depends on screen and keyguard state and on the user's stored notification settings. The
 * static helpers setActionName, setIntentCase and setIntent turn a message's link and type into
 * the intent the notification opens. MyGlobalVars.baidu_user_id holds the current id and is shared
 * with BaiduUtils.
 */
package com.teltario.ia.asusapp.notify.Baidu;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import com.teltario.api.asusMsgApi.AMServerUtil;
import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.GetCountryParameter;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.RegistGCMService;
import com.teltario.ia.asusapp.notify.GCM.MessageDialog;
import com.teltario.ia.asusapp.notify.GCM.MessageDialogBlackBG;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduMessageReceiver extends FrontiaPushMessageReceiver {

	private final String TAG = "myasus";
	private final String FileTitle = "<BaiduMessageReceiver>";
	/**
	 * This preference file and its keys are also used by BaiduUtils, whose hasBind reads back the
	 * id and version written here.
	 */
	private static final String NOTIFY_PREFERENCES = "MyASUS_Notify_Pref";
	private static final String NOTIFY_BAIDU_USR_ID = "Notify_Baidu_UsrID";
	private static final String APP_VERSION = "appVersion";

	/**
	 * These are the intent cases returned by setIntentCase and switched on in setIntent.
	 */
	private static final int CASE_HTTP = 1;
	private static final int CASE_MYASUS = 2;
	private static final int CASE_MESSAGE = 3;

	@Override
	public void onBind(final Context context, int errorCode, String appid, String userId, String channelId,
			String requestId) {
		Log.d("ysc", "baidu onBind");
		String responseString = "onBind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId
				+ " channelId=" + channelId + " requestId=" + requestId;
		Log.d("myasus", responseString);
		Log.d("ysc", "responseString=" + responseString);

		// The id is published globally before server registration finishes; the worker thread
		// clears it to an empty string if registration fails.
		MyGlobalVars.baidu_user_id = userId;

		if (errorCode == 0) {
			// Registration does network work, so it runs on its own thread and onBind returns
			// before it completes.
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					Log.d("ysc", "baidu onBind reg");
					GetCountryParameter cp = new GetCountryParameter();
					// The language sent to the server is the "ASUSMessage" entry of the parameter
					// map for the device's default country and language.
					String lang = (String) cp
							.getParemeter(
									CountryUtility.returnLocaleIndex(Locale.getDefault().getCountry(), Locale
											.getDefault().getLanguage())).get("ASUSMessage");
					Log.d("ysc", "lang=" + lang);
					Log.d("ysc", "MyGlobalVars.baidu_user_id=" + MyGlobalVars.baidu_user_id);
					if (AMServerUtil.register(context, "04", MyGlobalVars.baidu_user_id, "",
							lang, "")) {
						// setBind and storeRegistrationId write the same id and version to the
						// same preference file; only setBind also sets the bound flag that hasBind
						// checks.
						BaiduUtils.setBind(context, MyGlobalVars.baidu_user_id);
						storeRegistrationId(context, MyGlobalVars.baidu_user_id);
					} else {
						MyGlobalVars.baidu_user_id = "";
					}
				}

			});
			thread.start();
		}

		// This runs whether or not the bind succeeded, and stops the registration service only if
		// isServiceRunning finds it running.
		StopRegisterService(context);

		Log.d("ysc", "MyGlobalVars.baidu_id=" + MyGlobalVars.baidu_user_id);
	}

	private void StopRegisterService(Context mContext) {
		if (isServiceRunning(mContext)) {
			mContext.stopService(new Intent(mContext, RegistGCMService.class));
		}
	}

	/**
	 * Matches running services by their fully qualified class name.
	 */
	private boolean isServiceRunning(Context mContext) {
		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.teltario.ia.asusapp.RegistGCMService".equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The current versionCode is stored with the id so that hasBind can later see that the app was
	 * updated and report it as unbound.
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, FileTitle + " Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(NOTIFY_BAIDU_USR_ID, regId);
		editor.putInt(APP_VERSION, appVersion);
		editor.commit();
		MyGlobalVars.baidu_user_id = regId;
	}

	private SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NOTIFY_PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * If the app's own package cannot be found, this throws an unchecked exception, while
	 * BaiduUtils falls back to 0 in the same case.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		Log.d("ysc", "onMessage");
		String messageString = "透傳消息 message=\"" + message + "\" customContentString=" + customContentString;
		Log.d("myasus", messageString);
		Log.d("ysc", "messageString=" + messageString);

		// The pushed payload is Base64 of UTF-8 JSON text.
		byte[] tmpMsg = Base64.decode(message, Base64.DEFAULT);
		String decodeMsg = null;

		try {
			decodeMsg = new String(tmpMsg, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.d("ysc", "decodeMsg=" + decodeMsg);

		String unread = null, message_id = null, is_close = null, Sender = null;
		int type = 0;
		// "type" is read last, so any missing field leaves type at 0, and a missing unread resets
		// it to 0 unless type is 5. isLegalMsgType then rejects it and nothing is shown.
		try {
			JSONObject jObject = new JSONObject(decodeMsg);
			unread = jObject.optString("unread", null);
			message_id = jObject.getString("message_id");
			Sender = jObject.getString("Sender");
			is_close = jObject.getString("is_close");
			type = Integer.parseInt(jObject.getString("type"));
			if (unread == null && type != 5) type = 0;
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("ysc", "e = " + e.toString());
		}

		// Only types 1 to 6 go on; anything else, including the 0 left by a parse failure, is
		// dropped silently.
		if (isLegalMsgType(type)) {

			// Type 5 messages carry no unread count, so only the other types update the stored
			// badge count.
			if (type != 5) sendUnreadNotification(context, Sender, unread, message_id);

			KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(
					Context.KEYGUARD_SERVICE);
			boolean isKeyGuardOn = mKeyguardManager.isKeyguardLocked();

			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			boolean isScreenOn = pm.isScreenOn();

			Log.d("JSP",
				"PERMISSION CODE" + Integer.toString(getNotificationPermissionCode(context, isScreenOn, isKeyGuardOn)));

			// The stored setting works as a level: 0 allows both the notification and the dialog,
			// 1 allows only the notification, and 2 or more allows neither. For example, with the
			// screen on, the device unlocked and noify_setting_screen_on set to 1, the
			// notification is posted but the dialog below is not.
			if ((Integer.parseInt(is_close) == 0) && (getNotificationPermissionCode(context, isScreenOn, isKeyGuardOn)
				<= 1)) {
				sendNotification(context, decodeMsg);
			}

			// The dialog is shown only when the app is not in the foreground, or when the message
			// is type 5, and the setting level is 0.
			if ((Integer.parseInt(is_close) == 0) && (isMyASUSBackground(context) || type == 5)
					&& getNotificationPermissionCode(context, isScreenOn, isKeyGuardOn) <= 0) {
				// The black-background dialog is used whenever the screen is off or locked; the
				// plain dialog is used only when the screen is on and unlocked.
				Class<? extends Activity> toClass = MessageDialogBlackBG.class;
				if (isScreenOn && !isKeyGuardOn) {
					toClass = MessageDialog.class;
				}
				Intent toMsgIntent = new Intent(context.getApplicationContext(), toClass);
				Bundle mBundle = new Bundle();
				mBundle.putString("Message", decodeMsg);
				mBundle.putBoolean("isKeyGuardOn", isKeyGuardOn);
				toMsgIntent.putExtras(mBundle);

				// NEW_TASK is required to start an activity from a receiver's non-activity
				// context.
				toMsgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NO_ANIMATION);
				context.getApplicationContext().startActivity(toMsgIntent);
			}
		}
	}

	/**
	 * Chooses which stored level applies. Screen on and unlocked uses the screen-on setting, and
	 * every other state uses the screen-off setting. A setting that was never saved reads as 0,
	 * the most permissive level.
	 */
	private int getNotificationPermissionCode(Context context, boolean isScreenOn, boolean isKeyGuardOn) {
		if (isScreenOn && !isKeyGuardOn) { //Screen on , no lock
			return getPermissionCodeSceenOn(context);
		} else {
			return getPermissionCodeSceenOff(context);
		}
	}

	private int getPermissionCodeSceenOn(Context context) {

		SharedPreferences mSharedPreferences = context.getApplicationContext().getSharedPreferences("PREF_SESSION", Context.MODE_PRIVATE);
		return mSharedPreferences.getInt("noify_setting_screen_on", 0);
	}

	private int getPermissionCodeSceenOff(Context context) {

		SharedPreferences mSharedPreferences = context.getApplicationContext().getSharedPreferences("PREF_SESSION", Context.MODE_PRIVATE);
		return mSharedPreferences.getInt("noify_setting_screen_off", 0);
	}

	private Boolean isLegalMsgType(int type) {

		if (type < 1 || type > 6) return false;
		else return true;
	}

	/**
	 * The unread string is parsed to an int and saved in PREF_SESSION. It is then sent as a local
	 * broadcast, which reaches only receivers in this process that are registered for the action.
	 */
	private void sendUnreadNotification(Context context, String Sender, String unread, String message_id) {
		Log.d(TAG, FileTitle + " <sendUnreadNotification><In>");

		//Update Unread Number to SharedPreference
		SharedPreferences mSharedPreferences = context.getApplicationContext().getSharedPreferences("PREF_SESSION", Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = mSharedPreferences.edit();
		preEdt.putInt("notifyUnread", Integer.parseInt(unread));
		preEdt.commit();

		Log.d("ysc", "gcm unread=" + unread);

		Intent notifyUnreadIntent = new Intent(context.getApplicationContext(), MainActivity.class);
		notifyUnreadIntent.putExtra("unread", unread);
		notifyUnreadIntent.putExtra("message_id", message_id);
		notifyUnreadIntent.putExtra("Sender", Sender);
		notifyUnreadIntent.setAction("com.teltario.ia.asusapp.BaiduIntent.unread");
		LocalBroadcastManager.getInstance(context).sendBroadcast(notifyUnreadIntent);
		Log.d(TAG, FileTitle + " <sendUnreadNotification><Out>");
	}

	/**
	 * Only the upper bound is checked, so 0 or negative types pass here, unlike isLegalMsgType.
	 * sendNotification uses this check to decide whether to post.
	 */
	public static boolean ifTypeAvailable(int type) {

		if (type > 6) {
			return false;
		} else {
			return true;
		}
	}

	public static String setActionName(String link, int type) {
		String ACTION_NAME;
		if (type == 5) { //check open web or myasus
			if (link.substring(0, 4).equalsIgnoreCase("http")) { //substring http
				Log.d("ysc", "start w/ http");
				ACTION_NAME = "com.teltario.ia.asusapp.BaiduIntent.web";
			} else {
				Log.d("ysc", "start w/ myasus");
				ACTION_NAME = "com.teltario.ia.asusapp.BaiduIntent.myasus";//not http ==>myasus
			}
		} else { //if type is not 5 , set action to message_center
			ACTION_NAME = "com.teltario.ia.asusapp.BaiduIntent.message_center";
		}
		return ACTION_NAME;
	}

	public static int setIntentCase(String link, int type) {
		int intent_case = 0;
		if (type == 5) { //check open web or myasus
			if (link.substring(0, 4).equalsIgnoreCase("http")) { //open web
				Log.d("ysc", "start w/ http");
				intent_case = CASE_HTTP;
			} else {
				Log.d("ysc", "start w/ myasus");
				intent_case = CASE_MYASUS;
			}
		} else {
			intent_case = CASE_MESSAGE;
		}
		return intent_case;
	}

	public static Intent setIntent(Context context, String link, int intent_case, String message_id,
			String ACTION_NAME, String msg) {
		Intent notificationIntent = null;
		switch (intent_case) {
		case CASE_HTTP:
			notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			break;
		case CASE_MYASUS:
			notificationIntent = new Intent(context, MainActivity.class);

			Log.d("JSP", "link =" + link);
			String[] separated = link.split("/");
			if (separated[2].contentEquals("Products")) {
				notificationIntent.putExtra("hashID", separated[3]);
			}
			notificationIntent.putExtra("pageName", separated[2]);
			notificationIntent.putExtra("message_id", message_id);
			notificationIntent.setAction(ACTION_NAME);
			break;
		case CASE_MESSAGE:
			notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.putExtra("message", msg);
			notificationIntent.setAction(ACTION_NAME);
			break;
		}
		return notificationIntent;
	}

	/**
	 * Re-parses the decoded JSON for type, short text, message id and link. Fields are read in
	 * that order, so if parsing fails partway, the remaining fields keep their defaults: type 0
	 * and empty strings.
	 */
	private void sendNotification(Context context, String msg) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		long when = System.currentTimeMillis();
		String noifyTitle = null;
		String noifyStr = null;

		int type = 0;
		noifyTitle = context.getString(R.string.app_name);
		noifyStr = "";

		String link = "";
		String message_id = "";
		Boolean MyasusMessageType = false;

		try {
			JSONObject jObject = new JSONObject(msg);
			type = Integer.parseInt(jObject.getString("type"));
			noifyStr = jObject.getString("ShortMessages");
			message_id = jObject.getString("message_id");
			link = jObject.getString("link");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String ACTION_NAME = setActionName(link, type);
		int intent_case = setIntentCase(link, type);

		Log.d("ysc", "type=" + type);
		Log.d("ysc", "action_name=" + ACTION_NAME);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context
				.NOTIFICATION_SERVICE);
		Intent notificationIntent = setIntent(context, link, intent_case, message_id, ACTION_NAME, msg);

		MyasusMessageType = ifTypeAvailable(type);

		if (MyasusMessageType) {
			// SINGLE_TOP with CLEAR_TOP lets an existing MainActivity receive the intent instead
			// of stacking a new one.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Every notification uses request code 0 with FLAG_UPDATE_CURRENT, so a matching
			// pending intent has its extras replaced by the newest message.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			builder.setContentTitle(noifyTitle)
				.setContentText(noifyStr)
				.setContentInfo("")
				.setTicker(noifyStr)
				.setSmallIcon(R.drawable.notification_small_icon)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable
						.myasust150x150))
				.setWhen(when)
				.setContentIntent(contentIntent);

			Notification notification = builder.build();
			// Auto-cancel removes the notification when tapped; the default sound and vibration
			// are added on top of the builder's settings.
			notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;

			// A fixed notification id means each new message replaces the one shown before.
			notificationManager.notify(MyGlobalVars.Notify_message, notification);
		}
	}

	private Boolean checkCanNotify(Context context) {

		SharedPreferences mSharedPreferences = context.getSharedPreferences("PREF_SESSION", Context.MODE_PRIVATE);
		Boolean NotifyEnable = (mSharedPreferences.getBoolean("switch", true));

		return NotifyEnable;
	}

	/**
	 * The app counts as in the background when the screen is off, the keyguard is locked, or the
	 * top running task belongs to another package. getRunningTasks is deprecated, which is why
	 * that warning is suppressed.
	 */
	@SuppressWarnings({
			"deprecation", "null"
	})
	private Boolean isMyASUSBackground(Context context) {
		Boolean backGround = false;
		KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		if (!pm.isScreenOn()) {
			backGround = true;
		} else if (mKeyguardManager.isKeyguardLocked()) {
			backGround = true;
		} else {

			ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(
					Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);

			if (taskInfo.get(0).topActivity.getPackageName().toString()
				.equalsIgnoreCase(context.getApplicationContext().getPackageName().toString())) {
				backGround = false;
			} else {
				backGround = true;
			}
		}

		return backGround;
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {
		Log.d("ysc", "onNotificationClicked");
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags="
				+ failTags + " requestId=" + requestId;
		Log.d(TAG, responseString);
	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags="
				+ failTags + " requestId=" + requestId;
		Log.d(TAG, responseString);
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
		Log.d(TAG, responseString);
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		Log.d("ysc", "onUnbind");
		String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
		Log.d(TAG, FileTitle + responseString);

		// A successful unbind only clears the bound flag; the stored id and version stay in
		// preferences.
		if (errorCode == 0) {

			BaiduUtils.unBind(context);
		} else {
			Log.d(TAG, FileTitle + responseString);
		}

	}

	/**
	 * Appends a timestamped line to the static cache in BaiduUtils and then opens MainActivity in
	 * a new task. For example, a cache holding "a", content "b" and the time 10:05:07 give
	 * "a\n10-05-07: b".
	 */
	private void updateContent(Context context, String content) {
		Log.d(TAG, "updateContent");
		String logText = "" + BaiduUtils.logStringCache;

		if (!logText.equals("")) {
			logText += "\n";
		}

		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH-mm-ss");
		logText += sDateFormat.format(new Date()) + ": ";
		BaiduUtils.logStringCache = logText + content;

		Intent intent = new Intent();
		intent.setClass(context.getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}
}
