/*
 * Registers a device with the message server for AMServerUtil.register. A constructor builds the
 * form: device kind, registration id, app name, optional customer id and ticket, language, and a
 * JSON string of build and app-version details. Start calls the overridden Run, which posts the
 * form to the AM_Register url, formatted with MainActivity.MSG_ifdev and MSG_version, and keeps
 * the reply as JSON. Start then accepts code "0000" or "0002". ApiBase's parameter map and request
 * building are not used; only its static mContext is.
 */
package com.teltario.api.asusMsgApi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.teltario.api.ApiBase;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.R;
import com.selderio.http.SelderioHttpPost;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterApi extends ApiBase {
	
	private static final String TAG       = "myasus";
	private static final String FileTitle = "<RegisterApi>";
	/**
	 * The form posted by Run. ApiBase's mHashMap stays null here.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * Set by Run only when the body parsed as JSON. Start reads it only after Run returned true.
	 */
	private JSONObject jObject;
	
	/** 
	 * ASUS Message Client Register Constructor
	 * @param String      DeviceType  : device type ("01", "04":Android)
	 * @param String      RegId       : device id
	 * @param String      CusId       : customer ID
	 * @param String      lang        : language
	 * @param String      Ticket      : user-specific data
	 */
	public RegisterApi(Context _mContext, 
			           String DeviceType,
			           String RegId,
					   String CusId,	
					   String lang,
					   String Ticket) {
		super();
		
		// Any other DeviceType leaves "device" and "device_type" unset.
		if (DeviceType.equals("01")) {
			params.put("device", "01");
			params.put("device_type", "");
		} else if (DeviceType.equals("04")) {
			params.put("device", "04");
			params.put("device_type", "3");
		}
		params.put("device_id", RegId);
		params.put("APP_Name", "MyASUS");
		// A null customer id or ticket is left out of the form, not sent empty.
		if (CusId  != null) params.put("cusid",  CusId );
		if (Ticket != null) params.put("Ticket", Ticket);
		
		params.put("AppID", "YOUR_APP_ID");
		params.put("AppKey", "YOUR_APP_KEY");
		
		// language
		params.put("lang", lang);
		// field(json format)
		String fields = getPhoneField(_mContext);
		params.put("fields", fields);
		// Replaces the static context shared by every ApiBase subclass.
		mContext=_mContext;
	}
	
	/** 
	 * ASUS Message Client Register Constructor, using the shared context
	 * @param String      DeviceType  : device type ("01", "04":Android)
	 * @param String      RegId       : device id
	 * @param String      CusId       : customer ID
	 * @param String      lang        : language
	 * @param String      Ticket      : user-specific data
	 */
	public RegisterApi(String DeviceType,
			           String RegId,
					   String CusId,	
					   String lang,
					   String Ticket) {
		super();
		
		if (DeviceType.equals("01")) {
			params.put("device", "01");
			params.put("device_type", "");
		} else if (DeviceType.equals("04")) {
			params.put("device", "04");
			params.put("device_type", "3");
		}
		params.put("device_id", RegId);
		params.put("APP_Name", "MyASUS");
		if (CusId  != null) params.put("cusid",  CusId );
		if (Ticket != null) params.put("Ticket", Ticket);
		
		params.put("AppID", "YOUR_APP_ID");
		params.put("AppKey", "YOUR_APP_KEY");
		
		// language
		params.put("lang", lang);
		// field(json format)
		String fields = getPhoneField(mContext);
		params.put("fields", fields);
	}
	
	/**
	 * Returns a string such as {"Brand":"…","MODEL":"…","APPversion":"1.2"}. If the package lookup
	 * fails, APPversion is "".
	 */
	private String getPhoneField(Context _mContext) {
		JSONObject _JSONObject = new JSONObject();
		String appversion = "";
		
		PackageManager pm = _mContext.getPackageManager();
		try {
			PackageInfo info=pm.getPackageInfo(_mContext.getPackageName(), 0);
			appversion=info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			_JSONObject.put("Brand", Build.BRAND);
			_JSONObject.put("Serial", Build.SERIAL);
			_JSONObject.put("MANUFACTURER", Build.MANUFACTURER);
			_JSONObject.put("MODEL", Build.MODEL);
			_JSONObject.put("PRODUCT", Build.PRODUCT);
			_JSONObject.put("APPversion", appversion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _JSONObject.toString();
	}
	
	@Override
	protected Boolean Run() {
		Log.d(TAG, FileTitle + "<Run><In>");
		try {
			Log.d("ysc", "params=" + params.keySet());
			HttpResponse _HttpResponse = SelderioHttpPost.getResponse(String.format(mContext.getResources().getString(R.string.AM_Register), MainActivity.MSG_ifdev, MainActivity.MSG_version), params);
			int statusCode =  _HttpResponse.getStatusLine().getStatusCode();
			Log.d("ysc", "statusCode = " + statusCode);
    		InputStream _InputStream = _HttpResponse.getEntity().getContent();
    		StringBuilder builder = new StringBuilder();
    		// Lines are joined with "\n"; the JSON parser ignores that whitespace.
    		BufferedReader reader = new BufferedReader(new InputStreamReader(_InputStream));
    		String line;
    		try {
    			while ((line = reader.readLine()) != null) {
				    builder.append(line + "\n");
    			}
    		} finally {
    			reader.close();
    		}
    		Log.d("ysc", "builder.toString() = " + builder.toString());
    		jObject = new JSONObject(builder.toString());
    		if (statusCode == HttpStatus.SC_OK) {
	    		Log.d(TAG, FileTitle + "<Run><Return>");
	    		return true;
    		} else {
	    		Log.d(TAG, FileTitle + "<Run><Return false>");
    		}
    	}
    	catch (Exception e) {
    		Log.d(TAG, FileTitle + "<Run><Exception><Exception><" + e.toString() + ">");
    	}
		return false;
	}
	@Override
    public Boolean Start() {
    	
		Log.d(TAG, FileTitle+"<Start><In>");
		
		try {
			if (Run()) {
				// A reply without "code" or "text" throws a JSONException, which is caught and
				// gives false.
				String statuscode = jObject.getString("code");
				Log.d("ysc", "jObject=" + jObject.toString());
				if (statuscode.equals("0000")) {
					Log.d(TAG, FileTitle+"<Start><Success>");
					return true;
				}
				else if(statuscode.equals("0002")){
					Log.d(TAG, FileTitle+"<Start>"+jObject.getString("code")+": "+jObject.getString("text"));
					return true;
				}else{
					Log.d(TAG, FileTitle+"<Start><Exception> Post failed with error code " + jObject.getString("code") + ": " + jObject.getString("text"));
				}
			} else {
				Log.d(TAG, FileTitle+"<Start><Return false>");
			}
		}
		catch (Exception e) {
			Log.d(TAG, FileTitle+"<Start><Exception><Exception><"+e.toString()+">");
		}
		return false;
    }
}
