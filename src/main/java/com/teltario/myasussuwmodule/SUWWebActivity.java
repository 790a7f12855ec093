/*
 * Shows one web page, passed as the intent's data URI, in a WebView inside a setup-wizard layout
 * chosen by device type. openUrl starts it with a transition. onCreate configures the WebView,
 * loads the URL if present, and installs a client that keeps ordinary links in the view, hands
 * mailto links to another app, and shows the loading indicator from page start to page finish.
 * Back steps through the WebView's history before closing the activity.
 */
package com.teltario.myasussuwmodule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.LayoutRes;

import com.teltario.ia.asusapp.UIComponent.LogTool;

public class SUWWebActivity extends BaseSetupWizardActivity {
    private final String tag = "SUWWebActivity";
    private WebView webView;

    public static void openUrl(Activity activity, String url) {
        Intent intent = new Intent(activity, SUWWebActivity.class);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.transition_enter, R.anim.transition_exit);
    }

    @LayoutRes
    protected int fineOOBEViewId() {
        // Device type 2 has its own layout; every other type shares the default one.
        if (BaseSetupWizardActivity.deviceType == 2) {
            return R.layout.activity_web_type2;
        }

        return R.layout.activity_web;
    }

    @Override
    public void onBackPressed() {
        // Back pages through the WebView's history and closes the activity only when no earlier
        // page remains.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passes 4 (SCREEN_ORIENTATION_SENSOR) when sFlag is set and 1
        // (SCREEN_ORIENTATION_PORTRAIT) otherwise.
        setRequestedOrientation(BaseSetupWizardActivity.sFlag ? 4 : 1);

        setContentView(fineOOBEViewId());

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        // Each load skips the cache and fetches the page again.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Without a data URI nothing is loaded and the view stays blank.
        if (getIntent().getData() != null) {
            String url = getIntent().getDataString();
            webView.loadUrl(url);
        }

        // Open sub link in current webview, mailto links go to an external app
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String urlProtocol = request.getUrl().getScheme();
                try {
                    // Any exception, such as no app to handle the mailto intent, is logged, and
                    // returning false lets the WebView load the URL itself.
                    if (urlProtocol.equals("mailto")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        return super.shouldOverrideUrlLoading(view, request);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                // true tells the WebView that the mailto link was handled outside it.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown at every page start and dismissed in onPageFinished, so in-view
                // navigations show the loading indicator too.
                loadingController.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogTool.trace(tag, "onPageFinished", LogTool.InAndOut.In);
                LogTool.trace(tag, "onPageFinished: " + url, LogTool.InAndOut.In);
                loadingController.dismiss();
                LogTool.trace(tag, "onPageFinished", LogTool.InAndOut.Out);
            }
        });
        LogTool.trace(tag, "onCreate", LogTool.InAndOut.Out);
    }
}
