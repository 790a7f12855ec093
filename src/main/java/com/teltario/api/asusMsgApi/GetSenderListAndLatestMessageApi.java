/*
 * Fetches the list of senders with each sender's latest message. The constructor picks the device
 * id from MyGlobalVars by device code and builds the POST form. Start runs the request via Run,
 * reads the parsed reply that Run leaves in jObject, and copies each row of its data array into
 * senderData. getSenderData returns those rows, and getUnreadCount adds up their unread fields, so
 * both getters reflect only completed Start calls.
 */
package com.teltario.api.asusMsgApi;

import android.util.Log;

import com.teltario.api.ApiBase;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.selderio.http.SelderioHttpPost;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 取得最近聯絡人
 */	
public class GetSenderListAndLatestMessageApi extends ApiBase{
	
	private String className = "GetSenderListAndLatestMessageApi";
	/**
	 * Form fields for the POST, built once in the constructor and sent by Run.
	 */
	private HashMap<String,String> params = new HashMap<String,String>();
	private JSONObject jObject;
	/**
	 * One map per sender row; Start appends without clearing, so repeated Start calls on one
	 * object accumulate duplicate rows.
	 */
	private ArrayList<HashMap<String,String>> senderData = new ArrayList<HashMap<String,String>>();

	public GetSenderListAndLatestMessageApi(
									String device,
									String Ticket){
		LogTool.FunctionInAndOut(className,"GetSenderListAndLatestMessageApi",LogTool.InAndOut.In);
		if(device.equals("01")){
			params.put("device", "01");
			params.put("device_type", "");
			// Device "01" takes its id from MyGlobalVars.gcm_reg_id and "04" from baidu_user_id;
			// any other code sends no device, device_type or device_id, and a null device throws.
			params.put("device_id", MyGlobalVars.gcm_reg_id);
		}else if(device.equals("04"))	{
			params.put("device", "04");
			params.put("device_type", "3");
			params.put("device_id", MyGlobalVars.baidu_user_id);
		}
		
		// Ticket is optional; AppID and AppKey are added in every case.
		if (Ticket != null) {
        params.put("Ticket", Ticket);
		}
		params.put("AppID", "YOUR_APP_ID");
		params.put("AppKey", "YOUR_APP_KEY");
		
		// keep credentials out of the log
		HashMap<String,String> logParams = new HashMap<String,String>(params);
		logParams.remove("AppKey");
		logParams.remove("Ticket");
		// Only the copy without AppKey and Ticket is logged; params keeps both for the request.
		LogTool.Message(Log.DEBUG,"ysc","REGIST PARAMS = " + logParams.toString());
		LogTool.FunctionInAndOut(className,"GetSenderListAndLatestMessageApi",LogTool.InAndOut.Out);
	}
	
	

	@Override
	protected Boolean Run() {
		LogTool.FunctionInAndOut(className,"Run",LogTool.InAndOut.In);
        
		HttpResponse _HttpResponse;
        try{
        	// The endpoint comes from the AM_GetSenderListAndLatestMessage resource formatted with
        	// MainActivity.MSG_ifdev and MSG_version.
        	_HttpResponse=SelderioHttpPost.getResponse(
                        String.format(mContext.getResources().getString(R.string.AM_GetSenderListAndLatestMessage),MainActivity.MSG_ifdev,MainActivity.MSG_version),
                        params
                        );
        	
            int statusCode=_HttpResponse.getStatusLine().getStatusCode();
            InputStream  _InputStream = _HttpResponse.getEntity().getContent();
            String _result = "";

            // Joins all body lines, each followed by a newline, and closes the reader even if
            // reading throws.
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

            // Parsing comes before the status check, so a non-200 JSON reply fills jObject but
            // returns false, and a non-JSON body ends in the catch.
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
				// Any code other than "0000" is logged with its text and leaves senderData
				// unchanged.
				if (!code.equals("0000")) {
					LogTool.FunctionReturn(className,"Start " + jObject.getString("code") + ": " + jObject.getString("text"),0);
					return false;
				}else {
					JSONArray SenderData = jObject.getJSONArray("data");
					for (int i = 0; i < SenderData.length(); i++) {
						JSONObject data = SenderData.getJSONObject(i);
							
						// Each JSON field becomes a string entry; if a row throws part-way,
						// earlier rows remain in senderData.
						Iterator<String> nameItr = data.keys();
						HashMap<String, String> _params = new HashMap<String, String>();
						while(nameItr.hasNext()) {
							String name = nameItr.next();
							_params.put(name, data.getString(name));
						}
						senderData.add(_params);
					}
					LogTool.Message(Log.DEBUG,"ysc","msgData=" + senderData.toString());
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

	public ArrayList<HashMap<String,String>> getSenderData(){
		LogTool.FunctionInAndOut(className,"getSenderData",LogTool.InAndOut.In);
		LogTool.FunctionReturn(className,"getSenderData");
		// Returns the stored list itself, so a caller's changes show up in later getUnreadCount
		// results.
		return senderData;
	}
	
	public Integer getUnreadCount() {
		LogTool.FunctionInAndOut(className,"getUnreadCount",LogTool.InAndOut.In);
		Integer unread = 0;
		// Sums the unread field of each row, so rows with "2", "0" and "5" give 7, and an empty
		// list gives 0; a row without a numeric unread value makes parseInt throw out of this
		// method.
		for (int i = 0; i < senderData.size();i++) {
			unread = unread + Integer.parseInt(senderData.get(i).get("unread"));
		}
		LogTool.Message(Log.DEBUG,"ysc","unread = " + unread);
		LogTool.FunctionReturn(className,"getUnreadCount");
		return unread;
	}
}
