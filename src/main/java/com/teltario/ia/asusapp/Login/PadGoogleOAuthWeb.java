/*
 * Hosts a WebView that loads the URL given as the launching intent's data and shows a progress
 * dialog while each page loads. When a page that has finished loading has a URL containing the
 * localhost redirect prefix, it takes the text after the first '=' and before the first '&'. It
 * returns that text to the caller as the "token" extra with RESULT_OK, then finishes.
 */
package com.teltario.ia.asusapp.Login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

public class PadGoogleOAuthWeb extends Activity {
	private ProgressDialog loadingDialog;
	/**
	 * Matched with contains, so the prefix may appear anywhere in the URL, not only at its start.
	 */
	private String redirect_uri = "http://localhost:9004/?code=";
	private final String className= PadGoogleOAuthWeb.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "PadGoogleOAuthWeb", InAndOut.In);
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which Android enforces by
		// throwing otherwise.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		WebView webview = new WebView(this);
		setContentView(webview);
		loadingDialog= new ProgressDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setMessage(getResources().getString(R.string.loading));
         
        webview.getSettings().setJavaScriptEnabled(true);
        Intent intent = getIntent();
        // Without intent data nothing is loaded, and the activity stays on an empty WebView with
        // no result set.
        if (intent.getData() != null) {
           webview.loadUrl(intent.getDataString());
        }
        
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingDialog.show();
            }
             
            @Override
            public void onPageFinished(WebView view, String url) {
            	LogTool.Message(Log.DEBUG, "myasus", "<PadGoogleOAuthWeb><onPageFinished>");
            	loadingDialog.dismiss();
                if (url != null) {
                	// The redirect carries the authorization code after the first '='
                	if (url.contains(redirect_uri))
                	{
                    	String[] parts = url.split("=");
                    	for(int i=0;i<parts.length;i++)
                    	{
        					LogTool.Message(Log.DEBUG, "myasus", "<PadGoogleOAuthWeb><parts>" + parts[i]);

                        	if (i==1)
                        	{
                	        	Intent intent = new Intent();
                	        	intent.putExtra("token", parts[i].split("&")[0]);
                	        	PadGoogleOAuthWeb.this.setResult(Activity.RESULT_OK, intent);
                	        	PadGoogleOAuthWeb.this.finish();
                        	}
                    	}
                	}
                }
            }
        });	
		LogTool.FunctionInAndOut(className, "PadGoogleOAuthWeb", InAndOut.Out);
	}
}
