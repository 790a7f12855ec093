/*
 * Provides static helpers over the preference file that BaiduMessageReceiver also writes. They
 * record, check and clear the Baidu bind state, read manifest meta-data, split comma-separated tag
 * text and save a log string. hasBind and setBind also set MyGlobalVars.baidu_user_id so that it
 * matches what is stored, or clear it when the stored state is not usable.
 */
package com.teltario.ia.asusapp.notify.Baidu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.teltario.ia.asusapp.MyGlobalVars;

import java.util.ArrayList;
import java.util.List;

public class BaiduUtils {

	private static final String TAG = "myasus";

	/**
	 * An in-memory log that BaiduMessageReceiver.updateContent appends to; it is separate from the
	 * log_text preference handled by getLogText and setLogText.
	 */
	public static String logStringCache = "";

	private static final String FileTitle = "<BaidiUtils>";

	private static final String NOTIFY_PREFERENCES = "MyASUS_Notify_Pref";
	private static final String NOTIFY_BAIDU_USR_ID = "Notify_Baidu_UsrID";
	private static final String NOTIFY_BAIDU_HAS_BIND = "";

	private static final String APP_VERSION = "appVersion";

	/**
	 * Returns null when either argument is null, the package is not found, the app has no
	 * meta-data, or the key is absent.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		Log.d(TAG, FileTitle + "<getMetaValue><In>");
		Bundle metaData = null;
		String apiKey = null;
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				apiKey = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		Log.d(TAG, FileTitle + "<getMetaValue><Out>");
		return apiKey;
	}

	/**
	 * Three checks run in order: the bound flag, a non-empty stored id, and a stored versionCode
	 * equal to the current one. For example, an id saved at version 12 after the app is updated to
	 * 13 returns false and clears the global id, so the app has to bind again. A missing version
	 * reads as Integer.MIN_VALUE and so never matches.
	 */
	public static boolean hasBind(Context context) {
		Log.d(TAG, FileTitle + "<hasBind><In>");
		SharedPreferences sp = context.getSharedPreferences(NOTIFY_PREFERENCES, Context.MODE_PRIVATE);
		Boolean checkBaiduHasBind = sp.getBoolean(NOTIFY_BAIDU_HAS_BIND, false);

		if (!checkBaiduHasBind) {
			Log.d(TAG, FileTitle + "<hasBind> baidu no bind");

			Log.d(TAG, FileTitle + "<hasBind><Out>");
			return false;
		}

		String userId = sp.getString(NOTIFY_BAIDU_USR_ID, "");

		if (userId.isEmpty()) {
			Log.d(TAG, FileTitle + "<hasBind> baidu userId is empty");

			Log.d(TAG, FileTitle + "<hasBind><Out>");
			MyGlobalVars.baidu_user_id = "";
			return false;
		}

		int registeredVersion = sp.getInt(APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = 0;

		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			currentVersion = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (registeredVersion != currentVersion) {
			Log.i(TAG, FileTitle + "<hasBind> App version changed.");
			Log.d(TAG, FileTitle + "<hasBind><Out>");
			MyGlobalVars.baidu_user_id = "";
			return false;
		} else {
			MyGlobalVars.baidu_user_id = userId;
			Log.d(TAG, FileTitle + "<hasBind> baidu userId is = " + userId);
			Log.d(TAG, FileTitle + "<hasBind><Out>");
			return true;
		}
	}

	/**
	 * If the package lookup fails, the version is stored as 0, which matches the 0 that hasBind
	 * falls back to in the same case.
	 */
	public static void setBind(Context context, String userID) {
		Log.d(TAG, FileTitle + "<setBind><In>");
		int appVersion = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		SharedPreferences sp = context.getSharedPreferences(NOTIFY_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(NOTIFY_BAIDU_HAS_BIND, true);
		editor.putString(NOTIFY_BAIDU_USR_ID, userID);
		editor.putInt(APP_VERSION, appVersion);
		editor.commit();
		MyGlobalVars.baidu_user_id = userID;
		Log.d(TAG, FileTitle + "<setBind><Out>");
	}

	/**
	 * Only the flag is cleared, so getBaiduPushID still returns the old id after an unbind.
	 */
	public static void unBind(Context context) {
		Log.d(TAG, FileTitle + "<unBind><In>");
		SharedPreferences sp = context.getSharedPreferences(NOTIFY_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(NOTIFY_BAIDU_HAS_BIND, false);
		editor.commit();
		Log.d(TAG, FileTitle + "<unBind><Out>");
	}

	public static String getBaiduPushID(Context context) {
		Log.d(TAG, FileTitle + "<getBaiduPushID><In>");
		SharedPreferences prefs = context.getSharedPreferences(NOTIFY_PREFERENCES, Context.MODE_PRIVATE);
		Log.d(TAG, FileTitle + "<getBaiduPushID><Out>");
		return prefs.getString(NOTIFY_BAIDU_USR_ID, "");
	}

	/**
	 * Splits on every comma and keeps empty pieces. For example, "a,,b" gives "a", "", "b", and
	 * "a," gives "a", "". Null or empty input returns null rather than an empty list.
	 */
	public static List<String> getTagsList(String originalText) {
		Log.d(TAG, FileTitle + "<getTagsList><In>");

		if (originalText == null || originalText.equals("")) {
			return null;
		}
		List<String> tags = new ArrayList<String>();
		int indexOfComma = originalText.indexOf(',');
		String tag;

		while (indexOfComma != -1) {
			tag = originalText.substring(0, indexOfComma);
			tags.add(tag);

			originalText = originalText.substring(indexOfComma + 1);

			indexOfComma = originalText.indexOf(',');
		}

		tags.add(originalText);
		Log.d(TAG, FileTitle + "<getTagsList><Out>");
		return tags;
	}

	public static String getLogText(Context context) {
		Log.d(TAG, FileTitle + "<getLogText><In>");
		SharedPreferences sp = context.getSharedPreferences(NOTIFY_PREFERENCES, Context.MODE_PRIVATE);
		Log.d(TAG, FileTitle + "<getLogText><Out>");
		return sp.getString("log_text", "");
	}

	public static void setLogText(Context context, String text) {
		Log.d(TAG, FileTitle + "<setLogText><In>");
		SharedPreferences sp = context.getSharedPreferences(NOTIFY_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("log_text", text);
		editor.commit();
		Log.d(TAG, FileTitle + "<setLogText><Out>");
	}

}
