/*
 * Child tab screen that opens the knowledge article selected in the shared global state in a
 * JavaScript-enabled WebView. It reads the URL entry of the record at index
 * MyGlobalVars.knowledgeNO in MyGlobalVars.KnowledgeDate, which KnowledgeViewModel fills.
 */
package com.teltario.ia.asusapp.support.Knowledge;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

@SuppressLint("SetJavaScriptEnabled")
public class KnowledgeDetailActivaty extends TabGroupChildActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supportdetail);
		WebView web = (WebView) findViewById(R.id.supportWebView);
		web.getSettings().setJavaScriptEnabled(true);
		web.setBackgroundColor(Color.TRANSPARENT);
		Log.d("selderio", "URL = " + MyGlobalVars.KnowledgeDate.get(MyGlobalVars.knowledgeNO).get("URL").toString());
		// The suffix is joined with "&", so it forms a separate parameter only when the stored URL
		// already contains a query string.
		web.loadUrl(MyGlobalVars.KnowledgeDate.get(MyGlobalVars.knowledgeNO).get("URL").toString()+"&version=2");
		WebSettings webSettings = web.getSettings();
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		webSettings.setDefaultFontSize(20);

	}
}
