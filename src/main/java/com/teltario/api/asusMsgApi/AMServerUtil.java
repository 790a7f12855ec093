package com.teltario.api.asusMsgApi;

import android.content.Context;
import android.util.Log;

/**
 * for ASUS Message
 * static methods of ASUS Message api.
 */
public class AMServerUtil {
	private static String TAG = "myasus";
	private static String FileTitle = "<AMServerUtil>";
	
	/**
	 * Register on ASUS Message Server. 
	 * 
	 * @param String DeviceType ("01", "04":Android)
	 * @param String RegId      : registration ID
	 * @param String CusId      : customer ID
	 * @param String lang       : language
	 * @param String Ticket     : user-specific data
	 * @return Boolean          : return true if success.
	 */
	public static Boolean register(String DeviceType, String RegId, String CusId, String lang, String Ticket) {
		Log.d(TAG, FileTitle+"<register><in>");
		// Returns true for server code "0000" or "0002". Network, parse and server errors all
		// return false instead of throwing.
		RegisterApi _RegisterApi = new RegisterApi(DeviceType, RegId, CusId, lang, Ticket);
		if (!_RegisterApi.Start()) {
			Log.d(TAG, FileTitle+"<register><Out> !api.Start()");
			return false;
		}
		Log.d(TAG, FileTitle+"<register><Out>");
		return true;
	}
	
	public static Boolean register(Context context, String DeviceType, String RegId, String CusId, String lang, String Ticket) {
		Log.d(TAG, FileTitle+"<register><in>");
		RegisterApi _RegisterApi = new RegisterApi(context, DeviceType, RegId, CusId, lang, Ticket);
		if (!_RegisterApi.Start()) {
			Log.d(TAG, FileTitle+"<register><Out> !api.Start()");
			return false;
		}
		Log.d(TAG, FileTitle+"<register><Out>");
		return true;
	}
	
	/**
	 * This overload has no Context and depends on the static ApiBase context already being set,
	 * for example by APIClass.
	 */
	public static Boolean unregister(String DeviceType, String RegId) {
		Log.d(TAG, FileTitle+"<unregister><in>");
		UnregisterApi _UnregisterApi = new UnregisterApi(DeviceType, RegId);
		if (!_UnregisterApi.Start()) {
			Log.d(TAG, FileTitle+"<unregister><Out> !api.Start()");
			return false;
		}
		Log.d(TAG, FileTitle+"<unregister><Out>");
		return true;
	}
	
}
