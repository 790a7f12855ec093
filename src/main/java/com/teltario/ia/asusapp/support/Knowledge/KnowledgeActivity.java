/*
 * Tab screen that shows the support FAQ page in a WebView, with a progress dialog while pages
 * load. On creation it selects the first support tab and stores itself in static fields of
 * TabSupportActivity. Back presses move back through the WebView history instead of closing the
 * screen.
 */
package com.teltario.ia.asusapp.support.Knowledge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabSupportActivity;

public class KnowledgeActivity extends Activity {
	public WebView web;
	TabGroupActivity parentActivity;
	private ProgressDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.technology_support);
		// Requires TabSupportActivity.support to be set before this activity starts, otherwise
		// this line throws.
		TabSupportActivity.support.tabHost.setCurrentTab(0);
		TabSupportActivity.faq = this;
		web = (WebView) findViewById(R.id.technology_Web);
		// The parent must be a TabGroupActivity, and the dialog is built on that parent rather
		// than on this child activity.
		parentActivity = (TabGroupActivity) getParent();

		String url = getResources().getString(
				R.string.Support_FAQ_URL);

		setlistener();

		loadingDialog = new ProgressDialog(parentActivity);
		loadingDialog.setMessage(getResources().getString(R.string.loading));
		loadingDialog.setCanceledOnTouchOutside(false);

		WebSettings webSettings = web.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);

		// The dialog opens at every page start and closes at every finish, so following links
		// inside the page shows it too.
		web.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingDialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingDialog.dismiss();
			}

		});

		// The new thread does nothing but post the load back to the UI thread, where WebView calls
		// have to run.
		Thread DataThread = new Thread(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						web.loadUrl(url);
					}
				});

			}
		});
		DataThread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setlistener() {

	}

	/**
	 * Without back history the press is consumed and the activity stays open.
	 */
	@Override
	public void onBackPressed() {
		if (web.canGoBack() == true)
			web.goBack();
	}

}
