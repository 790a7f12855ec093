/*
 * Posts a JSON request for a customer's repair records and turns the item list in the reply into
 * maps. The constructor builds txHeader and txBody from the token, serial number, RMA number,
 * language and region, and stores the result in postBody. Run posts it and keeps the parsed reply
 * in jObject. Start calls Run, then copies the rmaItem entries of one list in txBody (apply,
 * repair or closed) into repairList, tagging each entry with RepairTag. qryRepairList returns all
 * items read, and qryLatestRepair returns the last one.
 */
package com.teltario.api;

import android.util.Log;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.GetCountryParameter;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.selderio.http.SelderioHttpPost;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries the repair (RMA) items of a customer by product serial number and RMA number
 */
public class RMAItemQueryForCustomer extends ApiBase{
	private String className = "RMAItemQueryForCustomer";
	/**
	 * Start reassigns this for every item it reads, so afterwards it holds the last item of the
	 * chosen list. Before Start, or if no item was read, it is the empty map created here.
	 */
	private HashMap<String,String> repair = new HashMap<>();
	private ArrayList<HashMap<String, String>> repairList = new ArrayList<HashMap<String, String>>();
	private String url,postBody;

	//For RMA
	private JSONObject jObject;

	private String tokenID;
	
	public RMAItemQueryForCustomer(String _token,String _SN,String RMANO){
		LogTool.FunctionInAndOut(className, "RMAItemQueryForCustomer", InAndOut.In);
		this.url = "https://repair.example/ls-wtx/rest/rmaListForCustomer/v1/queryBySys";
		// The request time is formatted in the default time zone, using a two-digit month and day
		// and a 24-hour clock.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String currentDateandTime = sdf.format(new Date());		
		JSONObject txHeader = new JSONObject();
		JSONObject request = new JSONObject();
		try{
			txHeader.put("clientId", "YOUR_CLIENT_ID");
			// The same token is sent as both tokenId and sessionId.
			txHeader.put("tokenId", _token);
			txHeader.put("sessionId", _token);
			txHeader.put("funcId", "WS-RmaListQuery-00003");
			txHeader.put("requestTime", currentDateandTime);
			request.put("txHeader", txHeader);
			JSONObject txBody = new JSONObject();
			txBody.put("targetServer", "AS");
			if(MyGlobalVars.language != CountryUtility.MY && MyGlobalVars.language != CountryUtility.SG) { // MY and SG use en-us
				txBody.put("langCode", MyGlobalVars.Api.getLangFour());
			} else {
				txBody.put("langCode", "en-us");
			}
			txBody.put("customerType", "");
			txBody.put("productSn", _SN);
			txBody.put("rmaNo", RMANO);
			txBody.put("phoneNo", "");
			txBody.put("rmaCenter", "");
			// The region is the repairServer entry of the country parameters for the current
			// language.
			txBody.put("region", getRegion());
			request.put("txBody", txBody);
		}catch(JSONException e){
			// A JSON error is only logged; postBody is still built from the fields that were put
			// before the error.
			LogTool.FunctionException(className, "RMAItemQueryForCustomer", e);
		}
		this.postBody = request.toString();
		LogTool.Message(Log.DEBUG,"JSP","post body = " + postBody);
		LogTool.FunctionInAndOut(className, "RMAItemQueryForCustomer", InAndOut.Out);		
	}

    private String getRegion() {
        GetCountryParameter cp = GetCountryParameter.getInstance();
        // If the parameter map for the current language has no repairServer entry, this returns
        // null, and txBody.put then leaves region out of the body.
        return cp.getParemeter(MyGlobalVars.language).get("repairServer");
    }

	@Override
	protected Boolean Run() {
		LogTool.FunctionInAndOut(className, "Run", InAndOut.In);
		try {
			HttpResponse _HttpResponse = SelderioHttpPost.getResponse(this.url, this.postBody);
			int statusCode = _HttpResponse.getStatusLine().getStatusCode();
			InputStream _InputStream = _HttpResponse.getEntity().getContent();
			//====================json處理==========
			StringBuilder builder=new StringBuilder();
			// The whole body is read line by line, with a newline after each line, and
			// try-with-resources closes the reader. Bytes are decoded with the platform default
			// charset.
			try (BufferedReader reader=new BufferedReader(new InputStreamReader(_InputStream))) {
				String line="";
				while((line=reader.readLine())!= null){
					builder.append(line).append("\n");
				}
			}
			// Parsing comes before the status check, so an error reply that is not a JSON object
			// ends in the catch with code 2. A non-200 reply that does parse still replaces
			// jObject.
			jObject = new JSONObject(builder.toString());
			if (statusCode == 200) {
				LogTool.FunctionReturn(className, "Run", 0);
				return true;
			} else {
				LogTool.FunctionReturn(className, "Run", 1);
				return false;
			}
		} catch (Exception e) {
			LogTool.FunctionException(className, "Run", e);
			LogTool.FunctionReturn(className, "Run", 2);
			return false;
		}
	}

	@Override
	public Boolean Start() {
		LogTool.FunctionInAndOut(className, "Start", InAndOut.In);
		if(Run()){
			try {
				LogTool.Message(Log.DEBUG,"JSP","jobkect = "+ jObject.toString());
				JSONObject body = jObject.getJSONObject("txBody");
				// getJSONObject throws if any of the three lists is missing, and Start then
				// returns false with code 1 even when the list it needs is present.
				JSONObject applyItemList = body.getJSONObject("applyItemList");
				JSONObject repairItemList = body.getJSONObject("repairItemList");
				JSONObject closedItemList = body.getJSONObject("closedItemList");
				JSONObject rmaItem = new JSONObject();
				// Only the first non-empty list, in the order apply, repair, closed, is read.
				// Example: with two apply items and one repair item, repairList gets just the two
				// apply items, tagged apply. length() counts keys, so a list object with any key
				// counts as non-empty.
				if(applyItemList.length() != 0) {
					for(int i = 0;i<applyItemList.getJSONArray("rmaItem").length() ;i++) {
						repair = new HashMap<>();
						repair.put("RepairTag","apply");
						JSONObject Data = applyItemList.getJSONArray("rmaItem").getJSONObject(i);
						Iterator<String> keys = Data.keys();
						while( keys.hasNext() )
						{
							String key = keys.next();
							// getString turns each value into text, so numbers and nested objects
							// become strings. An item key named RepairTag would replace the tag
							// put above.
							repair.put(key, Data.getString(key));
						}
						// repairList only grows, so calling Start again appends the same items a
						// second time.
						repairList.add(repair);
					}
				} else if(repairItemList.length() != 0) {
					for(int i = 0;i<repairItemList.getJSONArray("rmaItem").length() ;i++) {
						repair = new HashMap<>();
						repair.put("RepairTag","repair");
						JSONObject Data = repairItemList.getJSONArray("rmaItem").getJSONObject(i);
						Iterator<String> keys = Data.keys();
						while( keys.hasNext() )
						{
							String key = keys.next();
							repair.put(key, Data.getString(key));
						}
						repairList.add(repair);
					}
				} else {
					// This branch runs when both other lists are empty. If closedItemList has no
					// rmaItem array, the exception makes Start return false.
					for(int i = 0;i<closedItemList.getJSONArray("rmaItem").length() ;i++) {
						repair = new HashMap<>();
						repair.put("RepairTag","closed");
						JSONObject Data = closedItemList.getJSONArray("rmaItem").getJSONObject(i);
						Iterator<String> keys = Data.keys();
						while( keys.hasNext() )
						{
							String key = keys.next();
							repair.put(key, Data.getString(key));
						}
						repairList.add(repair);
					}
				}
				LogTool.FunctionReturn(className, "Start", 0);
				return true;
			} catch (Exception e) {
				LogTool.FunctionException(className, "Start", e);
				LogTool.FunctionReturn(className, "Start", 1);
				return false;
			}
		}else{
			LogTool.FunctionReturn(className, "Start", 2);
			return false;
		}

	}

	public HashMap<String,String> qryLatestRepair() {
		LogTool.FunctionInAndOut(className, "qryLatestRepair", InAndOut.In);
		LogTool.FunctionReturn(className, "qryLatestRepair");
		return this.repair;
	}

	public ArrayList<HashMap<String, String>> qryRepairList() {
		LogTool.FunctionInAndOut(className, "qryRepairList", InAndOut.In);
		LogTool.FunctionReturn(className, "qryRepairList");
		return this.repairList;
	}

}
