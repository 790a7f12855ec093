/*
 * Inflates a layout holding a WebView into a caller-supplied container and loads a URL into it.
 * The constructor only stores the context; onCreate inflates the layout, finds the view and then
 * starts the load.
 */
package com.teltario.ia.asusapp.support.Common;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.teltario.ia.asusapp.R;

public class Webview {

	private Context mContext;

	private WebView webview;

	public Webview(Context context) {
		Log.d("myasus",
				"<Webview><Webview><In>");

		this.mContext = context;

		Log.d("myasus",
				"<Webview><Webview><Out>");
	}

	public void onCreate(ViewGroup rootViewGroup, String webviewURL) {
		Log.d("myasus",
				"<Webview><onCreate><In>");

		LayoutInflater.from(mContext).inflate(R.layout.webview, rootViewGroup);
		// The WebView exists only after the inflate above, so the lookup must follow it and
		// precede loadUrl.
		findViews(rootViewGroup);
		webview.loadUrl(webviewURL);

		Log.d("myasus",
				"<Webview><onCreate><Out>");
	}

	private void findViews(ViewGroup rootViewGroup) {
		Log.d("myasus",
				"<Webview><findViews><In>");
		webview = (WebView) rootViewGroup.findViewById(R.id.webview);
		Log.d("myasus",
				"<Webview><findViews><Out>");
	}

}
