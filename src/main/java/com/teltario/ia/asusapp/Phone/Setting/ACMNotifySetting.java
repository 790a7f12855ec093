/*
 * Lists notification subscriptions, one row per sender or category, each with a checkbox that is
 * checked when the row's close flag is 0. onCreate wires the views and adapter, then loadApi
 * fetches the rows on a worker thread and appends them, on the UI thread, to listViewData, the
 * same list object the adapter reads. Tapping a row sends the opposite setting to the server on
 * another worker thread; on success the row's flag flips there and the tapped checkbox flips on
 * the UI thread. Each background step shows the shared loading dialog and dismisses it from the UI
 * thread, whether it succeeds or fails.
 */
package com.teltario.ia.asusapp.Phone.Setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.MainTabActivity;
import com.teltario.ia.asusapp.notify.NotifyClass;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ACMNotifySetting extends MainTabActivity {
	private LoadingProgressDialog loadingDialog;
	private notifySettingAdapter adapter;
	private ListView lv;
	
	private final String className = ACMNotifySetting.class.getSimpleName();
	
	// list view data
	private ArrayList<HashMap<String, String>> listViewData = new ArrayList<HashMap<String, String>>();
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
		
		setContentView(R.layout.notify_setting);
	    // Order matters: findView creates lv and the dialog that setAdapter and loadApi use, and
	    // the adapter must exist before loadApi's UI callback calls notifyDataSetChanged.
	    findView();
	    setAdapter();
	    setListener();
	    loadApi();
	    setListener();
	    
	    NotifyClass.checkNotifyScheme(getApplicationContext());
	    
	    LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		LogTool.FunctionInAndOut(className, "onStart", InAndOut.In);
		
	    // NotifyClass.init runs on a fresh thread every time the screen starts, keeping it off the
	    // UI thread.
	    Thread initThread = new Thread(new Runnable() {
			@Override
			public void run() {
				NotifyClass.init(ACMNotifySetting.this, ACMNotifySetting.this);
			}});
	    initThread.start();
	    LogTool.FunctionInAndOut(className, "onStart", InAndOut.Out);
	}
	
	@Override
	public void onStop(){
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.In);
				
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.Out);
		super.onStop();
	}
	
	private void checkGooglePlayService() {
		LogTool.FunctionInAndOut(className, "checkGooglePlayService", InAndOut.In);
		// Any status other than SUCCESS shows Play services' own error dialog with request code 1;
		// a failure to build or show it is only logged.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (status != ConnectionResult.SUCCESS) {
			try {
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, 1);
				dialog.show();
			} catch (Exception e) {
				LogTool.FunctionException(className, "checkGooglePlayService", e);
			}
		}
		LogTool.FunctionInAndOut(className, "checkGooglePlayService", InAndOut.Out);
	}
	
	/*************************
	 * find view
	 *************************/
	private void findView() {
		LogTool.FunctionInAndOut(className, "findView", InAndOut.In);
		lv = (ListView)findViewById(R.id.notify_setting_lv);
		loadingDialog = new LoadingProgressDialog(this);
		LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
	}
	
	/**************************
	 * set adapter
	 **************************/
	private void setAdapter() {
		LogTool.FunctionInAndOut(className, "setAdapter", InAndOut.In);
		
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int density = dm.densityDpi;
		
		// The adapter keeps listViewData by reference, along with the screen density it uses to
		// size each row.
		adapter = new notifySettingAdapter(this, listViewData, density);
		lv.setAdapter(adapter);
		
		LogTool.FunctionInAndOut(className, "setAdapter", InAndOut.Out);
	}
	
	/**************************
	 * load api
	 **************************/
	private void loadApi() {
		LogTool.FunctionInAndOut(className, "loadApi", InAndOut.In);
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// request api to get category and sender data
					NotifyClass.getAllSenderAndSubCategory();
					
					// Taken into a local list on the worker; the adapter's list gets the rows only on
					// the UI thread below, together with notifyDataSetChanged.
					final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>(MyGlobalVars.noifyNotifySettingListData);
					// Skipping the UI update when the activity is finishing avoids touching the
					// views and dialog of a closing screen.
					if(!isFinishing()){
						runOnUiThread( new Runnable() {
							@Override
							public void run() {
								listViewData.addAll(rows);
								// display data list on list view
								if (listViewData.size() > 0) {
									adapter.notifyDataSetChanged();
								} else {
									lv.setVisibility(View.GONE);
								}
								loadingDialog.dismiss();
							}});
					}
					
				} catch (Exception e) {
					if(!isFinishing()){
						runOnUiThread( new Runnable() {
							@Override
							public void run() {
								Toast toast = Toast.makeText(ACMNotifySetting.this,
										getResources().getString(R.string.check_connection),
										Toast.LENGTH_SHORT);
								toast.show();
								loadingDialog.dismiss();
							}});
						}
					e.printStackTrace();
					LogTool.FunctionException(className, "loadApi", e);
				}
			}});
		thread.start();
		// Shown after the worker starts; it is dismissed only from the worker's UI callbacks, on
		// success or failure.
		loadingDialog.show();
		LogTool.FunctionInAndOut(className, "loadApi", InAndOut.Out);
	}
	
	/**************************
	 * set listener
	 **************************/
	private void setListener() {
		LogTool.FunctionInAndOut(className, "setListener", InAndOut.In);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, 
					int position, long id) {
				LogTool.FunctionInAndOut(className, "onItemClick", InAndOut.In);
				// The checkbox of the tapped row view is passed on so that exact view is flipped
				// once the server accepts the change.
				CheckBox cb = (CheckBox) v.findViewById(R.id.notify_setting_cb);	
				updateNotifySetting(position, cb);
				LogTool.FunctionInAndOut(className, "onItemClick", InAndOut.Out);
			}
		});
		LogTool.FunctionInAndOut(className, "setListener", InAndOut.Out);
	}
	
	/***************************
	 * update notify settings
	 ***************************/
	private void updateNotifySetting(final int position, final CheckBox cb) {
		LogTool.FunctionInAndOut(className, "updateNotifySetting", InAndOut.In);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String SenderID = listViewData.get(position).get("Sender_ID");
				String CategoryID = listViewData.get(position).get("id");	
				String notification = "1";
				int is_close;
				String sender_name;
				// An empty id marks a sender row, whose state and label sit under the Sender_
				// keys; otherwise it is a category row.
				if (CategoryID.isEmpty()) {
					is_close = Integer.parseInt(listViewData.get(position).get("Sender_is_close"));
					sender_name = listViewData.get(position).get("Sender_Name");
				} else {
					is_close = Integer.parseInt(listViewData.get(position).get("is_close"));
					sender_name = listViewData.get(position).get("name");
				}
				// The request carries the state to switch to: is_close 0 (checked) sends
				// notification 0, anything else sends 1. For example a checked row with is_close 0
				// sends 0, then its flag becomes 1 below and the checkbox unchecks; the next tap
				// reads 1 and sends 1.
				if (is_close == 0){
					notification = "0";
				}
				try {
					// If this throws, neither the row nor the checkbox changes and only a toast
					// appears.
					NotifyClass.updateSubscribeNotificationSetting(SenderID, CategoryID, notification);
					// The row keeps the new state, so the next tap switches it back.
					listViewData.get(position).put(CategoryID.isEmpty() ? "Sender_is_close" : "is_close", notification.equals("0") ? "1" : "0");
					if( !isFinishing() ){
						runOnUiThread( new Runnable() {
							@Override
							public void run() {
								setCheckBox(cb, sender_name);
								loadingDialog.dismiss();
							}});
						}
					
				} catch (Exception e) {
					if( !isFinishing() ){
						runOnUiThread( new Runnable() {
							@Override
							public void run() {
								Toast toast = Toast.makeText(ACMNotifySetting.this,
										getResources().getString(R.string.check_connection),
										Toast.LENGTH_SHORT);
								toast.show();
								loadingDialog.dismiss();
							}});
						}
					e.printStackTrace();
					LogTool.FunctionException(className, "updateNotifySetting", e);
				}
	 		}
		});
		thread.start();
		loadingDialog.show();
		LogTool.FunctionInAndOut(className, "updateNotifySetting", InAndOut.Out);
	}
	
	/*************************
	 * set check box
	 *************************/
	private void setCheckBox(CheckBox cb, String sender_name) {
		LogTool.FunctionInAndOut(className, "setCheckBox", InAndOut.In);
		// Flips whatever the checkbox currently shows instead of reading the row, so it matches
		// the row only because both change once per successful update.
		if (cb.isChecked()) {
			cb.setChecked(false);
		} else {
			cb.setChecked(true);
		}
		LogTool.FunctionInAndOut(className, "setCheckBox", InAndOut.Out);
	}	
	
	/**********************************
	 * sub class of notify setting adapter
	 **********************************/
	public class notifySettingAdapter extends BaseAdapter {
		
		private final String className = notifySettingAdapter.class.getSimpleName();
			
		private Context mContext;
		private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
		private int dpi;
		
		// constructor
		public notifySettingAdapter(Context mContext, ArrayList<HashMap<String, String>> notifySettingList, int dpi) {
			LogTool.FunctionInAndOut(className, "notifySettingAdapter", InAndOut.In);
			this.mContext = mContext;
			// The activity's list itself, not a copy, so rows appended in loadApi appear after
			// notifyDataSetChanged.
			listData = notifySettingList;
			this.dpi = dpi;
			LogTool.FunctionInAndOut(className, "notifySettingAdapter", InAndOut.Out);
		}
		
		@Override
		public int getCount() {
			LogTool.FunctionInAndOut(className, "getCount", InAndOut.In);
			LogTool.FunctionReturn(className, "getCount");
			return listData.size();
		}
	
		@Override
		public Object getItem(int position) {
			LogTool.FunctionInAndOut(className, "getItem", InAndOut.In);
			LogTool.FunctionReturn(className, "getItem");
			// Returns the position, not the row map.
			return position;
		}
	
		@Override
		public long getItemId(int position) {
			LogTool.FunctionInAndOut(className, "getItemId", InAndOut.In);
			LogTool.FunctionReturn(className, "getItemId");
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogTool.FunctionInAndOut(className, "getView", InAndOut.In);
			LayoutInflater myInflater = LayoutInflater.from(mContext);
			
			// A recycled row view is reused, so every field below is set again on each call to
			// clear the previous row's state.
			if (convertView == null) {
				convertView = myInflater.inflate(R.layout.notify_setting_item, null);
			}
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.notify_setting_cb);
			String text;
			int is_close;
	
			// Rows whose name is empty show the sender's name and Sender_is_close; other rows show
			// their own name and is_close.
			if (listData.get(position).get("name").isEmpty()) {
				text = listData.get(position).get("Sender_Name");
				is_close = Integer.parseInt(listData.get(position).get("Sender_is_close"));
			} else {
				text = listData.get(position).get("name");
				is_close = Integer.parseInt(listData.get(position).get("is_close"));
			}
			
			cb.setText(text);
			
			// A close flag of 0 is shown checked and any other number unchecked; a non-numeric
			// flag makes parseInt throw.
			if (is_close == 0) {
				cb.setChecked(true);

			} else {
				cb.setChecked(false);
			}
			// The cast needs the checkbox to sit in a RelativeLayout in notify_setting_item; the
			// 13 margin is in raw pixels, not scaled by density.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cb.getLayoutParams();
			params.setMargins(13,0,0,0);
			cb.setLayoutParams(params);
			
			// Height is 50 dp converted to pixels: at 480 dpi, 480 * 50 / 160 = 150 pixels;
			// integer division drops any fraction.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dpi * 50 / 160));
			LogTool.FunctionReturn(className, "getView");
			return convertView;
		}
		
	}
}
