package com.teltario.ia.asusapp.notify;

import android.content.Context;
import android.util.Log;

import com.selderio.http.SelderioHttpPost;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;

import core.base.app.AppFlags;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The message-centre client. So far it holds the start-up step that the application runs; the
 * message calls come with the part that builds the message centre.
 */
public class NotifyClass {
	private static final String NOTIFY_PREFERENCES = "MyASUS_Notify_Pref";
	private static final String NOTIFY_BAIDU_USR_ID = "Notify_Baidu_UsrID";

	/**
	 * Baidu push serves the China region (language 1): there the user id the push receiver bound
	 * earlier is taken back into MyGlobalVars.baidu_user_id.
	 */
	public static void checkInitBaiduPush(Context context) {
		Log.d("myasus", "<NotifyClass><checkInitBaiduPush><In>");
		if (MyGlobalVars.language == 1) {
			MyGlobalVars.baidu_user_id = context.getSharedPreferences(NOTIFY_PREFERENCES, Context.MODE_PRIVATE)
					.getString(NOTIFY_BAIDU_USR_ID, "");
		}
		Log.d("myasus", "<NotifyClass><checkInitBaiduPush><Out>");
	}

	/** Push scheme of the app's language: 0 = Baidu push (China), 1 = GCM. */
	public static int checkNotifyScheme(Context context) {
		return checkNotifyScheme(context, MyGlobalVars.language);
	}

	/** Push scheme of a language index (CountryUtility): 0 = Baidu push for China, else 1 = GCM; kept in notify_style. */
	public static int checkNotifyScheme(Context context, int languageIndex) {
		MyGlobalVars.notify_style = languageIndex == 1 ? 0 : 1;
		return MyGlobalVars.notify_style;
	}

	/** Deletes these messages from this device's message center; true when the server did. */
	public static boolean deleteSomeMessage(ArrayList<String> ids) {
		return delete("Id", android.text.TextUtils.join(",", ids));
	}

	/** Deletes every message of a sender from this device's message center. */
	public static boolean deleteAllMessage(String sender) {
		return delete("Sender", sender);
	}

	private static boolean delete(String key, String value) {
		Log.d("myasus", "<NotifyClass><delete><In>");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("device", "01");
		params.put("device_type", "");
		params.put("device_id", MyGlobalVars.gcm_reg_id);
		params.put(key, value);
		if (MyGlobalVars.loginData.get("Ticket") != null) {
			params.put("Ticket", MyGlobalVars.loginData.get("Ticket"));
		}
		params.put("AppID", "YOUR_APP_ID");
		params.put("AppKey", "YOUR_APP_KEY");
		try {
			HttpResponse response = SelderioHttpPost.getResponse(String.format(AppFlags.getContext().getString(R.string.AM_DeleteMessage),
					MainActivity.MSG_ifdev, MainActivity.MSG_version), params);
			return response != null
					&& new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8")).optString("code").equals("0000");
		} catch (Exception e) {
			Log.d("myasus", "<NotifyClass><delete> " + e);
			return false;
		}
	}
}
