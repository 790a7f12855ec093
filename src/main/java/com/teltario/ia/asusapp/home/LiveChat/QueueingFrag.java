/*
 * Shows the waiting screen while the user queues for a live-chat agent, and triggers each step of
 * the connection through its host Pad_Lobby. Half a second after its view is created, it asks the
 * host to create and connect the client. The host's callbacks then call back in: triggerConnection
 * on connect, trigger_getQueue on enqueue, and setQueNumber with each position reply. Position
 * polling repeats on a shared Handler until removed. The phone and support buttons drop the shared
 * client and jump to the home tab's hotline or inquiry pages.
 */
package com.teltario.ia.asusapp.home.LiveChat;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.support.SupportInquiry.SupportInquiryActivity;
import com.teltario.ia.asusapp.support.TechnologySupport.TechnologySupportActivity;
import com.selderio.http.CheckInternet;

import java.util.HashMap;
import java.util.Map;

public class QueueingFrag extends Fragment {	
	
	/**
	 * Host activity and owner of the shared client; every client call here goes through this
	 * reference.
	 */
	private Pad_Lobby pad_Lobby;
	private TabGroupActivity parentActivity;
	private final String className = QueueingFrag.class.getSimpleName();
	private TextView waiting;
	private Button phone,support;
	private String skill_name,skill_description,userPhone,userEmail;
	/**
	 * Runs both delayed runnables; removeCallbacks on this handler is the only way polling stops.
	 */
	private Handler handler = new Handler();
	private CheckInternet checkInternet; 

	/**
	 * Needs the host to be a Pad_Lobby whose parent is a TabGroupActivity; otherwise the casts
	 * throw. The fields are set before super.onAttach.
	 */
	public void onAttach (Activity activity) {
		LogTool.FunctionInAndOut(className, "onAttach", LogTool.InAndOut.In);
		parentActivity = (TabGroupActivity) activity.getParent();
		pad_Lobby = (Pad_Lobby) activity;
		checkInternet = new CheckInternet(parentActivity);
		super.onAttach(activity);
		LogTool.FunctionInAndOut(className, "onAttach", LogTool.InAndOut.Out);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);
		View v = inflater.inflate(R.layout.livechat_queueing, container, false);
		getBundleData();
		findView(v);
		setListener();
		// Client creation is deferred 500 ms, so it happens after the view is returned.
		handler.postDelayed(startConnection, 500);
		LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.Out);
		return v;
	}
	
	@Override
	public void onResume() {
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
		super.onResume();
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		MyGlobalVars.mMain.invalidateOptionsMenu();
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
	}
	
	private void findView(View v){
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
		waiting=(TextView) v.findViewById(R.id.waiting);
		phone=(Button)v.findViewById(R.id.phone_text);	
		support=(Button)v.findViewById(R.id.support_text);	
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
	}
	
	private void getBundleData(){
		LogTool.FunctionInAndOut(className, "getBundleData", LogTool.InAndOut.In);
		// Requires arguments to be set; a missing key leaves its field null, and the nulls flow
		// into BeginChat and the LiveChat bundle.
		skill_name=getArguments().getString("Name");
		skill_description=getArguments().getString("Description");
		userEmail=getArguments().getString("email");
		userPhone=getArguments().getString("phone");
		LogTool.FunctionInAndOut(className, "getBundleData", LogTool.InAndOut.Out);
	}
	
	/**
	 * Builds the customer info map, then picks the display name: NickName unless it is empty, else
	 * LoginID. For example, NickName "" and LoginID "abc" give "abc". BeginChat is skipped if the
	 * client was already dropped.
	 */
	public void triggerConnection(){
		LogTool.FunctionInAndOut(className, "startConnection", LogTool.InAndOut.Out);
		Map<String,String> info = new HashMap<String,String>();
		info.put("Email", userEmail);
		info.put("Tel", userPhone);
		info.put("Cus_Id", MyGlobalVars.loginData.get("Cus_id"));
		String userName;
		if(!MyGlobalVars.loginData.get("NickName").equals(""))
			userName = MyGlobalVars.loginData.get("NickName");
		else
			userName = MyGlobalVars.loginData.get("LoginID");
		if(pad_Lobby.client != null)
			pad_Lobby.client.BeginChat("mobile", MyGlobalVars.loginData.get("Cus_id"), userName, userPhone, userEmail, "", skill_name, info);
		LogTool.FunctionInAndOut(className, "triggerConnection", LogTool.InAndOut.Out);
	}
	
	public String returnSkillDesc(){
		LogTool.FunctionInAndOut(className, "returnSkillDesc", LogTool.InAndOut.In);
		LogTool.FunctionReturn(className, "returnSkillDesc");
		return skill_description;
	}
	
	/**
	 * Each run asks for the queue position, then reposts itself 5000 ms later, even when the
	 * client is null. Polling continues until remove_get_position_handler is called.
	 */
	private final Runnable get_position = new Runnable() {
        public void run() {
        	LogTool.FunctionInAndOut(className, "get_position", LogTool.InAndOut.In);
			if(pad_Lobby.client!=null)
	    		pad_Lobby.client.GetPosition();
	    	handler.postDelayed(this, 5000);
	    	LogTool.FunctionInAndOut(className, "get_position", LogTool.InAndOut.Out);
        }
    };
    
    private final Runnable startConnection = new Runnable(){		
		public void run(){
			LogTool.FunctionInAndOut(className, "startConnection", LogTool.InAndOut.In);			
			pad_Lobby.newClient();
			LogTool.FunctionInAndOut(className, "startConnection", LogTool.InAndOut.Out);
		}
	};
	
	public void trigger_getQueue(int position){
		LogTool.FunctionInAndOut(className, "trigger_getQueue", LogTool.InAndOut.In);
		// The first position poll runs 1 s after enqueue; later polls follow every 5 s.
		handler.postDelayed(get_position, 1000);
		LogTool.FunctionInAndOut(className, "trigger_getQueue", LogTool.InAndOut.Out);
	}
	
	/**
	 * A positive position shows the queue header plus a line with the count; 0 or less shows only
	 * the header. Because the host passes the server position plus 1, a server value of 0 displays
	 * "1", and only -1 or less hides the count.
	 */
	public void setQueNumber(int position){
		LogTool.FunctionInAndOut(className, "setQueNumber", LogTool.InAndOut.In);
		String str = getResources().getString(R.string.LiveChat_waitperson) + String.valueOf(position) + getResources().getString(R.string.LiveChat_unit);
		if(position >0)
			waiting.setText(parentActivity.getResources().getString(R.string.LiveChat_enque)+"\n"+str);
		else
			waiting.setText(parentActivity.getResources().getString(R.string.LiveChat_enque));
		LogTool.FunctionInAndOut(className, "setQueNumber", LogTool.InAndOut.Out);
	}
	
	public void remove_get_position_handler(){
		handler.removeCallbacks(get_position);
	}
	
	/**
	 * Returns a new bundle with only Skill and Description; ActivityTran adds the agent fields
	 * before opening the chat.
	 */
	public Bundle getBundleFromFrag(){
		Bundle Livechatargs = new Bundle();
  		Livechatargs.putString("Skill", skill_name);
  		Livechatargs.putString("Description", skill_description);
		return Livechatargs;
	}
	
	private void setListener(){
		// The client is dropped before the connectivity check, so pressing this while offline ends
		// the chat without navigating anywhere.
		phone.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				LogTool.FunctionInAndOut(className, "phone.setOnClickListener", LogTool.InAndOut.In);
				if(pad_Lobby.client!=null){
					pad_Lobby.client.Disconnect();
					pad_Lobby.client = null;
				}
				if(checkInternet.checkInternetConnection()){					
					MyGlobalVars.mMain.MainTabHost.setCurrentTab(0);
					String url = MyGlobalVars.Api.getHotlineURL();		
					// Switches the main tabs to the first tab, then opens the hotline page in the
					// home tab group with the URL as its "url" extra.
					pad_Lobby.IntentToActivity2(MyGlobalVars.tabHomeActivity,TechnologySupportActivity.class, url);
				}
				LogTool.FunctionInAndOut(className, "phone.setOnClickListener", LogTool.InAndOut.Out);
			}
	    });
		
		support.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){	
				if(pad_Lobby.client!=null){
					pad_Lobby.client.Disconnect();
					pad_Lobby.client = null;
				}
				if(checkInternet.checkInternetConnection()){
					MyGlobalVars.mMain.MainTabHost.setCurrentTab(0);
					String page="supportlayout";	
					// Same teardown as the phone button, then opens the inquiry screen in the home
					// tab group with "supportlayout" as its "from" extra.
					pad_Lobby.IntentToActivity3(MyGlobalVars.tabHomeActivity,SupportInquiryActivity.class, page);
				}	
			}
	    });
	}
}
