/*
 * Shows the page named by the "url" extra in a zoomable WebView inside a tab. onCreate shows a
 * loading dialog, and a worker thread posts the load back to the UI thread. There the dialog is
 * dismissed as soon as loadUrl is called, not when the page finishes. The back key steps back
 * through the WebView history; once there is none, it switches the main tab host to its first tab
 * and finishes the home tab's children.
 */
package com.teltario.ia.asusapp.home.Personal_Center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;

public class PC_WebActivity extends Activity{	
	WebView myBrowser;
	private ProgressDialog loadingDialog;
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("myasus", "<PC_WebActivity><onCreate><In>");
		super.onCreate(savedInstanceState);
		
		
		// Inflated with the parent's context, as is the loading dialog below.
		LayoutInflater li = LayoutInflater.from(getParent());
		View viewToLoad = li.inflate(R.layout.pc_webactivity, null);
		this.setContentView(viewToLoad);
		
		myBrowser=(WebView)findViewById(R.id.mybrowser);
		WebSettings websettings=myBrowser.getSettings();
		websettings.setSupportZoom(true);
		websettings.setBuiltInZoomControls(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app.
		myBrowser.setWebViewClient(new WebViewClient());
		
		loadingDialog = new ProgressDialog(this.getParent());
		loadingDialog.setMessage(PC_WebActivity.this.getResources().getString(R.string.loading));
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		
		Bundle bundle = this.getIntent().getExtras();
		// A missing extras bundle fails here with a NullPointerException.
		final String url = bundle.getString("url");
		if(url!=null){			
			Thread DataThread = new Thread(new Runnable(){
				@Override
				public void run() {
				Log.d("myasus", "<PC_WebActivity><onCreate><DataThread><Runnable><run><In>");
					
					// WebView calls must run on the UI thread, so the worker does nothing but post
					// this block back.
					PC_WebActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Log.d("myasus", "<PC_WebActivity><onCreate><DataThread><Runnable><run><runOnUiThread><run><In>");
							
							myBrowser.loadUrl(url);
							loadingDialog.dismiss();
							
							Log.d("myasus", "<PC_WebActivity><onCreate><DataThread><Runnable><run><runOnUiThread><run><Out>");
						}
					});
				Log.d("myasus", "<PC_WebActivity><onCreate><DataThread><Runnable><run><Out>");
				}
			});
		DataThread.start();
		}
	Log.d("myasus", "<PC_WebActivity><onCreate><Out>");
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		Log.d("myasus", "<PC_WebActivity><onKeyDown><In>");
		boolean bool=true;
		// Back is consumed (true) in both of its branches; every other key goes to the default
		// handling.
		if(keyCode==KeyEvent.KEYCODE_BACK && myBrowser.canGoBack()){
			myBrowser.goBack();
		}else if(keyCode==KeyEvent.KEYCODE_BACK){
			MyGlobalVars.mMain.MainTabHost.setCurrentTab(0);
			MyGlobalVars.tabHomeActivity.finishAllChild();
		}else{
			Log.d("myasus", "<PC_WebActivity><onKeyDown><Out>");
			Log.d("myasus", "<PC_WebActivity><onKeyDown><Return>");
			return super.onKeyDown(keyCode, event);
		}
		return bool;
	}
	
}
