package com.teltario.ia.asusapp;

import android.content.Context;
import android.util.Log;

import com.teltario.ia.asusapp.notify.NotifyClass;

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
		return NotifyClass.register(context, regId, MyGlobalVars.loginData.get("Cus_id"), MyGlobalVars.loginData.get("Ticket"),
				MyGlobalVars.language);
	}
}
