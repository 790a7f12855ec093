/*
 * Calls the chat server's channel-skill endpoint and turns each JSON skill entry into a map of
 * strings. The constructor builds the URL from the global live-chat settings. Start calls the
 * overridden Run, which downloads the body into jObject, and then walks its "Skills" array into
 * Skills. When something fails, Start appends a single map holding an "error" key ("1", "2" or
 * "3") and returns false, so getSkillList returns either skill maps or an error marker. Skills is
 * never cleared, so each Start call appends to whatever earlier calls left.
 */
package com.teltario.api;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.GetCountryParameter;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.selderio.http.SelderioHttpGet;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetChannelSkill extends ApiBase{
	private String className = "GetChannelSkill";
	/**
	 * Set by Run and read by Start, which only reads it after Run has returned true.
	 */
	private JSONObject jObject;
	
	/**
	 * Holds one map per skill, plus an error map when Start fails.
	 */
	private ArrayList<HashMap<String,String>> Skills = new ArrayList<HashMap<String,String>>();
	private String apiUrl;
	
	public GetChannelSkill() {
		LogTool.FunctionInAndOut(className, "GetChannelSkill", LogTool.InAndOut.In);
		String port="";
		// EMEA languages get ":8082" placed into the URL; for all other languages the port
		// argument stays empty.
		if(CountryUtility.ifEMEA(MyGlobalVars.liveChatInfo.language()))
			port = ":8082";
		
		
		// The returned instance is not kept.
		GetCountryParameter.getInstance();
		// The argument order (chat server, port, tenant) must match the placeholders in the
		// ChannelSkill string resource.
		apiUrl = String.format(mContext.getResources().getString(R.string.ChannelSkill),
							 MyGlobalVars.liveChatInfo.ChatServer(),port,MyGlobalVars.liveChatInfo.ChatTenant());
		
		// With the dev flag set, the whole URL is replaced by a fixed test endpoint, so server,
		// port and tenant are ignored.
		if(MainActivity.OnlineChat_ifdev){
			apiUrl= "https://chat-tw.example/chatservice/info/channelskill?tenant=TEST&channel=mobile";
		}

		
		
		LogTool.FunctionInAndOut(className, "GetChannelSkill", LogTool.InAndOut.Out);
	}
	
	

	@Override
	protected Boolean Run(){
		LogTool.FunctionInAndOut(className, "Run", LogTool.InAndOut.In);
		HttpResponse response;
		try {
			
			// The body is parsed as JSON before the status is checked, so a non-JSON error body
			// throws and lands in the catch; Run returns false in that case as well.
			response = SelderioHttpGet.getResponse(apiUrl);
			
			int statusCode = response.getStatusLine().getStatusCode(); 
			InputStream inputStream = response.getEntity().getContent();
			
			String result = "";
	        BufferedReader reader = new BufferedReader(
	            new InputStreamReader(inputStream)
	            );

	        String line = null;
	        try {
	        while ((line = reader.readLine()) != null) {
	            result += line + "\n";
	        }
	        } finally {
	            reader.close();
	        }
	        
	        jObject = new JSONObject(result); 
	        
			// Only 200 counts as success; jObject is still filled for other statuses, but Start
			// does not read it then.
			if(statusCode == 200){
				LogTool.FunctionReturn(className, "Run", 0);
				return true;
			}else{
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
	public Boolean Start(){
		LogTool.FunctionInAndOut(className, "Start", LogTool.InAndOut.In);
		if(this.Run()){
			try {
				
				
				// A missing ResultCode throws here and Start ends with error "2".
				String result_code = jObject.getString("ResultCode");
	
				
				if(result_code.equals("0")){
					JSONArray SkillEntry = jObject.getJSONArray("Skills");
					
					for(int i=0;i<SkillEntry.length();i++){
						JSONObject skill = SkillEntry.getJSONObject(i);
						@SuppressWarnings("rawtypes")
						Iterator keys = skill.keys();
						HashMap<String, String> params = new HashMap<String, String>();
						while(keys.hasNext()) {
								
				        	String key = (String)keys.next();
				        	params.put(key, skill.getString(key));
				        	// Property holds nested JSON text from which i_robot is derived. For
				        	// example, Property "{\"i_robot\":1}" gives i_robot "1", while a null
				        	// or empty Property, or one without i_robot, gives "0"; a skill with
				        	// no Property key gets no i_robot entry at all.
				        	if(key.equals("Property")){
								if(!skill.isNull(key) && !skill.getString(key).isEmpty()){
				        			// Property text that is not valid JSON throws, and Start
				        			// aborts with error "2"; skills already added stay in the
				        			// list.
				        			JSONObject jobj = new JSONObject(skill.getString(key));
				        			if(jobj.has("i_robot")){
				        				int i_robot = jobj.getInt("i_robot");
				        				params.put("i_robot", i_robot+ "");
				        			}else{
				        				params.put("i_robot", "0");
				        			}
				        		}else{
				        			params.put("i_robot", "0");
				        		}
				        	}
				        }
						Skills.add(params);
					}
					// An empty Skills array is treated as failure with error "1". The size check
					// covers the whole list, including entries left by earlier calls.
					if(Skills.size()==0){
						HashMap<String, String> result = new HashMap<String, String>();
						result.put("error", "1");
						
						Skills.add(result);
						LogTool.FunctionReturn(className, "Start", 0);
						return false;
					}
					LogTool.FunctionReturn(className, "Start", 1);
					return true;
				}else if(result_code.equals("99")){
					HashMap<String, String> result = new HashMap<String, String>();
					result.put("error", "1");
					Skills.add(result);
					LogTool.FunctionReturn(className, "Start", 2);
					return false;
				}
			} catch (Exception e) {
				HashMap<String, String> result = new HashMap<String, String>();
				result.put("error", "2");
				Skills.add(result);
				LogTool.FunctionException(className, "Start", e);
				LogTool.FunctionReturn(className, "Start", 3);
				return false;
			}
		}
	
		// Reached when Run fails, or when ResultCode is anything other than "0" or "99".
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("error", "3");
		Skills.add(result);
		LogTool.FunctionReturn(className, "Start", 4);
		return false;
	}
	
	public ArrayList<HashMap<String,String>> getSkillList(){
		LogTool.FunctionInAndOut(className, "getSkillList", LogTool.InAndOut.In);

		LogTool.FunctionReturn(className, "getSkillList");
		// Returns the live list, so later Start calls change what the caller holds.
		return Skills;
	}
}
