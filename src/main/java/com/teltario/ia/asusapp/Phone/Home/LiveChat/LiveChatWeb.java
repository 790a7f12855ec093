/*
 * An embedded browser screen that runs inside a tab group parent. onCreate reads a "url" extra and
 * either loads it as a web address or renders it as HTML text. For logged-in users with SSO
 * support, a background thread first fetches a login address to load instead. Page scripts call
 * back through an injected object to close the screen, open login, show or hide the keyboard, or
 * run location checks. Lifecycle methods set up the shared action bar and drawer, reload after a
 * failed location check, and destroy the WebView.
 */
package com.teltario.ia.asusapp.Phone.Home.LiveChat;

import androidx.drawerlayout.widget.DrawerLayout;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.teltario.ia.asusapp.support.ServiceCenter.ServiceCenterDataLoader;

import java.net.URISyntaxException;

public class LiveChatWeb extends TabGroupChildActivity {
  private final  String className = LiveChatWeb.class.getSimpleName();
  /**
   * The hosting tab group; it is used for dialogs, starting activities and closing all of its
   * children.
   */
  private TabGroupActivity parentActivity; 
  private LoadingProgressDialog loadingDialog;
  /**
   * Set by openFileChooser to the page's upload callback; it is public so it can be reached from
   * outside this class.
   */
  public ValueCallback<Uri> mUploadMessage;
  /**
   * Holds the page view; onDestroy sets it to null.
   */
  public WebView w;
  /**
   * The launching intent's action string; when present it also becomes the action bar title in
   * onResume.
   */
  private String action;
  private Bundle bundle;
  /**
   * Set by alertGPS and cleared in onRestart after one reload.
   */
  private boolean needToRefrash = false;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
	  // The cast requires this activity to be hosted by a TabGroupActivity.
	  parentActivity = (TabGroupActivity)this.getParent();
	  loadingDialog = new LoadingProgressDialog(parentActivity);
	  loadingDialog.setCancelable(true);
	  final Intent intent = getIntent();
	  // A non-null action hides the shared action bar here; onDestroy shows it again.
	  if(intent.getAction()!=null){
		  action = intent.getAction();
		  //抑制ActionBar
		  MyGlobalVars.mMain.actionBar.hide();
	  }
	  // The extras must carry a "url" string, because its prefix chooses how the page is loaded
	  // further down.
	  bundle = intent.getExtras();    
	  View v = LayoutInflater.from(getParent()).inflate(R.layout.fullscreen_web, null);
	  setContentView(v);
	    
	  w = (WebView) findViewById(R.id.web);
    
	    // JavascriptInterface methods run on a WebView background thread, not the UI thread, which
	    // is why closeWeb and openLogin post their work with runOnUiThread.
	    class JsObject {  
	        @JavascriptInterface  
	        public void closeMe() {  
	             LogTool.FunctionInAndOut(className, "closeMe", InAndOut.In);
	            closeWeb();  
	        }  
	          
	        @JavascriptInterface  
	        public void showLogin() {  
	             LogTool.FunctionInAndOut(className, "showLogin", InAndOut.In);
	            openLogin();  
	        } 
	        
	        @JavascriptInterface  
	        public void openKeyboard() {  
	             LogTool.FunctionInAndOut(className, "openKeyboard", InAndOut.In);
	        	openTheKeyboard();
	        }
	        
	        @JavascriptInterface  
	        public void closeKeyboard() {  
	        	closeTheKeyboard();
            }
	        
	        @JavascriptInterface  
	        public void alertOpenGPS() {  
	             LogTool.FunctionInAndOut(className, "alertOpenGPS", InAndOut.In);
	        	alertGPS();
	        }
	        
	    }  
	    
	    // Page scripts reach these methods as window.injectedObject; only methods marked
	    // @JavascriptInterface are exposed.
	    w.addJavascriptInterface(new JsObject(), "injectedObject"); 
	    
	    // lets handle some activities
	    w.setWebViewClient(new WebViewClient() {
	    	@Override
	    	public void onLoadResource (WebView view, String url){
	    		if(url.endsWith(".pdf") || url.endsWith(".zip")){//下載pdf/zip檔案
		    		try{
		    			Uri uri = Uri.parse(url);
		    			Intent cIntent = new Intent(Intent.ACTION_VIEW, uri);
		    			parentActivity.startActivity(cIntent);
		    		}catch(Exception e){
		    			e.printStackTrace();
		    		}
	    		}   
	    		else{
	    			 super.onLoadResource(view, url);
	    		}
	    	}
	        
	    	@Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    		// The check skips showing the dialog on a finishing window. about:blank is
	    		// excluded because onDestroy loads it during teardown.
	    		if(!LiveChatWeb.this.isFinishing()){
	    			LogTool.Message(Log.DEBUG,"Alex", "onPageStarted><url>"+url);
	    			if(!loadingDialog.isShowing() && !url.equals("about:blank")){
	    				loadingDialog.show();
	    			}
	    		}
	    	}
	    	@Override
	        public void onPageFinished(WebView view, String url) {   
	    		LogTool.Message(Log.DEBUG,"Alex", "onPageFinished"+url);
	    		// Mirrors the show condition in onPageStarted, so the about:blank load during
	    		// teardown leaves the dialog alone.
	    		if(!LiveChatWeb.this.isFinishing() && !url.equals("about:blank")){
	    			loadingDialog.dismiss();
	    		}
	         }
	        
	        
			@Override		    	
		     public boolean shouldOverrideUrlLoading(WebView view, String url) {
		         // Returning true stops the WebView from loading the URL itself. Only http and
		         // https return false, so a tel, mailto or any other scheme is never shown in the
		         // page.
		         boolean ret = true;
		         if (url.startsWith("tel:")) { // 判斷是否為電話
		             try {
		                 Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		                 // Dialing is started from the main activity rather than the tab parent.
		                 MyGlobalVars.mMain.startActivity(callIntent);
		             } catch (ActivityNotFoundException activityNotFound) {
		                 activityNotFound.printStackTrace(); 
		             }
		         } else if (url.startsWith("http:") || url.startsWith("https:")) { // 判斷是http
		             ret = false;
		         }else if(url.startsWith("mailto:")){
		        	 try{
		        		 // Parse and launch failures are caught and printed, so a bad mailto link
		        		 // leaves the page unchanged.
		        		 Intent emailIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
		        		 parentActivity.startActivity(emailIntent);
		        	 }catch(URISyntaxException e){
			        	  e.printStackTrace();
			         }catch(ActivityNotFoundException e){
			        	  e.printStackTrace();
			         }
		        	 
		        }

		         return ret;
		     }
	    });
	    
	    w.getSettings().setLoadWithOverviewMode(true);
	    w.getSettings().setUseWideViewPort(true);
	    w.getSettings().setJavaScriptEnabled(true);
	    w.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	    w.getSettings().setDisplayZoomControls(true);
	    w.getSettings().setSupportZoom(true);
	    w.getSettings().setBuiltInZoomControls(true);
	    w.getSettings().setPluginState(WebSettings.PluginState.ON);
	    w.getSettings().setGeolocationEnabled(true);
	    // Geolocation data is kept under the app's private files directory.
	    w.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());
	    w.getSettings().setDomStorageEnabled(true);
	    // The cache is bypassed, so every load fetches from the network.
	    w.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	    w.getSettings().setMediaPlaybackRequiresUserGesture(false);
	    // Adds a fixed suffix to the default User-Agent for every request from this view.
	    w.getSettings().setUserAgentString( w.getSettings().getUserAgentString() + ",MyASUS" );
	    w.setWebChromeClient(new WebChromeClient() {
	    	 @Override  
	    	 public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result)    
	    	    {  
	    	        return super.onJsAlert(view, url, message, result);  
	    	    }  
	        
		    @Override
	        public void onGeolocationPermissionsShowPrompt(
			    final String origin, final android.webkit.GeolocationPermissions.Callback callback) {
	        	// The origin is shown as the dialog text. invoke's third argument is false, so the
	        	// choice is not retained and the prompt comes back on later requests.
	        	super.onGeolocationPermissionsShowPrompt(origin, callback);
	    	
	            //这一句必须要写的否则没办法获取位置信息，调用的api是H5的api
	            new AlertDialog.Builder(parentActivity)
	                .setMessage(origin)
	                .setCancelable(false)
	                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        callback.invoke(origin, true, false);
	                    }
	                })
	                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        callback.invoke(origin, false, false);
	                    }
	                })
	                .show();
	       }
		// file chooser callbacks for the page's upload input
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			// All three overloads ignore acceptType and capture, so only images are offered.
			i.setType("image/*");
			// The chooser is started from the tabphoneHome activity with request code 123, so that
			// activity, not this one, receives the result.
			MyGlobalVars.tabphoneHome.startActivityForResult(  
                Intent.createChooser( i, parentActivity.getResources().getString(R.string.dia_choose_file) ),  
                123); 
		}
		
		public void openFileChooser(ValueCallback<Uri> uploadMsg,String acceptType) {
		    openFileChooser(uploadMsg);
		}
		
		public void openFileChooser(ValueCallback<Uri> uploadMsg,String acceptType, String capture) {
		    openFileChooser(uploadMsg);
		}
	    });
	    
	    // A value without an http or https prefix is taken as HTML markup, not as an address.
	    if( bundle.getString("url").startsWith("http://") || bundle.getString("url").startsWith("https://") ){
	    		if(bundle.containsKey("supportSSO")&& bundle.getBoolean("supportSSO") ){
	    			if(MyGlobalVars.checkLogin){
	    				Thread DataThread = new Thread(new Runnable(){
				            @Override
				            public void run(){
				            	try{
				            		// The network call runs off the UI thread, and the loaded page
				            		// is swapped only if the activity is still alive.
				            		final String new_url = MyGlobalVars.Api.GetLoginWebURL("sso0000006", bundle.getString("url"));              
				            		if(!isFinishing()){
				            			parentActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												w.loadUrl(new_url);
											}
										});
				            		}
				            	}catch(Exception e){
				            		loadingDialog.dismiss();
				                    if(!isFinishing()){
				                    	parentActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
											}
										});
				                    }
				                    e.printStackTrace();
				                    LogTool.FunctionException(className, "onCreate", e);
				            	}
				            }
				        });
				        DataThread.start();
				        // The dialog is shown here after the thread starts. onPageStarted skips
				        // show() while it is already showing.
				        loadingDialog.show();
	    			}else{
	    				w.loadUrl( bundle.getString("url") );
	    			}
	    		}else{
	    			w.loadUrl( bundle.getString("url") );
	    		}
	    }else{
	    	//part for text format
	    	w.getSettings().setDefaultFontSize(30);
	    	// With a null base URL, relative links in the markup have no origin to resolve
	    	// against.
	    	w.loadDataWithBaseURL(null, bundle.getString("url"), "text/html", "UTF-8", null);
	    }
	    LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
  }
  

  public void refreshLogin(){
	  LogTool.FunctionInAndOut(className, "refreshLogin", InAndOut.In);
	  // The URL is read here, on the calling thread, before the worker starts, because WebView
	  // methods belong on the UI thread.
	  final String url = w.getOriginalUrl();
	    new Thread(new Runnable(){
	            public void run(){
	            	try{
	            		final String new_url = MyGlobalVars.Api.GetLoginWebURL("sso0000006", url);             
	            		if(!isFinishing()){
	            			parentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									w.loadUrl(new_url);
								}
							});
	            		}
	            	}catch(Exception e){
	                    e.printStackTrace();
	                    LogTool.FunctionException(className, "refreshLogin", e);
	            	}
	            }
	        }).start();
	  LogTool.FunctionInAndOut(className, "refreshLogin", InAndOut.Out);
  }
  public void next(){
	  LogTool.FunctionInAndOut(className, "next", InAndOut.In);
      // Only moves forward; backward navigation is not handled here.
      if(w.canGoForward())
    	  w.goForward();
      LogTool.FunctionInAndOut(className, "next", InAndOut.Out);
  }
  
  public void browser(){
	  LogTool.FunctionInAndOut(className, "browser", InAndOut.In);
	  // getUrl is null before any page has loaded, and then nothing happens.
	  if( w.getUrl() != null ){
		  String url = w.getUrl();
		  if( url.startsWith("http://") || url.startsWith("https://")){
			  try{
    			  Intent cIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(w.getUrl())); 
				  parentActivity.startActivity(cIntent);  
		      }catch(Exception e){    	      
			      e.printStackTrace();
		      }
		  }else{
		      	 // Any URL that is not http or https shows this toast and returns early, so the
		      	 // exit log is skipped.
		      	 Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.no_pdf_service),Toast.LENGTH_SHORT).show();
		      	 return;
		  }
	  }
	  LogTool.FunctionInAndOut(className, "browser", InAndOut.Out);
  }
	 
	public void closeWeb(){
		LogTool.FunctionInAndOut(className, "closeWeb", InAndOut.In);
		// Posting to the UI thread is needed because the JavaScript bridge calls this from a
		// background thread.
		runOnUiThread(new Runnable(){
		     public void run() {
		    	 // Closes every child of the tab group, not only this screen.
		    	 parentActivity.finishAllChild();
		     }
		});
		LogTool.FunctionInAndOut(className, "closeWeb", InAndOut.Out);
	}
  
	public void openLogin(){
		LogTool.FunctionInAndOut(className, "openLogin", InAndOut.In);
		runOnUiThread(new Runnable(){
		     public void run() {
		    	 MyGlobalVars.mMain.expandLog();
		     }
		});
		LogTool.FunctionInAndOut(className, "openLogin", InAndOut.Out);
	}
	
	public void refresh(){
		LogTool.FunctionInAndOut(className, "refresh", InAndOut.In);
		// getOriginalUrl is the address first requested, before any redirects, so the reload
		// starts from it, for example from a fetched SSO address.
		w.loadUrl(w.getOriginalUrl());
		LogTool.FunctionInAndOut(className, "refresh", InAndOut.Out);
	}
	
	public void openTheKeyboard(){
		LogTool.FunctionInAndOut(className, "openKeyboard", InAndOut.In);
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Forces the soft keyboard open for the WebView even though no native field has focus.
	    imm.showSoftInput(w, InputMethodManager.SHOW_FORCED);
	    LogTool.FunctionInAndOut(className, "openKeyboard", InAndOut.Out);
	}
	
	public void closeTheKeyboard(){
		LogTool.FunctionInAndOut(className, "closeKeyboard", InAndOut.In);
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
	    imm.hideSoftInputFromWindow(w.getWindowToken(),0);
	    LogTool.FunctionInAndOut(className, "closeKeyboard", InAndOut.Out);
	}
	
	public void alertGPS(){
		LogTool.FunctionInAndOut(className, "alertGPS", InAndOut.In);
		ServiceCenterDataLoader scdl = new ServiceCenterDataLoader(parentActivity);
		// If either check returns false, the page is reloaded the next time onRestart runs.
		if(!scdl.cheakIfLocateEnable() || !scdl.cheakLocateLevel()){
			needToRefrash = true;
			LogTool.FunctionInAndOut(className, "alertGPS", InAndOut.Out);
		}
		
	}
	
	@Override
    protected void onRestart() {
		LogTool.FunctionInAndOut(className, "onRestart", InAndOut.In);
		super.onRestart();
		// A one-shot flag: a single reload, then it is cleared.
		if(needToRefrash){
			refresh();
			needToRefrash = false;
		}
		LogTool.FunctionInAndOut(className, "onRestart", InAndOut.Out);
    } 
	
	@Override
	protected void onPause() {
		LogTool.FunctionInAndOut(className, "onPause", InAndOut.In);
		// Hides the keyboard before pausing so it does not stay over the next screen.
		closeTheKeyboard();
	    super.onPause();
	    LogTool.FunctionInAndOut(className, "onPause", InAndOut.Out);
	}
	
	@Override
	public void onResume(){
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);
		super.onResume();
		// Clears the main activity's action bar buttons, then sets the next, browser and refresh
		// menu flags to 1. invalidateOptionsMenu makes the main activity rebuild its menu.
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		
		MyGlobalVars.mMain.action_menu[MainActivity.menu_next] =1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_browser] =1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_refresh] =1;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		
		// Uses the intent action as the title when there is one; otherwise the app name.
		if(action!=null)
			MyGlobalVars.mMain.actionBar.setTitle(action);
		else
			MyGlobalVars.mMain.actionBar.setTitle(this.getParent().getResources().getString(R.string.app_name));
		MyGlobalVars.mMain.actionBar.setSubtitle(null);
		
		// Hides the drawer toggle and locks the drawer closed while this screen is in front.
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
	    // lock the drawer closed
	    MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	    
	    LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
	}
	
	@Override
	public void onStop(){
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.In);
		// Dismisses a still-showing loading dialog when the screen stops.
		if(loadingDialog!=null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.Out);
		super.onStop();
	}
	
	@Override
    public void onDestroy(){
        LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.In);
    	// Shows the action bar on every destroy, whether or not onCreate hid it.
    	MyGlobalVars.mMain.actionBar.show();//ActionBar回復
    	if(w!=null){
    		// Loading about:blank before destroy stops the current page. Both page callbacks
    		// ignore that URL, so the loading dialog is not touched.
    		w.loadUrl("about:blank");
    		w.destroy();
    		w =null;
    	}
    	super.onDestroy();
    	LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.Out);
    }
}
