/*
 * Shows one questionnaire inside a tab group. onCreate fetches the items on a background thread
 * through getFromApi, then on the UI thread shows either a ballot (addView_Vote) or a results list
 * (addView_Result), chosen by the first item's isVoteEnd flag. voteData holds one map per item and
 * is shared by both renderers, the row touch handlers and setVoteString. Taps update voteCount and
 * each item's isChecked, and setVoteString rebuilds finalVoteItem, which the submit button sends.
 * After a successful vote, or when resetVote is called, the list is fetched again and the screen
 * switches to results once the vote has ended.
 */
package com.teltario.ia.asusapp.Phone.Home.Vote;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.selderio.http.CheckInternet;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;

import java.util.ArrayList;
import java.util.HashMap;

public class VoteActivity extends TabGroupChildActivity  {
	/*control*/
	private TabGroupActivity parentActivity;
	private CheckInternet checkInternet;
	private LoadingProgressDialog loadingDialog;
	private LinearLayout ll;
	private TextView question;
	private TextView limit;
	/*variable*/
	private int voteLimit;
	/**
	 * Number of items checked right now. Only the row touch handler changes it, and it never lets
	 * the value go above voteLimit.
	 */
	private int voteCount = 0;
	/**
	 * Comma-joined ids of the checked items, built by setVoteString. It stays null until the first
	 * tap on an item.
	 */
	private String finalVoteItem;
	/**
	 * One map per questionnaire item. Question-level keys (Question, isVoteEnd, Type, Limit,
	 * total) are read only from index 0. Background threads replace the whole list, and the UI
	 * thread reads it.
	 */
	private ArrayList<HashMap<String,String>> voteData = new ArrayList<HashMap<String,String>>();
	/**
	 * Built in findView. The login dialog's confirm button uses it to open the main activity's
	 * login panel.
	 */
	private DialogInterface.OnClickListener setLogin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("myasus", "<VoteActivity><onCreate><In>");
		setContentView(R.layout.phone_vote);
		// findView must run first, because the connection check, the dialog and the views below
		// all come from fields it sets.
		findView();
		
		// The screen is filled only when a connection exists; otherwise the layout stays as
		// inflated.
		if(checkInternet.checkInternetConnection()){
			// The network call runs off the UI thread, and all view changes are posted back with
			// runOnUiThread.
			Thread initThread = new Thread(new Runnable() {
	            public void run() {
	                getFromApi();
	                runOnUiThread(new Runnable() {
						public void run() {
							loadingDialog.dismiss();
							if(voteData.size()>0){
								question.setText(voteData.get(0).get("Question"));
								// An isVoteEnd of "0" means voting is still open, so the
								// selectable ballot is built; any other value shows the results.
								if(voteData.get(0).get("isVoteEnd").equals("0")){									
									addView_Vote();	
								}
								else{
									addView_Result();
								}
							}
							else{
								Toast.makeText(parentActivity, 
										parentActivity.getResources().getString(R.string.No_more_data), 
										Toast.LENGTH_SHORT).show();
							}
						}
	            	});
	            }
	        });  
			initThread.start();
			loadingDialog.show();	         
		}  
		Log.d("myasus", "<VoteActivity><onCreate><Out>");
	}
	@Override
	public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	    EasyTracker.getInstance(this).activityStop(this);
	    super.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d("myasus", "<VoteActivity><onResume><In>");
		// Sets flags in the shared main activity's action_menu: 1 for search and setting, 0 for
		// the rest. invalidateOptionsMenu then makes the main activity rebuild its menu from these
		// flags.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_share] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;  
		MyGlobalVars.mMain.action_menu[MainActivity.menu_next] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_browser] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_refresh] = 0;

		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(getResources().getString(R.string.phone_home_vote));	
		Log.d("myasus", "<VoteActivity><onResume><Out>");
	}
	
	private void addView_Vote() {	
		Log.d("myasus", "<VoteActivity><addView_Vote><In>");		
		limit.setVisibility(View.VISIBLE);
		// Type "1" is single choice, so the cap is 1 whatever Limit says.
		if(voteData.get(0).get("Type").equals("1")){
			voteLimit = 1;
			limit.setText(parentActivity.getResources().getString(R.string.vote_limit)
								+ " " +  1 + " "  + parentActivity.getResources().getString(R.string.vote_item_txt));
		}
		else{
			// A Limit of "0" means no cap, so the cap becomes the number of items.
			if(voteData.get(0).get("Limit").toString().equals("0")){
				voteLimit = voteData.size();
				limit.setText(parentActivity.getResources().getString(R.string.vote_limit)
							+ " " + Integer.toString(voteData.size())  + " " 
							+ parentActivity.getResources().getString(R.string.vote_item_txt));
			}				
			else{
				// A stated limit is clamped to the item count. For example, Limit 5 with 3 items
				// gives voteLimit 3.
				if(Integer.valueOf(voteData.get(0).get("Limit")) > voteData.size()){
					voteLimit = voteData.size();
					limit.setText(parentActivity.getResources().getString(R.string.vote_limit)
							+ " " +  Integer.toString(voteData.size()) + 
							" " + parentActivity.getResources().getString(R.string.vote_item_txt));
				}else{
					voteLimit = Integer.valueOf(voteData.get(0).get("Limit"));
					limit.setText(parentActivity.getResources().getString(R.string.vote_limit)
							+ " " + voteData.get(0).get("Limit") + 
							" " + parentActivity.getResources().getString(R.string.vote_item_txt));
				}						
			}
		}
		
		// Builds size+1 rows. Row 0 uses the head layout for item 0, rows 1 to size-1 use the body
		// layout, and the extra row at index size is the footer holding the submit button.
		ll.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(parentActivity);
		for(int i=0;i<voteData.size()+1;i++){
			View v;
			AbsListView.LayoutParams trparams ;
			if(i==0){
				v = inflater.inflate(R.layout.vote_question_head,null);
				v=setVoteLayout(v,i);
			}
			else if(i==voteData.size()){
				v = inflater.inflate(R.layout.vote_question_end, null);				
				// The footer is 60dp converted to pixels. With dpi 320 and DENSITY_DEFAULT 160
				// that is 60*2 = 120 px.
				trparams = new AbsListView.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 
						(int)(60*(MyGlobalVars.dpi/DisplayMetrics.DENSITY_DEFAULT)));
				v.setLayoutParams(trparams);
				Button send = (Button)v.findViewById(R.id.submit);
				send.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View arg0) {
						// A user who is not logged in gets a dialog whose confirm button runs
						// setLogin.
						if(MyGlobalVars.checkLogin){
							// A voteCount of 0 means nothing is selected, so a null_vote_item
							// message is shown instead of sending.
							if(voteCount!=0){
								Thread initThread = new Thread(new Runnable() {
							        public void run() {
							            try {
											// Sends the logged-in customer id and the comma-joined
											// ids from setVoteString. Only the exact reply
											// "Success" counts as a successful vote.
											String voteResult = MyGlobalVars.Api.voteToServer(MyGlobalVars.loginData.get("Cus_id"),finalVoteItem);
											if(voteResult.equals("Success")){
												final ArrayList<HashMap<String,String>> newVoteData = MyGlobalVars.Api.getQuestionnairesNew(MyGlobalVars.loginData.get("Cus_id"));										
												runOnUiThread(new Runnable() {
											        public void run() {
														// Switches to results only when the fresh data
														// reports the vote ended while the shown data still
														// says it is open.
														if(newVoteData.get(0).get("isVoteEnd").equals("1")&&voteData.get(0).get("isVoteEnd").equals("0")){
															loadingDialog.dismiss();
															AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);
												    		
												    		msgBox.setMessage(parentActivity.getResources().getString(R.string.vote_success)).
												    		setPositiveButton(parentActivity.getResources().getString(R.string.check), null).show();
														
												    		// voteData is replaced before addView_Result because
												    		// that method reads the field.
												    		voteData = newVoteData;
															addView_Result();
														}
											        }
											    });
											}
											else{
												runOnUiThread(new Runnable() {
											        public void run() {
											        	loadingDialog.dismiss();
											        	AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);
											    		
											    		msgBox.setMessage(parentActivity.getResources().getString(R.string.vote_fail)).
											    		setPositiveButton(parentActivity.getResources().getString(R.string.check), null).show();
											        }
											    });
											}
							            } catch (Exception e) {
							            	// Any failure while sending or refetching is reported
							            	// to analytics and logged, and the user sees the
							            	// vote_fail message.
							            	EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);
											easyTracker.send(MapBuilder.createException(
													new StandardExceptionParser(parentActivity, null)
												    .getDescription(Thread.currentThread().getName(), 
											    	    e), false).build());
							            	Log.d("myasus", "<VoteActivity><addView_Vote><Exception><Exception><"+e.toString()+">");
							            	runOnUiThread(new Runnable() {
										        public void run() {
										        	loadingDialog.dismiss();
										        	AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);
										    		
										    		msgBox.setMessage(parentActivity.getResources().getString(R.string.vote_fail)).
										    		setPositiveButton(parentActivity.getResources().getString(R.string.check), null).show();
										        }
										    });
											e.printStackTrace();
										}
									}
								});  
								initThread.start();
								loadingDialog.show();	
							}
							else{
								AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);
					    		
					    		msgBox.setMessage(parentActivity.getResources().getString(R.string.null_vote_item)).
					    		setPositiveButton(parentActivity.getResources().getString(R.string.check), null).show();
							}		
						}
						else{
							new AlertDialog.Builder(parentActivity).setMessage(R.string.phone_setLogin).
							setPositiveButton(R.string.check, setLogin).
							setNegativeButton(R.string.cancel, null).show();
						}
					}
				});
			}
			else{
				v = inflater.inflate(R.layout.vote_question_body, null);
				v=setVoteLayout(v,i);
			}
			
			v.setBackgroundColor(v.getResources().getColor(R.color.gray4));
			// The tag is the row index, which equals the item's index in voteData, so the touch
			// handler can find its item.
			v.setTag(i);
			// The footer row gets no touch listener, so only item rows toggle.
			if(i!=voteData.size()){
				v.setOnTouchListener(new View.OnTouchListener() {	
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int tag = (Integer) v.getTag();
						// A press colors the title with phone_base, and cancel or release restores
						// gray2.
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							TextView item_name = (TextView) v.findViewById(R.id.title);
							item_name.setTextColor(parentActivity.getResources().getColor(R.color.phone_base));
							CheckBox box = (CheckBox) v.findViewById(R.id.check);	
						}
						if(event.getAction() == MotionEvent.ACTION_CANCEL){
							TextView item_name = (TextView) v.findViewById(R.id.title);
							item_name.setTextColor(parentActivity.getResources().getColor(R.color.gray2));
							CheckBox box = (CheckBox) v.findViewById(R.id.check);	
						}						
						if(event.getAction() == MotionEvent.ACTION_UP){
							TextView item_name = (TextView) v.findViewById(R.id.title);
							item_name.setTextColor(parentActivity.getResources().getColor(R.color.gray2));
							CheckBox check = (CheckBox) v.findViewById(R.id.check);
							// Toggles the item. An unchecked item becomes checked only while
							// voteCount is below voteLimit. For example, with a limit of 2 and two
							// items checked, a third tap leaves its box unchecked.
							if(voteData.get(tag).get("isChecked").equals("0")){
								if(voteCount < voteLimit){
									check.setChecked(true);
									voteData.get(tag).put("isChecked", "1");
									voteCount+=1;
								}
								else
									check.setChecked(false);
							}
							else{
								check.setChecked(false);
    							voteData.get(tag).put("isChecked", "0");
    							voteCount-=1;	
							}
							// finalVoteItem is rebuilt after every release, so it always matches
							// the isChecked flags.
							setVoteString();
						}
						// Returning true consumes the whole touch sequence, so this row receives
						// the cancel and release events that follow.
						return true;
					}
				});
			}			
			ll.addView(v);
		}
		Log.d("myasus", "<VoteActivity><addView_Vote><Out>");
	}
	private void addView_Result(){	
		Log.d("myasus", "<VoteActivity><addView_Result><In>");
		limit.setVisibility(View.GONE);
		ll.removeAllViews();
		// vote_item is the same view held in ll. Its layout params are replaced so it sits
		// directly below R.id.line with no margins.
		LinearLayout voteItemLayout = (LinearLayout)findViewById(R.id.vote_item);
		RelativeLayout.LayoutParams para = 
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		para.setMargins(0, 0, 0, 0);
		para.addRule(RelativeLayout.BELOW, R.id.line);
		voteItemLayout.setLayoutParams(para);
		
		LayoutInflater inflater = LayoutInflater.from(parentActivity);
		for(int i=0;i<voteData.size()+1;i++){
			View v;
			if(i==0){
				v = inflater.inflate(R.layout.vote_head_bg, null);
				ProgressBar pb = (ProgressBar)v.findViewById(R.id.progressBar);
				// Drops the last character of Percent before parsing. For example, 45% becomes
				// progress 45.
				pb.setProgress(Integer.valueOf(voteData.get(i).get("Percent").
						substring(0, voteData.get(i).get("Percent").length()-1)));
				TextView item_name = (TextView) v.findViewById(R.id.title);
				TextView statistics = (TextView) v.findViewById(R.id.Statistics);
				item_name.setText(voteData.get(i).get("QuestionnairesItemName"));
				// A Count above 1 uses the vote_count string; 0 or 1 uses vote_count_one.
				if(Integer.valueOf(voteData.get(i).get("Count"))>1)
					statistics.setText("("+voteData.get(i).get("Percent")+ ",  " + voteData.get(i).get("Count") 
						+ " " + parentActivity.getResources().getString(R.string.vote_count)+")");
				else
					statistics.setText("("+voteData.get(i).get("Percent")+ ",  " + voteData.get(i).get("Count") 
						+ " " + parentActivity.getResources().getString(R.string.vote_count_one)+")"); 
			}
			else if(i==voteData.size()) {
				v = inflater.inflate(R.layout.vote_end_bg, null);
				TextView item_name = (TextView) v.findViewById(R.id.title);
				// The total is read from item 0 only.
				item_name.setText(parentActivity.getResources().getString(R.string.vote_total)+voteData.get(0).get("total"));
				// Top padding of 13dp. With dpi 320 this is 13*320/160 = 26 px.
				item_name.setPadding(0, (int)(13*MyGlobalVars.dpi)/DisplayMetrics.DENSITY_DEFAULT, 0, 0);
			}
			else{
				v = inflater.inflate(R.layout.vote_body_bg, null);
				ProgressBar pb = (ProgressBar)v.findViewById(R.id.progressBar);
				pb.setProgress(Integer.valueOf(voteData.get(i).get("Percent").
						substring(0, voteData.get(i).get("Percent").length()-1)));
				TextView item_name = (TextView) v.findViewById(R.id.title);
				TextView statistics = (TextView) v.findViewById(R.id.Statistics);
				item_name.setText(voteData.get(i).get("QuestionnairesItemName"));
				if(Integer.valueOf(voteData.get(i).get("Count"))>1)
					statistics.setText("("+voteData.get(i).get("Percent")+ ",  " + voteData.get(i).get("Count") 
						+ " " + parentActivity.getResources().getString(R.string.vote_count)+")");
				else
					statistics.setText("("+voteData.get(i).get("Percent")+ ",  " + voteData.get(i).get("Count") 
						+ " " + parentActivity.getResources().getString(R.string.vote_count_one)+")");
			}
			
			AbsListView.LayoutParams trparams;
			// The total row gets a fixed 73dp height, and item rows wrap their content.
			if(i == voteData.size())
				trparams = new AbsListView.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 
						(int)(73*(MyGlobalVars.dpi / DisplayMetrics.DENSITY_DEFAULT)));
			else
				trparams = new AbsListView.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							
			v.setLayoutParams(trparams);
			v.setBackgroundColor(v.getResources().getColor(R.color.gray4));
			ll.addView(v);
		}
		Log.d("myasus", "<VoteActivity><addView_Result><Out>");
	}
	
	/**
	 * Refetches with the logged-in customer id and, under the same ended-versus-open test used
	 * after a submit, switches the screen to results. No loading dialog is shown, and errors are
	 * only reported and logged.
	 */
	public void resetVote(){
		Log.d("myasus", "<VoteActivity><resetVote><In>");		
		Thread initThread = new Thread(new Runnable() {
		    public void run() {
		        try {
					final ArrayList<HashMap<String,String>> newVoteData = MyGlobalVars.Api.getQuestionnairesNew(MyGlobalVars.loginData.get("Cus_id"));										
					runOnUiThread(new Runnable() {
				        public void run() {
							if(newVoteData.get(0).get("isVoteEnd").equals("1")&&voteData.get(0).get("isVoteEnd").equals("0")){					    		
					    		voteData = newVoteData;
								addView_Result();
							}
				        }
				    });
		        } catch (Exception e) {
		        	EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);
					easyTracker.send(MapBuilder.createException(
							new StandardExceptionParser(parentActivity, null)
						    .getDescription(Thread.currentThread().getName(), 
					    	    e), false).build());
		        	Log.d("myasus", "<VoteActivity><resetVote><Exception><Exception><"+e.toString()+">");
					e.printStackTrace();
				}  
			}
		});  
		initThread.start();
		Log.d("myasus", "<VoteActivity><resetVote><Out>");		
	}
	
	private void findView(){
		Log.d("myasus", "<VoteActivity><findView><In>");
		// The parent tab group serves as the context for dialogs, toasts, the inflater and
		// resources throughout this class.
		parentActivity = (TabGroupActivity)getParent();
		checkInternet = new CheckInternet(parentActivity);
		loadingDialog = new LoadingProgressDialog(parentActivity);
		question = (TextView) findViewById(R.id.question);
		ll = (LinearLayout)findViewById(R.id.vote_item);
		limit = (TextView)findViewById(R.id.limit);
		setLogin = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				MyGlobalVars.mMain.expandLog();			
			}
		};
		Log.d("myasus", "<VoteActivity><findView><Out>");
	}
	
	private void getFromApi(){
		Log.d("myasus", "<VoteActivity><getFromApi><In>");
		// Prepares the shared Api object before it is used below.
		MyGlobalVars.connectionAPI(parentActivity);
		try {
			// Logged-in users fetch with their own Cus_id; everyone else uses a fixed guest id.
			if(MyGlobalVars.checkLogin)
				voteData = MyGlobalVars.Api.getQuestionnairesNew(MyGlobalVars.loginData.get("Cus_id"));
			else
				voteData = MyGlobalVars.Api.getQuestionnairesNew("YOUR_GUEST_CUSTOMER_ID");
		} catch (Exception e1) {
			// On failure voteData keeps its earlier value, an empty list on first load, so
			// onCreate shows the No_more_data toast.
			EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);
			easyTracker.send(MapBuilder.createException(
					new StandardExceptionParser(parentActivity, null)
				    .getDescription(Thread.currentThread().getName(), 
			    	    e1), false).build());
			Log.d("myasus", "<VoteActivity><getFromApi><Exception><Exception><"+e1.toString()+">");
			e1.printStackTrace();
		}
		Log.d("myasus", "<VoteActivity><getFromApi><Out>");
	}
	
	private void setVoteString(){
		Log.d("myasus", "<VoteActivity><setVoteString><In>");
		// Each checked item appends a comma and its id, and the leading comma is then removed. For
		// example, ids 7 and 9 give ",7,9" and then "7,9".
		finalVoteItem = new String("");
		for(int i=0;i<voteData.size();i++){
			if(voteData.get(i).get("isChecked").equals("1"))
				finalVoteItem += "," + voteData.get(i).get("QuestionnairesItemId"); 
		}		
		if(finalVoteItem.length()>1)
			finalVoteItem = finalVoteItem.substring(1, finalVoteItem.length());
		Log.d("myasus", "<VoteActivity><setVoteString><Out>");
	}
	
	private View setVoteLayout(View v,int i){
		TextView item_name = (TextView) v.findViewById(R.id.title);
		item_name.setText(voteData.get(i).get("QuestionnairesItemName"));
		// estimate how many lines the item name wraps to on this screen
		Rect bounds = new Rect();
		Paint paint = new Paint();
		// The width is measured at 18dp text size, scaled by the screen's dpi.
		paint.setTextSize((float) (18*MyGlobalVars.dpi/DisplayMetrics.DENSITY_DEFAULT));
		paint.getTextBounds(voteData.get(i).get("QuestionnairesItemName"), 0, voteData.get(i).get("QuestionnairesItemName").length(), bounds);
		// The space available for text is the screen width minus 82dp and a further 15 px.
		int padding = (int)(82*MyGlobalVars.dpi/DisplayMetrics.DENSITY_DEFAULT);
		int fix = 15;
		// Integer division gives the line count. For example, with a 1080 px screen and dpi 320,
		// the available width is 1080-164-15 = 901. A 500 px name gives 500/901+1 = 1 line, and a
		// 1200 px name gives 2 lines.
		int lineCount = bounds.width() / (MyGlobalVars.screenWidth - padding - fix) + 1;	
		// A single-line name is centered without padding in a fixed 60dp row.
		if(lineCount == 1){
			RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        para.addRule(RelativeLayout.RIGHT_OF, R.id.check);
	        para.addRule(RelativeLayout.CENTER_VERTICAL);
	        item_name.setPadding(0, 0, 0, 0);
	        item_name.setLayoutParams(para);
	        v.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
	        		(int)(60*(MyGlobalVars.dpi / DisplayMetrics.DENSITY_DEFAULT))));
	        v.setBackgroundColor(v.getResources().getColor(R.color.gray4));	        
		}
		else if(lineCount > 1){
			RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			para.addRule(RelativeLayout.RIGHT_OF, R.id.check);
	        para.addRule(RelativeLayout.CENTER_VERTICAL);
	        item_name.setPadding(0, 0, 0, (int)(13*MyGlobalVars.dpi)/DisplayMetrics.DENSITY_DEFAULT); 
	        item_name.setLayoutParams(para); 
	        v.setLayoutParams(new AbsListView.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));	        
		}
		return v;
	}	
}
