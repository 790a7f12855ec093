/*
 * Shows a web page inside the setup wizard for a URL passed as the Intent data; the sign-up
 * screen's policy links open it through start(). onCreate sets up the WebView with JavaScript,
 * zoom without on-screen controls, DOM storage and no cache, then loads the URL. A WebViewClient
 * shows the loading indicator while each page loads and hands mailto links to another app. Back
 * steps through the page history before leaving the screen.
 */
package com.teltario.setupwizard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltario.ia.asusapp.UIComponent.LogTool;

import com.teltario.ia.asusapp.R;

public class SUWWebActivity extends BaseSetupWizardActivity {
    private final String TAG = "SUWWebActivity";
    private WebView webView;

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, SUWWebActivity.class);
        // The URL travels as the Intent data, which onCreate reads back with getDataString.
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.sud_slide_back_in, R.anim.sud_slide_back_out);
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and only leaves the activity once there is no
        // earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen follows the sensor once wizardStarted is true; otherwise it is locked to
        // portrait.
        setRequestedOrientation(wizardStarted ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(getLayoutRes());

        webView = findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Without Intent data nothing is loaded.
        if (getIntent().getData() != null) {
            webView.loadUrl(getIntent().getDataString());
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogTool.logTrace(TAG, "onPageFinished", LogTool.InAndOut.In);
                LogTool.logTrace(TAG, "onPageFinished: " + url, LogTool.InAndOut.In);
                componentHelper.hideLoading();
                LogTool.logTrace(TAG, "onPageFinished", LogTool.InAndOut.Out);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                componentHelper.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A mailto link is sent out as ACTION_VIEW for another app to handle, and
                // returning true stops the WebView from loading it. Other schemes get the default
                // handling. Any exception, such as no app handling the mail intent, returns false
                // so the WebView handles the URL itself.
                String scheme = request.getUrl().getScheme();

                try {
                    if (scheme.equals("mailto")) {
                        Intent mailIntent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        mailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(mailIntent);
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(view, request);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        });

        LogTool.logTrace(TAG, "onCreate", LogTool.InAndOut.Out);
    }

    protected int getLayoutRes() {
        // deviceType 2 uses its own web layout; every other value uses the standard one.
        return deviceType == 2 ? R.layout.suw_webforgo_activity : R.layout.suw_web_activity;
    }
}
