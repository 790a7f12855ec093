package com.teltario.ia.asusapp.notify;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.selderio.http.SelderioHttpPost;
import com.teltario.api.asusMsgApi.AMServerUtil;
import com.teltario.api.asusMsgApi.GetMessageListBySenderApi;
import com.teltario.api.asusMsgApi.GetSenderListAndLatestMessageApi;
import com.teltario.api.asusMsgApi.GetSingleMessageApi;
import com.teltario.asusapi_lib.PushNotification.PushNotificationManager;
import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.GetCountryParameter;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.notify.GCM.GCMRegister;

import core.base.app.AppFlags;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The message-centre client: push scheme and registration, badge, subscriptions and message calls.
 */
public class NotifyClass {
	private static final String NOTIFY_PREFERENCES = "MyASUS_Notify_Pref";
	private static final String NOTIFY_BAIDU_USR_ID = "Notify_Baidu_UsrID";

	/**
	 * Baidu push serves the China region (CN): there the user id the push receiver bound
	 * earlier is taken back into MyGlobalVars.baidu_user_id.
	 */
	public static void checkInitBaiduPush(Context context) {
		Log.d("myasus", "<NotifyClass><checkInitBaiduPush><In>");
		if (MyGlobalVars.language == CountryUtility.CN) {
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

	/**
	 * Registers this device with the message server again, for a member (empty when logged out) and
	 * a language index; throws when the server refuses.
	 */
	public static void update(Context activity, Context context, String cusId, String ticket, int language) {
		Log.d("myasus", "<NotifyClass><update><In>");
		String regId = checkNotifyScheme(context, language) == 0 ? MyGlobalVars.baidu_user_id : MyGlobalVars.gcm_reg_id;
		if (!register(context, regId, cusId, ticket, language)) {
			throw new IllegalStateException("message server refused the registration");
		}
	}

	/**
	 * Ties a push registration id to a member (cusId and ticket; null: "") in a language index's
	 * message language; false when the server refuses.
	 */
	public static boolean register(Context context, String regId, String cusId, String ticket, int language) {
		String lang = (String) new GetCountryParameter().getParemeter(language).get("ASUSMessage");
		return AMServerUtil.register(context, "01", regId, cusId == null ? "" : cusId, lang, ticket == null ? "" : ticket);
	}

	/** Push start for a screen that needs it: a GCM device without a registration id gets one. */
	public static void init(Activity activity, Context context) {
		if (checkNotifyScheme(context) == 1 && (MyGlobalVars.gcm_reg_id == null || MyGlobalVars.gcm_reg_id.isEmpty())) {
			new GCMRegister().Register(activity, context);
		}
	}

	/** The unread count shown on the app's badge. */
	public static void setBadge(Context context, int count) {
		PushNotificationManager.badgeCount = count;
	}

	public static void removeNotification(Context context, int id) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}

	/**
	 * Fills MyGlobalVars.noifyNotifySettingListData with this device's subscriptions: per sender a row
	 * (Sender_ID, Sender_Name, Sender_is_close; id and name "") followed by a row per category (id,
	 * name, is_close). Throws when the server cannot be read.
	 */
	public static void getAllSenderAndSubCategory() throws Exception {
		JSONArray senders = subscription(R.string.AM_GetAllSenderAndSubCategory, new HashMap<String, String>()).getJSONArray("data");
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < senders.length(); i++) {
			JSONObject s = senders.getJSONObject(i);
			HashMap<String, String> row = subscriptionRow(s, "", "", "");
			rows.add(row);
			JSONArray categories = s.getJSONArray("Category");
			for (int j = 0; j < categories.length(); j++) {
				JSONObject c = categories.getJSONObject(j);
				rows.add(subscriptionRow(s, c.getString("id"), c.getString("name"), c.getString("is_close")));
			}
		}
		MyGlobalVars.noifyNotifySettingListData = rows;
	}

	private static HashMap<String, String> subscriptionRow(JSONObject sender, String id, String name, String isClose) throws Exception {
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("Sender_ID", sender.getString("Sender_ID"));
		row.put("Sender_Name", sender.getString("Sender_Name"));
		row.put("Sender_is_close", sender.getString("Sender_is_close"));
		row.put("id", id);
		row.put("name", name);
		row.put("is_close", isClose);
		return row;
	}

	/** Turns a sender's messages (categoryId "") or one category of them on ("1") or off ("0"). */
	public static void updateSubscribeNotificationSetting(String senderId, String categoryId, String notification) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Sender_ID", senderId);
		params.put("Category_ID", categoryId);
		params.put("notification", notification);
		subscription(R.string.AM_UpdateSubscribeNotificationSetting, params);
	}

	private static JSONObject subscription(int url, HashMap<String, String> params) throws Exception {
		params.put("device_id", MyGlobalVars.gcm_reg_id);
		params.put("AppID", "YOUR_APP_ID");
		params.put("AppKey", "YOUR_APP_KEY");
		HttpResponse response = SelderioHttpPost.getResponse(String.format(AppFlags.getContext().getString(url),
				MainActivity.MSG_ifdev, MainActivity.MSG_version), params);
		JSONObject answer = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		if (!answer.optString("code").equals("0000")) throw new IllegalStateException(answer.optString("text"));
		return answer;
	}

	/**
	 * Fills MyGlobalVars.noifySenderListData with this device's senders (each with its last message
	 * and unread count) and MyGlobalVars.notify_unread with their sum; throws when the server
	 * cannot be read.
	 */
	public static void getSenderListAndLatestMessage() throws Exception {
		Log.d("myasus", "<NotifyClass><getSenderListAndLatestMessage><In>");
		getSenderListAndLatestMessage(MyGlobalVars.loginData.get("Ticket"));
	}

	/** As getSenderListAndLatestMessage(), for a login's ticket that is not stored yet. */
	public static void getSenderListAndLatestMessage(String ticket) throws Exception {
		GetSenderListAndLatestMessageApi api = new GetSenderListAndLatestMessageApi("01", ticket);
		if (!api.Start()) throw new IllegalStateException("sender list not read");
		MyGlobalVars.noifySenderListData = api.getSenderData();
		MyGlobalVars.notify_unread = api.getUnreadCount();
	}

	/**
	 * Fills MyGlobalVars.noifyMsgListData with up to limit ("-1": all) messages of a sender, oldest
	 * first, for the signed-in member (ticket null) or the ticket given. The caller shows them all,
	 * so the server marks them read.
	 */
	public static void getMessageListBySender(String sender, String limit, String ticket) throws Exception {
		Log.d("myasus", "<NotifyClass><getMessageListBySender><In>");
		GetMessageListBySenderApi api = new GetMessageListBySenderApi("01", MyGlobalVars.gcm_reg_id, sender, limit, "1",
				ticket != null ? ticket : MyGlobalVars.loginData.get("Ticket"));
		if (!api.Start()) throw new IllegalStateException("messages not read");
		MyGlobalVars.noifyMsgListData = api.getMsgData();
	}

	/** Puts one message, which the server then marks read, into MyGlobalVars.noifyMsgData. */
	public static void getSingleMessage(String id) throws Exception {
		GetSingleMessageApi api = new GetSingleMessageApi("01", MyGlobalVars.gcm_reg_id, id, MyGlobalVars.loginData.get("Ticket"));
		if (!api.Start()) throw new IllegalStateException("message not read");
		MyGlobalVars.noifyMsgData = api.getMsgData();
	}

	/** Deletes one message from this device's message center. */
	public static boolean deleteSingleMessage(String id) {
		return delete("Id", id);
	}

	/** Deletes every message of these senders from this device's message center. */
	public static boolean deleteAllMessage(ArrayList<String> senders) {
		return delete("Sender", android.text.TextUtils.join(",", senders));
	}

	/** Counts a message shared ("1") or its picture opened ("0") on the message server. */
	public static boolean addCount(String id, String share) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Id", id);
		params.put("share", share);
		try {
			subscription(R.string.AM_AddCount, params);
			return true;
		} catch (Exception e) {
			Log.d("myasus", "<NotifyClass><addCount> " + e);
			return false;
		}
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
