/*
 * Shows one web page full screen in a WebView, taking either an address or raw HTML from the
 * launch Intent extras. onCreate sets up a WebViewClient that sends every link through handleUrl
 * and shows or hides the progress dialog. It also sets up a WebChromeClient for location prompts,
 * alerts and file choosers, plus a bridge object that page scripts call to close the screen, open
 * login or toggle the keyboard. When SSO is requested and a user is logged in, loadSsoUrl first
 * fetches the address to load in the background. Chooser and login results return through
 * onActivityResult, and onDestroy cancels pending work and wipes cache, history, form data and
 * cookies.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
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
import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginManager;
import com.teltario.ia.asusapp.Phone.ServiceCenter.AddressResolver;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

import java.net.URISyntaxException;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.util.KeyboardHelper;

public class CustomWebView extends BaseActivity {

    private final String tag = "CustomWebView";

    private WebView webView;
    /**
     * Set by showGpsAlert when location permission or GPS is off, so that onRestart reloads the
     * page once and then clears the flag.
     */
    private boolean reloadOnRestart = false;
    /**
     * Read from the supportSSO extra; only together with a logged-in user does it make onCreate
     * load through loadSsoUrl.
     */
    private boolean supportSso = false;
    private String url = "";

    /**
     * Kept so onDestroy can cancel a fetch that is still running.
     */
    private AsyncTask ssoTask;
    private ValueCallback<Uri> uploadMessage;
    /**
     * File chooser callback waiting on request code 111; onActivityResult hands it the chosen Uri
     * or null and then clears it.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Last alert result seen by onJsAlert; onDestroy cancels it when set.
     */
    private JsResult pendingJsResult = null;

    /**
     * Handles phone and mail links outside the WebView.
     *
     * @return false if the WebView should load the url itself
     */
    private boolean handleUrl(WebView view, String url) {

        LogTool.log(Log.DEBUG, tag, "shouldOverrideUrlLoading: " + url);

        // A tel: link opens the dialer and returns true so the WebView stays on its page, with a
        // service-disabled message if no dialer exists. http and https return false so the WebView
        // loads them itself. Any other scheme, and a mailto: that fails to parse or launch,
        // reaches the final return true, so the WebView never loads it.
        if (url.startsWith("tel:")) {   // handle phone
            try {
                activity.startActivity(new Intent(
                        Intent.ACTION_DIAL, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                DialogUtil.showMessage(activity, R.string.service_disable);
            }

            return true;

        } else if (url.startsWith("http:") || url.startsWith("https:")) {
            return false;

        } else if (url.startsWith("mailto:")) {
            try {
                // URI_INTENT_SCHEME turns the mailto: string into an Intent; a parse error or a
                // missing mail app drops to the final return true.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                activity.startActivity(intent);
                return true;
            } catch (URISyntaxException | ActivityNotFoundException e) {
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
        LogTool.logPhase(tag, "loadSSOUrl", InAndOut.In);
        // The SSO request runs on a background thread and any exception becomes null, which
        // onFetched reports with an error dialog instead of loading anything.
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
                // The same progress dialog is shared with page loads, so it is only shown when not
                // already up.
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
                    // onDestroy sets webView to null, and the activity may be finishing when the
                    // fetch returns; in either case the result is dropped.
                    if (!activity.isFinishing() && webView != null) {
                        webView.loadUrl(url);
                    }
                } else {
                    DialogUtil.showError(activity);
                }
            }
        }.execute(url);
        LogTool.logPhase(tag, "loadSSOUrl", InAndOut.Out);
    }

    /**
     * open next page from history if available
     */
    private void goForward() {
        LogTool.logPhase(tag, "next", InAndOut.In);
        if (webView.canGoForward()) {
            webView.goForward();
        }
        LogTool.logPhase(tag, "next", InAndOut.Out);
    }

    /**
     * open page with external browser
     *
     */
    private void openInBrowser() {
        LogTool.logPhase(tag, "browser", InAndOut.In);

        // Only http and https addresses can go to an external browser; HTML markup loaded from the
        // extra, or another scheme, gets the no-service message instead.
        if (webView.getUrl() != null) {
            String url = webView.getUrl();
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                DialogUtil.showMessage(activity, R.string.no_pdf_service);
                return;
            }

            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
                activity.startActivity(browserIntent);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        LogTool.logPhase(tag, "browser", InAndOut.Out);
    }

    /**
     * close web page
     */
    private void closeWebPage() {
        LogTool.logPhase(tag, "closeWeb", InAndOut.In);
        // JavaScript bridge calls arrive on a WebView background thread, so finishing the activity
        // is posted to the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                CustomWebView.this.finish();
            }
        });
        LogTool.logPhase(tag, "closeWeb", InAndOut.Out);
    }

    /**
     * open login page
     */
    private void openLogin() {
        LogTool.logPhase(tag, "openLogin", InAndOut.In);
        // Posted to the UI thread for the same reason as closeWebPage, since the bridge calls
        // this.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LoginActivity.start(CustomWebView.this);
            }
        });
        LogTool.logPhase(tag, "openLogin", InAndOut.Out);
    }

    /**
     * reload the page
     */
    private void reload() {
        LogTool.logPhase(tag, "refresh", InAndOut.In);
        // getOriginalUrl is the address first requested for the current entry, before redirects,
        // so the reload starts again from there.
        webView.loadUrl(webView.getOriginalUrl());
        LogTool.logPhase(tag, "refresh", InAndOut.Out);
    }

    /**
     * open android keyboard
     */
    private void openKeyboard2() {
        LogTool.logPhase(tag, "openKeyboard", InAndOut.In);
        KeyboardHelper.showKeyboard(CustomWebView.this);
        LogTool.logPhase(tag, "openKeyboard", InAndOut.Out);
    }

    /**
     * close android keyboard
     */
    private void closeKeyboard2() {
        LogTool.logPhase(tag, "closeKeyboard", InAndOut.In);
        KeyboardHelper.hideKeyboard(CustomWebView.this);
        LogTool.logPhase(tag, "closeKeyboard", InAndOut.Out);
    }

    /**
     * alert to open GPS, and reload on back
     */
    private void showGpsAlert() {
        LogTool.logPhase(tag, "alertGPS", InAndOut.In);
        AddressResolver addressResolver = new AddressResolver(activity);
        // Either missing permission or GPS being off arms a single reload for onRestart; nothing
        // happens when both are available.
        if (!addressResolver.isLocationPermitted() || !addressResolver.isGpsEnabled()) {
            reloadOnRestart = true;
            LogTool.logPhase(tag, "alertGPS", InAndOut.Out);
        }
    }

    /**
     * clear cookies to reset status
     */
    @SuppressWarnings("deprecation")
    private void clearCookies() {
        LogTool.logPhase(tag, "clearCookies", InAndOut.In);
        // removeAllCookies exists from Lollipop on and runs asynchronously; the null callback
        // means nothing waits for it. CookieManager is shared by the whole app, so every WebView
        // loses its cookies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieManager.getInstance().removeAllCookie();
        }
        LogTool.logPhase(tag, "clearCookies", InAndOut.Out);
    }

    /**
     * JavaScript Interface
     *
     */
    class WebJsBridge {

        @JavascriptInterface
        public void alertOpenGPS() {
            LogTool.logPhase(tag, "alertOpenGPS", InAndOut.In);
            showGpsAlert();
        }

        @JavascriptInterface
        public void openKeyboard() {
            LogTool.logPhase(tag, "openKeyboard", InAndOut.In);
            openKeyboard2();
        }

        @JavascriptInterface
        public void closeKeyboard() {
            closeKeyboard2();
        }

        @JavascriptInterface
        public void closeMe() {
            LogTool.logPhase(tag, "closeMe", InAndOut.In);
            closeWebPage();
        }

        @JavascriptInterface
        public void showLogin() {
            LogTool.logPhase(tag, "showLogin", InAndOut.In);
            openLogin();
        }
    }

    /* ---------- Private Menu Action ------------- */

    private void webNext() {
        LogTool.logPhase(tag, "web_next", InAndOut.In);
        goForward();
        LogTool.logPhase(tag, "web_next", InAndOut.Out);
    }

    private void webBrowser() {
        LogTool.logPhase(tag, "web_browser", InAndOut.In);
        openInBrowser();
        LogTool.logPhase(tag, "web_browser", InAndOut.Out);
    }

    private void webRefresh() {
        LogTool.logPhase(tag, "web_refresh", InAndOut.In);
        reload();
        LogTool.logPhase(tag, "web_refresh", InAndOut.Out);
    }

    /* ----------- Public Action -------------------- */

    public void refreshLogin() {
        LogTool.logPhase(tag, "refreshLogin", InAndOut.In);
        // Called after a successful login to run the SSO fetch again for the current page's
        // original address.
        loadSsoUrl(webView.getOriginalUrl());
        LogTool.logPhase(tag, "refreshLogin", InAndOut.Out);
    }

    /* ---------- Activity Status --------------- */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogTool.logPhase(tag, "onActivityResult", InAndOut.In);
        // Request code 123 feeds the single-Uri callback; a missing Intent or any result other
        // than RESULT_OK hands it null.
        if (requestCode == 123) {
            if (uploadMessage == null) {
                return;
            }

            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }

        // 111 is the code started by onShowFileChooser. Anything but RESULT_OK with a data string
        // resolves the callback with null, so the page always gets an answer.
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
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
            }

        } else {
            // Every request code other than 111 lands here; only a successful login result reloads
            // through SSO.
            if (requestCode == LoginActivity.loginRequestCode && resultCode == Activity.RESULT_OK) {
                refreshLogin();
            }
            LogTool.logPhase(tag, "onActivityResult", InAndOut.Out);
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
        // The theme is set before super.onCreate so it applies to the views inflated afterwards.
        setTheme(HomeActivity.themeResId);
        super.onCreate(savedInstanceState);
        LogTool.logPhase(tag, "onCreate", InAndOut.In);

        // Lets the user close the loading dialog with the back key.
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
        // Page scripts reach the bridge as injectedObject, for example injectedObject.closeMe();
        // only the @JavascriptInterface methods are callable.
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
                    LogTool.log(Log.DEBUG, tag, "onPageStarted: " + url);
                    // Addresses equal to the EmptyPage string never show the progress dialog here,
                    // and onPageFinished likewise leaves it alone for them.
                    if (!progressDialog.isShowing() &&
                            !url.equals(getResources().getString(R.string.EmptyPage))) {
                        progressDialog.show();
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogTool.log(Log.DEBUG, tag, "onPageFinished: " + url);

                if (!isFinishing() && progressDialog.isShowing()) {
                    if (!url.equals(getResources().getString(R.string.EmptyPage))) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {

                // .pdf and .zip resources are also handed to an external viewer through
                // ACTION_VIEW as they load; a failed launch is only logged.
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

        // Overview mode with a wide viewport makes the page start zoomed out to fit the screen
        // width.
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

        // Allow images and media from HTTP URL on HTTPS pages, but no scripts
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);

                // The user is asked on each request, with the origin as the message; the third
                // invoke argument false means the answer is not remembered, so the next request
                // prompts again.
                new AlertDialog.Builder(CustomWebView.this)
                        .setMessage(origin)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }

            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                LogTool.logPhase(tag, "onJsAlert", InAndOut.In);

                // Stored so onDestroy can cancel it; returning super's value leaves the WebView to
                // show its default alert.
                pendingJsResult = result;
                LogTool.logEnd(tag, "onJsAlert");
                return super.onJsAlert(view, url, message, result);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(
                    WebView mWebView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {

                LogTool.logPhase(tag, "onShowFileChooser", InAndOut.In);

                // A chooser request still pending is answered with null before its callback is
                // replaced, so the earlier request is not left waiting.
                if (CustomWebView.this.filePathCallback != null) {
                    CustomWebView.this.filePathCallback.onReceiveValue(null);
                    CustomWebView.this.filePathCallback = null;
                }
                CustomWebView.this.filePathCallback = filePathCallback;

                // createIntent builds the picker Intent from the page's file input parameters.
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, 111);
                } catch (ActivityNotFoundException e) {
                    // With no app to pick files, the callback is dropped and false tells the
                    // WebView no chooser was shown.
                    CustomWebView.this.filePathCallback = null;
                    return false;
                }
                LogTool.logValue(tag, "onShowFileChooser", 1);
                return true;
            }
        });

        // A url that is not http(s) is loaded as HTML markup with a larger default font. SSO is
        // used only when the extra asked for it and a user is logged in; otherwise the address
        // loads directly.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            webView.getSettings().setDefaultFontSize(30);
            webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);

        } else if (supportSso && LoginManager.isLoggedIn()) {
            loadSsoUrl(url);
        } else {
            webView.loadUrl(url);
        }
        LogTool.logPhase(tag, "onCreate", InAndOut.Out);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogTool.logPhase(tag, "onCreateOptionsMenu", InAndOut.In);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        if (menu != null) {
            // The shared main menu is inflated, and these three items are forced visible for this
            // screen.
            menu.findItem(R.id.menu_next).setVisible(true);
            menu.findItem(R.id.menu_browser).setVisible(true);
            menu.findItem(R.id.menu_refresh).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {

        LogTool.logPhase(tag, "onDestroy", InAndOut.In);

        // Cancelling a running SSO fetch stops onPostExecute from firing, so its result never
        // reaches a torn-down screen.
        if (ssoTask != null && ssoTask.getStatus() != AsyncTask.Status.FINISHED) {
            ssoTask.cancel(true);
        }

        if (webView != null) {
            // An alert still open would otherwise keep the page's script blocked.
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
            // Nulling webView is what onFetched checks, so a late SSO result does nothing.
            webView = null;
        }

        super.onDestroy();

        LogTool.logPhase(tag, "onDestroy", InAndOut.Out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        LogTool.logPhase(tag, "onOptionsItemSelected", InAndOut.In);

        // Unknown ids fall through, and super is called for every item.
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
        LogTool.logEnd(tag, "onOptionsItemSelected");

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        LogTool.logPhase(tag, "onPause", InAndOut.In);

        // Hides any soft keyboard before the screen leaves the foreground.
        closeKeyboard2();

        super.onPause();

        LogTool.logPhase(tag, "onPause", InAndOut.Out);
    }

    /**
     * reload page after the GPS alert
     */
    @Override
    protected void onRestart() {
        LogTool.logPhase(tag, "onRestart", InAndOut.In);
        super.onRestart();
        // The flag is set only by showGpsAlert, so this reload runs at most once each time it is
        // armed.
        if (reloadOnRestart) {
            reload();
            reloadOnRestart = false;
        }
        LogTool.logPhase(tag, "onRestart", InAndOut.Out);
    }

    @Override
    public void onResume() {
        LogTool.logPhase(tag, "onResume", InAndOut.In);
        super.onResume();

        LogTool.logPhase(tag, "onResume", InAndOut.Out);
    }

    /**
     * dismiss progress dialog if showing
     */
    @Override
    public void onStop() {
        LogTool.logPhase(tag, "onStop", InAndOut.In);
        // A dialog left up by a page load or SSO fetch is closed when the screen stops, because
        // onPageFinished skips it once the activity is finishing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        LogTool.logPhase(tag, "onStop", InAndOut.Out);
        super.onStop();
    }
}
