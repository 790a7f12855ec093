/*
 * Runs the live chat lobby. When the main tab host is on tab index 6, it fetches service info and
 * the chat skill list on one worker thread, then lists every skill that is active or robot-backed
 * as a tappable row. infoList is fetched once and reused while it is non-empty, but skillList is
 * fetched again on every load and also published to MyGlobalVars.skillCategory. Results reach the
 * views only through parentActivity.runOnUiThread. Tapping a row replaces the livechat_frag
 * container with ZennyChatFrag for robot skills or QueueingFrag otherwise, passing skill and login
 * details as arguments.
 */
package com.teltario.ia.asusapp.Phone.Home.LiveChat;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class Lobby extends Fragment{
	/**
	 * Grandparent TabGroupActivity, set in findView; it supplies resources, the loading dialog's
	 * context and the UI-thread posting used by loadapi.
	 */
	private TabGroupActivity parentActivity;
	/**
	 * Skill entries keyed by "Name", "Description", "Active" and "i_robot"; replaced by each load
	 * and read by addView and the row click handlers.
	 */
	private ArrayList<HashMap<String, String>> skillList = new ArrayList<HashMap<String, String>>();
	/**
	 * Service info strings keyed by "Available", "servicetime", "pcaty" and "no_service1".
	 */
	private HashMap<String, String> infoList = new HashMap<String, String>();
	private LinearLayout ll;
	private TextView title1,out_service;
	private RelativeLayout skill_info;
	private LoadingProgressDialog loadingDialog;
	private Animation up_in;
	private final String className = Lobby.class.getSimpleName();
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
	}
	
	@Override
    public void onResume() {
        super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
        // Hides all action bar buttons, then flags only the settings item so the rebuilt menu
        // shows it.
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_livechat));
        MyGlobalVars.mMain.actionBar.setSubtitle(null);
        out_service.setVisibility(View.GONE);
        // Data loads only when the main tab host is on tab index 6; on other tabs the lobby keeps
        // whatever it showed before.
        if(MyGlobalVars.mMain.MainTabHost.getCurrentTab() == 6)
        	loadapi();
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
	}
    
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);
		View v = inflater.inflate(R.layout.livechat_lobby, container, false);
		findView(v);

		LogTool.FunctionReturn(className, "onCreateView");
		
		return v;
	}

	/**
	 * Returns false while infoList is null or empty, as before the first fetch succeeds, so
	 * callers keep default or layout text.
	 */
	private boolean isInfoStrExist(String key) {
		LogTool.FunctionInAndOut(className, "loadapi", LogTool.InAndOut.In);
		boolean result = false;
		if (infoList != null && infoList.size() > 0 && infoList.containsKey(key)) {
			result = true;
			LogTool.FunctionReturn(className, "isInfoStrExist", 0);
		} else {
			LogTool.FunctionReturn(className, "isInfoStrExist", 1);
		}
		return result;
	}
	
    /**
     * Runs both fetches in order on one worker thread: service info first, then skills. The info
     * fetch has its own try, so a failure there still lets the skills load. The dialog is shown
     * after start on the calling thread; the dismissals are posted from the worker with
     * runOnUiThread, so when called from the UI thread they queue behind this call and run after
     * show.
     */
    public void loadapi() {
    	LogTool.FunctionInAndOut(className, "loadapi", LogTool.InAndOut.In);
		Thread DataThread = new Thread(new Runnable() {
			public void run() {
				try {
					// Fetches only when nothing is cached, so later resumes reuse the first
					// successful result.
					if (infoList == null || infoList.size() == 0) {
						infoList = MyGlobalVars.Api.GetLiveChatInfoApi();
					}
					
					parentActivity.runOnUiThread(new Runnable() {
		    			public void run() {
		    				// title1 is updated only when both keys are present; otherwise it
		    				// keeps its layout text.
		    				if (isInfoStrExist("Available") && isInfoStrExist("servicetime")) {
		    					String display = infoList.get("Available") + "\n" + infoList.get("servicetime");
		    					title1.setText(display);
		    				}
		    			}
		    		});
				} catch (Exception ex) {
				    ex.printStackTrace();
				    
				    LogTool.FunctionException(className, "loadString", ex);
				}

				try {
					skillList = MyGlobalVars.Api.getChannelSkill();
					MyGlobalVars.skillCategory = skillList;
					// When the fragment is no longer added, nothing is posted, so no views are
					// touched.
					if (isAdded()) {
						parentActivity.runOnUiThread(new Runnable() {
			    			public void run() {
			    				loadingDialog.dismiss();
			    				// An empty list, or one with no entry flagged "1", falls to the
			    				// out-of-service notice, which uses the server's no_service1 text
			    				// when present.
			    				if (checkSkillListNull(skillList)) {
			    					addView();
			        			} else {
			        				Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.out_of_service),
			                         		Toast.LENGTH_SHORT).show();
			                    	out_service.setVisibility(View.VISIBLE);
			                    	if (isInfoStrExist("no_service1")) {
			                    		out_service.setText(infoList.get("no_service1"));
			                    	}
			        			}
			    			}
			    		});
					}
				} catch (Exception e) {
					// The exception text is matched for "out of service time" to show the same
					// notice as an all-inactive list; any other failure shows a check-connection
					// toast and is logged.
					if (e.toString().contains("out of service time")) {
						if (isAdded()) {
							parentActivity.runOnUiThread(new Runnable() {
				    			public void run() {
				    				loadingDialog.dismiss();
				    				Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.out_of_service),
				                         		Toast.LENGTH_SHORT).show();
					            	out_service.setVisibility(View.VISIBLE);
					            	if (isInfoStrExist("no_service1")) {
					            		out_service.setText(infoList.get("no_service1"));
					            	}
				    			}
				    		});
						}
					} else {
						if (isAdded()) {
							parentActivity.runOnUiThread(new Runnable() {
				    			public void run() {
				    				loadingDialog.dismiss();
				    				Toast.makeText(parentActivity, 
				                    		parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
				    			}
				    		});
						}
						e.printStackTrace();
						
						LogTool.FunctionException(className, "loadapi", e);
					}
				}
			}
		});
		
		DataThread.start();
		loadingDialog.show();
		LogTool.FunctionInAndOut(className, "loadapi", LogTool.InAndOut.Out);
	}
    
    
    /**
     * Returns true at the first entry whose Active or i_robot value is "1", false for an empty
     * list. For example, {Active 0, i_robot 0} then {Active 1, i_robot 0} gives true at the second
     * entry. Each entry reached must hold both keys, since equals is called on the looked-up
     * values.
     */
    private boolean checkSkillListNull(ArrayList<HashMap<String, String>> skillList) {
    	boolean result;
		for (int i = 0; i < skillList.size(); i++) {
        	String isOnlineChatActive = skillList.get(i).get("Active");
        	String i_robot = skillList.get(i).get("i_robot");
        	if (isOnlineChatActive.equals("1") || i_robot.equals("1")) {
        		result = true;
        		return result;
        	}
		}
		result = false;
		return result;
    }
    
    // Builds the category header and one row per available skill
    private void addView()
    {
    	LogTool.FunctionInAndOut(className, "addView", LogTool.InAndOut.In);
		ll.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(parentActivity);
		// Index 0 is the header and indexes 1..size map to skillList[i - 1], so the loop runs size
		// + 1 times.
		for (int i = 0; i < skillList.size()+1; i++)
		{
			if(i == 0)
			{
				View v = inflater.inflate(R.layout.lc_skill_cate_item, null);
            	// Heights are dp converted to pixels by dpi / 160: at 320 dpi this 40 dp header is
            	// 80 px and the 50 dp skill rows are 100 px.
            	v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (40 * ((double) MyGlobalVars.dpi / 160))));
            	TextView title = (TextView) v.findViewById(R.id.title);
            	title.setTextSize(15);
            	if (isInfoStrExist("pcaty")) {
            		title.setText(infoList.get("pcaty"));
            	} else {
            		title.setText(parentActivity.getResources().getString(R.string.skill_category));
            	}
            	// GONE下线
            	v.findViewById(R.id.bot_line).setVisibility(View.GONE);
            	v.findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
            	ll.addView(v);
			}
			else
			{
				View v = inflater.inflate(R.layout.lc_skill_cate_item, null);
            	v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (50 * ((double) MyGlobalVars.dpi / 160))));
            	TextView title = (TextView) v.findViewById(R.id.title);
            	title.setTextSize(18);
            	title.setText(skillList.get(i - 1).get("Description"));
            	
            	if(i == skillList.size())
            		v.findViewById(R.id.bot_line).setVisibility(View.GONE);
            	
            	// The tag carries the list index so the click handler looks up Name and
            	// Description in skillList when tapped.
            	v.setTag(i - 1);
            	String isOnlineChatActive = skillList.get((Integer) v.getTag()).get("Active");
            	String i_robot = skillList.get((Integer) v.getTag()).get("i_robot");
            	//隱藏
            	v.findViewById(R.id.title_bar).setVisibility(View.GONE);
            	
            	v.setOnClickListener(new View.OnClickListener() {
	    			public void onClick(View v) {
	    				String skill_name = skillList.get((Integer) v.getTag()).get("Name");
	    				String skill_Description = skillList.get((Integer) v.getTag()).get("Description");

	    				LogTool.Message(Log.DEBUG, "LiveChatDev", "skill_Description: "+skill_Description);
	    				LogTool.Message(Log.DEBUG, "LiveChatDev", "i_robot: "+i_robot);
	    				LogTool.Message(Log.DEBUG, "LiveChatDev", "isOnlineChatActive: "+isOnlineChatActive);
	    				
	    				((MyGlobalVars) getActivity().getApplicationContext()).sendEventTracker(
	    						"MainPage/OnlineChat/"+skill_Description);

	    				Bundle args = new Bundle();
	    				args.putString("Name", skill_name);
						args.putString("Description", skill_Description);
	    				args.putString("Active", isOnlineChatActive);
	    				// Email and Tel are added only when logged in; otherwise QueueingFrag
	    				// reads null for both.
	    				if (MyGlobalVars.checkLogin) {
	    					args.putString("Email", MyGlobalVars.loginData.get("email"));
	    					args.putString("Tel", MyGlobalVars.loginData.get("Phone"));
	    				}
	    				
	    				// Robot skills open the Zenny chat, the others wait in the queue
	    				if (i_robot.equals("1")) {
	    					goToZennyChat (args);
	    				} else {
		    	    		// A new queue screen is created per tap and replaces the fragment in
		    	    		// livechat_frag without adding to the back stack.
		    	    		Fragment QF = new QueueingFrag();
		    	    		QF.setArguments(args);
		    	    		
		    	    		FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
		    	    		ft.replace(R.id.livechat_frag, QF, "QueueingFrag");
		    	    		ft.commit();
	    				}
	    			}
	    		});
            	
            	// Rows are built for every entry but attached only for active or robot skills, so
            	// inactive ones never appear.
            	if (i_robot.equals("1") || isOnlineChatActive.equals("1")) {
            		ll.addView(v);
            	}
			}
		}

		// The container is hidden by findView until rows exist, then slides in with up_in.
		skill_info.startAnimation(up_in);
		skill_info.setVisibility(View.VISIBLE);
		LogTool.FunctionInAndOut(className, "addView", LogTool.InAndOut.Out);
    }
    
    private void goToZennyChat (Bundle args){
		LogTool.FunctionInAndOut(className, "goToZennyChat", LogTool.InAndOut.In);
		Fragment title = new ZennyChatFrag();
		title.setArguments(args);
		
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		//取代fragment  
		ft.replace(R.id.livechat_frag, title, "ZennyChatFrag");
		ft.commit();
		LogTool.FunctionInAndOut(className, "goToZennyChat", LogTool.InAndOut.Out);
    }
	 
	/**
	 * Caches the objects loadapi and addView use; the cast of getActivity().getParent() fails
	 * unless the host activity runs inside a TabGroupActivity.
	 */
	private void findView(View v) {
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
		
		parentActivity = ((TabGroupActivity) getActivity().getParent());
		loadingDialog = new LoadingProgressDialog(parentActivity);
		up_in = AnimationUtils.loadAnimation(parentActivity, R.anim.push_productlist_up_in);
		ll = (LinearLayout)v.findViewById(R.id.question_type_ll);
		skill_info = (RelativeLayout)v.findViewById(R.id.skill_rl);
		title1 = (TextView)v.findViewById(R.id.title1);
		out_service = (TextView)v.findViewById(R.id.out_service);
		skill_info.setVisibility(View.GONE);
		
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
	}
}
