/*
 * Shows the phone hotline page inside a WebView as a child screen of a tab group. Each resume
 * resets the main activity's shared action bar and drawer for this screen and reloads the hotline
 * URL from the start. A WebViewClient shows the loading dialog while a real page loads, hands tel:
 * links to the dialer and keeps http and https links in the same view. Teardown first loads
 * about:blank, which the client skips, then destroys the WebView.
 */
package com.teltario.ia.asusapp.Phone.Service;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.drawerlayout.widget.DrawerLayout;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

public class ServiceActivity extends TabGroupChildActivity  {
	public WebView w;
	private LoadingProgressDialog loadingDialog;
	private TabGroupActivity parentActivity;
	
	private final String className = ServiceActivity.class.getSimpleName();
		 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
		
		MyGlobalVars mGlobalVariable = (MyGlobalVars)getApplicationContext();
        mGlobalVariable.getTracker(MyGlobalVars.Api.getLangTwo());
        
		// The tab group host; the loading dialog is built on it and the dialer is started from it,
		// not from this child activity.
		parentActivity = (TabGroupActivity) getParent();
		setContentView(R.layout.phone_service);
		
		w = (WebView) findViewById(R.id.serviceWeb);
		
		loadingDialog = new LoadingProgressDialog(parentActivity);
		
		w.setWebViewClient(new WebViewClient(){
        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		// about:blank is skipped because onDestroy loads it, and showing the dialog there
        		// would pop it up during teardown.
        		if(!url.equals("about:blank")){
        			loadingDialog.show();
        		}
        	}
        	
        	@Override
            public void onPageFinished(WebView view, String url) {
            	if(!url.equals("about:blank")){
            		loadingDialog.dismiss();
            	}
            }
        	
            @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	if (url.startsWith("tel:")) {
                    Intent intent = null;
					try {
						// ACTION_DIAL opens the dialer with the number filled in but places no
						// call; with no dialer installed the exception is only printed.
						intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						parentActivity.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                	
                	view.loadUrl(url);

                }
                // Returning true means the WebView never navigates on its own, so any scheme other
                // than tel, http or https is dropped.
                return true;
		    }
        });
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
    }
    
    public void onResume() {
    	super.onResume();
    	LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);
    	MyGlobalVars.mMain.hideAllBtnOnActionBar();
    	// Setting the flag and then invalidating the menu makes the main activity rebuild its
    	// options menu with the flag in place.
    	MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
 		MyGlobalVars.mMain.invalidateOptionsMenu();
 		MyGlobalVars.mMain.actionBar.setTitle(getResources().getString(R.string.phone_home_hotline));
		MyGlobalVars.mMain.actionBar.setSubtitle(null);
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
		// Locked closed so the drawer can't be swiped open while this screen is showing.
		MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		
		w.loadUrl(MyGlobalVars.Api.getHotlineURL());
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
    }
    
    public void onSaveInstanceState(Bundle outState) {
    }
    
    public void onStart(){
		super.onStart();
		LogTool.FunctionInAndOut(className, "onStart", InAndOut.In);
		LogTool.FunctionInAndOut(className, "onStart", InAndOut.Out);
	}
	
	public void onStop(){
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.In);	
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.Out);
		// Dismissed here so a load still in progress doesn't leave the dialog showing over another
		// tab.
		loadingDialog.dismiss();
		super.onStop();
	}
	
	public void onDestroy(){
		LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.In);
		
		w.loadUrl("about:blank");
		w.destroy();
		w = null;
		LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.Out);
		super.onDestroy();
	}
    

}
