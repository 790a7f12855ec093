package com.teltario.ia.asusapp.SetupWizard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.teltario.ia.asusapp.R;
import com.teltario.setupwizard.BaseSetupWizardActivity;
import com.teltario.ia.asusapp.UIComponent.LogTool;

public class SetupWizardWebView extends BaseSetupWizardActivity
{
  private final String tag = "SimpleWebView";
  private WebView webView;

  /**
   * The URL travels as intent data; 65536 is FLAG_ACTIVITY_NO_ANIMATION, so the page opens without
   * a transition.
   */
  public static void launch(Activity paramActivity, String paramString)
  {
    Intent localIntent = new Intent(paramActivity, SetupWizardWebView.class);
    localIntent.setData(Uri.parse(paramString));
    localIntent.addFlags(65536);
    paramActivity.startActivity(localIntent);
  }

  public void onBackPressed()
  {
    // Back walks the WebView history first; the activity closes only when no earlier page remains.
    if ((this.webView != null) && (this.webView.canGoBack()))
    {
      this.webView.goBack();
      return;
    }
    super.onBackPressed();
  }

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    LogTool.log("SimpleWebView", "onCreate", LogTool.InAndOut.In);
    setContentView(R.layout.setupwizard_web);
    if (this.rotatable)
      setRequestedOrientation(4);
    else
      setRequestedOrientation(1);
    // Cancelable, so the dialog can be dismissed while a page is still loading.
    this.progressDialog.setCancelable(true);
    ((FrameLayout)findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramView)
      {
        SetupWizardWebView.this.onBackPressed();
      }
    });
    ((FrameLayout)findViewById(R.id.next_btn)).setVisibility(8);
    this.webView = ((WebView)findViewById(R.id.web));
    this.webView.getSettings().setJavaScriptEnabled(true);
    this.webView.getSettings().setSupportZoom(true);
    this.webView.getSettings().setBuiltInZoomControls(true);
    this.webView.getSettings().setDisplayZoomControls(false);
    this.webView.getSettings().setDomStorageEnabled(true);
    // 2 is LOAD_NO_CACHE, so pages are always fetched from the network.
    this.webView.getSettings().setCacheMode(2);
    Intent localIntent = getIntent();
    // Without data nothing is loaded and the WebView stays blank.
    if (localIntent.getData() != null)
      this.webView.loadUrl(localIntent.getDataString());
    // Every page start shows the progress dialog and every page finish dismisses it.
    this.webView.setWebViewClient(new WebViewClient()
    {
      public void onPageFinished(WebView paramWebView, String paramString)
      {
        LogTool.log("SimpleWebView", "onPageFinished", LogTool.InAndOut.In);
        LogTool.log("SimpleWebView", "onPageFinished: " + paramString, LogTool.InAndOut.In);
        SetupWizardWebView.this.progressDialog.dismiss();
        LogTool.log("SimpleWebView", "onPageFinished", LogTool.InAndOut.Out);
      }

      public void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap)
      {
        SetupWizardWebView.this.progressDialog.show();
      }
    });
    LogTool.log("SimpleWebView", "onCreate", LogTool.InAndOut.Out);
  }
}
