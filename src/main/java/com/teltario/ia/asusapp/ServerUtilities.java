package com.teltario.ia.asusapp;

import android.content.Context;
import android.util.Log;

import com.teltario.api.asusMsgApi.AMServerUtil;

/**
 * The old screens' link to the message server: after a login it ties this device's push
 * registration id to the member (customer id and ticket) in the app's message language.
 */
public final class ServerUtilities {
	private ServerUtilities() {
	}

	/** False when there is no id to register or the server refuses. */
	public static boolean updateCusId(Context context, String regId) {
		Log.d("myasus", "<ServerUtilities><updateCusId><In>");
		if (regId == null || regId.isEmpty()) {
			return false;
		}
		String lang = (String) new GetCountryParameter().getParemeter(MyGlobalVars.language).get("ASUSMessage");
		String cusId = MyGlobalVars.loginData.get("Cus_id");
		String ticket = MyGlobalVars.loginData.get("Ticket");
		return AMServerUtil.register(context, "01", regId, cusId == null ? "" : cusId, lang, ticket == null ? "" : ticket);
	}
}
