/*
 * Holds a user in the live chat queue for the skill chosen in the lobby. onCreateView reads the
 * skill and contact arguments and, 100 ms later, asks the host LiveChatActivity for a new client;
 * triggerConnection starts the chat with BeginChat. After trigger_getQueue, the fragment asks the
 * client for its queue position every 5 seconds while resumed, and getQueue shows each reported
 * place. Two footer links let the user leave for another tab, either restarting the activity at
 * once or keeping the connection for five minutes, after which trace_timeout forces a restart
 * unless the user returns first.
 */
package com.teltario.ia.asusapp.Phone.Home.LiveChat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.Support.SupportInquiry.SupportInquiry;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.HashMap;
import java.util.Map;

public class QueueingFrag extends Fragment {

	private TabGroupActivity parentActivity;
	/**
	 * Host activity that owns the chat client; set by the cast in findView, so this fragment only
	 * works inside LiveChatActivity.
	 */
	private LiveChatActivity mContext;
	private TextView connect_status;
	private LinearLayout foot_bottom; 
	private String skill_name, email, phone, skill_description;
	private AlertDialog	QuitDialog;
	/**
	 * Dialog actions for the footer links: the tohl pair switches to main tab 2, the tocs pair to
	 * tab 0 with the support inquiry form, and each then keeps or closes the connection.
	 */
	private DialogInterface.OnClickListener keep_connection_tohl, close_connection_tohl, keep_connection_tocs, close_connection_tocs;
	
	private final String className = QueueingFrag.class.getSimpleName();
    /**
     * Posted five minutes after the user leaves while keeping the connection; when it fires it
     * shows the forced-disconnect toast and restarts the host activity.
     */
    private final Runnable trace_timeout = new Runnable() {
		public void run() {
			LogTool.FunctionInAndOut(className, "trace_timeout", LogTool.InAndOut.In);
			Toast.makeText(MyGlobalVars.tabPhoneLiveChat, 
					MyGlobalVars.tabPhoneLiveChat.getResources().getString(R.string.forced_dis), 
					Toast.LENGTH_SHORT).show();
			mContext.RestartActivity();
			LogTool.FunctionInAndOut(className, "trace_timeout", LogTool.InAndOut.Out);
		}
	};
	/**
	 * Shared by all timers here, so removeCallbacks can cancel each Runnable separately.
	 */
	private Handler handler = new Handler();
	/**
	 * Turned on by trigger_getQueue and never turned off, so every later onResume restarts
	 * polling.
	 */
	private boolean positionPolling = false;
	private final Runnable get_position = new Runnable() {
		public void run() {
			LogTool.FunctionInAndOut(className, "get_position", LogTool.InAndOut.In);
			// Calls GetPosition only while a client exists, but reposts itself every 5000 ms
			// either way, so the chain runs until removeCallbacks stops it.
			if (mContext.client!=null)
				mContext.client.GetPosition();
			handler.postDelayed(this, 5000);
			LogTool.FunctionInAndOut(className, "get_position", LogTool.InAndOut.Out);
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
        
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }
    
    @Override
	public void onAttach(Activity activity){	
    	LogTool.FunctionInAndOut(className, "onAttach", LogTool.InAndOut.In);
		super.onAttach(activity);
    	
    	LogTool.FunctionInAndOut(className, "onAttach", LogTool.InAndOut.Out);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
        
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.invalidateOptionsMenu();
        MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_livechat));
        MyGlobalVars.mMain.actionBar.setSubtitle(null);
        //停止計時
        handler.removeCallbacks(trace_timeout);
        // Cancelling trace_timeout above means that coming back within five minutes of choosing to
        // keep the connection stops the forced restart; polling resumes one second after onResume.
        if (positionPolling) {
        	handler.removeCallbacks(get_position);
        	handler.postDelayed(get_position, 1000);
        }
        //顯示底部
        foot_bottom.setVisibility(View.VISIBLE);
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);

    }
    
    @Override
	public void onStart() {
        super.onStart();
        // The fragment is about to become visible.
        LogTool.FunctionInAndOut(className, "onStart", LogTool.InAndOut.In);
        
        ((MyGlobalVars)getActivity().getApplicationContext()).setGATrack("ChatRoom-waiting");
        
        LogTool.FunctionInAndOut(className, "onStart", LogTool.InAndOut.Out);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
    	// Removes every pending position poll. onResume starts it again once trigger_getQueue has run.
    	handler.removeCallbacks(get_position);
    	LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);
    	View v = inflater.inflate(R.layout.livechat_queueing, container, false);
		findView(v);
		// Name selects the skill passed to BeginChat; Email and Tel are null when the lobby had no
		// login data.
		skill_name = (String) getArguments().getString("Name");
		email = (String) getArguments().getString("Email");
		phone = (String) getArguments().getString("Tel");
		skill_description = getArguments().getString("Description");
		// The client is requested through the handler after the view is returned.
		handler.postDelayed(startConnection, 100);
		
		LogTool.FunctionReturn(className, "onCreateView");
		
	    return v;
    }
    
    private void findView(View v)
    {
    	LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
    	parentActivity = ((TabGroupActivity) getActivity().getParent());
    	mContext = (LiveChatActivity) getActivity();
    	foot_bottom = (LinearLayout)v.findViewById(R.id.foot_bottom);
    	connect_status = (TextView)v.findViewById(R.id.connect_status);
    	
    	keep_connection_tohl= new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				((MyGlobalVars)getActivity().getApplicationContext()).sendEventTracker("MainPage/OnlineChat/SelectCategory/ChatRoom/0800");
				// Keeping the connection arms trace_timeout for 1000*60*5 = 300000 ms, which
				// onResume cancels if the user returns.
				MyGlobalVars.mMain.MainTabHost.setCurrentTab(2);
				////Result: Don't Close Connection
				handler.postDelayed(trace_timeout, 1000*60*5);
			}
		};
		
		close_connection_tohl = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				((MyGlobalVars)getActivity().getApplicationContext()).sendEventTracker("MainPage/OnlineChat/SelectCategory/ChatRoom/0800");
				// Closing calls RestartActivity at once instead of arming the timeout.
				MyGlobalVars.mMain.MainTabHost.setCurrentTab(2);
				////Result: Close Connection
				mContext.RestartActivity();
			}
		};
		
		keep_connection_tocs= new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				((MyGlobalVars)getActivity().getApplicationContext()).sendEventTracker("MainPage/OnlineChat/SelectCategory/ChatRoom/Email");
				// Opens SupportInquiry as a child activity of the home tab group before arming the
				// same five-minute timeout.
				MyGlobalVars.mMain.MainTabHost.setCurrentTab(0);
				Intent intent = new Intent();
    			intent.setClass(MyGlobalVars.tabphoneHome, SupportInquiry.class);
				MyGlobalVars.tabphoneHome.startChildActivity( SupportInquiry.class.toString(), intent);
				////Result: Don't Close Connection
				handler.postDelayed(trace_timeout, 1000*60*5);
			}
		};
		
		close_connection_tocs = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				((MyGlobalVars)getActivity().getApplicationContext()).sendEventTracker("MainPage/OnlineChat/SelectCategory/ChatRoom/Email");
				MyGlobalVars.mMain.MainTabHost.setCurrentTab(0);
				Intent intent = new Intent();
    			intent.setClass(MyGlobalVars.tabphoneHome, SupportInquiry.class);
    			MyGlobalVars.tabphoneHome.startChildActivity( SupportInquiry.class.toString(), intent);
				////Result: Close Connection
				mContext.RestartActivity();
			}
		};

    	TextView to_hl = (TextView)v.findViewById(R.id.to_hl);
    	TextView to_cs = (TextView)v.findViewById(R.id.to_cs);
	    to_hl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A new dialog is built per tap and kept in QuitDialog so onStop can dismiss
				// whichever is showing.
				QuitDialog = new AlertDialog.Builder(parentActivity)
						.setMessage(R.string.five_minutes_limit)
						.setNegativeButton(R.string.set_connection_closed, close_connection_tohl)
						.setPositiveButton(R.string.keep_connection_alive, keep_connection_tohl)
						.create();
				QuitDialog.show();
			}
		});
	    to_cs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				QuitDialog = new AlertDialog.Builder(parentActivity)
						.setMessage(R.string.five_minutes_limit)
						.setNegativeButton(R.string.set_connection_closed, close_connection_tocs)
						.setPositiveButton(R.string.keep_connection_alive, keep_connection_tocs)
						.create();
				QuitDialog.show();
			}
		});
	    
	    LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
    }
    
    @Override
	public void onStop() {
    	LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);
    	if (QuitDialog != null && QuitDialog.isShowing()) {
    		QuitDialog.dismiss();
		}
    	LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
        super.onStop();
	}

	/**
	 * Username is NickName unless that is empty, then LoginID; loginData must hold NickName and
	 * mContext.client must exist, since both are dereferenced.
	 */
	public void triggerConnection(){
		LogTool.FunctionInAndOut(className, "triggerConnection", LogTool.InAndOut.In);
		String username;
		Map<String, String> map_text = new HashMap<String, String>();

		map_text.put("Email", email);
		map_text.put("Tel", phone);
		map_text.put("Cus_Id", MyGlobalVars.loginData.get("Cus_id"));
		
		if (!MyGlobalVars.loginData.get("NickName").equals("")) {
			username = MyGlobalVars.loginData.get("NickName");
		} else {
			username = MyGlobalVars.loginData.get("LoginID");
		}
		
		mContext.client.BeginChat(
				 "mobile", MyGlobalVars.loginData.get("Cus_id"), username, phone, email,                 
				 "", skill_name, map_text);
		
		LogTool.FunctionInAndOut(className, "triggerConnection", LogTool.InAndOut.Out);
  }
	
	/**
	 * Calling this again while polling posts a second repeating chain; onPause removes all of them
	 * together.
	 */
	public void trigger_getQueue(int connectStatus)
	{
		LogTool.FunctionInAndOut(className, "trigger_getQueue", LogTool.InAndOut.In);
		//設定timer來問位置
		positionPolling = true;
		handler.postDelayed(get_position,1000);
		LogTool.FunctionInAndOut(className, "trigger_getQueue", LogTool.InAndOut.Out);
	}
	
  public void getQueue(int waited){
	  LogTool.FunctionInAndOut(className, "getQueue", LogTool.InAndOut.In);
      // Appends the number to the lc_queue text, so waited 3 shows that text followed by 3.
      connect_status.setText(parentActivity.getResources().getString(R.string.lc_queue) + Integer.toString(waited));
      LogTool.FunctionInAndOut(className, "getQueue", LogTool.InAndOut.Out);
  }
  
  public String returnSkillDesc() {
	  LogTool.FunctionInAndOut(className, "returnSkillDesc", LogTool.InAndOut.In);
	  
	  LogTool.FunctionReturn(className, "returnSkillDesc");
	  return skill_description;
  }

  /**
   * get_position skips GetPosition until the client this creates exists.
   */
  private final Runnable startConnection = new Runnable(){
  		  public void run() {
		  	LogTool.FunctionInAndOut(className, "startConnection", LogTool.InAndOut.In);
		  	mContext.newClient();
		  	LogTool.FunctionInAndOut(className, "startConnection", LogTool.InAndOut.Out);
	  }
  };
}
