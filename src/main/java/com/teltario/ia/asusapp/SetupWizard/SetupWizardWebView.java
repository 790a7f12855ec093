/*
 * Setup-wizard page that loads the URL passed as intent data into an embedded WebView with
 * JavaScript, DOM storage, pinch zoom without on-screen zoom controls, and no cache use. The
 * inherited progress dialog is shown as each page starts loading and dismissed when it finishes.
 * The screen's back button and the system back walk the WebView history before leaving the
 * activity, and the Next button is hidden.
 */
package com.teltario.ia.asusapp.SetupWizard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltario.ia.asusapp.R;
import com.teltario.setupwizard.BaseSetupWizardActivity;
import com.teltario.ia.asusapp.UIComponent.LogTool;

public class SetupWizardWebView extends BaseSetupWizardActivity
{
  private final String tag = "SimpleWebView";
  private WebView webView;

  /**
   * The URL travels as intent data; the page opens without a transition.
   */
  public static void launch(Activity activity, String url)
  {
    Intent intent = new Intent(activity, SetupWizardWebView.class);
    intent.setData(Uri.parse(url));
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    activity.startActivity(intent);
  }

  public void onBackPressed()
  {
    // The null check covers a back press before onCreate has assigned the WebView.
    if ((this.webView != null) && (this.webView.canGoBack()))
    {
      this.webView.goBack();
      return;
    }
    super.onBackPressed();
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    LogTool.log("SimpleWebView", "onCreate", LogTool.InAndOut.In);
    setContentView(R.layout.setupwizard_web);
    if (this.rotatable)
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    else
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    // Cancelable, so the user can close the dialog while a page is still loading.
    this.progressDialog.setCancelable(true);
    findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        SetupWizardWebView.this.onBackPressed();
      }
    });
    // This page has no forward step, so the Next button is removed from the layout.
    findViewById(R.id.next_btn).setVisibility(View.GONE);
    this.webView = ((WebView)findViewById(R.id.web));
    this.webView.getSettings().setJavaScriptEnabled(true);
    this.webView.getSettings().setSupportZoom(true);
    this.webView.getSettings().setBuiltInZoomControls(true);
    this.webView.getSettings().setDisplayZoomControls(false);
    this.webView.getSettings().setDomStorageEnabled(true);
    // LOAD_NO_CACHE makes each load come from the network instead of any cached copy.
    this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    Intent intent = getIntent();
    // With no intent data nothing is loaded and the WebView stays empty.
    if (intent.getData() != null)
      this.webView.loadUrl(intent.getDataString());
    this.webView.setWebViewClient(new WebViewClient()
    {
      public void onPageFinished(WebView view, String url)
      {
        LogTool.log("SimpleWebView", "onPageFinished", LogTool.InAndOut.In);
        LogTool.log("SimpleWebView", "onPageFinished: " + url, LogTool.InAndOut.In);
        SetupWizardWebView.this.progressDialog.dismiss();
        LogTool.log("SimpleWebView", "onPageFinished", LogTool.InAndOut.Out);
      }

      public void onPageStarted(WebView view, String url, Bitmap favicon)
      {
        // Each navigation, including back steps within the WebView, shows the dialog again until
        // onPageFinished dismisses it.
        SetupWizardWebView.this.progressDialog.show();
      }
    });
    LogTool.log("SimpleWebView", "onCreate", LogTool.InAndOut.Out);
  }
}
