/*
 * Shows the notification senders and their sub-categories as a list of check boxes, and lets the
 * user turn each one on or off. onCreate binds the list view to an adapter over listViewData. A
 * background thread then asks NotifyClass for every sender and sub-category and copies
 * MyGlobalVars.noifyNotifySettingListData into that list on the UI thread. A tap on a row starts
 * another thread that sends the row's state through
 * NotifyClass.updateSubscribeNotificationSetting, stores the new state in the row's map and flips
 * the check box. The loading dialog stays up while either thread runs and is dismissed on success
 * or failure.
 */
package com.teltario.ia.asusapp.Phone.Setting;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.teltario.ia.asusapp.notify.NotifyClass;

import java.util.ArrayList;
import java.util.HashMap;

public class NotifySettingFrag extends TabGroupChildActivity{

	private final String className = NotifySettingFrag.class.getSimpleName();
	private ListView lv;
	private TabGroupActivity parentActivity;
	private LoadingProgressDialog loadingDialog;
	private ArrayList<HashMap<String, String>> listViewData =
			new ArrayList<HashMap<String, String>>(); 
	private notifySettingAdapter adapter;
	
	/**
	 * findView must run before setAdapter, because setAdapter uses parentActivity and lv. The
	 * adapter must be set before loadApi, because the load thread calls notifyDataSetChanged on
	 * it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
		setContentView(R.layout.notify_setting);
		findView();
		setAdapter();
		setListener();
		loadApi();
		setListener();
		NotifyClass.checkNotifyScheme(getApplicationContext());
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
	}
	/**
	 * parentActivity was set in findView during onCreate. The action bar is reached through the
	 * global MyGlobalVars.mMain, and it is skipped when that is null.
	 */
	public void onResume() {
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);
		super.onResume();
		if(MyGlobalVars.mMain!=null){
			MyGlobalVars.mMain.hideAllBtnOnActionBar();
			MyGlobalVars.mMain.invalidateOptionsMenu();
			MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_maintab_setting));
			MyGlobalVars.mMain.actionBar.setSubtitle(null);
			}
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
	}
	public void onStart() {
		super.onStart();
		LogTool.FunctionInAndOut(className, "onStart", InAndOut.In);
		LogTool.FunctionInAndOut(className, "onStart", InAndOut.Out);
	}
	public void onStop() {
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.In);
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.Out);
		super.onStop();
	}
	private void findView() {
		LogTool.FunctionInAndOut(className, "findView", InAndOut.In);
		parentActivity = (TabGroupActivity) getParent();
		lv = (ListView)findViewById(R.id.notify_setting_lv);
		loadingDialog = new LoadingProgressDialog(parentActivity);
		LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
	}
	
	private void setAdapter(){
		LogTool.FunctionInAndOut(className, "setAdapter", InAndOut.In);
		// The screen density in dpi is passed to the adapter, which uses it to turn a 50 dp row
		// height into pixels.
		DisplayMetrics dm =new DisplayMetrics();     
		parentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
		int density = dm.densityDpi;  
		adapter = new notifySettingAdapter(
				parentActivity, listViewData, density);
		lv.setAdapter(adapter);	
		LogTool.FunctionInAndOut(className, "setAdapter", InAndOut.Out);
	}
	
	/**
	 * The network call runs on a worker thread, and every view change is posted back to the UI
	 * thread.
	 */
	private void loadApi() {
		LogTool.FunctionInAndOut(className, "loadApi", InAndOut.In);
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					NotifyClass.getAllSenderAndSubCategory();
					// When the activity is already finishing, no UI update is posted. The dialog
					// and the list are then left as they are.
					if (!NotifySettingFrag.this.isFinishing()) {
						parentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// addAll appends rows. loadApi runs once from onCreate, so the
								// list starts empty at this point.
								listViewData.addAll(MyGlobalVars.noifyNotifySettingListData);
								// When there are no rows, the list view is hidden rather than
								// shown empty.
								if (listViewData.size()>0) {
									adapter.notifyDataSetChanged();
								}else {
									lv.setVisibility(View.GONE);
								}
								loadingDialog.dismiss();
							}
						});
					}
				} catch (Exception e) {
					if (!NotifySettingFrag.this.isFinishing()) {
						// This posts through the activity's own runOnUiThread, while the success
						// path uses the parent activity's.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(NotifySettingFrag.this,
										getResources().getString(
												R.string.check_connection),
										Toast.LENGTH_SHORT).show();
								loadingDialog.dismiss();
							}
						});
					}
					e.printStackTrace();
					LogTool.FunctionException(className, "loadApi", e);
				}
			}
		});
		thread.start();
		// show() runs on the UI thread during this call. Runnables the worker posts with
		// runOnUiThread are queued behind it, so dismiss runs after show.
		loadingDialog.show();
		LogTool.FunctionInAndOut(className, "loadApi", InAndOut.Out);
	}	
	
	/**
	 * The adapter builds one check box row per map in the shared list. A row is checked when its
	 * stored is_close value is 0.
	 */
	public class notifySettingAdapter extends BaseAdapter {
		private Context mContext;
		private final String className = notifySettingAdapter.class.getSimpleName();
		private int dpi;
		private ArrayList<HashMap<String, String>> listData = 
				new ArrayList<HashMap<String, String>>();
		public notifySettingAdapter(Context mContext, 
				ArrayList<HashMap<String, String>> notifySettingList, 
				int dpi) {
			LogTool.FunctionInAndOut(className, "notifySettingAdapter", InAndOut.In);
			this.mContext = mContext;
			this.listData = notifySettingList;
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
			// getItem returns the position index, not the row's map.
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
			// A recycled row view is reused, and only inflated when none is given.
			if (convertView == null) {
				convertView = myInflater.inflate(
						R.layout.notify_setting_item, null);
			}
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.notify_setting_cb);
			String text = "";
			int is_close = 0;
			// A row whose "name" is empty is a sender row and reads the Sender_ keys. Any other
			// row is a category row and reads "name" and "is_close". parseInt throws
			// NumberFormatException if the stored value is not a number.
			if(listData.get(position).get("name").isEmpty()){
				text = listData.get(position).get("Sender_Name");
				is_close = Integer.parseInt(
						listData.get(position).get("Sender_is_close"));
			}else{
				text = listData.get(position).get("name");
				is_close = Integer.parseInt(
						listData.get(position).get("is_close"));
			}
			cb.setText(text);
			// 未關閉通知時勾選
			if(is_close == 0){
				cb.setChecked(true);
			}else{
				cb.setChecked(false);
			}

			// The cast requires the check box's parent in notify_setting_item to be a
			// RelativeLayout. The 13 px left margin is raw pixels and is not scaled by density.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)cb.getLayoutParams();
			params.setMargins(13, 0, 0, 0);
			cb.setLayoutParams(params);
			// The row height converts 50 dp to pixels. For example, at 240 dpi, 50 * 240 / 160
			// gives 75 px.
			convertView
					.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, 50 * dpi / 160));
			LogTool.FunctionReturn(className, "getView");
			return convertView;
		}
	}

	private void setListener(){
		LogTool.FunctionInAndOut(className, "setListener", InAndOut.In);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, 
					int position, long id) {
				LogTool.FunctionInAndOut(className, "onItemClick", InAndOut.In);
				// view is the tapped row. Its check box is passed along so it can be flipped once
				// the update succeeds.
				CheckBox cb = (CheckBox)view.findViewById(R.id.notify_setting_cb);
				updateNotifySetting(position,cb);
				LogTool.FunctionInAndOut(className, "onItemClick", InAndOut.Out);
			}
		});
		LogTool.FunctionInAndOut(className, "setListener", InAndOut.Out);
	}
	/**
	 * position indexes listViewData directly, so it must match the list's order when the tap
	 * happened.
	 */
	private void updateNotifySetting(final int position, final CheckBox cb){
		LogTool.FunctionInAndOut(className, "updateNotifySetting", InAndOut.In);
		Thread thread = new Thread(new Runnable() {	
			@Override
			public void run() {
				String SenderID = listViewData.get(position).get("Sender_ID");
				String CategoryID = listViewData.get(position).get("id");
				int is_close;
				String tmp_name;
				// An empty category id marks a sender-level row, so the state is taken from
				// Sender_is_close and Sender_Name. Otherwise it comes from the category's is_close
				// and name.
				if(CategoryID.isEmpty()){
					is_close = Integer.parseInt(
							listViewData.get(position).get("Sender_is_close"));
					tmp_name = listViewData.get(position).get("Sender_Name");
				}else{
					is_close = Integer.parseInt(
							listViewData.get(position).get("is_close"));
					tmp_name = listViewData.get(position).get("name");
				}
		        final String sender_name = tmp_name;
				String notification;
				// The value sent mirrors the current is_close: "0" when it is 0, "1" for anything
				// else.
				if(is_close == 0){
					notification = "0";
				}else{
					notification = "1";
				}
				try {
					NotifyClass.updateSubscribeNotificationSetting(
							SenderID, CategoryID, notification);
					// The row keeps the state now stored, so the next tap sends the other one.
					listViewData.get(position).put(CategoryID.isEmpty() ? "Sender_is_close" : "is_close",
							is_close == 0 ? "1" : "0");
					// The check box is only toggled when the server call returned without an
					// exception. A failure shows a toast and leaves both the box and the map
					// unchanged.
					if(!NotifySettingFrag.this.isFinishing()){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setCheckBox(cb, sender_name);
								loadingDialog.dismiss();
							}
						});
					}
				} catch (Exception e) {
					if (!NotifySettingFrag.this.isFinishing()) {
						runOnUiThread(new Runnable() {
			
							@Override
							public void run() {
								Toast.makeText(
										NotifySettingFrag.this,
										getResources().getString(R.string.check_connection),
										Toast.LENGTH_SHORT).show();
								loadingDialog.dismiss();
							}
						});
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
	/**
	 * The box's current checked state is inverted, whatever it was, so the data and the view agree
	 * only while each successful update flips exactly once.
	 */
	private void setCheckBox(CheckBox cb,String sender_name){
		LogTool.FunctionInAndOut(className, "setCheckBox", InAndOut.In);
		if(cb.isChecked()){
			cb.setChecked(false);
		}else{
			cb.setChecked(true);
		}
		LogTool.FunctionInAndOut(className, "setCheckBox", InAndOut.Out);
	}
}
