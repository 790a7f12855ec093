package com.teltario.api;

import android.content.Context;
import android.util.Log;

import com.teltario.ia.asusapp.GetCountryParameter;
import com.teltario.ia.asusapp.MyGlobalVars;

public class APIClass {

	private Context mContext;

	public APIClass(Context c) {
		Log.d("myasus", "<APIClass><APIClass><Context><In>");
		mContext = c;
		// The new ApiBase is not kept; it only stores c in the static context that RegisterApi and
		// UnregisterApi read later.
		new ApiBase(mContext);
		Log.d("myasus", "<APIClass><APIClass><Context><Out>");
	}

	public String getAsusMessageLocale() {
		Log.d("myasus", "<APIClass><getLangTwo><In>");
		GetCountryParameter _GetCountryParameter = new GetCountryParameter();
		Log.d("myasus", "<APIClass><getLangTwo><Return>");
		return (String) _GetCountryParameter.getParemeter(MyGlobalVars.language).get("ASUSMessage");
	}

}
