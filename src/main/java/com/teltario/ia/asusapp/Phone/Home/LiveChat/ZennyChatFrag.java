/*
 * Runs a chat screen where the user's typed questions go to a robot API on a background thread,
 * and the answers, survey prompts and suggested service links come back as rows in a list. Each
 * row is a string map appended to listData on the UI thread and shown through ChatAdapter.
 * onAttach must run first, because it sets parentActivity and builds serviceEventMaps, whose
 * positions match the function_num values in survey suggestions. onCreateView then wires the
 * views, replays saved history and sends a greeting query. A button or a suggested link can hand
 * over to QueueingFrag after checking that the matching skill is active, and onDestroyView saves
 * the conversation when MyGlobalVars.checkLogin is set.
 */
package com.teltario.ia.asusapp.Phone.Home.LiveChat;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.GetCountryParameter;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.Phone.Home.MarketEvent.MarketEventActivity;
import com.teltario.ia.asusapp.Phone.Home.Message_Center.PhoneMsgCenterActivity;
import com.teltario.ia.asusapp.Phone.Home.News.NewsActivity;
import com.teltario.ia.asusapp.Phone.Home.Products.PhoneProductsActivity;
import com.teltario.ia.asusapp.Phone.Home.Support.FAQ.FAQTitleActivity;
import com.teltario.ia.asusapp.Phone.Home.Support.ServiceCenter.ServiceCenter;
import com.teltario.ia.asusapp.Phone.Home.Support.SupportInquiry.SupportInquiry;
import com.teltario.ia.asusapp.Phone.Home.Video.VideoActivity;
import com.teltario.ia.asusapp.Phone.Personal_Center.ProductRegist.ProductsRegiActivity;
import com.teltario.ia.asusapp.Phone.Personal_Center.Repair.ProductRepair;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.UIComponent.LiveChatHistory;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZennyChatFrag extends Fragment{

	private ChatAdapter adapter;
	private EditText message;
	private ListView clv;
	/**
	 * Set from the fragment arguments in findView and passed unchanged to QueueingFrag;
	 * skill_description is also the value matched against each channel skill's Description in
	 * startOnlineChat.
	 */
	private String skill_name, email, phone, skill_description;
	/**
	 * Rows of the conversation. identity is "0" for the user, "1" for the robot and "2" for system
	 * lines; type "4" rows carry a voteId and type "5" rows carry the raw suggestion array under
	 * "function". Every change to the list is followed by notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
	private LoadingProgressDialog loadingDialog;
	private final String className = ZennyChatFrag.class.getSimpleName();
	/**
	 * Set to this in onAttach, before onCreateView passes it to ChatAdapter.
	 */
	private ZennyChatFrag zcf;
	/**
	 * The hosting activity; findView changes its window's soft-input mode.
	 */
	private LiveChatActivity LCA;
	/**
	 * History store for the Cus_id in MyGlobalVars.loginData; created in onCreateView, read by
	 * opening and written by addMsgToHistoryList.
	 */
	private LiveChatHistory LCH;
	/**
	 * Parent of the hosting activity, used for resources, the loading dialog, runOnUiThread and
	 * startChildActivity navigation.
	 */
	private TabGroupActivity parentActivity;
	/**
	 * Indexed by the function_num a survey suggestion names, so the order of adds in
	 * createOtherServiceEventMap fixes which service each number opens; url and title are filled
	 * in by addStartOtherServiceLink.
	 */
	private ArrayList<ServiceEventItem> serviceEventMaps = new ArrayList<ServiceEventItem>();
	
	@Override
	public void onAttach(Activity activity) {	
		LogTool.FunctionInAndOut(className, "onAttach", InAndOut.In);
		super.onAttach(activity);
		// The cast throws ClassCastException if the parent of the hosting activity is not a
		// TabGroupActivity, so this fragment only works under a tab group.
		parentActivity = (TabGroupActivity)activity.getParent();
		loadingDialog = new LoadingProgressDialog(parentActivity);
		LCA = (LiveChatActivity)activity;	
		zcf = this;
		
		// Must follow the parentActivity assignment, because building the map reads its resources.
		createOtherServiceEventMap();
		LogTool.FunctionInAndOut(className, "onAttach", InAndOut.Out);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", InAndOut.In);
		View v = inflater.inflate(R.layout.zennychat, container, false);
		// findView comes first: it reads the arguments and sets clv and message, which opening,
		// onPause and the send handler all use.
		findView(v);
		
		LCH = new LiveChatHistory(parentActivity, MyGlobalVars.loginData.get("Cus_id"));
		adapter = new ChatAdapter(parentActivity, zcf, listData, serviceEventMaps);
		clv.setAdapter(adapter);
		// opening needs the adapter in place, since it calls notifyDataSetChanged and setSelection
		// on the list.
		opening();
		// The welcome text is sent as a question, but no user row is added for it, so only the
		// robot's reply appears.
		queryZennyRobot(parentActivity.getResources().getString(R.string.welcometozenny));
		LogTool.FunctionReturn(className, "onCreateView");
		return v;
	}
	
	@Override
	public void onDestroyView() {
		LogTool.FunctionInAndOut(className, "onDestroyView", InAndOut.In);		
		// History is saved from listData as it stands before the view and adapter cache go away.
		addMsgToHistoryList();
		if(adapter != null){
			adapter.clearCache();
		}
		super.onDestroyView();
		LogTool.FunctionInAndOut(className, "onDestroyView", InAndOut.Out);
	}

	@Override
	public void onPause() {
		LogTool.FunctionInAndOut(className, "onPause", InAndOut.In);
		InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// message is set in findView, so hiding the keyboard here relies on onCreateView having
		// run.
		imm.hideSoftInputFromWindow(message.getWindowToken(),0);
		super.onPause();
		LogTool.FunctionInAndOut(className, "onPause", InAndOut.Out);
	}
	
	@Override
	public void onStop() {
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.In);
		super.onStop();
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.Out);

	}
	
	@Override
	public void onResume() {
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);
		super.onResume();
		// Resets the shared action bar: hides every button, sets the menu_leave slot of
		// action_menu to 1, and invalidates the options menu so it is rebuilt.
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		MyGlobalVars.mMain.action_menu[MainActivity.menu_leave] = 1;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		// The subtitle is cleared because MyGlobalVars.mMain's action bar is shared with other
		// screens.
		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_livechat));
		MyGlobalVars.mMain.actionBar.setSubtitle(null);
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
	}
	
	// Saves the conversation (without survey and service-link entries) to the chat history
	private void addMsgToHistoryList() {
		LogTool.FunctionInAndOut(className, "addMsgToHistoryList", InAndOut.Out);
		// Nothing is saved unless MyGlobalVars.checkLogin is true.
		if(MyGlobalVars.checkLogin){
			ArrayList<HashMap<String, String>> history = new ArrayList<HashMap<String, String>>();
			for(int i=0; i<listData.size(); i++){
				// Rows lacking a type key are dropped as well; the containsKey check also keeps
				// the equals calls off a null type.
				if(listData.get(i).containsKey("type") && !listData.get(i).get("type").equals("5")
						&& !listData.get(i).get("type").equals("4")){
					history.add(listData.get(i));
				}					
			}
			
			// A closing system row with the date line and the history label is appended after the
			// kept rows, so the saved log ends with it.
			HashMap<String, String> _params = new HashMap<String, String>();
			_params.put("identity", "2");
			_params.put("message", getDataforSys()+"\n"+parentActivity.getResources().getString(R.string.phone_home_history));
			_params.put("type", "0");
			history.add(_params);
			
			if(LCH != null){
				if(LCH.updateJSONArray(history)){
				}
			}
		}
		LogTool.FunctionInAndOut(className, "addMsgToHistoryList", InAndOut.Out);
	}
	
	private void findView(View v){
		LogTool.FunctionInAndOut(className, "findView", InAndOut.In);		
		// getArguments must be non-null; any of these four keys that was not set leaves its field
		// null.
		skill_name = getArguments().getString("Name");
		email = getArguments().getString("Email");
		phone = getArguments().getString("Tel");
		skill_description = getArguments().getString("Description");
		
		// ADJUST_RESIZE shrinks the window when the keyboard opens, so the input box and the end
		// of the list stay visible.
		LCA.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		clv = (ListView)v.findViewById(R.id.chatlistview);
		// With TRANSCRIPT_MODE_ALWAYS_SCROLL the list scrolls to the bottom whenever its data
		// changes.
		clv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		Button onlinechat_btn = (Button) v.findViewById(R.id.onlinechat_btn);
		onlinechat_btn.setOnClickListener(new Button.OnClickListener(){@Override public void onClick(View v) {				
				startOnlineChat();
		}});
		
		message = (EditText)v.findViewById(R.id.message);
		ImageButton send = (ImageButton)v.findViewById(R.id.send);
		send.setOnClickListener(new ImageButton.OnClickListener(){@Override public void onClick(View v) {
			String question = message.getText().toString();				
			// Empty input is ignored: no row is added and nothing is sent.
			if(question.length()>0){
				HashMap<String, String> params = new HashMap<String, String>();	
				params.put("identity", "0");			
				params.put("message", message.getText().toString());
				params.put("time", getTime());
				// status "0" marks the question as unanswered; MessageSent turns every status
				// value to "1" when the next robot answer arrives.
				params.put("status", "0");
				params.put("type", "0");
				// isSingleLine is "1" only if the text measures to one line at the bubble width
				// computed by getTextViewLineCount.
				if(getTextViewLineCount(parentActivity, question)>1)
					params.put("isSingleLine", "0");
				else
					params.put("isSingleLine", "1");
				listData.add(params);
				adapter.notifyDataSetChanged();
				clv.smoothScrollToPosition(listData.size()-1);
				// question was read before the box is cleared, so clearing it here does not change
				// what is sent.
				message.setText("");
				
				queryZennyRobot(question);
			}
		}});
		LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
	}
	
	/**
	 * Posts a survey vote on a background thread and adds the result on the UI thread. Suggestions
	 * are shown only when status is SUCCEED and index is 2; any other status or index adds the
	 * server message through addAfterSurveyDialog. Example: index 1 with SUCCEED adds the message
	 * row, while index 2 with SUCCEED and a null or empty suggest array adds no row at all.
	 */
	public void sendZennySurvey(final int index, final String voteId){
		LogTool.FunctionInAndOut(className, "sendZennySurvey", InAndOut.In);
		Thread t = new Thread(new Runnable(){
			public void run(){
				try{
					JSONObject jobj = MyGlobalVars.Api.InputSurveyRecord(index, voteId);
					final String message = MyGlobalVars.Api.tryGetStringInJSONObj(jobj, "message");
					if(MyGlobalVars.Api.tryGetStringInJSONObj(jobj, "status").equals("SUCCEED") && index == 2){
						final JSONArray jArray = MyGlobalVars.Api.tryGetJArrayInJSONObj(jobj, "suggest");					
						// listData and the adapter are touched only inside runOnUiThread, never on
						// this worker thread.
						parentActivity.runOnUiThread(new Runnable(){
							public void run() {
								if(jArray != null){
									if(jArray.length() > 0)
									addStartOtherServiceLink(jArray, message);
								}
							}							
						});											
					}
					else{
						parentActivity.runOnUiThread(new Runnable(){
							public void run() {
								addAfterSurveyDialog(message);
							}							
						});						
					}
				}catch (Exception e) {e.printStackTrace();LogTool.FunctionException(className, "sendZennySurvey", e);}
			}
		});
		t.start();
		LogTool.FunctionInAndOut(className, "sendZennySurvey", InAndOut.Out);
	}	
	
	/**
	 * Builds the opening rows: saved history for logged-in users followed by a type "6" row with
	 * an empty message, then a system row with the date line and the begin-chat text.
	 */
	private void opening(){	
		LogTool.FunctionInAndOut(className, "opening", InAndOut.In);
		// LCH must already be set, which onCreateView does before calling this.
		if(MyGlobalVars.checkLogin && LCH.getHistory().size() > 0){
			listData.addAll(LCH.getHistory());
			HashMap<String, String> _params = new HashMap<String, String>();	
			_params.put("identity", "2");
			_params.put("message", "");
			_params.put("type", "6");
			listData.add(_params);			
		}
			
		String sys_open = getDataforSys()+"\n "+parentActivity.getResources().getString(R.string.zenny_agent)+" "+parentActivity.getResources().getString(R.string.lc_begin_chat);
		HashMap<String, String> _params = new HashMap<String, String>();	
		_params.put("identity", "2");
		_params.put("message", sys_open);
		_params.put("type", "0");
		if(getTextViewLineCount(parentActivity, sys_open)>1)
			_params.put("isSingleLine", "0");
		else
			_params.put("isSingleLine", "1");
		listData.add(_params);
		adapter.notifyDataSetChanged();
		// setSelection jumps straight to the last row, without the animated scroll used for rows
		// added later.
		clv.setSelection(listData.size()-1);
		LogTool.FunctionInAndOut(className, "opening", InAndOut.Out);
	}
	
	/**
	 * Turns survey suggestions into one numbered robot row. Each item's function_num picks a
	 * serviceEventMaps entry, whose url and title are overwritten so later clicks on that service
	 * use them. Example: items with function_num 15 then 12 add the lines "1. " plus the FAQ label
	 * and "2. " plus the hotline label under msg.
	 */
	private void addStartOtherServiceLink(JSONArray jArray, String msg){
		LogTool.FunctionInAndOut(className, "addStartOtherServiceLink", InAndOut.In);	
		StringBuilder message = new StringBuilder();
		message.append(msg);
		for(int i=0;i<jArray.length();i++){
			// A function_num outside the map's indexes or a missing field throws, and the catch is
			// per item; that item gets no line but its number is still used, so the visible
			// numbering can skip.
			try{
				int function_num = jArray.getJSONObject(i).getInt("function_num");
				int function_index = i+1;	
				serviceEventMaps.get(function_num).url = jArray.getJSONObject(i).getString("url");
				serviceEventMaps.get(function_num).title = function_index+". "+serviceEventMaps.get(function_num).service;
				message.append("\n").append(serviceEventMaps.get(function_num).title);
			}catch (Exception e) {e.printStackTrace();LogTool.FunctionException(className, "addStartOtherServiceLink", e);}
		}		
			
		HashMap<String, String> _params = new HashMap<String, String>();
		_params.put("identity", "1");
		_params.put("message", message.toString());
		_params.put("type", "5");
		_params.put("time", getTime());
		_params.put("agent_name", parentActivity.getResources().getString(R.string.zenny_agent));
		// The raw suggestion array is kept on the row under "function", alongside the numbered
		// text.
		_params.put("function", jArray.toString());
		
		if(getTextViewLineCount(parentActivity, message.toString())>1)
			_params.put("isSingleLine", "0");
		else
			_params.put("isSingleLine", "1");	
		
		listData.add(_params);
		adapter.notifyDataSetChanged();
		clv.smoothScrollToPosition(listData.size()-1);
		
		LogTool.FunctionInAndOut(className, "addStartOtherServiceLink", InAndOut.Out);	
	}
	
	/**
	 * Adds a robot row of type "4" whose text joins three survey strings with single spaces, and
	 * stores voteId on the row; sendZennySurvey takes a voteId to post a vote.
	 */
	private void addSurveyDialog(String voteId){
		LogTool.FunctionInAndOut(className, "addSurveyDialog", InAndOut.In);
		
		StringBuilder sb = new StringBuilder();
		sb.append(parentActivity.getResources().getString(R.string.txt_zenny_ans2)).append(" ");
		sb.append(parentActivity.getResources().getString(R.string.txt_zenny_ans3)).append(" ");
		sb.append(parentActivity.getResources().getString(R.string.txt_zenny_ans4));
		
		HashMap<String, String> _params = new HashMap<String, String>();	
		_params.put("identity", "1");
		_params.put("message", sb.toString());
		_params.put("type", "4");
		_params.put("time", getTime());
		_params.put("agent_name", parentActivity.getResources().getString(R.string.zenny_agent));
		_params.put("voteId", voteId);
		LogTool.Message(Log.DEBUG, "Robin", "<addSurveyDialog><voteId>"+voteId);
		if(getTextViewLineCount(parentActivity, sb.toString().toString())>1)
			_params.put("isSingleLine", "0");
		else
			_params.put("isSingleLine", "1");		
		listData.add(_params);		
		adapter.notifyDataSetChanged();
		clv.smoothScrollToPosition(listData.size()-1);
		
		LogTool.FunctionInAndOut(className, "addSurveyDialog", InAndOut.Out);
	}
	
	/**
	 * Adds the server's reply to a vote as a robot row of type "6".
	 */
	private void addAfterSurveyDialog(String msg){
		LogTool.FunctionInAndOut(className, "addAfterSurveyDialog", InAndOut.In);
		
		HashMap<String, String> _params = new HashMap<String, String>();	
		_params.put("identity", "1");
		_params.put("message", msg);
		_params.put("type", "6");
		_params.put("time", getTime());
		_params.put("agent_name", parentActivity.getResources().getString(R.string.zenny_agent));
		if(getTextViewLineCount(parentActivity, msg)>1)
			_params.put("isSingleLine", "0");
		else
			_params.put("isSingleLine", "1");
		listData.add(_params);		
		adapter.notifyDataSetChanged();
		clv.smoothScrollToPosition(listData.size()-1);
		
		LogTool.FunctionInAndOut(className, "addAfterSurveyDialog", InAndOut.Out);
	}
	
	/**
	 * Checks on a background task whether the skill named by skill_description is active, showing
	 * the loading dialog meanwhile. If it is, this fragment is replaced by QueueingFrag; otherwise
	 * a short toast shows the out_of_service string.
	 */
	private void startOnlineChat(){
		LogTool.FunctionInAndOut(className, "startOnlineChat", InAndOut.In);		
		new AsyncTask<Void, Void, Boolean>() {
			private ArrayList<HashMap<String, String>> skillList = new ArrayList<HashMap<String, String>>();
			@Override
			protected void onPreExecute() {
				// show is skipped when the dialog is already up, for example after a second tap
				// while a check is still running.
				if(!loadingDialog.isShowing()){
					loadingDialog.show();
				}
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				try{
					skillList = MyGlobalVars.Api.getChannelSkill();
					for(int i=0; i<skillList.size(); i++){
						// The first skill whose Description equals skill_description decides, and
						// Active must be exactly "1". No match, or any exception such as a skill
						// without a Description, yields false.
						if(skillList.get(i).get("Description").equals(skill_description)){
							return skillList.get(i).get("Active").equals("1")? true:false;
						}
					}
				}catch (Exception e) {e.printStackTrace();LogTool.FunctionException(className, "startOnlineChat", e);}
				return false;
			}   
			@Override
			protected void onPostExecute(Boolean result) {
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				// The request may finish after the fragment is detached; isAdded guards
				// getActivity and the toast.
				if(isAdded()){
					if(result){				
						Bundle args = new Bundle();
						args.putString("Name", skill_name);
						args.putString("Email", email);
						args.putString("Tel", phone);
						args.putString("Description", skill_description);
						Fragment QF = new QueueingFrag();
						QF.setArguments(args);
						FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
						// replace removes this fragment from livechat_frag, which runs
						// onDestroyView and so saves the history.
						ft.replace(R.id.livechat_frag, QF, "QueueingFrag");
						ft.commit();				
					}else
						Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.out_of_service),Toast.LENGTH_SHORT).show();
				}
			};
		}.execute();	
		
		LogTool.FunctionInAndOut(className, "startOnlineChat", InAndOut.Out);
	}
	
	/**
	 * Sends question to the robot API on a new thread. If the fragment is still added, it shows
	 * the answer and, when the reply carries a voteId, a survey row after it. Failures are only
	 * logged, so the user then sees no reply.
	 */
	private void queryZennyRobot(final String question){
		LogTool.FunctionInAndOut(className, "queryZennyRobot", InAndOut.In);
		Thread t = new Thread(new Runnable(){			
			public void run(){
				try{
					JSONObject ansObj = MyGlobalVars.Api.ZennyRobot(question);
					LogTool.Message(Log.DEBUG, "Robin", ansObj.toString());
					final String ans = MyGlobalVars.Api.tryGetStringInJSONObj(ansObj, "answer");
					final String voteId = MyGlobalVars.Api.tryGetStringInJSONObj(ansObj, "voteId");
					if(isAdded()){
						parentActivity.runOnUiThread(new Runnable(){
							public void run() {
								MessageReceive(ans);
								if(voteId != null)
									addSurveyDialog(voteId);
							}							
						});
					}					
				}catch (Exception e) {e.printStackTrace();LogTool.FunctionException(className, "queryZennyRobot", e);}				
			}
		});
		t.start();
		LogTool.FunctionInAndOut(className, "queryZennyRobot", InAndOut.Out);
	}
	
	/**
	 * Sets status to "1" on every row that has a status key, which only the send button's user
	 * rows do; the adapter is notified once per changed row.
	 */
	private void MessageSent(){
		LogTool.FunctionInAndOut(className, "MessageSent", InAndOut.In);
		for(int i=0; i<listData.size(); i++){
			if(listData.get(i).containsKey("status")){
				listData.get(i).put("status", "1");
				adapter.notifyDataSetChanged();
			}
		}
		LogTool.FunctionInAndOut(className, "MessageSent", InAndOut.Out);
	}
	
	private void MessageReceive(String message){
		LogTool.FunctionInAndOut(className, "MessageReceive", InAndOut.In);
		// Runs before the null check, so even an answer with no text marks earlier questions as
		// answered; a null answer adds no row.
		MessageSent();
		LogTool.Message(Log.DEBUG, "Robin", "<MessageReceive><message>"+message);
		if (message == null)
			return;
		HashMap<String, String> _params = new HashMap<String, String>();		
		_params.put("identity", "1");
		_params.put("message", message);
		_params.put("type", "6");
		_params.put("time", getTime());
		_params.put("agent_name", parentActivity.getResources().getString(R.string.zenny_agent));		
		if(getTextViewLineCount(parentActivity, message)>1)
			_params.put("isSingleLine", "0");
		else
			_params.put("isSingleLine", "1");
		listData.add(_params);
		
		adapter.notifyDataSetChanged();
		clv.smoothScrollToPosition(listData.size()-1);
		LogTool.FunctionInAndOut(className, "MessageReceive", InAndOut.Out);
	}
	
	/**
	 * Returns MM/dd followed directly by the localized weekday name and "  GMT+8:00", with both
	 * date and weekday computed in that zone so they agree. The switch covers all seven
	 * DAY_OF_WEEK values, so day is never left null.
	 */
	private String getDataforSys(){
		LogTool.FunctionInAndOut(className, "getDataforSys", InAndOut.In);
		Calendar c = Calendar.getInstance();
		// Setting the zone on the Calendar makes DAY_OF_WEEK follow GMT+8 rather than the device
		// zone.
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
		sdf.setTimeZone(c.getTimeZone());
		String currentDateandTime = sdf.format(new Date());	
		
		String day = null;
		switch(c.get(Calendar.DAY_OF_WEEK)){
		case Calendar.SUNDAY: day = parentActivity.getResources().getString(R.string.lc_sunday); break;
		case Calendar.MONDAY: day = parentActivity.getResources().getString(R.string.lc_monday); break;
		case Calendar.TUESDAY: day = parentActivity.getResources().getString(R.string.lc_tuesday); break;
		case Calendar.WEDNESDAY: day = parentActivity.getResources().getString(R.string.lc_wednesday); break;
		case Calendar.THURSDAY: day = parentActivity.getResources().getString(R.string.lc_thursday); break;
		case Calendar.FRIDAY: day = parentActivity.getResources().getString(R.string.lc_friday); break;
		case Calendar.SATURDAY: day = parentActivity.getResources().getString(R.string.lc_saturday); break;			
		}
		
		LogTool.FunctionInAndOut(className, "getDataforSys", InAndOut.Out);
		return currentDateandTime+day+"  GMT+8:00"; 
	}
	
	/**
	 * HH:mm in the device's default zone, unlike getDataforSys, which uses GMT+8, so row times and
	 * the date line can be in different zones.
	 */
	private String getTime() {
		LogTool.FunctionInAndOut(className, "getTime", InAndOut.In);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		LogTool.FunctionReturn(className, "getTime");
		return sdf.format(new Date());
	}
	
	// Measures how many lines the text takes in a chat bubble of the current screen width
	private int getTextViewLineCount(Context context, CharSequence text) {		
		LogTool.FunctionInAndOut(className, "getTextViewLineCount", InAndOut.In);
		// The TextView is never attached to a layout; it exists only to be measured.
		TextView textView = new TextView(context);
		// The padding scales by dpi/160. At dpi 480 it is 3*35 = 105 px, at dpi 240 1.5*35 = 52 px.
		textView.setPadding((int)(MyGlobalVars.dpi/160.0*35), 0, 0, 0);
		textView.setText(text, TextView.BufferType.SPANNABLE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		
		int deviceWidth = 0;
		// The bubble width depends on MyGlobalVars.sw: 320 gives 212 dp, 360 gives 242 dp and any
		// other value 404 dp, each scaled by dpi/160. Example: sw 360 at dpi 480 gives 3*242 = 726
		// px, which includes the 105 px left padding.
		if(MyGlobalVars.sw ==320)
			deviceWidth =(int) ((MyGlobalVars.dpi/160.0) * 212.0f);
		else if(MyGlobalVars.sw ==360)
			deviceWidth =(int) ((MyGlobalVars.dpi/160.0) * 242.0f);
		else
			deviceWidth =(int) ((MyGlobalVars.dpi/160.0) * 404.0f);
		// AT_MOST lets the text wrap at deviceWidth and UNSPECIFIED lets the height grow freely,
		// so getLineCount after measure returns the wrapped line count.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		textView.measure(widthMeasureSpec, heightMeasureSpec);
		LogTool.FunctionReturn(className, "getTextViewLineCount");
		return textView.getLineCount();
	}
	
	/**
	 * One clickable service: service is the display label, url and title start empty until
	 * addStartOtherServiceLink fills them, and intentEvent is the span whose onClick opens the
	 * service.
	 */
	public class ServiceEventItem{
		public ServiceEventItem(String service, ClickableSpan event){
			this.service = service;
			this.intentEvent = event;
		}
		public String service;
		public String url = "";
		public String title = "";
		public ClickableSpan intentEvent;
	}
	
	/**
	 * Fills serviceEventMaps with 23 entries at positions 0 to 22, in the order a function_num
	 * refers to them. Several entries open an in-app screen when CountryUtility says the current
	 * language supports it, and otherwise fall back to the url set from suggestions, doing nothing
	 * while that url is empty.
	 */
	private void createOtherServiceEventMap(){
		
		// res is final so the click handlers can read it when they run later.
		final Resources res = parentActivity.getResources();
		serviceEventMaps.add(0, new ServiceEventItem(res.getString(R.string.phone_home_store), new ClickableSpan() {	
			@Override
			public void onClick(View textView) {	
				String url = "";
				// With store support for the language, the url is the country parameters' Store
				// value; otherwise it is the one set by the last suggestion.
				if(CountryUtility.ifStore(MyGlobalVars.language)){
					GetCountryParameter cp = GetCountryParameter.getInstance();
					url = cp.getParemeter(MyGlobalVars.language).get("Store");
				}
				else
					url = serviceEventMaps.get(0).url;	
				
				if(url.isEmpty())
					return;
				
				LaunchBrowser.loadFromURL(parentActivity, url);
			}
		}));
		
		serviceEventMaps.add(1, new ServiceEventItem(res.getString(R.string.pc_msssage), new ClickableSpan() {	
			@Override
			public void onClick(View textView) {
				Intent i = new Intent(parentActivity, PhoneMsgCenterActivity.class);
				i.setAction("fromHome");
				parentActivity.startChildActivity(PhoneMsgCenterActivity.class.toString(), i);
			}
		}));
		
		// Entries 2, 3, 4 and 6 open a fixed url from resources in LiveChatWeb; only entry 6
		// passes supportSSO as false.
		serviceEventMaps.add(2, new ServiceEventItem(res.getString(R.string.home_asus_coupon), new ClickableSpan() {	
			@Override
			public void onClick(View textView) {
				Intent i = new Intent(parentActivity, LiveChatWeb.class);
				i.putExtra("url", res.getString(R.string.ASUSCoupon));
				i.putExtra("supportSSO", true);
				i.setAction(res.getString(R.string.home_asus_coupon));
				parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);
			}
		}));
		
		serviceEventMaps.add(3, new ServiceEventItem(res.getString(R.string.phone_home_digitalschool), new ClickableSpan() {	
			@Override
			public void onClick(View textView) {
				String url = res.getString(R.string.digitalschool);
				Intent i = new Intent(parentActivity, LiveChatWeb.class);
				i.putExtra("url", url);
				i.putExtra("supportSSO", true);
				i.setAction(parentActivity.getResources().getString(R.string.phone_home_digitalschool));
				parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);
			}
		}));
		
		serviceEventMaps.add(4, new ServiceEventItem(res.getString(R.string.home_rcbooking), new ClickableSpan() {	
			@Override
			public void onClick(View textView) {
				Intent i = new Intent(parentActivity, LiveChatWeb.class);
				i.putExtra("url", res.getString(R.string.RCBookingURL));
				i.putExtra("supportSSO", true);
				i.setAction(res.getString(R.string.home_rcbooking));
				parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);
			}
		}));
		
		serviceEventMaps.add(5, new ServiceEventItem(res.getString(R.string.pc_product_reg), new ClickableSpan() {	
			@Override
			public void onClick(View textView) {
				Intent i = new Intent(parentActivity, ProductsRegiActivity.class);
				i.setAction(HomeActivity.class.getSimpleName());
				parentActivity.startChildActivity(ProductsRegiActivity.class.toString(), i);
			}
		}));
		
		serviceEventMaps.add(6, new ServiceEventItem(res.getString(R.string.home_asus_feed), new ClickableSpan() {	
			@Override
			public void onClick(View textView) {
				String url = res.getString(R.string.ASUSFeed);
				Intent i = new Intent(parentActivity, LiveChatWeb.class);
				i.putExtra("url", url);
				i.putExtra("supportSSO", false);
				i.setAction(parentActivity.getResources().getString(R.string.home_asus_feed));
				parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);
			}
		}));
		
		serviceEventMaps.add(7, new ServiceEventItem(res.getString(R.string.home_market_activity), new ClickableSpan() {	
			@Override
			public void onClick(View textView) {				
				// When market events are supported for the language, the native screen opens and
				// any suggested url is ignored.
				if(CountryUtility.ifMarketEvent(MyGlobalVars.language)){
					Intent i = new Intent(parentActivity, MarketEventActivity.class);
					parentActivity.startChildActivity(MarketEventActivity.class.toString(), i);	
				}
				else if(serviceEventMaps.get(7).url != null){
					String url = serviceEventMaps.get(7).url;
					if(url.isEmpty())
						return;
					
					Intent i = new Intent(parentActivity, LiveChatWeb.class);
					i.putExtra("url", url);
					i.putExtra("supportSSO", true);
					i.setAction(parentActivity.getResources().getString(R.string.home_market_activity));
					parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);	
				}				
			}
		}));
		
		serviceEventMaps.add(8, new ServiceEventItem(res.getString(R.string.phone_home_zentalk), new ClickableSpan() {	
			@Override
			public void onClick(View textView) {				
				// The url is fetched from the API on each tap and opens through LaunchBrowser with
				// SSO support, not in LiveChatWeb.
				String url = MyGlobalVars.Api.getZentalkURL();				
				LaunchBrowser.loadSupportSSOURL(parentActivity, url);
			}
		}));
		
		serviceEventMaps.add(9, new ServiceEventItem(res.getString(R.string.phone_home_zencare), new ClickableSpan() {	
			@Override
			public void onClick(View textView) {
			}
		}));
		
		serviceEventMaps.add(10, new ServiceEventItem(res.getString(R.string.phone_home_products), new ClickableSpan() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(parentActivity, PhoneProductsActivity.class);
				parentActivity.startChildActivity(PhoneProductsActivity.class.toString(), i);	
			}
		}));
		
		serviceEventMaps.add(11, new ServiceEventItem(res.getString(R.string.txt_zenny_to_onlinechat), new ClickableSpan() {	
			@Override
			public void onClick(View textView) {				
				// Where live chat is available for the language, this runs the same skill check as
				// the online chat button; otherwise the suggested url opens in LiveChatWeb.
				if(CountryUtility.ifLiveChat(MyGlobalVars.language)){
					startOnlineChat();
				}
				else if(serviceEventMaps.get(11).url != null){
					String url = serviceEventMaps.get(11).url;
					if(url.isEmpty())
						return;
					
					Intent i = new Intent(parentActivity, LiveChatWeb.class);
					i.putExtra("url", url);
					i.putExtra("supportSSO", true);
					i.setAction(parentActivity.getResources().getString(R.string.phone_home_livechat));
					parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);	
				}				
			}
		}));
		
		serviceEventMaps.add(12, new ServiceEventItem(res.getString(R.string.phone_home_hotline), new ClickableSpan() {	
			@Override
			public void onClick(View textView) {
				// The hotline url is fetched from the API on each tap.
				String url = MyGlobalVars.Api.getHotlineURL();		
				Intent i = new Intent(parentActivity, LiveChatWeb.class);
				i.putExtra("url", url);
				i.putExtra("supportSSO", true);
				i.setAction(parentActivity.getResources().getString(R.string.phone_home_hotline));
				parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);	
			}
		}));
		
		serviceEventMaps.add(13, new ServiceEventItem(res.getString(R.string.pad_support), new ClickableSpan() {	
			@Override
			public void onClick(View textView) {
				Intent i = new Intent(parentActivity, SupportInquiry.class);
				parentActivity.startChildActivity(SupportInquiry.class.toString(), i);
			}
		}));
		
		serviceEventMaps.add(14, new ServiceEventItem(res.getString(R.string.phone_home_sc), new ClickableSpan() {	
			@Override
			public void onClick(View textView) {
				
				if(CountryUtility.ifServiceCenter(MyGlobalVars.language)){
					Intent i = new Intent(parentActivity, ServiceCenter.class);
					parentActivity.startChildActivity(ServiceCenter.class.toString(), i);
				}
				else if(serviceEventMaps.get(14).url != null){
					String url = serviceEventMaps.get(14).url;
					if(url.isEmpty())
						return;
					
					Intent i = new Intent(parentActivity, LiveChatWeb.class);
					i.putExtra("url", url);
					i.putExtra("supportSSO", true);
					i.setAction(parentActivity.getResources().getString(R.string.phone_home_sc));
					parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);	
				}
					
			}
		}));
		
		serviceEventMaps.add(15, new ServiceEventItem(res.getString(R.string.phone_home_faq), new ClickableSpan() {	
			@Override
			public void onClick(View textView) {
				if(CountryUtility.ifFAQ(MyGlobalVars.language)){
					Intent i = new Intent(parentActivity, FAQTitleActivity.class);
					parentActivity.startChildActivity(FAQTitleActivity.class.toString(), i);
				}
				else if(serviceEventMaps.get(15).url != null){
					String url = serviceEventMaps.get(15).url;
					if(url.isEmpty())
						return;
					
					Intent i = new Intent(parentActivity, LiveChatWeb.class);
					i.putExtra("url", url);
					i.putExtra("supportSSO", true);
					i.setAction(parentActivity.getResources().getString(R.string.phone_home_faq));
					parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);	
				}
					
			}
		}));
		
		serviceEventMaps.add(16, new ServiceEventItem(res.getString(R.string.phone_home_video), new ClickableSpan() {	
			@Override
			public void onClick(View textView) {
				Intent i = new Intent(parentActivity, VideoActivity.class);
				parentActivity.startChildActivity(VideoActivity.class.toString(), i);
			}
		}));
		
		serviceEventMaps.add(17, new ServiceEventItem(res.getString(R.string.phone_home_news), new ClickableSpan() {	
			@Override
			public void onClick(View textView) {
				Intent i = new Intent(parentActivity, NewsActivity.class);
				parentActivity.startChildActivity(NewsActivity.class.toString(), i);
			}
		}));
		
		serviceEventMaps.add(18, new ServiceEventItem(res.getString(R.string.phone_home_fb), new ClickableSpan() {	
			@Override
			public void onClick(View textView) {
				
				// Language CN tries the Weibo app and uses the web page if no app handles the link.
				// Other languages try the Facebook app page and fall back to the url from
				// getFB_info.
				if(MyGlobalVars.language == CountryUtility.CN){
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setData(Uri.parse("sinaweibo://userinfo?uid=WEIBO_USER_ID"));
					String url = "http://weibo.com/examplebrand";
					
			        final PackageManager packageManager = parentActivity.getPackageManager();
			        // queryIntentActivities with MATCH_DEFAULT_ONLY lists activities that accept
			        // this VIEW intent; an empty list means no app handles the scheme, so the web
			        // url replaces it.
			        final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			        if (list.size() == 0)			        	
			        	intent.setData(Uri.parse(url));

			        // If even the web url has no handler, startActivity throws and the exception
			        // is only printed, so the tap has no visible effect.
			        try
			        {
			            // startActivity on parentActivity opens another app instead of pushing a
			            // child activity onto the tab group as the other entries do.
			            parentActivity.startActivity(intent);
			        }
			        catch (ActivityNotFoundException e)
			        {
			            e.printStackTrace();
			        }
				}
				else
				{					
			        HashMap<String, String> info = MyGlobalVars.Api.getFB_info();			        
			        // The page id comes from getFB_info, fetched on each tap; its url value is the
			        // browser fallback.
			        String urlFb = "fb://page/"+ info.get("id");
			        Intent intent = new Intent(Intent.ACTION_VIEW);
			        intent.setData(Uri.parse(urlFb));			        			        
			        final PackageManager packageManager = parentActivity.getPackageManager();
			        final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			        if (list.size() == 0)
			        {
			            String urlBrowser = info.get("url");
			            intent.setData(Uri.parse(urlBrowser));
			        }

			        try
			        {
			            parentActivity.startActivity(intent);
			        }
			        catch (ActivityNotFoundException e)
			        {
			            e.printStackTrace();
			        }				   			        					
				}
			}
		}));
		
		serviceEventMaps.add(19, new ServiceEventItem(res.getString(R.string.pc_myProduct), new ClickableSpan() {	
			@Override
			public void onClick(View textView) {	
				// Entries 19, 21 and 22 all open ZennyStartOtherServiceActivity and differ only in
				// the intent action.
				Intent i = new Intent(parentActivity, ZennyStartOtherServiceActivity.class);
				i.setAction("MyProduct");
				parentActivity.startChildActivity(ZennyStartOtherServiceActivity.class.toString(), i);	
				
			}
		}));
		
		serviceEventMaps.add(20, new ServiceEventItem(res.getString(R.string.pc_fix_progress), new ClickableSpan() {	
			@Override
			public void onClick(View textView) {
				Intent i = new Intent(parentActivity, ProductRepair.class);
				parentActivity.startChildActivity(ProductRepair.class.toString(), i);
			}
		}));
		
		serviceEventMaps.add(21, new ServiceEventItem(res.getString(R.string.pc_modify), new ClickableSpan() {	
			@Override
			public void onClick(View textView) {	
				Intent i = new Intent(parentActivity, ZennyStartOtherServiceActivity.class);
				i.setAction("ModifyProfile");
				parentActivity.startChildActivity(ZennyStartOtherServiceActivity.class.toString(), i);
				
			}
		}));
			
		serviceEventMaps.add(22, new ServiceEventItem(res.getString(R.string.pc_member_reward), new ClickableSpan() {	
			@Override
			public void onClick(View textView) {	
				// Without member reward support for the language, the suggested url opens in
				// LiveChatWeb instead.
				if(CountryUtility.ifMemberReward(MyGlobalVars.language)){
					Intent i = new Intent(parentActivity, ZennyStartOtherServiceActivity.class);
					i.setAction("MemberReward");
					parentActivity.startChildActivity(ZennyStartOtherServiceActivity.class.toString(), i);
				}
				else if(serviceEventMaps.get(22).url != null){
					String url = serviceEventMaps.get(22).url;
					if(url.isEmpty())
						return;
					
					Intent i = new Intent(parentActivity, LiveChatWeb.class);
					i.putExtra("url", url);
					i.putExtra("supportSSO", true);
					i.setAction(parentActivity.getResources().getString(R.string.pc_member_reward));
					parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);	
				}
				
			}
		}));	
		
	}

	
}
