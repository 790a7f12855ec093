/*
 * Runs a QR scan screen hosted inside a tab group. On creation it takes the parent activity,
 * builds a GPS prompt, reads the location if GPS is on, and loads saved scan history. It then
 * shows either a history fragment or an intro fragment in the qr_his_rl container. The scan button
 * starts an external scan activity through the parent, and the parent is expected to hand the
 * result to handleActivityResult. That handler turns the scanned text into a URL, adds location
 * and account parameters for one host, offers to open it in LiveChatWeb, and prepends it to
 * History, which QRCH saves after each scan and again in onDestroy.
 */
package com.teltario.ia.asusapp.Phone.Home.QRcode;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatWeb;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.GetLactionInfo;
import com.teltario.ia.asusapp.UIComponent.LiveChatHistory;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class QRCodeActivity extends TabGroupChildActivity{

	private TabGroupActivity parentActivity ;
	public Button scan;
	/**
	 * Set true when a scan is launched or cancelled, and false after a successful result.
	 */
	public boolean scanON =false;
	public LiveChatHistory QRCH;
	String contents;
	/**
	 * Newest-first list of scan records shared with the fragments; onCreate replaces it with the
	 * list QRCH loads.
	 */
	public ArrayList<HashMap<String, String>> History = new ArrayList<HashMap<String, String>>();
	/**
	 * Keeps the GPS prompt from being shown twice at once; either dialog button clears it.
	 */
	private boolean gpsAlertShow = false;
	private AlertDialog.Builder gpsAlert;
	/**
	 * Lat and Lon are filled only when GPS is enabled during onCreate; otherwise they stay null.
	 */
	private String Lat;
	private String Lon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		LogTool.printLog("myasus", "<QRCodeActivity><onCreate><In>");
		View v = LayoutInflater.from(getParent()).inflate( R.layout.qr_activity, null);
		setContentView(v);
		// Must run before cheakGPS, because it sets parentActivity and builds gpsAlert, and
		// cheakGPS uses both.
		findView();
		cheakGPS();
		QRCH = new LiveChatHistory(parentActivity,"qr_history");
		History = QRCH.getHistory();
		// With at least one saved scan the history fragment (tag "his") is shown, otherwise the
		// intro fragment; handleActivityResult swaps intro for history after the first successful
		// scan.
		if(History.size()>0)
		{
			qr_history_frag intro = new qr_history_frag();
	        FragmentTransaction ft = getFragmentManager().beginTransaction();
	        ft.replace(R.id.qr_his_rl, intro,"his");
	        ft.commit();
	        
		}else
		{
			qr_intro_frag intro = new qr_intro_frag();
	        FragmentTransaction ft = getFragmentManager().beginTransaction();
	        ft.replace(R.id.qr_his_rl, intro,"intro");
	        ft.commit();
		}
		LogTool.printLog("myasus", "<QRCodeActivity><onCreate><Out>");
	}
	
	private boolean isGPSEnabled(Context context) {
		Log.d("myasus", "<QRCodeActivity><isGPSEnabled><In>");
	    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	    Log.d("myasus", "<QRCodeActivity><isGPSEnabled><Return>");
	    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	private void getNewLocationInfo(){
		Log.d("myasus", "<QRCodeActivity><getNewLocationInfo><In>");
		GetLactionInfo lactionInfo = new GetLactionInfo(parentActivity);
		Lat = lactionInfo.GetLat();
		Lon = lactionInfo.GetLon();
		Log.d("myasus", "<QRCodeActivity><getNewLocationInfo><Out>");
	}
	
	private void cheakGPS(){
		Log.d("myasus", "<QRCodeActivity><cheakGPS><In>");
		// When GPS is off the prompt is shown instead of reading the location, so Lat and Lon keep
		// their earlier values.
		if (!isGPSEnabled(parentActivity)) {
		     if (!gpsAlertShow) {
		   	  gpsAlert.show();
		   	  gpsAlertShow =true;
		     	}
		}else{
			getNewLocationInfo();
		}
		Log.d("myasus", "<QRCodeActivity><cheakGPS><Out>");
	}
	
	private void setGpsAlert()
	 {
		 Log.d("myasus", "<QRCodeActivity><setGpsAlert><In>");
		 String openGPS = parentActivity.getResources().getString(R.string.openGPS);
		 gpsAlert = new AlertDialog.Builder(parentActivity)
	       .setMessage(openGPS)
	       .setPositiveButton(R.string.check, new DialogInterface.OnClickListener() 
	       {
		        // Opens the system location settings; this class reads the location only from
		        // onCreate, so coordinates are not refreshed on return.
		        public void onClick(DialogInterface dialog, int which) 
		        {
		        	gpsAlertShow =false;
		 		    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		 		    parentActivity.startActivity(intent);
		        	
		        }
	       })
	       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
	       {
		        public void onClick(DialogInterface dialog, int which) 
		        {
		        	gpsAlertShow =false;
		        }
	       });
		 Log.d("myasus", "<QRCodeActivity><setGpsAlert><Out>");
	 }	
	
	@Override 
	protected void onSaveInstanceState(Bundle outState)
	{}
	
	public void onResume()
	{
		super.onResume();
		LogTool.printLog("myasus", "<QRCodeActivity><onResume><In>");
		// Sets this screen's menu flags (search and setting to 1, the rest to 0);
		// invalidateOptionsMenu then makes the main activity rebuild its menu from them.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_share] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_next] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_browser] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_refresh] = 0;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(getParent().getResources().getString(R.string.phone_home_qr));
		LogTool.printLog("myasus", "<QRCodeActivity><onResume><Out>");
	}
	
	
	private void findView()
	{
		LogTool.printLog("myasus", "<QRCodeActivity><findView><In>");
		// The host must be a TabGroupActivity, or this cast throws ClassCastException.
		parentActivity = (TabGroupActivity) getParent();
		setGpsAlert();
		scan = (Button)findViewById(R.id.scan);
		scan.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			      Intent intent = new Intent("com.google.zxing.client.android.SCAN.MyASUSJSP");
			      intent.putExtra("com.google.zxing.client.android.SCAN.SCAN_MODE", "QR_CODE_MODE");
			      // Started from the parent, so Android delivers the result to the parent's
			      // onActivityResult with request code 0x39, not to this activity.
			      parentActivity.startActivityForResult(intent, 0x39);
			      scanON =true;
			}
		});
		LogTool.printLog("myasus", "<QRCodeActivity><findView><Out>");
	}
		
	
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		LogTool.printLog("myasus", "<QRCodeActivity><handleActivityResult><In>");
	    // Only RESULT_OK is processed; RESULT_CANCELED sets scanON, and any other code changes
	    // nothing.
	    if (resultCode == RESULT_OK) {
	    	contents = data.getStringExtra("SCAN_RESULT");
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	        // acc stays empty unless a user is logged in.
	        String acc = new String("");
	        if(MyGlobalVars.checkLogin){
	        	acc = MyGlobalVars.loginData.get("Cus_id");
	        }
	        // With Lon "121.5" and Lat "25.0", loc becomes "121.5,25.0"; null coordinates give
	        // "null,null".
	        String loc = new String(Lon+","+Lat);
	        if(checkURL(contents))
	        {
	        	
	    		if(contents.startsWith("http://")||contents.startsWith("https://")){
	    			
	    		}else{
	    			contents = "http://"+contents;
	    		}
	        	
	        	if(contents.startsWith("http://qr.brand.example/")||contents.startsWith("https://qr.brand.example/")){
	        		if(contents.contains("?")){
	        			contents = contents+"&loc="+loc+"&app=YOUR_APP_ID&acc="+acc;
	        		}else{
	        			contents = contents+"?loc="+loc+"&app=YOUR_APP_ID&acc="+acc;
	        		}
	        	}
	            // Shows the final URL; the check button opens it in LiveChatWeb as a child
	            // activity of the tab group, and cancel just closes the dialog.
	            AlertDialog.Builder msgBox = 
		        new  AlertDialog.Builder(parentActivity);
		        msgBox.setMessage(contents)	
		        .setNeutralButton(R.string.cancel, null)
		        .setPositiveButton(R.string.check, new DialogInterface.OnClickListener() 
		        {
		       	 @Override
		            public void onClick(DialogInterface arg0, int arg1) {
		       		// To open LiveChatWeb
		       		 Intent i = new Intent(parentActivity, LiveChatWeb.class);
			    	   i.putExtra("url", contents);
			    	   parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);
		            }
		        })	
		       
		    	.show();
		    	// The new record has actionMode and isCheck set to "0", so the adapter hides and
		    	// unchecks its checkbox.
		    	HashMap<String, String> item = new HashMap<String, String>();
		    	item.put("time",sdf.format(new Date()));
		    	item.put("content",contents);
		    	item.put("actionMode", "0");
		    	item.put("isCheck","0");
		    	// Inserting at index 0 keeps History newest first, and it is saved right away.
		    	History.add(0,item);
		    	QRCH.updateJSONArray(History);
		    	// The current fragment is identified by its toString containing "qr_intro"; any
		    	// other fragment is cast to qr_history_frag, its adapter refreshed and its list
		    	// scrolled to the top.
		    	Fragment ft = getFragmentManager().findFragmentById(R.id.qr_his_rl);
		    	
		    	if(ft.toString().contains("qr_intro"))
		    	{		
		    		qr_history_frag intro = new qr_history_frag();
		    		FragmentTransaction fragmenttrac = getFragmentManager().beginTransaction();
			        fragmenttrac.replace(R.id.qr_his_rl, intro,"his");
			        fragmenttrac.commit();
			        
		    	}else{
		    		qr_history_frag qrhf = (qr_history_frag)ft;
		    		qrhf.adapter.notifyDataSetChanged();
		    		qrhf.lv.scrollTo(0, 0);
		    		
		    	}
	        }
	        scanON =false;
	    } else if (resultCode == RESULT_CANCELED) {
	    	scanON =true;
	    }
	    LogTool.printLog("myasus", "<QRCodeActivity><handleActivityResult><Out>");
	}
	
	private boolean checkURL(String url){
		return true;
	}
	
	public void onDestroy()
    {   
        super.onDestroy();
        Log.d("JSP", "qr history = "+History.toString());
        // Saves the history again when the activity is destroyed.
        QRCH.updateJSONArray(History);
        
    }

}
