/*
 * Removes a device's registration from the message server for AMServerUtil.unregister. The
 * constructor builds the device kind, device id and app fields. Start calls Run, which posts them
 * to the AM_Unregister url and parses the reply as JSON. Only code "0000" counts as success,
 * unlike registration, which also accepts "0002". The static mContext is read only inside Run, so
 * it must be set before Start, not before construction.
 */
package com.teltario.api.asusMsgApi;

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
import org.json.JSONObject;

public class UnregisterApi extends ApiBase {
	
	private HashMap<String, String> params = new HashMap<String, String>();
	private final String TAG       = "myasus";
	private final String FileTitle = "<UnregisterApi>";
	private JSONObject jObject;
	
	/** 
	 * ASUS Message Client Unregister Constructor
	 * @param String      DeviceType  : device type ("01", "04":Android)
	 * @param String      RegId       : device id
	 */
	public UnregisterApi(String DeviceType,
			             String RegId) {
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
		
		params.put("AppID", "YOUR_APP_ID");
		params.put("AppKey", "YOUR_APP_KEY");
		Log.d("ysc", "REGIST PARAMS = " + params.keySet().toString());
	}
	
	@Override
	protected Boolean Run() {
		Log.d(TAG, FileTitle+"<Run><In>");
		try {
			HttpResponse _HttpResponse = SelderioHttpPost.getResponse(String.format(mContext.getResources().getString(R.string.AM_Unregister), MainActivity.MSG_ifdev, MainActivity.MSG_version), params);
			int statusCode =  _HttpResponse.getStatusLine().getStatusCode();
			Log.d("ysc", "statusCode = " + statusCode);
    		InputStream _InputStream = _HttpResponse.getEntity().getContent();
    		StringBuilder builder = new StringBuilder();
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
	    		Log.d(TAG, FileTitle+"<Run><Return>");
	    		return true;
    		} else {
	    		Log.d(TAG, FileTitle+"<Run><Return false>");
    		}
    	}
    	catch (Exception e) {
    		Log.d(TAG, FileTitle+"<Run><Exception><Exception><"+e.toString()+">");
    	}
		return false;
	}
	@Override
    public Boolean Start() {
    	
		Log.d(TAG, FileTitle+"<Start><In>");
		
		try {
			if (Run()) {
				// A missing "code" throws, which is caught and gives false.
				String statuscode = jObject.getString("code");
				Log.d("ysc", "jObject="+jObject.toString());
				if (statuscode.equals("0000")) {
					Log.d(TAG, FileTitle+"<Start><Success>");
					return true;
				}
				else {
					Log.d(TAG, FileTitle+"<Start>"+jObject.getString("code")+": "+jObject.getString("text"));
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
