/*
 * Fetches the message list for one sender from the message server. The constructor builds the POST
 * form, and Start sends it through Run. If the reply's code is "0000", Start copies the sender
 * icon URL and every row of the data array into fields that the two getters read. Run leaves the
 * parsed reply in jObject, and Start reads that field only after Run returned true. Start must run
 * before the getters; until then getMsgData gives an empty list and getSenderIcon gives null.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 依寄件者取得訊息列表
 */	
public class GetMessageListBySenderApi extends ApiBase{
	
	private String className = "GetMessageListBySenderApi";
	/**
	 * Form fields for the POST, filled once in the constructor and sent unchanged by Run.
	 */
	private HashMap<String,String> params = new HashMap<String,String>();
	private JSONObject jObject;
	/**
	 * Rows from the reply's data array, one map per message, in server order; Start appends and
	 * never clears, so a second successful Start on the same object adds its rows again.
	 */
	private ArrayList<HashMap<String,String>> msgData = new ArrayList<HashMap<String,String>>();
    private	String senderIconUrl;
    
	public GetMessageListBySenderApi(
									String device,
									String regid,
									String Sender,
									String Limit,
									String Read,
									String Ticket){
		LogTool.FunctionInAndOut(className,"GetMessageListBySenderApi",LogTool.InAndOut.In);
		// Only "01" and "04" set device and device_type; any other code leaves both keys out, and
		// a null device throws NullPointerException here.
		if(device.equals("01")){
			params.put("device", "01");
			params.put("device_type", "");
		}else if(device.equals("04"))	{
			params.put("device", "04");
			params.put("device_type", "3");
		}
		params.put("device_id", regid);
		params.put("Sender", Sender);
		// Limit, Read and Ticket are sent only when non-null, while Sender and device_id are put
		// even when null.
		if (Limit != null) {
		params.put("limit", Limit);
		}
		if (Read != null) {
		params.put("read", Read);
		}
		if (Ticket != null) {
        params.put("Ticket", Ticket);
		}
		params.put("AppID", "YOUR_APP_ID");
		params.put("AppKey", "YOUR_APP_KEY");
		// keep credentials out of the log
		HashMap<String,String> logParams = new HashMap<String,String>(params);
		logParams.remove("AppKey");
		logParams.remove("Ticket");
		// Only the copy is logged; params itself still carries AppKey and Ticket into the request.
		LogTool.Message(Log.DEBUG,"ysc","REGIST PARAMS = " + logParams.toString());
		LogTool.FunctionInAndOut(className,"GetMessageListBySenderApi",LogTool.InAndOut.Out);
	}
	
	

	@Override
	protected Boolean Run() {
		LogTool.FunctionInAndOut(className,"Run",LogTool.InAndOut.In);
        
		HttpResponse _HttpResponse;
        try{
        	// The URL is a string resource formatted with MainActivity.MSG_ifdev and MSG_version;
        	// if mContext from ApiBase is null, getResources throws and Run returns false.
        	_HttpResponse=SelderioHttpPost.getResponse(
                        String.format(mContext.getResources().getString(R.string.AM_GetMessageSender),MainActivity.MSG_ifdev,MainActivity.MSG_version),
                        params
                        );
        	
        	int statusCode=_HttpResponse.getStatusLine().getStatusCode();
            InputStream  _InputStream = _HttpResponse.getEntity().getContent();
            String _result = "";
            // Reads the whole body and re-adds a newline after each line, so body lines "{" and
            // "}" become "{\n}\n"; the finally closes the reader even when reading fails.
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
            // The body is parsed before the status is checked, so a non-200 reply with a JSON body
            // still fills jObject and returns false, while a non-JSON body throws into the catch.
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
		// Run returns false both for exceptions and for non-200 statuses, and jObject is read only
		// when it returned true.
		if (Run()) {
			try{
				String code = jObject.getString("code");//狀態碼
				LogTool.Message(Log.DEBUG,"ysc","jObject=" + jObject.toString());
				// "0000" is the only success code; any other code is logged with the server's text
				// and nothing is stored.
				if (!code.equals("0000")) {
					LogTool.FunctionReturn(className,"Start " + jObject.getString("code") + ": " + jObject.getString("text"),0);
					return false;
				}else {
					// Sender_Icon and data must both be present, otherwise getString or
					// getJSONArray throws and Start returns false.
					senderIconUrl = jObject.getString("Sender_Icon");
					JSONArray MsgData = jObject.getJSONArray("data");
					for (int i = 0; i < MsgData.length(); i++) {
						JSONObject data = MsgData.getJSONObject(i);	
							
						// Every field of a row is copied as a string under its JSON name; if a
						// later row throws, rows already added stay in msgData.
						Iterator<String> nameItr = data.keys();
						HashMap<String, String> _params = new HashMap<String, String>();
						while(nameItr.hasNext()) {
							String name = nameItr.next();
							_params.put(name, data.getString(name));
						}
						msgData.add(_params);
					}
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

	public ArrayList<HashMap<String,String>> getMsgData(){
		LogTool.FunctionInAndOut(className,"getMsgData",LogTool.InAndOut.In);
		LogTool.FunctionReturn(className,"getMsgData");
		// Returns a reversed copy of the stored list, so every call gives the same order.
		ArrayList<HashMap<String,String>> reversed = new ArrayList<HashMap<String,String>>(msgData);
		// Stored rows [m1, m2, m3] come back as [m3, m2, m1]; only the list is new, and the row
		// maps are the same objects.
		Collections.reverse(reversed);
		return reversed;
	}
	
	public String getSenderIcon() {
		LogTool.FunctionInAndOut(className,"getSenderIcon",LogTool.InAndOut.In);
		LogTool.FunctionReturn(className,"getSenderIcon");
		// Stays null until a Start call gets a "0000" reply.
		return senderIconUrl;
	}
}
