/*
 * Shows one web page inside a tab of the tab-group host. The page comes from the "url" extra of
 * its starting intent, which holds either an http(s) address or raw HTML markup. onCreate sets up
 * the WebView and a loading dialog that each page start shows and each page finish dismisses.
 * onResume writes the shared MyGlobalVars.mMain.action_menu flags so the action bar offers next,
 * browser and refresh, which reach next(), browser() and refresh() on the same WebView. onDestroy
 * makes the shared Search view visible again.
 */
package com.teltario.ia.asusapp.home.LiveChat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

public class Pad_LiveChatWeb extends TabGroupChildActivity {
	//Default variable
	private TabGroupActivity parentActivity;
	/**
	 * The one WebView every method here drives; it is set only in onCreate, so next(), browser()
	 * and refresh() need onCreate to have run first.
	 */
	public WebView w;
	/**
	 * Built on the parent tab activity, like the inflated layout below.
	 */
	private ProgressDialog loadingDialog;
	private TextView next_page,refresh,browser;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		Log.d("myasus", "<Pad_LiveChatWeb><onCreate><In>");
		//Default setup
		parentActivity = (TabGroupActivity) this.getParent();
		loadingDialog = new ProgressDialog(parentActivity);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setMessage(parentActivity.getResources().getString(R.string.loading));
		
		
		Intent intent = this.getIntent();
        // The extras must hold a "url" string: a missing bundle or key fails with a
        // NullPointerException at the scheme check below.
        Bundle bundle = intent.getExtras();
        
        View v = LayoutInflater.from(getParent()).inflate(R.layout.fullscreen_web, null);
        this.setContentView(v);
        w = (WebView) findViewById(R.id.web);
        // Overview mode with a wide viewport lays the page out at its own width and zooms out so
        // it fits the screen.
        w.getSettings().setLoadWithOverviewMode(true);
        w.getSettings().setUseWideViewPort(true);
        w.getSettings().setJavaScriptEnabled(true);
        w.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        w.setWebChromeClient(new WebChromeClient());
        w.getSettings().setPluginState(WebSettings.PluginState.ON);
        w.getSettings().setDisplayZoomControls(false);
        w.getSettings().setSupportZoom(true);
        w.getSettings().setJavaScriptEnabled(true);
        // Nothing is read from the cache, so every load, refresh() included, goes to the network.
        w.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        w.setWebViewClient(new WebViewClient(){
        	// Called for every page start, not only the first, so the dialog covers each later
        	// load too.
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		loadingDialog.show();
        	}
        	public void onPageFinished(WebView view, String url) {
        		loadingDialog.dismiss();
        	}
        });
        
        if(bundle.getString("url").startsWith("http://") || bundle.getString("url").startsWith("https://")){
        	w.loadUrl(bundle.getString("url"));
        }else{
        	// The larger default font applies only to inline markup; loaded addresses keep the
        	// WebView default.
        	w.getSettings().setDefaultFontSize(30);
        	// With a null base URL, relative links in the markup have no page to resolve against.
        	w.loadDataWithBaseURL(null, bundle.getString("url"), "text/html", "UTF-8", null);
        }
        
        Log.d("myasus", "<Pad_LiveChatWeb><onCreate><Out>");
	}

	public void next(){
		// Without a forward entry in the WebView history this is a no-op.
		if(w.canGoForward()){
			w.goForward();
		}
	}
	
	public void browser(){
		Intent i=new Intent(Intent.ACTION_VIEW);
		// Hands the current page address to whichever app handles ACTION_VIEW, so the page opens
		// outside this tab.
		i.setData(Uri.parse(w.getUrl()));
		startActivity(i);
	}
	public void refresh(){
		// getOriginalUrl is the address the current entry first asked for, before redirects, so a
		// redirect chain is walked again from its start.
		w.loadUrl(w.getOriginalUrl());
	}
	@Override
	public void onResume(){
		super.onResume();
		Log.d("myasus", "<Pad_LiveChatWeb><onResume><In>");
		//select action_menu items
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search]=0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_share]=0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_list]=0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting]=0;
		
		MyGlobalVars.mMain.action_menu[MainActivity.menu_next]=1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_browser]=1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_refresh]=1;
		
		MyGlobalVars.mMain.invalidateOptionsMenu();
		//change title
		MyGlobalVars.mMain.actionBar.setTitle(getParent().getResources().getString(R.string.app_name));
	
			
		// No layout holds these three buttons, so they stay null; the action bar's next, browser
		// and refresh items, turned on above, reach next(), browser() and refresh() instead.
		if (next_page != null) {
			next_page.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// ACTION_DOWN tints the label, CANCEL and UP restore white, and only UP acts;
					// returning true consumes the whole gesture.
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						next_page.setTextColor(parentActivity.getResources().getColor(R.color.phone_base));
					}
					if(event.getAction()==MotionEvent.ACTION_CANCEL){
						next_page.setTextColor(parentActivity.getResources().getColor(R.color.white));
					}
					if(event.getAction()==MotionEvent.ACTION_UP){
						next_page.setTextColor(parentActivity.getResources().getColor(R.color.white));
								// closewebPad is called before the forward move, which still
								// happens only when the history has a forward entry.
								MyGlobalVars.mMain.closewebPad();
									if(w.canGoForward()){
						    			w.goForward();
						    		}
							
					}
					return true;
				}
			});
			browser.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						browser.setTextColor(parentActivity.getResources().getColor(R.color.phone_base));
					}
					if(event.getAction()==MotionEvent.ACTION_CANCEL){
						browser.setTextColor(parentActivity.getResources().getColor(R.color.white));
					}
					if(event.getAction()==MotionEvent.ACTION_UP){
						browser.setTextColor(parentActivity.getResources().getColor(R.color.white));
						// Same effect as browser(), followed by closewebPad.
						Intent i=new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(w.getUrl()));
						startActivity(i);
						MyGlobalVars.mMain.closewebPad();			
					}
					return true;
				}
			});
			refresh.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						refresh.setTextColor(parentActivity.getResources().getColor(R.color.phone_base));
					}
					if(event.getAction()==MotionEvent.ACTION_CANCEL){
						refresh.setTextColor(parentActivity.getResources().getColor(R.color.white));
					}
					if(event.getAction()==MotionEvent.ACTION_UP){
						refresh.setTextColor(parentActivity.getResources().getColor(R.color.white));
						// Same reload as refresh(), followed by closewebPad.
						w.loadUrl(w.getOriginalUrl());
						MyGlobalVars.mMain.closewebPad();
					}			
					return true;
				}
			});
		}
		Log.d("myasus", "<Pad_LiveChatWeb><onResume><Out>");
	}

	
	public void onDestroy() {
		super.onDestroy();
		// Restores the shared Search view's visibility when this page goes away.
		MyGlobalVars.mMain.Search.setVisibility(View.VISIBLE);
		if (next_page != null) {
			next_page.setOnTouchListener(null);
			browser.setOnTouchListener(null);
			refresh.setOnTouchListener(null);
		}
	}

	
}
