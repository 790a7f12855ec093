/*
 * Shows the hotline page in a WebView inside a tab-group child screen. onCreate inflates the
 * layout, finds the WebView, builds a loading dialog and calls readURL. readURL sets up zoom,
 * JavaScript and a WebViewClient that shows and hides the dialog and routes tapped links. It then
 * loads the hotline URL on the UI thread. onDestroy loads a blank page, dismisses the dialog and
 * destroys the WebView, in that order.
 */
package com.teltario.ia.asusapp.support.TechnologySupport;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

public class TechnologySupportActivity extends TabGroupChildActivity {
	private final String className = TechnologySupportActivity.class.getSimpleName();
	private TabGroupActivity parentActivity;
	public WebView technologyWeb;
	/**
	 * Built in onCreate before readURL runs, because the WebViewClient callbacks call show and
	 * dismiss on it.
	 */
	private LoadingProgressDialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className,"onCreate",LogTool.InAndOut.In);
		super.onCreate(savedInstanceState);
		parentActivity = (TabGroupActivity) getParent();
		LayoutInflater inflater = LayoutInflater.from(parentActivity);
        View correctview = inflater.inflate(R.layout.technology_support, null);
        setContentView(correctview);
		findView();
		loadingDialog = new LoadingProgressDialog(parentActivity);
		readURL();
		LogTool.FunctionInAndOut(className,"onCreate",LogTool.InAndOut.Out);
	}
	
	private void findView() {
		LogTool.FunctionInAndOut(className,"findView",LogTool.InAndOut.In);
		technologyWeb = (WebView) findViewById(R.id.technology_Web);
		LogTool.FunctionInAndOut(className,"findView",LogTool.InAndOut.Out);
	}
	
	private void readURL () {
		LogTool.FunctionInAndOut(className,"readURL",LogTool.InAndOut.In);
		WebSettings websettings = technologyWeb.getSettings();
		websettings.setSupportZoom(true);
		websettings.setBuiltInZoomControls(true);
		websettings.setJavaScriptEnabled(true);
		websettings.setJavaScriptCanOpenWindowsAutomatically(true);
		technologyWeb.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The blank page loaded in onDestroy is skipped here and in onPageFinished, so
				// tearing down the view never reopens the loading dialog.
				if (!url.equals("about:blank")) {
					loadingDialog.show();
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				if (!url.equals("about:blank")) {
					loadingDialog.dismiss();
				}
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tel: links open the dialer through the main activity. http and https links load
				// in this same WebView. Any other scheme is dropped, because returning true always
				// stops the WebView from handling the URL itself.
				if (url.startsWith("tel:")) {
					try {
						Intent telint = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						MyGlobalVars.mMain.startActivity(telint);
					} catch (final ActivityNotFoundException e) {
						// If no app can handle ACTION_DIAL, the exception is only printed and the
						// page stays as it is.
						e.printStackTrace();
					}				
				} else if (url.startsWith("http:") || url.startsWith("https:")) {
					view.loadUrl(url);
				}
				return true;
			}
		});
		
		// The worker thread only posts to the UI thread, so loadUrl and the settings change both
		// run on the main thread, as WebView calls require.
		Thread DataThread = new Thread(new Runnable() {
			public void run () {
				runOnUiThread(new Runnable() {@Override public void run() {
					// The address comes from MyGlobalVars.Api at load time, so the page always
					// reflects whatever URL the shared API object returns then.
					technologyWeb.loadUrl(MyGlobalVars.Api.getHotlineURL());
					technologyWeb.getSettings().setJavaScriptEnabled(true);
				}});
			}
		});
		DataThread.start ();
		LogTool.FunctionInAndOut(className,"readURL",LogTool.InAndOut.Out);
	}
	
	@Override
	protected void onResume() {
		LogTool.FunctionInAndOut(className,"onResume",LogTool.InAndOut.In);
		super.onResume();
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		// Unlike the inquiry screen, only the settings flag is set here, so the inquiry-history
		// entry is not marked on this screen.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting]=1;
		MyGlobalVars.mMain.invalidateOptionsMenu();
	
    	MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_hotline));
    	MyGlobalVars.mMain.actionBar.setSubtitle(null);
    	MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
    	MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    	LogTool.FunctionInAndOut(className,"onResume",LogTool.InAndOut.Out);
    }

	@Override
	public void onDestroy() {
		LogTool.FunctionInAndOut(className,"onDestroy",LogTool.InAndOut.In);
		// Loading about:blank first stops the current page. The client ignores this URL, so the
		// dismiss call on the next line leaves the dialog closed before the WebView is destroyed.
		technologyWeb.loadUrl("about:blank");
		loadingDialog.dismiss();
		technologyWeb.destroy();
		// After this, technologyWeb is null, so any later use of the public field would throw.
		technologyWeb = null;
		LogTool.FunctionInAndOut(className,"onDestroy",LogTool.InAndOut.Out);
		super.onDestroy();
	}
}
