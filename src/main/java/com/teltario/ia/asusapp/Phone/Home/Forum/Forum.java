/*
 * Shows the forum site in a WebView inside a tab-group child activity. When the user is logged in,
 * a background thread asks the API for a login URL for the forum address and posts it to the UI
 * thread to load, while a loading dialog covers the wait. Otherwise the plain forum URL loads
 * directly. The page client toggles the dialog but ignores about:blank, which onDestroy loads
 * before destroying the view. onResume reshapes the shared main activity's action bar, menu and
 * drawer for this screen.
 */
package com.teltario.ia.asusapp.Phone.Home.Forum;

import android.graphics.Bitmap;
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
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

public class Forum extends TabGroupChildActivity {
    private final String className= Forum.class.getSimpleName();
	public WebView web;
	private LoadingProgressDialog loadingDialog;
	private TabGroupActivity parentActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
    	((MyGlobalVars)getApplicationContext()).getTracker(MyGlobalVars.Api.getLangTwo());
    	
		// The parent must be a TabGroupActivity or this cast throws. It supplies the inflater,
		// resources, dialog owner and UI thread used below.
		parentActivity = (TabGroupActivity) this.getParent();
		LayoutInflater mInflater = LayoutInflater.from(this.getParent());
		View v = mInflater.inflate(R.layout.webforum, null);
		this.setContentView(v);
		
		web = (WebView) this.findViewById(R.id.web_forum);
    	
		final String url = parentActivity.getResources().getString(R.string.web_forum);
    	loadingDialog = new LoadingProgressDialog(parentActivity);
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		web.getSettings().setPluginState(WebSettings.PluginState.ON);
		web.getSettings().setDisplayZoomControls(true);
		web.getSettings().setSupportZoom(true);
		web.getSettings().setBuiltInZoomControls(true);
		web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		web.setWebChromeClient(new WebChromeClient());
		web.setInitialScale(100);
		
		// Logged-in users get a login URL for the forum, fetched off the UI thread
		if (MyGlobalVars.checkLogin) {
			Thread DataThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final String new_url = MyGlobalVars.Api.GetLoginWebURL("sso0000006", parentActivity.getResources().getString(R.string.web_forum));
						// The isFinishing checks skip UI work for an activity that is closing. The
						// null check on web covers a result that arrives after onDestroy has
						// cleared it.
						if (!isFinishing())
							parentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (web != null) web.loadUrl(new_url);
								}
							});
					} catch (Exception e) {
						if (!isFinishing())
							parentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// No page load follows a failed fetch, so the dialog opened at
									// start must be dismissed here.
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
			// The dialog is shown here because onPageStarted never shows it when logged in. In
			// that case it spans both the URL fetch and the page load.
			if (!isFinishing())
				loadingDialog.show();
		} else web.loadUrl(url);
		
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Skipping about:blank keeps the blank load in onDestroy from reopening the
				// dialog.
				if (!MyGlobalVars.checkLogin && !url.equals("about:blank")) loadingDialog.show();
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				if (!url.equals("about:blank")) loadingDialog.dismiss();
			}
		});
		
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.In);

		loadingDialog.dismiss();
		// Loading a blank page before destroy() ends the current page. Nulling web afterwards lets
		// a pending UI runnable see that the view is gone.
		web.loadUrl("about:blank");
		web.destroy();

		web = null;

		LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.Out);
	}
	@Override
	public void onResume() {
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);

		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		// All action-bar buttons are hidden first, then the menu_setting slot is set to 1.
		// invalidateOptionsMenu has the menu recreated after the change.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		
		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_forum));
		MyGlobalVars.mMain.actionBar.setSubtitle(null);
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
		// The drawer indicator is disabled and the drawer locked closed while the forum is in
		// front.
		MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);		
		
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
}
