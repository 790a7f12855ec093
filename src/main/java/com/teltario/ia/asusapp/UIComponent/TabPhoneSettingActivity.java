/*
 * Builds and runs a settings screen as one list of title rows and item rows, each row a HashMap
 * with the keys istitle and text1 and, on some rows, text2 or canNotification. onCreate first
 * resolves and applies the app language. findView then builds the rows, attaches the adapter and
 * click listener, and creates the clear-history handler. A tap is routed by comparing the row's
 * text1 to resource strings, and it opens another activity, a browser page or a single-choice
 * dialog. A confirmed dialog saves the choice; ModifyPermissionString then rewrites the affected
 * text2 values through remembered row indices, and the adapter redraws.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.GetCountryParameter;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Setting.ACMNotifySetting;
import com.teltario.ia.asusapp.Phone.Setting.ACMSetting;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Reads and writes of stored settings (getLanguage, saveLanguage, getNotifySetting,
 * getAsusFeedAutoPlaySetting and their save counterparts) go through methods inherited from
 * MainTabActivity; this class builds the list and the dialogs around them.
 */
public class TabPhoneSettingActivity extends MainTabActivity  {
	
	private final String className = TabPhoneSettingActivity.class.getSimpleName();
	
	private settingAdapter adapter;
	/**
	 * The adapter is given this same list object, so edits to its maps appear after
	 * notifyDataSetChanged without building a new adapter.
	 */
	private ArrayList<HashMap<String, String>> listdata;
	
	private Context mContext;
	
	private AlertDialog ClearLCDialog;
	
	private AlertDialog SelectNotificationDialog;
	/**
	 * Working choice of the notification dialog: it is set from the stored value when the dialog
	 * opens, changed on each tap and saved only on confirm, so cancelling leaves the stored value
	 * as it was.
	 */
	private int curSelect;
	
	private AlertDialog AsusFeedAutoPlayDialog;
	/**
	 * Working choice of the autoplay dialog, handled the same way as curSelect.
	 */
	private int autoplaySelect = -1;
	
	
	/**
	 * Labels for notification mode codes 0 to 2, indexed directly by the stored code, so the
	 * stored value must stay within 0..2.
	 */
	private String[] list = new String[3];
	/**
	 * Index 0 is on and 1 is off; the stored autoplay code indexes this directly, so it must be 0
	 * or 1.
	 */
	private String[] OnOffList = new String[2];
	/**
	 * Row positions of the screen-on, screen-off and feed autoplay items, recorded by findView; -1
	 * means that row was not added.
	 */
	private int notifySetting0 = -1;
	private int notifySetting1 = -1;
	private int autoplaySetting = -1;

	//language
	private int MyASUS_language;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
		
		// This activity itself, used later as the context for starting browser intents.
		mContext = this;
		
		// Built once here and reused each time clearLC is called.
		ClearLCDialog = new AlertDialog.Builder(mContext)
			.setMessage(R.string.lc_clear_his_confirm)
		    .setNegativeButton(R.string.cancel,null)
		    .setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// delete_lc_his is only assigned later in findView
					if (delete_lc_his != null)
						delete_lc_his.onClick(dialog, which);
				}
			})
		    .create();
		
		// Filled before findView, which uses these labels for the row texts.
		list[0] = this.getResources().getString(R.string.setting_noti_dialog_lv_pop);
		list[1] = this.getResources().getString(R.string.setting_noti_dialog_lv_notification);
		list[2] =  this.getResources().getString(R.string.setting_noti_switchoff);
		OnOffList[0] = getResources().getString(R.string.setting_on);
		OnOffList[1] = getResources().getString(R.string.setting_off);


	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    // Screen density in dots per inch, kept in a global for other screens to read.
	    MyGlobalVars.dpi = dm.densityDpi;
		
		getLoginData();

		MyGlobalVars.connectionAPI(this);

    	/* 
		 * apply the saved language code if there is one,
		 * otherwise derive it from the device locale and save it
		 * */
		MyASUS_language = getLanguage();
		// -1 means no language was saved; any other value is an index passed to
		// CountryUtility.returnLocale and also used in findView to index the language_table array.
		if (MyASUS_language !=-1){
			Locale setlocale = CountryUtility.returnLocale(MyASUS_language);
			Locale.setDefault(setlocale);
			Configuration sysconfig = new Configuration();
			sysconfig.locale = setlocale;
			// The resource configuration is overridden before setContentView, so the layout and
			// later getString calls resolve in the chosen locale.
			getResources().updateConfiguration(sysconfig, null);
		}
		else {			
			String locale = Locale.getDefault().getCountry();
			String language = Locale.getDefault().getLanguage();
			// Maps the device's country and language to the app's own language index, which is
			// then shown and saved.
			MyASUS_language = CountryUtility.returnLocaleIndex(locale, language);
			Locale setlocale = CountryUtility.returnLocale(locale, language);
			Locale.setDefault(setlocale);
			Configuration sysconfig = new Configuration();
			sysconfig.locale = setlocale;
			getResources().updateConfiguration(sysconfig, null); 	
			
			// Saving runs on its own thread, so onCreate does not wait for it; the in-memory index
			// is already set, so the screen does not depend on when the save finishes.
			Thread th = new Thread(new Runnable() {
				public void run() {
					saveLanguage(MyASUS_language);
				}				
			});	
			th.start();	
		}
		
		// findView needs the content view set first, because it looks up the list view by id.
		setContentView(R.layout.phone_setting_activity);
		try {
			findView();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			LogTool.FunctionException(className, "onCreate", e);
		}
		
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
	}


    /**
     * Shows an on/off single-choice dialog preselected from the stored autoplay code; the choice
     * is saved only when the check button is pressed.
     */
    private void asusFeedAutoPlaySetting(){
    	LogTool.FunctionInAndOut(className, "asusFeedAutoPlaySetting", InAndOut.In);
	   	AlertDialog.Builder notify_dialog = new AlertDialog.Builder(this);
	   	autoplaySelect = getAsusFeedAutoPlaySetting();
		notify_dialog.setSingleChoiceItems( OnOffList, autoplaySelect, 
        			new DialogInterface.OnClickListener() {				
        		public void onClick(final DialogInterface dialog, int item) {
        			autoplaySelect = item;
                }
        	});
        notify_dialog.setTitle(R.string.asus_feed_video_autoplay);
 	    notify_dialog.setNegativeButton(R.string.cancel, null);
 	    notify_dialog.setPositiveButton(R.string.check, 
         	new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The save runs off the UI thread. The row refresh is posted back to the UI
					// thread and skipped once the activity is finishing, because the rows and the
					// adapter belong to its views.
					new Thread(new Runnable(){
						public void run(){
							saveAsusFeedAutoPlaySetting(autoplaySelect);
			            	if(!isFinishing()){
				    			runOnUiThread(new Runnable(){
				    				public void run(){
				    				ModifyPermissionString();
				    				adapter.notifyDataSetChanged();
				    				}
				    			});
			            	}
			            }
					}).start();;
				}
		        	
	        });
	        AsusFeedAutoPlayDialog = notify_dialog.create();
	        AsusFeedAutoPlayDialog.show();
	        LogTool.FunctionInAndOut(className, "asusFeedAutoPlaySetting", InAndOut.Out);
    }

	
	/**
	 * Routes by the row's label, not its position, because the feed and chat rows are optional and
	 * shift the positions of later rows. Title rows and the version row match no branch, so
	 * tapping them does nothing here.
	 */
	private AdapterView.OnItemClickListener lv_listener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			LogTool.FunctionInAndOut(className, "lv_listener", InAndOut.In);
			String TAG = listdata.get(position).get("text1");
			LogTool.Message(Log.DEBUG, "myasus", "<SettingActivity><lv_listener><TAG>" + TAG);
			if (TAG.equals(getResources().getString(R.string.setting2))){
				// Opened without a transition animation, matching how onBackPressed closes this
				// screen.
				Intent i=new Intent(getBaseContext(),ACMSetting.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i); 	
			}else if(TAG.equals(getResources().getString(R.string.asus_feed_video))){
				asusFeedAutoPlaySetting();
		    }else if (TAG.equals(getResources().getString(R.string.pc_msssage))){
		    	startActivity(new Intent(getBaseContext(), ACMNotifySetting.class));
			}else if (TAG.equals(getResources().getString(R.string.setting_screen_on))){
				// 0 is passed for the screen-on row and 1 for the screen-off row; notify_setting
				// uses the same number to choose which stored setting it reads and writes.
				notify_setting(0);	
			}else if (TAG.equals(getResources().getString(R.string.setting_screen_off))){
				notify_setting(1);	
			}else if (TAG.equals(getResources().getString(R.string.setting5))){
				software();		
			}else if (TAG.equals(getResources().getString(R.string.setting6))){		
				privacy();		
			}else if (TAG.equals(getResources().getString(R.string.setting4))){
				aboutASUS();		
			}else if (TAG.equals(getResources().getString(R.string.setting_rating))){		
				// The market scheme needs a store app to handle it; without one,
				// ActivityNotFoundException is thrown and the Play Store web page is opened
				// instead.
				try{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.teltario.ia.asusapp"))); 			
				}
				catch(ActivityNotFoundException e){
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.teltario.ia.asusapp"))); 
				}
			}else if (TAG.equals(getResources().getString(R.string.lc_clear_his))){
				clearLC();
			}
			LogTool.FunctionInAndOut(className, "lv_listener", InAndOut.Out);
		}
		
	};
	
	/**
	 * Appends rows in display order, recording the positions of the rows whose text changes later.
	 * It throws only if this app's own package info cannot be read, and it must run after the
	 * language and the label arrays are set.
	 */
	private void findView() throws PackageManager.NameNotFoundException{
		LogTool.FunctionInAndOut(className, "findView", InAndOut.In);
		
		HashMap<String, String> tempHash = new HashMap<String, String>();
		listdata =  new ArrayList<HashMap<String, String>>();
		
		tempHash = new HashMap<String, String>();
		tempHash.put("istitle", "1");
		tempHash.put("text1",  getResources().getString(R.string.setting_title));
		listdata.add(tempHash);
		
		tempHash = new HashMap<String, String>();
		// Indexed by MyASUS_language, so this array must have an entry for every index that
		// returnLocaleIndex or the saved setting can produce.
		String[] country_table =getResources().getStringArray(R.array.language_table);
		tempHash.put("istitle", "0");
		tempHash.put("text1",  getResources().getString(R.string.setting2));
		tempHash.put("text2", country_table[MyASUS_language]);
		listdata.add(tempHash);
		
		// The feed autoplay row is added only when CountryUtility.ifAsusFeed accepts
		// MyGlobalVars.language.
		if(CountryUtility.ifAsusFeed(MyGlobalVars.language)){
			tempHash = new HashMap<String, String>();
			tempHash.put("istitle", "0");
			tempHash.put("text1",  getResources().getString(R.string.asus_feed_video));
			tempHash.put("text2",  getResources().getString(R.string.asus_feed_video_autoplay) + " : " + OnOffList[getAsusFeedVideoAutoPlayCode()]);
			listdata.add(tempHash);
			// Remembered so that ModifyPermissionString can rewrite this row's text; it stays -1
			// when the row is skipped.
			autoplaySetting = listdata.size() -1;
		}
		
		tempHash = new HashMap<String, String>();
		tempHash.put("istitle", "1");
		tempHash.put("text1", getResources().getString(R.string.setting_noti_title));
		listdata.add(tempHash);
		
		tempHash = new HashMap<String, String>();
		tempHash.put("istitle", "0");
		tempHash.put("text1",  getResources().getString(R.string.pc_msssage));
		tempHash.put("text2",  getResources().getString(R.string.setting_noti_secondaryString));
		tempHash.put("canNotification", "1");
		listdata.add(tempHash);
		
		tempHash = new HashMap<String, String>();
		tempHash.put("istitle", "0");
		tempHash.put("text1",  getResources().getString(R.string.setting_screen_on));
		tempHash.put("text2",  list[getPermissionCode(0)]);
		listdata.add(tempHash);
		// Worked positions with the feed row: title 0, language 1, autoplay 2, notification title
		// 3, message 4, screen-on 5, screen-off 6. Without the feed row, every later index drops
		// by one, giving screen-on 4 and screen-off 5.
		notifySetting0 = listdata.size() -1;
		
		
		tempHash = new HashMap<String, String>();
		tempHash.put("istitle", "0");
		tempHash.put("text1",  getResources().getString(R.string.setting_screen_off));
		tempHash.put("text2",  list[getPermissionCode(1)]);
		listdata.add(tempHash);
		notifySetting1 = listdata.size() -1;
		
		tempHash = new HashMap<String, String>();
		tempHash.put("istitle", "1");
		tempHash.put("text1",  getResources().getString(R.string.setting3));
		listdata.add(tempHash);
		
		PackageInfo pinfo;
		String version = "";
		// Reads this app's own package, and its versionName is shown as the version row's second
		// line.
		pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		version = pinfo.versionName;
	        
		tempHash = new HashMap<String, String>();
		tempHash.put("istitle", "0");
		tempHash.put("text1",  getResources().getString(R.string.setting_about_version));
		tempHash.put("text2",  version);
		listdata.add(tempHash);
		
		tempHash = new HashMap<String, String>();
		tempHash.put("istitle", "0");
		tempHash.put("text1",  getResources().getString(R.string.setting5));
		listdata.add(tempHash);
		
		tempHash = new HashMap<String, String>();
		tempHash.put("istitle", "0");
		tempHash.put("text1",  getResources().getString(R.string.setting6));
		listdata.add(tempHash);
		
		tempHash = new HashMap<String, String>();
		tempHash.put("istitle", "0");
		tempHash.put("text1",  getResources().getString(R.string.setting4));
		listdata.add(tempHash);
		
		tempHash = new HashMap<String, String>();
		tempHash.put("istitle", "0");
		tempHash.put("text1",  getResources().getString(R.string.setting_rating));
		listdata.add(tempHash);
		
		// The chat section and its clear-history row appear only when the login flag is set.
		if(MyGlobalVars.checkLogin){
			
			tempHash = new HashMap<String, String>();
			tempHash.put("istitle", "1");
			tempHash.put("text1",  getResources().getString(R.string.phone_home_livechat));
			listdata.add(tempHash);
			
			tempHash = new HashMap<String, String>();
			tempHash.put("istitle", "0");
			tempHash.put("text1",  getResources().getString(R.string.lc_clear_his));
			listdata.add(tempHash);
		}
		
		ListView lv = (ListView) findViewById(R.id.setting_listview);
		lv.setFocusable(false);
		adapter = new settingAdapter(this,listdata);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(lv_listener);
		
		// Deletes the chat history file in the app's files directory, named after the login
		// customer id with a .json suffix. A missing file is left alone. If the map has no Cus_id
		// entry, string concatenation turns the null into the name null.json.
		delete_lc_his =  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				File chat_histroyFile = new File(getFilesDir() + "/" + MyGlobalVars.loginData.get("Cus_id")+ ".json");
				if(chat_histroyFile.exists())
					chat_histroyFile.delete();
			}
        };
        
        LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
	}
	
	/**
	 * Thin wrapper: state 0 is the screen-on setting and 1 the screen-off setting, and the result
	 * indexes the list array.
	 */
	private int getPermissionCode(int state){
		LogTool.FunctionInAndOut(className, "getPermissionCode", InAndOut.In);
		LogTool.FunctionReturn(className, "getPermissionCode");
		return getNotifySetting(state);	
	}
	
	private int getAsusFeedVideoAutoPlayCode(){
		LogTool.FunctionInAndOut(className, "getAsusFeedVideoAutoPlayCode", InAndOut.In);
		LogTool.FunctionReturn(className, "getAsusFeedVideoAutoPlayCode");
		return getAsusFeedAutoPlaySetting();	
	}
	
	/**
	 * Renders one recycled row layout in two modes, a section title or an item with an optional
	 * second line, and switches between them by visibility rather than by separate view types.
	 */
	public class settingAdapter extends BaseAdapter{
		private Context mContext;
		/**
		 * The empty list assigned here is replaced in the constructor by the activity's listdata.
		 */
		private ArrayList<HashMap<String, String>> mlistdata = new ArrayList<HashMap<String, String>>();
		
		public settingAdapter(Context mContext, ArrayList<HashMap<String, String>> listdata) {
			LogTool.FunctionInAndOut(className, "getView", InAndOut.In);
			this.mContext = mContext;
			this.mlistdata = listdata;
			LogTool.FunctionInAndOut(className, "getView", InAndOut.Out);
		}

		 @Override
		 public int getCount() {
			 return mlistdata.size();
		 }
		
		 @Override
		 public Object getItem(int position) {
			 // Returns the position rather than the row map; the click listener reads listdata
			 // directly.
			 return position;
		 }
		
		 @Override
		 public long getItemId(int position) {
			return position;
		 }

		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) {
		 LogTool.FunctionInAndOut(className, "getView", InAndOut.In);
			 // Inflates only when no recycled view is offered, so every branch below must set the
			 // visibility of each part it uses.
			 if(convertView==null){
			 	convertView = LayoutInflater.from(mContext).inflate(R.layout.phone_setting_list_item,null);
			 }

			RelativeLayout title = (RelativeLayout) convertView.findViewById(R.id.phone_setting_title);
			RelativeLayout item = (RelativeLayout) convertView.findViewById(R.id.phone_setting_item);
				 
			// Every row map must contain istitle, or this call fails with a NullPointerException.
			if(mlistdata.get(position).get("istitle").equals("1")){
			 	title.setVisibility(View.VISIBLE);
			 	item.setVisibility(View.GONE);
			 	TextView tv = (TextView) convertView.findViewById(R.id.set_parent_text1);
				tv.setText(mlistdata.get(position).get("text1"));
				// A clickable row view handles its own touches, so the list's item-click listener
				// does not fire for title rows.
				convertView.setClickable(true);
			}else{
				if(mlistdata.get(position).containsKey("text2")){
					title.setVisibility(View.GONE);
					item.setVisibility(View.VISIBLE);
					TextView tv1 = (TextView) convertView.findViewById(R.id.set_item_text1);
					tv1.setText(mlistdata.get(position).get("text1"));
					TextView tv2 = (TextView) convertView.findViewById(R.id.set_item_text2);
					tv2.setText(mlistdata.get(position).get("text2"));
					tv2.setVisibility(View.VISIBLE);
					// Only the version row is made clickable, which keeps taps on it away from the
					// item listener; other rows with a second line stay tappable.
					if(mlistdata.get(position).get("text1").equals(getResources().getString(R.string.setting_about_version)))
						convertView.setClickable(true);
					else
						convertView.setClickable(false);
			    }else{
			    	title.setVisibility(View.GONE);
					item.setVisibility(View.VISIBLE);
					TextView tv = (TextView) convertView.findViewById(R.id.set_item_text1);
					tv.setText(mlistdata.get(position).get("text1"));
					TextView tv2 = (TextView) convertView.findViewById(R.id.set_item_text2);
					tv2.setVisibility(View.GONE);
					convertView.setClickable(false);
				}
			}    
			  
			View line = convertView.findViewById(R.id.line);
			// Reset to visible on every call because a recycled view may still have GONE from
			// another row.
			line.setVisibility(View.VISIBLE);
			hideDivideLineBelowSomeItem(position, line);
				  
			// Layout params are set here because the row was inflated with a null parent and so
			// has none from the list.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
			));

			     
			LogTool.FunctionReturn(className, "getView");
				 
			return convertView;
		 }
		
		/**
		 * Hides the divider under the last row of each section: screen-off ends notifications,
		 * rating ends the about section and clear-history ends the chat section. The first section
		 * ends at the feed row when that row exists and at the language row when it does not.
		 * Because && binds tighter than ||, the login check applies only to the clear-history
		 * label.
		 */
		private void hideDivideLineBelowSomeItem(int position, View line){
			LogTool.FunctionInAndOut(className, "hideDivideLineBelowSomeItem", InAndOut.In);
			String TAG = mlistdata.get(position).get("text1");
			
			if(TAG.equals(getResources().getString(R.string.setting_screen_off))||
			  TAG.equals(getResources().getString(R.string.setting_rating))||
			  TAG.equals(getResources().getString(R.string.lc_clear_his))&&MyGlobalVars.checkLogin){
				  line.setVisibility(View.GONE);
			  
			  }
			
			if(CountryUtility.ifAsusFeed(MyGlobalVars.language)){
				if(TAG.equals(getResources().getString(R.string.asus_feed_video))) 
					line.setVisibility(View.GONE);
		      }else{
		    	if(TAG.equals(getResources().getString(R.string.setting2))) 
					line.setVisibility(View.GONE);
			  }	
			LogTool.FunctionInAndOut(className, "hideDivideLineBelowSomeItem", InAndOut.Out);
			
		}
		
	}

		/**
		 * Null until findView reaches its end; the confirm button of ClearLCDialog checks for
		 * that.
		 */
		private DialogInterface.OnClickListener delete_lc_his;

	    /**
	     * state 0 edits the screen-on setting and 1 the screen-off setting. The dialog opens on
	     * the stored choice, and the choice is saved only on confirm.
	     */
	    private void notify_setting(final int state){
	    	LogTool.FunctionInAndOut(className, "notify_setting", InAndOut.In);
		    	AlertDialog.Builder notify_dialog = new AlertDialog.Builder(this);
				curSelect = getNotifySetting(state);
	        	notify_dialog.setSingleChoiceItems( list, curSelect, 
	        			new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int item) {
						curSelect=item;
	                 }
	        	});
	        	notify_dialog.setTitle(R.string.setting_noti_dialog_title);
		        notify_dialog.setNegativeButton(R.string.cancel, null);
		        notify_dialog.setPositiveButton(R.string.check, 
	            	new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The save, the text rewrite and the redraw run in this order on the
							// UI thread; the rewrite reads the stored values back, so it has to
							// follow the save.
							saveNotifySetting(state,curSelect);
							ModifyPermissionString();
							adapter.notifyDataSetChanged();
						}
		        	
		        });   
		        SelectNotificationDialog = notify_dialog.create();
		        SelectNotificationDialog.show();
		        LogTool.FunctionInAndOut(className, "notify_setting", InAndOut.Out);
		
	    }

		
		/**
		 * Reads the stored values back instead of the dialog choice, so the rows show what was
		 * actually saved. The > 0 tests skip rows that were never added (-1); row 0 is always the
		 * top title, so a real item index is at least 1.
		 */
		private void ModifyPermissionString(){
			LogTool.FunctionInAndOut(className, "ModifyPermissionString", InAndOut.In);
			if (autoplaySetting > 0)
				listdata.get(autoplaySetting).put("text2", getResources().getString(R.string.asus_feed_video_autoplay) + " : " + OnOffList[getAsusFeedVideoAutoPlayCode()]);
			
			if (notifySetting0 > 0 && notifySetting1 > 0){
				listdata.get(notifySetting0).put("text2", list[getPermissionCode(0)]);
				listdata.get(notifySetting1).put("text2", list[getPermissionCode(1)]);
			}
			
			LogTool.FunctionInAndOut(className, "ModifyPermissionString", InAndOut.Out);
		}

		private void software(){
			LogTool.FunctionInAndOut(className, "software", InAndOut.In);
			Intent i;
			String url; 
			// Language index 1 uses a separate host. Any other index builds the path from the
			// lowercased device country, so a country of TW gives a tw path segment.
			switch (getLanguage()){
				case 1://CN
					url = "http://www.teltario.com.cn/Terms_of_Use_Notice_Privacy_Policy/Official-Site";
				break;
				default://all
					url = "http://www.teltario.com/" + Locale.getDefault().getCountry().toLowerCase()+ "/Terms_of_Use_Notice_Privacy_Policy/Official-Site";
					break;
			}
				
			i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			// With no app able to view the URL, the exception is only logged and the screen stays
			// as it is.
			try {
				mContext.startActivity(i);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				LogTool.FunctionException(className, "software", e);
			}
			LogTool.FunctionInAndOut(className, "software", InAndOut.Out);  
		}

		
		private void privacy(){
			LogTool.FunctionInAndOut(className, "software", InAndOut.Out);
			Intent i;
			String url; 
			// Chooses the host and path the same way as software, but for a different page.
			switch (getLanguage()){
				case 1://CN
					url = "http://www.teltario.com.cn/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy";
					break;					
				default://all
					url = "http://www.teltario.com/" + Locale.getDefault().getCountry().toLowerCase()+ "/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy";
					break;					
			}

			i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			try {
				mContext.startActivity(i);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				LogTool.FunctionException(className, "privacy", e);
			}
			LogTool.FunctionInAndOut(className, "privacy", InAndOut.Out);
		}

		
		private void aboutASUS(){
			LogTool.FunctionInAndOut(className, "aboutASUS", InAndOut.In);
			String url = "";
			GetCountryParameter cp = GetCountryParameter.getInstance();
			// The page address comes from the per-language parameter table under the key
			// aboutASUS.
			url = cp.getParemeter(getLanguage()).get("aboutASUS");
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			try {
				mContext.startActivity(i);
			} catch (ActivityNotFoundException e) {
				// Only printed; nothing is shown to the user.
				e.printStackTrace();
			}
			LogTool.FunctionInAndOut(className, "aboutASUS", InAndOut.Out);
		}

		private void clearLC(){
			LogTool.FunctionInAndOut(className, "clearLC", InAndOut.In);
			// Shows the dialog built in onCreate; deleting happens only if the user confirms.
			ClearLCDialog.show();
			LogTool.FunctionInAndOut(className, "clearLC", InAndOut.Out);
		}
	
		
		@Override
		public void onBackPressed(){
			LogTool.FunctionInAndOut(className, "onBackPressed", InAndOut.In);
			// finish followed by overridePendingTransition(0, 0) closes the screen with no
			// animation.
			finish();
			overridePendingTransition(0, 0);
			LogTool.FunctionInAndOut(className, "onBackPressed", InAndOut.Out);
		}
		
		@Override
		public void onStop(){
			LogTool.FunctionInAndOut(className, "onStop", InAndOut.In);
			// Open dialogs are dismissed here so none stays attached to this activity's window
			// once it stops.
			if(ClearLCDialog != null && ClearLCDialog.isShowing())
				ClearLCDialog.dismiss();
			
			if(SelectNotificationDialog != null && SelectNotificationDialog.isShowing())
				  SelectNotificationDialog.dismiss();
			
			if(AsusFeedAutoPlayDialog != null && AsusFeedAutoPlayDialog.isShowing())
				  AsusFeedAutoPlayDialog.dismiss();
				
			// The parent's onStop is called only after all three dialogs have been handled.
			super.onStop();
			LogTool.FunctionInAndOut(className, "onStop", InAndOut.Out);
		}
	
}
