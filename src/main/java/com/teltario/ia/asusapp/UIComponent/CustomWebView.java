package com.teltario.ia.asusapp.UIComponent;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltario.api.ApiClient;
import com.teltario.api.request.SsoRequest;
import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.HomeActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginManager;
import com.teltario.ia.asusapp.Phone.ServiceCenter.AddressResolver;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.Logger.LogPhase;

import java.net.URISyntaxException;

public class CustomWebView extends BaseActivity {

    private final String tag = "CustomWebView";

    private WebView webView;
    private boolean reloadOnRestart = false;
    private boolean supportSso = false;
    private String url = "";

    private AsyncTask ssoTask;
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> filePathCallback;

    private JsResult pendingJsResult = null;

    /**
     * Handles phone and mail links outside the WebView.
     *
     * @return false if the WebView should load the url itself
     */
    private boolean handleUrl(WebView view, String url) {

        Logger.log(Log.DEBUG, tag, "shouldOverrideUrlLoading: " + url);

        if (url.startsWith("tel:")) {   // handle phone
            try {
                activity.startActivity(new Intent(
                        Intent.ACTION_DIAL, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                DialogUtils.showMessage(activity, R.string.service_disable);
            }

            return true;

        } else if (url.startsWith("http:") || url.startsWith("https:")) {
            return false;

        } else if (url.startsWith("mailto:")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                activity.startActivity(intent);
                return true;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * fetch the SSO url and load it
     *
     */
    private void loadSsoUrl(String url) {
        Logger.logPhase(tag, "loadSSOUrl", LogPhase.In);
        ssoTask = new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... args) {
                try {
                    return ApiClient.fetch(new SsoRequest(args[0]));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPreExecute() {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            protected void onPostExecute(String url) {

                onFetched(url);
            }

            protected void onFetched(String url) {
                progressDialog.dismiss();
                if (url != null) {
                    if (!activity.isFinishing() && webView != null) {
                        webView.loadUrl(url);
                    }
                } else {
                    DialogUtils.showError(activity);
                }
            }
        }.execute(url);
        Logger.logPhase(tag, "loadSSOUrl", LogPhase.Out);
    }

    /**
     * open next page from history if available
     */
    private void goForward() {
        Logger.logPhase(tag, "next", LogPhase.In);
        if (webView.canGoForward()) {
            webView.goForward();
        }
        Logger.logPhase(tag, "next", LogPhase.Out);
    }

    /**
     * open page with external browser
     *
     */
    private void openInBrowser() {
        Logger.logPhase(tag, "browser", LogPhase.In);

        if (webView.getUrl() != null) {
            String url = webView.getUrl();
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                DialogUtils.showMessage(activity, R.string.no_pdf_service);
                return;
            }

            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
                activity.startActivity(browserIntent);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        Logger.logPhase(tag, "browser", LogPhase.Out);
    }

    /**
     * close web page
     */
    private void closeWebPage() {
        Logger.logPhase(tag, "closeWeb", LogPhase.In);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                CustomWebView.this.finish();
            }
        });
        Logger.logPhase(tag, "closeWeb", LogPhase.Out);
    }

    /**
     * open login page
     */
    private void openLogin() {
        Logger.logPhase(tag, "openLogin", LogPhase.In);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LoginActivity.start(activity);
            }
        });
        Logger.logPhase(tag, "openLogin", LogPhase.Out);
    }

    /**
     * reload the page
     */
    private void reload() {
        Logger.logPhase(tag, "refresh", LogPhase.In);
        webView.loadUrl(webView.getOriginalUrl());
        Logger.logPhase(tag, "refresh", LogPhase.Out);
    }

    /**
     * open android keyboard
     */
    private void openKeyboard2() {
        Logger.logPhase(tag, "openKeyboard", LogPhase.In);
        ActivityHelper.showKeyboard(CustomWebView.this);
        Logger.logPhase(tag, "openKeyboard", LogPhase.Out);
    }

    /**
     * close android keyboard
     */
    private void closeKeyboard2() {
        Logger.logPhase(tag, "closeKeyboard", LogPhase.In);
        ActivityHelper.hideKeyboard(CustomWebView.this);
        Logger.logPhase(tag, "closeKeyboard", LogPhase.Out);
    }

    /**
     * alert to open GPS, and reload on back
     */
    private void showGpsAlert() {
        Logger.logPhase(tag, "alertGPS", LogPhase.In);
        AddressResolver addressResolver = new AddressResolver(activity);
        if (!addressResolver.isLocationPermitted() || !addressResolver.isGpsEnabled()) {
            reloadOnRestart = true;
            Logger.logPhase(tag, "alertGPS", LogPhase.Out);
        }
    }

    /**
     * clear cookies to reset status
     */
    @SuppressWarnings("deprecation")
    private void clearCookies() {
        Logger.logPhase(tag, "clearCookies", LogPhase.In);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieManager.getInstance().removeAllCookie();
        }
        Logger.logPhase(tag, "clearCookies", LogPhase.Out);
    }

    /**
     * JavaScript Interface
     *
     */
    class WebJsBridge {

        @JavascriptInterface
        public void alertOpenGPS() {
            Logger.logPhase(tag, "alertOpenGPS", LogPhase.In);
            showGpsAlert();
        }

        @JavascriptInterface
        public void openKeyboard() {
            Logger.logPhase(tag, "openKeyboard", LogPhase.In);
            openKeyboard2();
        }

        @JavascriptInterface
        public void closeKeyboard() {
            closeKeyboard2();
        }

        @JavascriptInterface
        public void closeMe() {
            Logger.logPhase(tag, "closeMe", LogPhase.In);
            closeWebPage();
        }

        @JavascriptInterface
        public void showLogin() {
            Logger.logPhase(tag, "showLogin", LogPhase.In);
            openLogin();
        }
    }

    /* ---------- Private Menu Action ------------- */

    private void webNext() {
        Logger.logPhase(tag, "web_next", LogPhase.In);
        goForward();
        Logger.logPhase(tag, "web_next", LogPhase.Out);
    }

    private void webBrowser() {
        Logger.logPhase(tag, "web_browser", LogPhase.In);
        openInBrowser();
        Logger.logPhase(tag, "web_browser", LogPhase.Out);
    }

    private void webRefresh() {
        Logger.logPhase(tag, "web_refresh", LogPhase.In);
        reload();
        Logger.logPhase(tag, "web_refresh", LogPhase.Out);
    }

    /* ----------- Public Action -------------------- */

    public void refreshLogin() {
        Logger.logPhase(tag, "refreshLogin", LogPhase.In);
        loadSsoUrl(webView.getOriginalUrl());
        Logger.logPhase(tag, "refreshLogin", LogPhase.Out);
    }

    /* ---------- Activity Status --------------- */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.logPhase(tag, "onActivityResult", LogPhase.In);
        if (requestCode == 123) {
            if (uploadMessage == null) {
                return;
            }

            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && requestCode == 111) {
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;

        } else {
            if (requestCode == 4679 && resultCode == Activity.RESULT_OK) {
                refreshLogin();
            }
            Logger.logPhase(tag, "onActivityResult", LogPhase.Out);
        }
    }

    /**
     * call goBack when back key pressed
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(HomeActivity.themeResId);
        super.onCreate(savedInstanceState);
        Logger.logPhase(tag, "onCreate", LogPhase.In);

        progressDialog.setCancelable(true);

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("supportSSO")) {
                supportSso = getIntent().getExtras().getBoolean("supportSSO");
            }
            if (getIntent().getExtras().containsKey("url")) {
                url = getIntent().getExtras().getString("url");
            }
        }

        setContentView(R.layout.fullscreen_web);

        webView = (WebView) findViewById(R.id.web);
        webView.addJavascriptInterface(new WebJsBridge(), "injectedObject");

        webView.setWebViewClient(new WebViewClient() {
            /**
             * @return true if the url is handled outside the WebView
             */
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (!isFinishing()) {
                    Logger.log(Log.DEBUG, tag, "onPageStarted: " + url);
                    if (!progressDialog.isShowing() &&
                            !url.equals(getResources().getString(R.string.EmptyPage))) {
                        progressDialog.show();
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.log(Log.DEBUG, tag, "onPageFinished: " + url);

                if (!isFinishing() && progressDialog.isShowing()) {
                    if (!url.equals(getResources().getString(R.string.EmptyPage))) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {

                if (url.endsWith(".pdf") || url.endsWith(".zip")) {
                    try {
                        activity.startActivity(new Intent(
                                Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    super.onLoadResource(view, url);
                }
            }
        });

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Enable Javascript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Enable Location API
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());
        // Enable DOM storage
        webView.getSettings().setDomStorageEnabled(true);
        // Cache settings
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Allow autoplay media
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Add MyASUS identity
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + ",MyASUS");

        // Allow content from HTTP URL and HTTPS URL
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);

                callback.invoke(origin, true, false);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                Logger.logPhase(tag, "onJsAlert", LogPhase.In);

                pendingJsResult = result;
                Logger.logEnd(tag, "onJsAlert");
                return super.onJsAlert(view, url, message, result);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(
                    WebView mWebView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {

                Logger.logPhase(tag, "onShowFileChooser", LogPhase.In);

                if (CustomWebView.this.filePathCallback != null) {
                    CustomWebView.this.filePathCallback.onReceiveValue(null);
                    CustomWebView.this.filePathCallback = null;
                }
                CustomWebView.this.filePathCallback = filePathCallback;

                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, 111);
                } catch (ActivityNotFoundException e) {
                    CustomWebView.this.filePathCallback = null;
                    return false;
                }
                Logger.logValue(tag, "onShowFileChooser", 1);
                return true;
            }
        });

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            webView.getSettings().setDefaultFontSize(30);
            webView.loadData(url, "text/html; charset=UTF-8", null);

        } else if (supportSso && LoginManager.isLoggedIn()) {
            loadSsoUrl(url);
        } else {
            webView.loadUrl(url);
        }
        Logger.logPhase(tag, "onCreate", LogPhase.Out);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.logPhase(tag, "onCreateOptionsMenu", LogPhase.In);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        if (menu != null) {
            menu.findItem(R.id.menu_next).setVisible(true);
            menu.findItem(R.id.menu_browser).setVisible(true);
            menu.findItem(R.id.menu_refresh).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {

        Logger.logPhase(tag, "onDestroy", LogPhase.In);

        if (ssoTask != null && ssoTask.getStatus() != AsyncTask.Status.FINISHED) {
            ssoTask.cancel(true);
        }

        if (webView != null) {
            if (pendingJsResult != null) {
                pendingJsResult.cancel();
            }

            webView.clearCache(true);
            // Clears the resource cache. Note that the cache is per-application,
            // so this will clear the cache for all WebViews used.
            webView.clearHistory();
            // Tells this WebView to clear its internal back/forward list.
            webView.clearFormData();
            // Removes the autocomplete popup from the currently focused form field, if present.

            clearCookies();
            webView = null;
        }

        super.onDestroy();

        Logger.logPhase(tag, "onDestroy", LogPhase.Out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Logger.logPhase(tag, "onOptionsItemSelected", LogPhase.In);

        switch (item.getItemId()) {
            case R.id.menu_refresh: {
                webRefresh();
                break;
            }
            case R.id.menu_next: {
                webNext();
                break;
            }
            case R.id.menu_browser: {
                webBrowser();
                break;
            }
        }
        Logger.logEnd(tag, "onOptionsItemSelected");

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        Logger.logPhase(tag, "onPause", LogPhase.In);

        closeKeyboard2();

        super.onPause();

        Logger.logPhase(tag, "onPause", LogPhase.Out);
    }

    /**
     * reload page after the GPS alert
     */
    @Override
    protected void onRestart() {
        Logger.logPhase(tag, "onRestart", LogPhase.In);
        super.onRestart();
        if (reloadOnRestart) {
            reload();
            reloadOnRestart = false;
        }
        Logger.logPhase(tag, "onRestart", LogPhase.Out);
    }

    @Override
    public void onResume() {
        Logger.logPhase(tag, "onResume", LogPhase.In);
        super.onResume();

        Logger.logPhase(tag, "onResume", LogPhase.Out);
    }

    /**
     * dismiss progress dialog if showing
     */
    @Override
    public void onStop() {
        Logger.logPhase(tag, "onStop", LogPhase.In);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Logger.logPhase(tag, "onStop", LogPhase.Out);
        super.onStop();
    }
}
