/*
 * Shows a tab screen with a category list beside a fragment (HomeCIOtitle_frag) for the chosen
 * category. onCreate first checks the connection, then does its API requests on a background
 * thread through the shared MyGlobalVars.Api. It then returns to the UI thread to build the rows,
 * bind the adapter, attach the click listener and place the fragment for row 0. Each row click
 * rebuilds the argument Bundle and replaces the fragment. State is shared with other screens
 * through MyGlobalVars: the API object, fetched category data, login data and the Twitter share
 * flag.
 */
package com.teltario.ia.asusapp.home.HomeCIO;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.MyListAdapter;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.selderio.http.CheckInternet;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeCIO extends TabGroupChildActivity {
	public ListView homecioListview;
	private TabGroupActivity parentActivity ;
	/**
	 * One map per ListView row, each holding only "title". Rows 0 and 1 are the fixed resource
	 * categories, and row i from 2 up matches MyGlobalVars.homeCIOcategoryData.get(i - 2).
	 */
	private ArrayList<HashMap<String , String >>listData=new ArrayList<HashMap<String,String>>();
	private ArrayList<String >listItem=new ArrayList<String>();
	private int itemNumber=0;
	private Bundle args=null;
	private Context mContext;
	private Boolean first;
	/**
	 * Request code checked both in onActivityResult and in handleActivityResult.
	 */
	private final int twitterResult=12312;
	private CheckInternet checkInternet;
	private ProgressDialog loadingDialog;
	private MyListAdapter adapter;
	private String pages_count="0";
	private int pos=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//抓tag
		Log.d("myasus", "<HomeCIO><onCreate><In>");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homecio_main);
		// Dialogs are built on the tab group parent rather than on this child activity.
		parentActivity=(TabGroupActivity)getParent();
		mContext=this;
		MyGlobalVars.MyHomeCIO = this;
		
		checkInternet = new CheckInternet(this);
		findview();
		// When there is no connection, only an alert is shown, and the list and fragment are never
		// set up.
		if(checkInternet.checkInternetConnection()){
			loadingDialog = new ProgressDialog(parentActivity);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setMessage(getResources().getString(R.string.loading));
			loadingDialog.show();
			// 執行網路連線的Thread
			Thread DataThread = new Thread(new Runnable() {
				@Override
				public void run() {
				// 定義GET、POST傳遞的參數
					HashMap<String, String> _Params = new HashMap<String, String>();

				// 連到API網址後的參數
					_Params.put("n", "10");
					// connectionAPI must run before MyGlobalVars.Api is used. The category request
					// runs here so that setArrayList, later on the UI thread, reads
					// homeCIOcategoryData after the request has been made.
					try {
						MyGlobalVars.connectionAPI(mContext);
						MyGlobalVars.Api.getHomeCIO(_Params);
						MyGlobalVars.Api.setHomeCIO();
						getCategoryNumberApi();
					} catch (Exception e) {
						e.printStackTrace();
						Log.d("myasus", "<HomeCIO><onCreate><Exception><"+e.toString()+"><"+e.getMessage()+">");
					}
					// Sits outside the try, so it still runs if the calls above throw. Position 0
					// sends only n=10.
					getApiData(0);
					runOnUiThread(new Runnable() {
						public void run() {
							// The order matters: rows must exist before setAdapter, the adapter
							// must exist before onTouchReSetAdapter, and setbundle(10,0) reads
							// listData.get(0), which the fixed categories fill.
							setArrayList();
							setAdapter();
							setListener();
							initialization();
							onTouchReSetAdapter(0);
							setbundle(10,0);
	
							Fragment newFragment = new HomeCIOtitle_frag();
							newFragment.setArguments(args);
							FragmentTransaction ft = getFragmentManager()
									.beginTransaction();
							ft.replace(R.id.cio_frag, newFragment);
							ft.commit();
								// The loading dialog is closed only after the first fragment is
								// committed.
								loadingDialog.dismiss();
							}
						});
					}
				});
				DataThread.start();
			} else
				new AlertDialog.Builder(parentActivity)
				.setMessage(R.string.check_connection)
				.setPositiveButton(R.string.check, null).show();
		Log.d("myasus", "<HomeCIO><onCreate><Out>");
		}
	private void initialization() {
		Log.d("myasus", "<HomeCIO><onCreate><In>");
		Log.d("myasus", "<HomeCIO><onCreate><Out>");
	}

	private void setArrayList() {
		Log.d("myasus", "<HomeCIO><setArrayList><In>");
		// i runs 1 to 2, so the resources looked up are "category1" and "category2". If one is
		// missing, getIdentifier returns 0 and getString throws.
		for (int i = 1; i < 3; i++) {
			String catStr = "category" + i;
			int catInt = mContext.getResources().getIdentifier(catStr, "string",mContext.getPackageName());
			// 取得ID為catInt的字串
			String categoryNameItem = mContext.getResources().getString(catInt);
			Log.d("wendy","categoryNameItem="+categoryNameItem);
			listItem.add(categoryNameItem);
			HashMap<String,String> data=new HashMap<String,String>();
			data.put("title",categoryNameItem);
			listData.add(data);
		 }
		
		
		 // Fetched categories are appended after the two fixed rows, keeping the row-to-index
		 // offset of 2.
		 for (int i = 0; i <MyGlobalVars.homeCIOcategoryData.size(); i++) {
			
			String categoryNameItem=MyGlobalVars.homeCIOcategoryData.get(i).get("name");
			listItem.add(categoryNameItem);
			HashMap<String,String> data=new HashMap<String,String>();
			data.put("title",MyGlobalVars.homeCIOcategoryData.get(i).get("name"));
			Log.d("wendy","cionumber="+MyGlobalVars.homeCIOcategoryData.get(i).get("name"));
			listData.add(data);
		 }
		 Log.d("myasus", "<HomeCIO><setArrayList><Out>");
	}
	private void getCategoryNumberApi(){
		Log.d("myasus", "<HomeCIO><getCategoryNumberApi><In>");
		//呼叫category API
		
		MyGlobalVars.connectionAPI(mContext);
		try {
			MyGlobalVars.Api.getHomeCIOcategory();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("myasus", "<HomeCIO><getCategoryNumberApi><Exception><"+e.toString()+"><"+e.getMessage()+">");
		}
	Log.d("myasus", "<HomeCIO><getCategoryNumberApi><Out>");
	}
	/**
	 * Parses LevelNumber as an int, which throws NumberFormatException on non-numeric text. For
	 * example, "0" or "1" gives the first label, "2" the second, and "3" or more the third.
	 */
	private String getLevel(String LevelNumber){
		Log.d("myasus", "<HomeCIO><getLevel><In>");
		String Level;
		int intValue=Integer.valueOf(LevelNumber);
		if(intValue<=1)
			Level="低階難度";
		else if(intValue<=2)
			Level="中階難度";
		else Level="高階難度";
		
		Log.d("myasus", "<HomeCIO><getLevel><Out>");
		Log.d("myasus", "<HomeCIO><getLevel><Return>");
		return Level;
	}
	private void setbundle(int itemNumber,int arg2){
		Log.d("myasus", "<HomeCIO><setbundle><In>");
		// A new Bundle is built on every call. "pos" is the row index, and "title" comes from that
		// row of listData, so an index outside listData throws.
		args = new Bundle();
		args.putInt("pos", arg2);
		args.putString("title", listData.get(arg2).get("title"));
		Log.d("myasus", "<HomeCIO><setbundle><Out>");
	}
	private void setListener() {
		Log.d("myasus", "<HomeCIO><setListener><In>");
		homecioListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
							long arg3) {
						Log.d("myasus", "<homecioListview><onItemClick><In>");
						// A click clears the selection, then hands the clicked row's position and
						// title to a new fragment that replaces the old one in R.id.cio_frag.
						onTouchReSetAdapter(arg2);
						setbundle(10,arg2);
						Fragment newFragment = new HomeCIOtitle_frag();
						newFragment.setArguments(args);
						FragmentTransaction ft = getFragmentManager()
								.beginTransaction();
						ft.replace(R.id.cio_frag, newFragment);
						ft.commit();
						loadingDialog.dismiss();
						Log.d("myasus", "<homecioListview><onItemClick><Out>");
					}
			});
		Log.d("myasus", "<HomeCIO><setListener><Out>");
		}
	
	/**
	 * Builds request parameters from the row position. For example, item 3 sends cat =
	 * homeCIOcategoryData.get(1).get("id") with n=10, while item 1 adds cid from loginData's
	 * "Cus_id".
	 */
	private void getApiData(int item){ // item is the clicked category position
		Log.d("myasus", "<HomeCIO><getApiData><In>");
			HashMap<String, String> _Params = new HashMap<String, String>();
			if(item==0)
				_Params.put("n", "10");
			else if(item==1){ // send cid parameter for the logged-in user
				_Params.put("n", "10");
				_Params.put("cid", MyGlobalVars.loginData.get("Cus_id"));
				}
			else{
				_Params.put("cat", MyGlobalVars.homeCIOcategoryData.get(item - 2).get("id")); //skip the two fixed categories at the top
				_Params.put("n", "10");
			}
			// Remembers the last requested position.
			pos=item;
			MyGlobalVars.connectionAPI(mContext);
			try {
				MyGlobalVars.Api.getHomeCIO(_Params);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("myasus", "<HomeCIO><getApiData><Exception><"+e.toString()+"><"+e.getMessage()+">");
			}
			Log.d("myasus", "<HomeCIO><getApiData><Out>");
		}
	private void onTouchReSetAdapter(int item){ 
		Log.d("myasus", "<HomeCIO><onTouchReSetAdapter><In>");
		adapter.setSelectedAll(); // uncheck all item ,set all false 
		// Setting the adapter again makes the list redraw with every item unchecked.
		homecioListview.setAdapter(adapter);
		Log.d("myasus", "<HomeCIO><onTouchReSetAdapter><Out>");
	}
	// Show data on ListView
	private void setAdapter() {
		Log.d("myasus", "<HomeCIO><setAdapter><In>");
		// The adapter reads from listData, so listData must be filled first.
		adapter = new MyListAdapter(mContext, listData, R.layout.homecio_category_item, R.color.setting_divider_line);
		adapter.setSelectedAll();
		homecioListview.setAdapter(adapter);
		Log.d("myasus", "<HomeCIO><setAdapter><Out>");
	}
	// find View
	private void findview() {
		Log.d("myasus", "<HomeCIO><findview><In>");
		homecioListview = (ListView) findViewById(R.id.listview_category1);
		// Creating the dialog here means loadingDialog is not null even on the offline path, where
		// onCreate does not build its own.
		loadingDialog = new ProgressDialog(parentActivity);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setMessage(getResources().getString(R.string.loading));
		Log.d("myasus", "<HomeCIO><findview><Out>");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("myasus", "<HomeCIO><onActivityResult><In>");
		// Only the Twitter request code is forwarded, and super is called for every result.
		if (requestCode == twitterResult) {
			this.handleActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("myasus", "<HomeCIO><onActivityResult><Out>");
	}
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("myasus", "<HomeCIO><handleActivityResult><In>");
		if (requestCode == twitterResult) {
			Log.d("selderio", "MyGlobalVars.twitterFlag = " + MyGlobalVars.twitterFlag);
			
			// The flag is cleared after the message is shown, so one successful share gives one
			// message.
			if (MyGlobalVars.twitterFlag) {
				// 分享成功後的動作
				new AlertDialog.Builder(HomeCIO.this).setMessage(R.string.twitter_share_success).setPositiveButton(R.string.check, null).show();
				MyGlobalVars.twitterFlag = false;
			}
		}
		Log.d("myasus", "<HomeCIO><handleActivityResult><Out>");
	}
	
	@Override
	protected void onResume() {
		Log.d("myasus", "<HomeCIO><onResume><In>");
		super.onResume();
		Log.d("myasus", "<HomeCIO><onResume><Out>");
	}
}
