/*
 * Lets the user pick the app language from a list built from the language_table array. A tap
 * re-registers notifications for the chosen language on a worker thread, clears the cached message
 * lists and badge, and saves the choice; updateLocale then applies the new locale and restarts the
 * settings tab and the main activity. If any step fails after the notification update went
 * through, the update is repeated with the stored language, the badge and list selection are
 * restored and the dialog is dismissed.
 */
package com.teltario.ia.asusapp.Phone.Setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.MainTabActivity;
import com.teltario.ia.asusapp.UIComponent.TabPhoneSettingActivity;
import com.teltario.ia.asusapp.notify.NotifyClass;

import java.util.HashMap;
import java.util.Locale;

public class ACMSetting extends MainTabActivity{
	private LanguageAdapter adapter;
	private ListView lv;
	private LoadingProgressDialog loadingDialog;
	
	private Boolean isNotifyUpdated = false;
	private final String className = ACMSetting.class.getSimpleName();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
		
		// turn off activity animation
		overridePendingTransition(0, 0);
		setContentView(R.layout.language_setting);
		findview();
		
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
	}
	
	private void findview() {
		LogTool.FunctionInAndOut(className, "findview", InAndOut.In);
		loadingDialog = new LoadingProgressDialog(ACMSetting.this);
		
		lv = (ListView)findViewById(R.id.languagelv);
		String [] language_string = getResources().getStringArray(R.array.language_table);
		
        for (int i=0; i < language_string.length; i++) {
			HashMap<String, String> _params = new HashMap<String, String>();
			_params.put("title", language_string[i]);
			if (i==getLanguage()) {
				_params.put("isCheck", "1");
			} else {
				_params.put("isCheck", "0");
			}
		}
		
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int density = dm.densityDpi;
		
	    // The stored language index is passed so the adapter marks that row.
	    adapter = new LanguageAdapter(ACMSetting.this, getLanguage(), language_string, density);
		lv.setAdapter(adapter);
		lv.setItemChecked(getLanguage(), true);
		adapter.notifyDataSetChanged();
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> arg0, final View arg1, final int arg2,
					final long arg3) {
				
				MyGlobalVars.notify_style = NotifyClass.checkNotifyScheme(getApplicationContext());
				
				Thread notifyThread = new Thread(new Runnable(){
					@Override
					public void run() {
						try {
							// arg2, the tapped position in language_table, serves as the language
							// index here and in saveLanguage and updateLocale.
							NotifyClass.update(ACMSetting.this, getApplicationContext(),
									MyGlobalVars.loginData.get("Cus_id"), MyGlobalVars.loginData.get("Ticket"),
									arg2);
							// Set only once update returns, so the catch block knows whether the
							// server already holds the new language and must be reset.
							isNotifyUpdated =true;
							
							delMCSenderList();
							delMCAllMessageList();
							NotifyClass.setBadge(ACMSetting.this, 0);
							
							// saveLanguage is the last step in the try, so a failure anywhere
							// earlier leaves it uncalled.
							saveLanguage(arg2);
							if(!isFinishing()){
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										loadingDialog.dismiss();
										NotifyClass.removeNotification(getApplicationContext(), MyGlobalVars.Notify_message);
										
										updateLocale(arg2);
									}
								});
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							LogTool.FunctionException(className, "findview", e1, 0);
							// Re-registers with getLanguage() through the main activity's context;
							// success clears the flag, and a second failure is only logged.
							if( isNotifyUpdated ){
				        		try {
									MyGlobalVars.notify_style = NotifyClass.checkNotifyScheme(MyGlobalVars.mMain.getApplicationContext());
									NotifyClass.update(MyGlobalVars.mMain, MyGlobalVars.mMain.getApplicationContext(),
											MyGlobalVars.loginData.get("Cus_id"), MyGlobalVars.loginData.get("Ticket"),
											getLanguage());
									isNotifyUpdated = false;
								} catch (Exception e2) {
									e2.printStackTrace();
									LogTool.FunctionException(className, "findview", e2, 1);
								}
				        	}
							if( !isFinishing() ){
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Puts back the unread count as the badge, since the try
										// may already have set it to 0.
										NotifyClass.setBadge(getApplicationContext(), MyGlobalVars.notify_unread);
										loadingDialog.dismiss();
										// Moves the adapter's marked row back to the stored
										// language.
										adapter.setIndex(getLanguage());
										Toast toast = Toast.makeText(getBaseContext(),
												getBaseContext().getResources().getString(R.string.check_connection),
												Toast.LENGTH_SHORT);
										toast.show();
									}
								});
							}
							e1.printStackTrace();
							LogTool.FunctionException(className, "findview", e1, 2);
						}
					}
				});
				
		        // Start lengthy operation in a background thread
		        notifyThread.start();
		        loadingDialog.show();
			}
			
    	});
		
		LogTool.FunctionInAndOut(className, "findview", InAndOut.Out);
	}
	
	/**
	 * Applies the language by setting the default locale and the resources' configuration, then
	 * finishes this screen and starts the settings tab activity again, with transitions set to 0
	 * so the switch shows no animation.
	 */
	public void updateLocale(int index){
		LogTool.FunctionInAndOut(className, "updateLocale", InAndOut.In);
		adapter.setIndex(index);
        Locale setlocale = CountryUtility.returnLocale(index);
        Locale.setDefault(setlocale);
        // A new Configuration is used with only its locale set.
        Configuration sysconfig = new Configuration();
        sysconfig.locale = setlocale;
        getResources().updateConfiguration(sysconfig, null);
        Intent i = new Intent(getBaseContext(), TabPhoneSettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
		overridePendingTransition(0, 0);
	    startActivity(i);
	    overridePendingTransition(0, 0);

	    // The main activity, if any, is recreated so it picks up the new locale, and its plogin
	    // and padLogin are cleared.
	    if (MyGlobalVars.mMain != null) {
			MyGlobalVars.mMain.recreate();
			MyGlobalVars.mMain.plogin = null;
			MyGlobalVars.mMain.padLogin = null;
		}
		LogTool.FunctionInAndOut(className, "updateLocale", InAndOut.Out);
    }
	
}
