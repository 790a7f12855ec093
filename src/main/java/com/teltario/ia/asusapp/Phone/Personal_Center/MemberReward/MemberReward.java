/*
 * Shows a member's reward summary in four sections: storage space, actions, jobs and lottery. When
 * the view is created it binds the section containers and then fetches all reward data on a
 * background thread. It renders the sections on the parent activity's UI thread in that fixed
 * order. A section with no data shows the shared HTML notice held in s instead of rows. On resume
 * the fragment also sets up the main activity's drawer, action bar menu and title for this screen.
 */
package com.teltario.ia.asusapp.Phone.Personal_Center.MemberReward;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabPhoneLiveChat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Must be hosted by an activity whose getParent() is a TabGroupActivity, because findView casts to
 * that type.
 */
public class MemberReward extends Fragment{
	private TabGroupActivity parentActivity;
	private RelativeLayout space_rl;
	private LinearLayout action_rl, job_rl, lottery_rl;	
	private LoadingProgressDialog loadingDialog;
	/**
	 * Maps the section keys "space", "action", "job" and "lottery" to row lists, where each row is
	 * a map of string fields. It starts empty and is replaced wholesale by the background fetch
	 * before any section is drawn.
	 */
	private HashMap<String, ArrayList<HashMap<String,String>>> reward_list=new HashMap<String, ArrayList<HashMap<String,String>>>();
	private final String className=MemberReward.class.getSimpleName();
	/**
	 * Fallback HTML notice with a link, loaded into a WebView wherever a section has nothing to
	 * list.
	 */
	private String s = "<span class='red' style='color: #6a6a6a;line-height: 25px;'>[目前尚未有任何獎勵達成，獎勵方法詳見</span><a href=https://account.example/tw/member-benefits/ style=text-decoration:none;color:#009af1>雲端空間獎勵作為對照表</a><span class='red' style='color: #6a6a6a;line-height: 25px;'>]</span>";	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className,"onCreate",LogTool.InAndOut.In);

		LogTool.FunctionInAndOut(className,"onCreate",LogTool.InAndOut.Out);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {			
		LogTool.FunctionInAndOut(className,"onCreateView",LogTool.InAndOut.In);
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.member_reward, container, false);
		// findView must run before getRewardList, because getRewardList uses loadingDialog and
		// parentActivity, which findView creates.
		findView(v);
		getRewardList();
		LogTool.FunctionReturn(className,"onCreateView");
		return v;
	}
	
	@Override
	public void onAttach(Activity activity){
		LogTool.FunctionInAndOut(className,"onAttach",LogTool.InAndOut.In);
		super.onAttach(activity);
		LogTool.FunctionInAndOut(className,"onAttach",LogTool.InAndOut.Out);
	}
	@Override
	public void onStart() {
		
		super.onStart();
		
			 LogTool.FunctionInAndOut(className,"<onStart>",LogTool.InAndOut.In);
			    ((MyGlobalVars)getActivity().getApplicationContext()).setGATrack("MemberReward");
		
			 LogTool.FunctionInAndOut(className,"<onStart>",LogTool.InAndOut.Out);
			    
	}
	@Override
	public void onStop() {
		   LogTool.FunctionInAndOut(className,"<onStop>",LogTool.InAndOut.In);
		
 LogTool.FunctionInAndOut(className,"<onStop>",LogTool.InAndOut.Out);
		   super.onStop();
	}
	
	private void getRewardList()
	{
		// The dialog is shown on the calling UI thread, and each path through the worker thread
		// dismisses it, whether the fetch succeeds or fails.
		loadingDialog.show();
		Thread DataThread=new Thread(new Runnable(){
			@Override
			public void run(){
				try {
					reward_list = MyGlobalVars.Api.getMemberReward();
					// The isAdded check skips all UI work if the fragment was detached while the
					// fetch was running, so no views or dialogs of a gone screen are touched.
					if(MemberReward.this.isAdded()) {
						parentActivity.runOnUiThread(new Runnable(){
							@Override
							public void run(){
								loadingDialog.dismiss();	
								// Sections are appended in this order, and each call adds child
								// views to its own container.
								addSpace();
								addActionJob(0);
								addActionJob(1);
								addLottery();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					// On failure only the dialog is closed, so every section stays empty with no
					// fallback notice.
					if(MemberReward.this.isAdded()) {
						parentActivity.runOnUiThread(new Runnable(){
							@Override
							public void run(){
								loadingDialog.dismiss();
							}
						});
					}
				}						
			}			
		});
		DataThread.start();	
	}
	
	private void addLottery()
	{
		LogTool.FunctionInAndOut(className,"addLottery",LogTool.InAndOut.In);
		ArrayList<HashMap<String,String>> list = reward_list.get("lottery");
		
		// A list holding one row with an empty ActionComment is the no-data marker, and it yields
		// the fallback notice instead of a row.
		if (list.size()==1 && list.get(0).get("ActionComment").equals("")){
			View v = LayoutInflater.from(parentActivity).inflate(R.layout.action_item, null);
			LayoutParams trparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);			
			v.setLayoutParams(trparams);	
			WebView w = (WebView)v.findViewById(R.id.action_comment);
			w.loadDataWithBaseURL(null, s, "text/html", "UTF-8", null);
			lottery_rl.addView(v);
			LogTool.FunctionInAndOut(className,"addLottery",LogTool.InAndOut.Out);
		}
		else {
			
			LayoutInflater inflater = LayoutInflater.from(parentActivity);
			for (int i=0; i<list.size(); i++){
				View v = inflater.inflate(R.layout.lottery_item, null);
				LayoutParams trparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				v.setLayoutParams(trparams);	
				
				WebView w = (WebView)v.findViewById(R.id.action_comment);
				// Overwrites the row's ActionComment in place with its styled form, then recolours
				// red spans to grey before the text is loaded into the WebView.
				list.get(i).put("ActionComment", parseAddComment(list.get(i).get("ActionComment")));
				list.get(i).put("ActionComment", list.get(i).get("ActionComment").replaceAll("color: red", "color: #505050"));				
				w.loadDataWithBaseURL(null, list.get(i).get("ActionComment"), "text/html", "UTF-8", null);
				TextView desc = (TextView)v.findViewById(R.id.desc);
				desc.setText(list.get(i).get("ActionDesc"));
				TextView result = (TextView)v.findViewById(R.id.result);
				result.setText(list.get(i).get("ActionResult"));				
				// The last row hides its bottom divider so the section does not end with a
				// trailing line.
				if (i==list.size()-1)
					v.findViewById(R.id.bottom_line).setVisibility(View.GONE);
				lottery_rl.addView(v);
			}
		}
	}

	/**
	 * index 0 renders the "action" list into action_rl, and any other value renders the "job" list
	 * into job_rl.
	 */
	private void addActionJob(int index)
	{
		LogTool.FunctionInAndOut(className,"addActionJob",LogTool.InAndOut.In);
		ArrayList<HashMap<String,String>> list;
		if(index==0) 
			list = reward_list.get("action");
		else 
			list = reward_list.get("job");
		if (list.size()==1 && list.get(0).get("ActionComment").equals("")){			
			// The empty-state layout differs by section: actions use benefit_item and jobs use
			// action_item, and both carry the same notice.
			if(index==0)  {
				View v = LayoutInflater.from(parentActivity).inflate(R.layout.benefit_item, null);
				LayoutParams trparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);			
				v.setLayoutParams(trparams);	
				WebView w = (WebView)v.findViewById(R.id.action_comment);
				w.loadDataWithBaseURL(null, s, "text/html", "UTF-8", null);
				action_rl.addView(v);
			}
			else {
				View v = LayoutInflater.from(parentActivity).inflate(R.layout.action_item, null);
				LayoutParams trparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);			
				v.setLayoutParams(trparams);	
				WebView w = (WebView)v.findViewById(R.id.action_comment);
				w.loadDataWithBaseURL(null, s, "text/html", "UTF-8", null);
				job_rl.addView(v);
			}
		}
		else {
			LayoutInflater inflater = LayoutInflater.from(parentActivity);
			for (int i=0; i<list.size(); i++){
				View v = inflater.inflate(R.layout.action_item, null);
				LayoutParams trparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				v.setLayoutParams(trparams);	
				ImageView image= (ImageView)v.findViewById(R.id.check);
				WebView w = (WebView)v.findViewById(R.id.action_comment);
				list.get(i).put("ActionComment", parseAddComment(list.get(i).get("ActionComment")));
				// Besides recolouring red spans, this also fixes the font size at 15px for action
				// and job rows.
				list.get(i).put("ActionComment", list.get(i).get("ActionComment").replaceAll("color: red", "color: #505050;font-size: 15px;"));				
				w.loadDataWithBaseURL(null, list.get(i).get("ActionComment"), "text/html", "UTF-8", null);
				TextView endTime = (TextView)v.findViewById(R.id.end_time);
				endTime.setText(parentActivity.getResources().getString(R.string.end_time)+ "\n" + list.get(i).get("MerchandiseEndTime"));
				TextView actionTime = (TextView)v.findViewById(R.id.action_time);
				actionTime.setText(parentActivity.getResources().getString(R.string.action_time)+ "\n" + list.get(i).get("ActionTime"));
				TextView size = (TextView)v.findViewById(R.id.size);
				TextView status = (TextView)v.findViewById(R.id.status);
				size.setText(list.get(i).get("ExchangedSpace"));
				// An empty ActionTime marks the reward as not yet earned. The row then shows the
				// unfinished status text and hides the check icon and action time. Otherwise it
				// shows the check icon and hides the status text.
				if(list.get(i).get("ActionTime").equals("")) {
					actionTime.setVisibility(View.GONE);
					status.setVisibility(View.VISIBLE);
					image.setVisibility(View.GONE);
					status.setText(parentActivity.getResources().getString(R.string.unfinished));
				} else {
					status.setText(parentActivity.getResources().getString(R.string.earned));
					status.setVisibility(View.GONE);
					image.setVisibility(View.VISIBLE);					
				}
				// An empty MerchandiseEndTime hides the end-time label entirely rather than
				// showing the label with a blank value.
				if(list.get(i).get("MerchandiseEndTime").equals(""))
					endTime.setVisibility(View.GONE);				
								
				if (i==list.size()-1)
					v.findViewById(R.id.bottom_line).setVisibility(View.GONE);
				
				if(index==0)
					action_rl.addView(v);
				else
					job_rl.addView(v);
			}
		}
		LogTool.FunctionInAndOut(className,"addActionJob",LogTool.InAndOut.Out);
	}
	
	/**
	 * Splits the comment on "<br>" and wraps the first piece in a grey 18px span. When a second
	 * piece exists, it is appended after a <br>. For example, "A<br>B" becomes the span around A
	 * followed by "<br>B", while "A" becomes just the span around A.
	 */
	private String parseAddComment(String ori){
		LogTool.FunctionInAndOut(className,"parseAddComment",LogTool.InAndOut.In);
		String[] tmp=ori.split("<br>");
		String s;
		if(tmp.length<2) {
			LogTool.FunctionReturn(className,"parseAddComment",0);
			s="<span class='red' style='color: #6a6a6a;font-size: 18px;line-height: 25px;'>"+ori+"</span>";
		}else {
			LogTool.FunctionReturn(className,"parseAddComment",1);
			s="<span class='red' style='color: #6a6a6a;font-size: 18px;line-height: 25px;'>"+tmp[0]+"</span><br>"+tmp[1];
		}
		return s;
	}
	
	private void addSpace()
	{
		LogTool.FunctionInAndOut(className,"addSpace",LogTool.InAndOut.In);
		ArrayList<HashMap<String,String>> list = reward_list.get("space");
		// Unlike the other sections, an empty space list is what triggers the fallback notice; no
		// sentinel row is used here.
		if (list.size() > 0) {
			
			LayoutInflater inflater = LayoutInflater.from(parentActivity);	
			for (int i=0; i<list.size(); i++){
				View v = inflater.inflate(R.layout.space_item, null);
				// Fixes each row at 192 density-independent pixels converted with the stored dpi.
				// For example, a dpi of 320 gives 192 × 2.0 = 384 pixels.
				LayoutParams trparams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(192*(MyGlobalVars.dpi/160.0)));
				v.setLayoutParams(trparams);			
				TextView lastweek_add = (TextView)v.findViewById(R.id.lastweek);
				lastweek_add.setText(list.get(i).get("lastwk"));
				TextView total = (TextView)v.findViewById(R.id.total);
				TextView total2 = (TextView)v.findViewById(R.id.total2);
				total.setText(list.get(i).get("total"));
				// The same total value fills both total labels.
				total2.setText(list.get(i).get("total"));
				TextView use = (TextView)v.findViewById(R.id.use);
				use.setText(list.get(i).get("used"));
				TextView userate = (TextView)v.findViewById(R.id.use_rate);
				userate.setText(parentActivity.getResources().getString(R.string.use_rate) + list.get(i).get("usedrate"));
				ProgressBar add_bar = (ProgressBar)v.findViewById(R.id.add_progressBar);		
				// Sizes carry a two-character unit suffix, the rate a trailing percent sign
				double add_number =Double.valueOf(list.get(i).get("lastwk").substring(0, list.get(i).get("lastwk").length()-2));
				// With lastwk "2.5GB" and total "50GB", stripping two characters gives 2.5 and 50,
				// so the added-space bar is set to (2.5 / 50) × 100 = 5.
				double total_number=Double.valueOf(list.get(i).get("total").substring(0, list.get(i).get("total").length()-2));
				add_bar.setProgress((int)((add_number/total_number)*100));
				// With usedrate "37.5%", dropping the last character gives 37.5, which the int
				// cast truncates to a progress of 37.
				double use_rate =Double.valueOf(list.get(i).get("usedrate").substring(0, list.get(i).get("usedrate").length()-1));	
				ProgressBar use_bar = (ProgressBar)v.findViewById(R.id.total_progressBar);
				use_bar.setProgress((int)use_rate);
				
				space_rl.addView(v);
			}
		} else {			
			LayoutInflater inflater = LayoutInflater.from(parentActivity);
			View v = inflater.inflate(R.layout.action_item, null);
			LayoutParams trparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);			
			v.setLayoutParams(trparams);	
			WebView w = (WebView)v.findViewById(R.id.action_comment);
			w.loadDataWithBaseURL(null, s, "text/html", "UTF-8", null);
			space_rl.addView(v);		
		}
		LogTool.FunctionInAndOut(className,"addSpace",LogTool.InAndOut.Out);
	}
	
	private void findView(View v)
	{
		LogTool.FunctionInAndOut(className,"findView",LogTool.InAndOut.In);
		// The activity that hosts this fragment sits inside a tab group. Dialogs, inflation,
		// resources and UI-thread posting all go through that parent rather than the direct
		// activity.
		parentActivity = (TabGroupActivity)getActivity().getParent();
		
		loadingDialog= new LoadingProgressDialog(parentActivity);
		space_rl = (RelativeLayout)v.findViewById(R.id.space_rl);
		action_rl = (LinearLayout)v.findViewById(R.id.action_rl);
		job_rl = (LinearLayout)v.findViewById(R.id.job_rl);
		lottery_rl = (LinearLayout)v.findViewById(R.id.lottery_rl);
		LogTool.FunctionInAndOut(className,"findView",LogTool.InAndOut.Out);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogTool.FunctionInAndOut(className,"onResume",LogTool.InAndOut.In);
			
       	// Hosted under the live-chat tab, the drawer indicator is turned off; under any other tab
       	// it is turned on.
       	if(getActivity().getParent().getLocalClassName().contains(TabPhoneLiveChat.class.getSimpleName())){
       		
       		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
       	}else{
       		
       		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(true);
       	}
		
		
			    // The drawer is unlocked on every resume, and all action bar buttons are hidden
			    // before the settings entry is re-enabled.
			    MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			    MyGlobalVars.mMain.hideAllBtnOnActionBar();
				MyGlobalVars.mMain.action_menu[MainActivity.menu_setting]=1;
				// Marking action_menu at menu_setting and then invalidating the options menu makes
				// the main activity rebuild its menu with that entry.
				MyGlobalVars.mMain.invalidateOptionsMenu();
				// parentActivity was already set in onCreateView, which runs before onResume, so
				// the title lookup can use its resources here.
				MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.pc_member_reward));
		
		    	LogTool.FunctionInAndOut(className,"onResume",LogTool.InAndOut.Out);
		}


}
