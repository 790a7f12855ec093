/*
 * Sends a message. The constructor puts the receiver, message texts, type, image, link, assembled
 * links and ticket into the POST form. Start sends the form through Run, checks the reply's code
 * and stores any rows of its data array in msgData for getMsgData. Run leaves the parsed reply in
 * jObject for Start and closes its reader in a finally block whatever the outcome. Start must run
 * before getMsgData, which is empty until a "0000" reply arrives.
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
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 寄訊息
 */	
public class SendMessageApi extends ApiBase{
	
	private String className = "SendMessageApi";
	/**
	 * Form fields posted by Run, filled only in the constructor.
	 */
	private HashMap<String,String> params = new HashMap<String,String>();
	private JSONObject jObject;
	/**
	 * Rows from the reply's data array; appended on each successful Start and never cleared.
	 */
	private ArrayList<HashMap<String,String>> msgData = new ArrayList<HashMap<String,String>>();

	/**
	 * Builds the POST form for sending a message. Device "01" sends an empty device_type and "04"
	 * sends "3". Any other code leaves both keys out, and a null device throws. Ticket and the
	 * content keys (text, Image, link, Assemble_type) are put unconditionally here, even when null.
	 */
	public SendMessageApi(
									String device,
									String regid,
									String Receiver,
									String LongMessages,
									String ShortMessages,
									String type,
									String text,
									String Image,
									String link,
									String[] Assemble_link,
									String Assemble_type,
									String Ticket){
		LogTool.FunctionInAndOut(className,"SendMessageApi",LogTool.InAndOut.In);
		if(device.equals("01")){
			params.put("device", "01");
			params.put("device_type", "");
		}else if(device.equals("04"))	{
			params.put("device", "04");
			params.put("device_type", "3");
		}
		// device_id, Receiver and the message fields are put even when their arguments are null.
		params.put("device_id", regid);
		params.put("Receiver", Receiver);
		params.put("LongMessages", LongMessages);
		params.put("ShortMessages", ShortMessages);
		params.put("type", type);
		params.put("text", text);
		params.put("Image", Image);
		params.put("link", link);
		// When Assemble_link is null, no Assemble_link keys are sent at all.
		if (Assemble_link != null) {
			// One key per cell, Assemble_linkA to Assemble_linkF, as the message detail reads them.
			for (int i = 0; i < Assemble_link.length; i++) {
				// Index i maps to the character with code i + 65, so a three-element array gives
				// Assemble_linkA, Assemble_linkB and Assemble_linkC.
				params.put("Assemble_link" + (char)(i + 65), Assemble_link[i]);
			}
		}
		params.put("Assemble_type", Assemble_type);
		params.put("Ticket", Ticket);
		
		params.put("AppID", "YOUR_APP_ID");
		params.put("AppKey", "YOUR_APP_KEY");
		
		// keep credentials out of the log
		HashMap<String,String> logParams = new HashMap<String,String>(params);
		logParams.remove("AppKey");
		logParams.remove("Ticket");
		// Only the copy without AppKey and Ticket reaches the log; params keeps both for the
		// request.
		LogTool.Message(Log.DEBUG,"ysc","PARAMS = " + logParams.toString());
		LogTool.FunctionInAndOut(className,"SendMessageApi",LogTool.InAndOut.Out);
	}
	
	

	@Override
	protected Boolean Run() {
		LogTool.FunctionInAndOut(className,"Run",LogTool.InAndOut.In);
        
		HttpResponse _HttpResponse;
		// Declared outside the try so the finally block can reach it on every path, and it stays
		// null if the request fails before the body is opened.
		BufferedReader reader = null;
        try{
        	_HttpResponse=SelderioHttpPost.getResponse(
                        String.format(mContext.getResources().getString(R.string.AM_SentMessage),MainActivity.MSG_ifdev,MainActivity.MSG_version),
                        params
                        );
        	
            int statusCode=_HttpResponse.getStatusLine().getStatusCode();
            InputStream  _InputStream = _HttpResponse.getEntity().getContent();
            String _result = "";
            reader = new BufferedReader(new InputStreamReader(_InputStream));
            String line = "";
            // Rebuilds the body with a newline after each line before parsing.
            while ((line = reader.readLine()) != null) {
            	_result += line;
            	_result += "\n";
            }

            // Parsing precedes the status check, so a non-200 JSON reply sets jObject yet returns
            // false, and a non-JSON body goes to the catch.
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
		finally
		{
			// Runs after the return value is chosen; a failure to close is only logged and does
			// not change that value.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					LogTool.FunctionException(className,"Run",e);
				}
			}
		}
	}

	@Override
	public Boolean Start() {
		LogTool.FunctionInAndOut(className,"Start",LogTool.InAndOut.In);
		if (Run()) {
			try{
				String code = jObject.getString("code");//狀態碼
				LogTool.Message(Log.DEBUG,"ysc","jObject=" + jObject.toString());
				// Any code but "0000" is logged with the reply's text and stores nothing.
				if (!code.equals("0000")) {
					LogTool.FunctionReturn(className,"Start " + jObject.getString("code") + ": " + jObject.getString("text"),0);
					return false;
				}else {
					// A success reply must still carry a data array, otherwise getJSONArray throws
					// and Start returns false; rows added before a later failure stay in msgData.
					JSONArray MsgData = jObject.getJSONArray("data");
					for (int i = 0; i < MsgData.length(); i++) {
						JSONObject data = MsgData.getJSONObject(i);	
							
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
		// Returns the stored list itself, so changes by the caller persist.
		return msgData;
	}
}
