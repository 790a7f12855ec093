/*
 * Fetches one message by its id. The constructor builds the POST form with the message id, and
 * Start sends it through Run. On a "0000" code, Start copies the fields of the reply's data object
 * into msgData, which getMsgData returns. Here data is a single JSON object rather than an array,
 * so the result is one map. Start must run before getMsgData, which otherwise returns an empty
 * map.
 */
package com.teltario.api.asusMsgApi;

import android.util.Log;

import com.teltario.api.ApiBase;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.selderio.http.SelderioHttpPost;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/*
 * 取得單筆訊息
 */	
public class GetSingleMessageApi extends ApiBase{
	
	private String className = "GetSingleMessageApi";
	/**
	 * Form fields built in the constructor and posted by Run.
	 */
	private HashMap<String,String> params = new HashMap<String,String>();
	private JSONObject jObject;
	/**
	 * Fields of the message keyed by JSON name; Start merges with putAll, so a repeated Start
	 * overwrites matching keys and keeps any others.
	 */
	private HashMap<String,String> msgData = new HashMap<String,String>();
	
	public GetSingleMessageApi(
								String device,
								String regid,
								String MsgID,
								String Ticket){
		LogTool.FunctionInAndOut(className,"GetSingleMessageApi",LogTool.InAndOut.In);
		// Only "01" and "04" add device and device_type; other codes omit them, and a null device
		// throws.
		if(device.equals("01")){
			params.put("device", "01");
			params.put("device_type", "");
		}else if(device.equals("04"))	{
			params.put("device", "04");
			params.put("device_type", "3");
		}
		params.put("device_id", regid);
		// Id and device_id are put even when null; only Ticket is optional.
		params.put("Id", MsgID);
		if (Ticket != null) {
        params.put("Ticket", Ticket);
		}
		params.put("AppID", "YOUR_APP_ID");
		params.put("AppKey", "YOUR_APP_KEY");
		
		// keep credentials out of the log
		HashMap<String,String> logParams = new HashMap<String,String>(params);
		logParams.remove("AppKey");
		logParams.remove("Ticket");
		// The logged copy drops AppKey and Ticket, and params still sends them.
		LogTool.Message(Log.DEBUG,"ysc","REGIST PARAMS = " + logParams.toString());
		LogTool.FunctionInAndOut(className,"GetSingleMessageApi",LogTool.InAndOut.Out);
	}
	
	

	@Override
	protected Boolean Run() {
		LogTool.FunctionInAndOut(className,"Run",LogTool.InAndOut.In);
        
		HttpResponse _HttpResponse;
        try{
        	_HttpResponse=SelderioHttpPost.getResponse(
                        String.format(mContext.getResources().getString(R.string.AM_GetSingleMessage),MainActivity.MSG_ifdev,MainActivity.MSG_version),
                        params
                        );
        	
            int statusCode=_HttpResponse.getStatusLine().getStatusCode();
            InputStream  _InputStream = _HttpResponse.getEntity().getContent();
            String _result = "";

            BufferedReader reader = new BufferedReader(new InputStreamReader(_InputStream));
            String line = "";
            try {
            	while ((line = reader.readLine()) != null) {
            		_result += line;
            		_result += "\n";
            	}
            } finally {
            	reader.close();
            }

            // Parsed before the status check: a non-200 JSON reply sets jObject and returns false,
            // and an unparsable body throws into the catch.
            jObject = new JSONObject(_result);
            if(statusCode==200)
            {
            	LogTool.FunctionReturn(className,"Run",0);
                return true;
            }
            else
            {
            	LogTool.FunctionReturn(className,"Run",1);
                return false;
            }
        }
		catch (Exception e)
		{
			LogTool.FunctionException(className,"Run",e);
			LogTool.FunctionReturn(className,"Run",2);
			return false;
		}	
	}

	@Override
	public Boolean Start() {
		LogTool.FunctionInAndOut(className,"Start",LogTool.InAndOut.In);
		if (Run()) {
			try{
				String code = jObject.getString("code");//狀態碼
				LogTool.Message(Log.DEBUG,"ysc","jObject=" + jObject.toString());
				// Only "0000" counts as success; other codes are logged with the reply's text.
				if (!code.equals("0000")) {
					LogTool.FunctionReturn(className,"Start " + jObject.getString("code") + ": " + jObject.getString("text"),0);
					return false;
				}else {
					// Fields are gathered in _params first, so a missing or non-object data, or a
					// failing field, throws before putAll and leaves msgData unchanged.
					JSONObject data = jObject.getJSONObject("data");
					Iterator<String> nameItr = data.keys();
					HashMap<String, String> _params = new HashMap<String, String>();
					while(nameItr.hasNext()) {
						String name = nameItr.next();
						_params.put(name, data.getString(name));
					}
					msgData.putAll(_params);
					LogTool.Message(Log.DEBUG,"ysc","msgData=" + msgData.toString());
					LogTool.FunctionReturn(className,"Start Success",1);
					return true;
				}		
			}
			catch (Exception e)
			{
				LogTool.FunctionException(className,"Start",e);
				LogTool.FunctionReturn(className,"Start",2);
				return false;
			}	
		}else {
			LogTool.FunctionReturn(className,"Start",3);
			return false;
		}
       	
	}

	public HashMap<String,String> getMsgData(){
		LogTool.FunctionInAndOut(className,"getMsgData",LogTool.InAndOut.In);
		LogTool.FunctionReturn(className,"getMsgData");
		// Returns the stored map itself, not a copy.
		return msgData;
	}
}
