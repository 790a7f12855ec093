/*
 * Shows a forum web page inside a tab hosted by a TabGroupActivity parent, with a loading dialog
 * while it loads. onCreate sets up the WebView and hooks its page events to the dialog. If
 * MyGlobalVars.checkLogin is set, a worker thread asks MyGlobalVars.Api for a login URL and loads
 * it on the UI thread; otherwise the plain forum URL loads at once. onResume sets up the shared
 * main activity's action bar and drawer, and onDestroy clears and frees the WebView.
 */
package com.teltario.ia.asusapp.WebForum;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

public class WebForum extends TabGroupChildActivity {
	private final String className = WebForum.class.getSimpleName();
	public WebView web;		
	private ProgressDialog loadingDialog;
	/**
	 * Used for inflating, the dialog, resources and runOnUiThread, since this child activity runs
	 * embedded in that parent.
	 */
	private TabGroupActivity parentActivity;

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);	
        super.onCreate(savedInstanceState);

        // Assumes the activity is always hosted by a TabGroupActivity; any other parent makes this
        // cast throw.
        parentActivity= (TabGroupActivity)getParent(); 
        View correctview = LayoutInflater.from(parentActivity).inflate(R.layout.webforum, null);
        setContentView(correctview);
		web = (WebView)findViewById(R.id.web_forum);
		Intent intent = getIntent();
		String url = parentActivity.getResources().getString(R.string.web_forum);
		loadingDialog = new ProgressDialog(parentActivity);
		loadingDialog.setMessage(parentActivity.getResources().getString(R.string.loading));
		loadingDialog.setCanceledOnTouchOutside(false);

        WebSettings websettings = web.getSettings();
        // With no cache, every load, including back navigation, fetches from the network.
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);   
        websettings.setLoadWithOverviewMode(true);	
        websettings.setJavaScriptEnabled(true);
        websettings.setUseWideViewPort(true);
        websettings.setPluginState(WebSettings.PluginState.ON);
        websettings.setDisplayZoomControls(true);
        websettings.setSupportZoom(true); 
        websettings.setBuiltInZoomControls(true);
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        
        web.setWebChromeClient(new WebChromeClient());
        
		web.setWebViewClient(new WebViewClient() { 
			@Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogTool.FunctionInAndOut(className, "onCreate><onPageStarted", LogTool.InAndOut.In);	
				// When logged in, onCreate has already shown the dialog before the login URL is
				// known, so it is not shown again here; about:blank is skipped because onDestroy
				// loads it while tearing down.
				if (!MyGlobalVars.checkLogin && !(url.equals("about:blank"))) {
					loadingDialog.show();
				}
				LogTool.FunctionInAndOut(className, "onCreate><onPageStarted", LogTool.InAndOut.Out);	
			}
			@Override
		    public void onPageFinished(WebView view, String url) {
				LogTool.FunctionInAndOut(className, "onCreate><onPageFinished", LogTool.InAndOut.In);	
				// Any real page finishing closes the dialog, whichever path showed it.
				if (!(url.equals("about:blank"))) {
					loadingDialog.dismiss(); 
				}
				LogTool.FunctionInAndOut(className, "onCreate><onPageFinished", LogTool.InAndOut.Out);	
			 }			
		});

       if (MyGlobalVars.checkLogin) {
			// The login URL request runs off the main thread; only the final loadUrl is posted
			// back to the UI thread.
			Thread DataThread = new Thread(new Runnable() { //子執行緒開始獲取資料 
				public void run() {
					LogTool.FunctionInAndOut(className, "onCreate><DataThread1><Runnable><run", LogTool.InAndOut.In);							
					try {					
						 // The forum address is passed in and the returned URL replaces it; any
						 // exception falls through to the catch below.
						 final String new_url = MyGlobalVars.Api.GetLoginWebURL("sso0000006", parentActivity.getResources().getString(R.string.web_forum));
							// Skips UI work once the activity is finishing, and the null check
							// covers onDestroy having already cleared web.
							if (!isFinishing())
								parentActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										       if (web != null) web.loadUrl(new_url);
										}
									});									
										
				} catch (Exception e) {																		
					// On failure the dialog shown after thread start is dismissed here, since no
					// page will load to dismiss it.
					if (!isFinishing()) 
						parentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
					            loadingDialog.dismiss();
								Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();									
							}
						 });
					e.printStackTrace();
					LogTool.FunctionException(className, "onCreate", e);					
					}
				} 		   
			});				
			DataThread.start(); 
			// Shown after starting the thread; it stays up until onPageFinished or the failure
			// path closes it.
			loadingDialog.show();			
		  } else {
			  
			  web.loadUrl(url); 
		  }
	      
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    } 	
	
	@Override
	public void onBackPressed() { 
		LogTool.FunctionInAndOut(className, "onBackPressed", LogTool.InAndOut.In);
		
		// Without history the press is consumed and nothing happens, because super is never
		// called.
		if(web.canGoBack()) {
			web.goBack();			
		} 
		LogTool.FunctionInAndOut(className, "onBackPressed", LogTool.InAndOut.Out);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();

		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);

		// initial action menu UI
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		// Setting this flag to 1 leaves only the settings button visible once the menu is rebuilt
		// on the next line.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.invalidateOptionsMenu();

		// initial action bar title & subtitle
		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources()
				.getString(R.string.phone_home_forum));
		MyGlobalVars.mMain.actionBar.setSubtitle(null);

		// lock drawer closed
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
		MyGlobalVars.mMain.mDrawerLayout
				.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
	}
	@Override
	public void onDestroy() {
		LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
		
        loadingDialog.dismiss();
        // Loading about:blank stops the current page before destroy; both page handlers ignore
        // this URL.
        web.loadUrl("about:blank");
        web.destroy();
        // Cleared so a login result that arrives late finds null and skips loadUrl.
        web = null;
        
		LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
		super.onDestroy();
	}
}
