/*
 * Displays one FAQ answer page in a WebView inside a tab group, using a page URL and an optional
 * search key from the launching intent. onCreate finds the WebView, reads the extras and then
 * configures and loads the page, in that order, since loading needs both. onResume sets the shared
 * main activity's action bar and drawer for this screen. The WebViewClient shows a loading dialog
 * while pages load, hands PDF and ZIP resources and tel: and mailto: links to other apps, and
 * keeps http(s) navigation inside the WebView. onDestroy navigates to an empty page before
 * destroying the view.
 */
package com.teltario.ia.asusapp.home.FAQ;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import androidx.drawerlayout.widget.DrawerLayout;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.teltario.ia.asusapp.UIComponent.TabSearchActivity;

import java.net.URISyntaxException;

public class FaqQuestionContent extends TabGroupChildActivity{
	
	// ================ Constant : Final ===============
	private final String className = FaqQuestionContent.class.getSimpleName();
	
	// ================ Widget ================
	public WebView w;
	
	// ================= Variables =============
	private String searchKey = "";
	private String url = "";
	private TabGroupActivity parentActivity;
	/**
	 * Shown when each page starts and dismissed when it finishes, except for the EmptyPage URL; it
	 * is cancellable, so the user can close it.
	 */
	private LoadingProgressDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
		super.onCreate(savedInstanceState);
		// The activity runs inside a tab group, so the parent is used as the context for the
		// dialog, inflation, resources and starting other activities.
		parentActivity = (TabGroupActivity) getParent();
		loadingDialog = new LoadingProgressDialog(parentActivity);
		loadingDialog.setCancelable(true);
		View viewToLoad = LayoutInflater.from(FaqQuestionContent.this.getParent()).inflate(R.layout.faq_webview, null);
		setContentView(viewToLoad);
		findView();
		getBundle();
		webViewInit();
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
	}
	
	@Override
	protected void onResume() {
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
		super.onResume();
        // Hides the action bar buttons and then flags search and setting as visible;
        // invalidateOptionsMenu makes the main activity rebuild its menu from these flags.
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        
        // The title is the search key when the parent's class name contains the search tab's name,
        // and the fixed FAQ heading otherwise.
        if(parentActivity.getLocalClassName().contains(TabSearchActivity.class.getSimpleName())){
        	MyGlobalVars.mMain.actionBar.setTitle(searchKey);
        }else {
        	MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.faq_question));
		}
        MyGlobalVars.mMain.actionBar.setSubtitle(null);
        MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
        // The drawer indicator is disabled and the drawer locked closed while this page is shown.
        MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
	}
	
	@Override
	protected void onStop() {
		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);
		super.onStop();
		
		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
	}
	
	@Override
	protected void onDestroy() {
		LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
		if (w != null) {
			// Navigates to the empty page before destroy. The page callbacks skip that URL, so no
			// loading dialog appears during teardown.
			w.loadUrl(parentActivity.getResources().getString(R.string.EmptyPage));
			w.destroy();
    		w = null;
    	}
		// Dismissed in case a page load was still in progress.
		loadingDialog.dismiss();
		LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
		super.onDestroy();
	}

	// ////////////////////////////////////////////////////////////
	// Private Member Methods
	// ////////////////////////////////////////////////////////////
    /**
     * Method Name : findView()
     * Description : find and initial all views.
     */
    private void findView() {
    	LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
    	w = (WebView) findViewById(R.id.webview);
    	LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
	}
    
	/**
	 * Method Name : getBundle()
	 * Description : Get Bundle and other data from previous activity.
	 */
	private void getBundle(){
		LogTool.FunctionInAndOut(className, "getBundle", LogTool.InAndOut.In);
		Intent intent = getIntent();
		// Both values come from getExtras(), so the intent must carry a bundle; searchKey is used
		// only for the title on the search tab.
		url = intent.getExtras().getString("URL");
		searchKey = intent.getExtras().getString("searchKey");
		LogTool.FunctionInAndOut(className, "getBundle", LogTool.InAndOut.Out);
	}

    private void webViewInit() {
    	LogTool.FunctionInAndOut(className, "webViewInit", LogTool.InAndOut.In);
        //setting size
        w.getSettings().setLoadWithOverviewMode(true);
        // Overview mode together with a wide viewport scales the page to fit the screen width.
        w.getSettings().setUseWideViewPort(true);
        
        //setting js
        w.getSettings().setJavaScriptEnabled(true);
        w.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        w.setWebChromeClient(new WebChromeClient());
        
        //setting zoom button
        w.getSettings().setPluginState(WebSettings.PluginState.ON);
        w.getSettings().setDisplayZoomControls(false);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        w.getSettings().setSupportZoom(true);
        
        //add User-Agent
        w.getSettings().setJavaScriptEnabled(true);
        // Appends a fixed marker to the default user agent, so every request from this WebView
        // carries it.
        w.getSettings().setUserAgentString(w.getSettings().getUserAgentString() + ",MyASUS");
        
        //setting cache mode
        w.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        //setting client
        w.setWebChromeClient(new WebChromeClient());
        w.setWebViewClient(new WebViewClient(){
            @Override 
            public void onLoadResource(WebView view, String url) {
            	// Only the URL's ending is tested: ".../guide.pdf" goes to a viewer app through a
            	// VIEW intent, while ".../guide.pdf?x=1" loads normally. A failure to start the
            	// viewer is caught and printed.
            	if (url.endsWith(".pdf") == true || url.endsWith(".zip") == true) {
					try {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent("android.intent.action.VIEW", uri);
						parentActivity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
            	} else {
            		super.onLoadResource(view, url);
				}
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogTool.Message(Log.DEBUG, "FaqDebug", "<webViewInit><url>" + url);
                if (url.equals(
                		parentActivity.getResources().getString(R.string.EmptyPage)
                		) == false
                   ) {
                	loadingDialog.show();
                }
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                if (url.equals(
                		parentActivity.getResources().getString(R.string.EmptyPage)
                		) == false
                   ) {
                	loadingDialog.dismiss();
                }
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	//handle special url
            	boolean isProcess = true;
            	// Returning true for tel:, mailto: and any other non-http scheme keeps the WebView
            	// from loading it, and only tel: and mailto: start another app. Example: "tel:123"
            	// opens the dialer with that number.
            	if (url.startsWith("tel:")) {
					//make phone call
	                try {
	                	Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(url));
	                	// Started from the main activity; a missing dialer app is caught and
	                	// printed.
	                	MyGlobalVars.mMain.startActivity(intent);
	                } catch (ActivityNotFoundException e) { 
	                    e.printStackTrace(); 
	                }
				} else if (url.startsWith("http:") || url.startsWith("https:")) {
					//send normal URL to this webView
					return false;
				} else if (url.startsWith("mailto:")) {
					//send mail
	                Intent intent;
					try {
						// A mailto: string is not an intent: URI, so parseUri yields a VIEW intent
						// on that address for an email app to handle.
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						parentActivity.startActivity(intent);
					} catch (URISyntaxException | ActivityNotFoundException e) {
						e.printStackTrace();
					} 
				}
                return isProcess;
            }
        });
        // Loads the URL from the intent once all settings and clients are in place.
        w.loadUrl(url);
        LogTool.FunctionInAndOut(className, "webViewInit", LogTool.InAndOut.Out);
    }

}
