/*
 * Shows the notice category picker and loads the detail fragment for the chosen category into
 * message_frag. onCreate builds the view and the category rows, then makes a "message004" request
 * on a background thread while the loading dialog shows; on success the UI thread opens the detail
 * fragment for cate_last_pos, and on failure it reports the exception to analytics and shows a
 * toast. Tapping a category moves the single check mark, closes the category panel 300 ms later
 * and opens that category's detail fragment. The destroyed flag, set in onDestroy, stops the
 * success callback after the screen is gone.
 */
package com.teltario.ia.asusapp.Phone.Personal_Center.Notice;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.HOMECIO.Category_Adapter;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;

import java.util.ArrayList;
import java.util.HashMap;

public class NoticeCategory_Fragment extends TabGroupChildActivity{
	private TabGroupActivity parentActivity;
	private ListView lv;
	private Category_Adapter catadapter;
	/**
	 * Rows hold "title" and "isCheck"; exactly one row is "1" at a time, starting with row 0.
	 */
	private ArrayList<HashMap<String,String>> listData = new ArrayList<HashMap<String,String>>();
	public RelativeLayout category_bg;
	private LinearLayout ll;
	private Animation down_in, up_out;
	
	private Handler myHandler =new Handler();
	
	/**
	 * Position of the checked row, which a click clears before checking the new one.
	 */
	private int cate_last_pos = 0;
	
	private LoadingProgressDialog loadingDialog;
	
	/**
	 * Set on the UI thread in onDestroy and read in the UI-thread callback, so both run on the
	 * same thread.
	 */
	private boolean destroyed = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Log.d("myasus","<NoticeCategory_Fragment><onCreate><In>");
		setContentView(R.layout.pc_category);
		findView();
		
		// findView must run before this point because it creates loadingDialog and listData, which
		// both callbacks use.
		Thread DataThread = new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					// The returned data is not read here; the call's success only decides that the
					// detail fragment is opened.
					MyGlobalVars.Api.getMessage("message004", null, null, null);
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// Skips the fragment change if the activity was destroyed while the
							// request ran.
							if (destroyed) return;
							loadingDialog.dismiss();
							Fragment title = new Category_Detail_Fragment();
							Bundle args = new Bundle();
							args.putInt("index", cate_last_pos);
							// Needs at least one category in R.array.pc_notice_category, or get(0)
							// throws.
							args.putString("title", listData.get(0).get("title"));
							title.setArguments(args);
							FragmentTransaction ft = getFragmentManager().beginTransaction();
							ft.replace(R.id.message_frag,title);
							// Allows state loss because the request may finish after the activity
							// has saved its state.
							ft.commitAllowingStateLoss();
						}		
					});
						
				}catch (Exception e) {
					// Sends the failure as a non-fatal exception to Google Analytics, then
					// dismisses the dialog on the UI thread.
					EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);
					easyTracker.send(MapBuilder
						    .createException(new StandardExceptionParser(parentActivity, null) // Context and optional collection of package names
						                                                      // to be used to find the root cause Exception.
						          .getDescription(Thread.currentThread().getName(), e),               // The name of the thread on which the exception occurred.
						      false)                           // False indicates a non-fatal exception
						    .build()
						);
					runOnUiThread(new Runnable(){
						@Override
						public void run(){
							loadingDialog.dismiss();
							Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.No_more_data), Toast.LENGTH_SHORT).show();
						}
					});
					e.printStackTrace();
				}
			}
			
		});
		// The dialog is shown right after the thread starts; both callbacks post to the UI thread,
		// so they run after this show.
		DataThread.start();
		loadingDialog.show();
		Log.d("myasus","<NoticeCategory_Fragment><onCreate><Out>");
	}
	@Override
	public void onStart() {
	    super.onStart();
	    // The start call is paired with the activityStop call in onStop.
	    EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	    EasyTracker.getInstance(this).activityStop(this);
	    super.onStop();
	}
	@Override
	public void onResume(){
		super.onResume();
		Log.d("myasus","<NoticeCategory_Fragment><onResume><In>");
		
		Log.d("myasus","<NoticeCategory_Fragment><onResume><Out>");
		
	}
	@Override
	public void onPause(){
		super.onPause();
		Log.d("myasus","<NoticeCategory_Fragment><onPause><In>");
		
		Log.d("myasus","<NoticeCategory_Fragment><onPause><Out>");
		
	}
	@Override
	public void onDestroy(){
		destroyed = true;
		loadingDialog.dismiss();
		super.onDestroy();
	}
	
	public void closeSpinner(){
		Log.d("myasus","<NoticeCategory_Fragment><closeSpinner><In>");
		// Hidden at once with a fade-out animation played on it.
		category_bg.setVisibility(View.GONE);
		category_bg.startAnimation(up_out);
		Log.d("myasus","<NoticeCategory_Fragment><closeSpinner><Out>");
	}
	
	private void findView(){
		Log.d("myasus","<NoticeCategory_Fragment><findView><In>");
		// The parent must be a TabGroupActivity, or this cast throws.
		parentActivity = (TabGroupActivity) getParent();
		loadingDialog = new LoadingProgressDialog(parentActivity);
		category_bg = (RelativeLayout) findViewById(R.id.message_category_layout);
		category_bg.setOnClickListener(new RelativeLayout.OnClickListener (){
			@Override
			public void onClick(View view) {
				closeSpinner();
			}
		});
		
		down_in = AnimationUtils.loadAnimation(parentActivity, R.anim.bar_fade_in);
    	up_out = AnimationUtils.loadAnimation(parentActivity, R.anim.bar_fade_out);
    	lv = (ListView) findViewById(R.id.phone_message_category);
    	lv.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				
				
		    	
		    	// Clearing the old row first keeps a single check even when the same row is tapped
		    	// again (set to 0, then back to 1).
		    	listData.get(cate_last_pos).put("isCheck", "0");
		    	
		    	cate_last_pos = pos;
		    	
		    	listData.get(pos).put("isCheck", "1");
		    	
		    	catadapter.notifyDataSetChanged();
		    	
		    	// Closes the category panel 300 ms after the tap through the runnable below.
		    	myHandler.postDelayed(runnable, 300);
							
			    Fragment title = new Category_Detail_Fragment();
				Bundle args = new Bundle();
				args.putInt("index",pos);
				args.putString("title", listData.get(pos).get("title"));
				title.setArguments(args);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.message_frag,title);
				// Plain commit here, unlike the background callback, because a click only arrives
				// while the activity is in the foreground.
				ft.commit();
				
				
			}
    	});
    	String[] category = parentActivity.getResources().getStringArray(R.array.pc_notice_category);
    	for (int i =0 ; i <category.length;i++){
    		HashMap<String,String> _params = new HashMap<String,String>();
    		_params.put("title", category[i]);
    		
    		// The first category starts checked, matching cate_last_pos = 0.
    		if (i==0){
    			_params.put("isCheck", "1");
    		}else{
    			_params.put("isCheck", "0");
    		}
    		
    		listData.add(_params);
    	}
    	
    	catadapter = new Category_Adapter(parentActivity, listData);
        
        lv.setAdapter(catadapter);
        Log.d("myasus","<NoticeCategory_Fragment><findView><Out>");
	}
	
	/**
	 * Kept in a final field so the same instance is posted on every tap.
	 */
	private final Runnable runnable = new Runnable(){

		@Override
		public void run() {
			Log.d("myasus","<NoticeCategory_Fragment><runnable><In>");
			closeSpinner();	
			Log.d("myasus","<NoticeCategory_Fragment><runnable><Out>");
		}
	};
}
