/*
 * Shows the sign-in page in a WebView and reports the outcome back to the app. In onCreate, an
 * already logged-in user gets a toast and the screen closes. Otherwise the region is read for the
 * current locale, and a BackgroundTask is started when it is empty. When the region is known,
 * setupWebView clears cookies and cache, builds a form-encoded body from the locale table and
 * fixed options, and POSTs it to the sign-in page. A LoginWebViewClient is built with this
 * activity as its callback target, and the LoginCallback and TrackingCallback methods below handle
 * login, errors, OpenID sign-up and analytics.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.Login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.SignUpDetail.OpenIdSignUpDetailActivity;
import com.teltario.ia.asusapp.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import core.base.app.settings.AppSettings;
import com.teltario.ia.asusapp.AsusAccountManager.AccountManagerHelper;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import core.base.app.AppFlags;
import core.base.app.api.member.LoginState;
import com.teltario.ia.asusapp.util.ToastUtil;
import androidx.annotation.Nullable;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;

public class LoginWebViewActivity extends BaseAppbarActivity
        implements LoginCallback, TrackingCallback {

    public static final int LOGIN_REQUEST_CODE;

    static {
        LOGIN_REQUEST_CODE = 0;
    }

    /**
     * If an instance is already in the task, activities above it are cleared and that instance
     * receives the intent instead of a second copy being created.
     */
    private static final int DEFAULT_FLAGS = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;

    public final AnalyticsTracker tracker = new AnalyticsTracker();
    /**
     * Launchers are registered during field initialisation, which AndroidX requires to happen
     * before the activity reaches STARTED. The two share a callback class built with 0 and 1
     * respectively.
     */
    public final ActivityResultLauncher signUpLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new LoginResultCallback(this, 0));
    public final ActivityResultLauncher loginResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new LoginResultCallback(this, 1));

    public WebView webView;
    /**
     * Empty until onCreate reads it from settings, and an empty result means the region is not yet
     * known.
     */
    public String region = "";

    public static void start(FragmentActivity activity) {
        Intent intent = new Intent(activity, LoginWebViewActivity.class);
        intent.setFlags(DEFAULT_FLAGS);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_webview_activity);

        tracker.attach(LoginWebViewActivity.this);
        if (LoginState.isLoggedIn()) {
            ToastUtil.showToast(context, R.string.login_success);
            // Finishing is posted to the main looper 500 ms later rather than called directly, so
            // onCreate completes and the toast is shown first.
            new Handler(Looper.getMainLooper()).postDelayed(() ->
                    finish(), 500);
        } else {
            region = AppSettings.getRegion(getLocale());
            if (region.isEmpty()) {
                // On this path the WebView is not set up in onCreate.
                new BackgroundTask(BackgroundTask.LOAD_REGION, LoginWebViewActivity.this)
                        .execute(null);
            } else {
                setupWebView();
            }
        }
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    public Locale getLocale() {
        return AppSettings.getLocale();
    }

    public final void setupWebView() {
        // The back press closes the screen instead of stepping back through WebView history.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
        webView = findViewById(R.id.webview);
        CookieManager cookieManager = CookieManager.getInstance();
        // removeAllCookies runs asynchronously with no callback, and flush writes the cleared
        // store, so no earlier session reaches the sign-in page.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new LoginWebViewClient(LoginWebViewActivity.this));
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        webView.clearSslPreferences();

        HashMap<String, String> postData = new HashMap<>();
        // The lookup key is Locale.toString(), for example "zh_TW". A missing entry or a null lang
        // falls back to "zh-tw", and the site value below falls back to "tw" the same way.
        LocaleInfo langObj = LocaleTable.localeMap.get(getLocale().toString());
        String lang = "";
        if (langObj != null) {
            lang = langObj.lang;
            if (lang == null) {
                lang = "";
            }
        }

        postData.put("lang", lang.isEmpty() ? "zh-tw" : lang);
        LocaleInfo siteObj = LocaleTable.localeMap.get(getLocale().toString());
        String site = "";
        if (siteObj != null) {
            site = siteObj.site;
            if (site == null) {
                site = "";
            }
        }

        postData.put("site", site.isEmpty() ? "tw" : site);
        postData.put("login_background", "general_white");
        postData.put("login_panel", "simply");
        postData.put("header_footer", "off");
        postData.put("AppID", "YOUR_APP_ID");
        postData.put("ReturnURL", "https://www.vendor.example");

        boolean isFirst = true;
        StringBuilder postDataString = new StringBuilder();
        for (Map.Entry<String, String> entry : postData.entrySet()) {
            if (!isFirst) {
                postDataString.append("&");
            }
            try {
                String data = URLEncoder.encode(entry.getValue(), "UTF-8");
                postDataString.append(entry.getKey()).append("=").append(data);
            } catch (UnsupportedEncodingException e) {
                postDataString.append(entry.getKey()).append("=").append(entry.getValue());
            }

            isFirst = false;
        }

        // After URL encoding the body is plain ASCII, so getBytes() with the default charset
        // yields the same bytes.
        webView.postUrl("https://account.vendor.example/signin.aspx", postDataString.toString().getBytes());
    }

    @Override
    public final void onDestroy() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
        // webView stays null when setupWebView never ran, for example on the already-logged-in
        // path or while the region is still loading.
        if (webView != null) {
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
            webView.clearSslPreferences();
        }
        super.onDestroy();
    }

    @Override
    public final void onOpenIdSignUp(String openIdType, String openIdTicket, String expiresIn) {
        OpenIdSignUpDetailActivity.start(LoginWebViewActivity.this, signUpLauncher,
                openIdType, openIdTicket, expiresIn);
    }

    /**
     * This base success path stores the account, logs an analytics event, marks the login state,
     * shows a toast, then returns RESULT_OK and closes.
     */
    @Override
    public void onLoginSuccess(String username, String forminfo) {
        AccountManagerHelper.addAccount(activity, username, forminfo);

        Bundle bundle = new Bundle();
        bundle.putString("category", "toast");
        bundle.putString("action", "displayed");
        bundle.putString("label", "LoginSuccess/All");
        bundle.putString("value", "");
        // The event name joins the label and action, and the bundle carries the
        // category/action/label/value fields.
        AnalyticsTracker.getAnalytics(AppFlags.getContext()).logEvent("LoginSuccess_All_displayed_toast", bundle);
        LoginState.loginObserver.updateLoginStatus(true);
        ToastUtil.showToast(this, R.string.login_success_txt);

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public final void onError(int errorCode) {
        // Code 21 shows the login-error toast, and every other code shows the generic no-response
        // toast.
        if (errorCode == 21) {
            ToastUtil.showToast(this, R.string.login_error);
        } else {
            ToastUtil.showNoResponseToast(LoginWebViewActivity.this);
        }
    }

    @Override
    public final void onLoginFailed(String item, String reason) {

    }
    @Override
    public final void onSignUpSkipped() {

    }
    @Override
    public final void onSignUpCancelled() {

    }
    @Override
    public final void onSignInCancelled() {

    }

    @Override
    public final void showLoadingView() {
        // loadingView is inherited from the base activity and must exist before these calls.
        loadingView.show();
    }

    @Override
    public final void dismissLoadingView() {
        loadingView.dismiss();
    }

    @Override
    public final void onRetry() {

    }

    @Override
    public final void setBadgeNum(int num) {
        throw null;
    }

    @Override
    public final void trackEvent(String action) {
        // "GM" is the category, and the action string is sent as both action and label.
        tracker.sendEvent("GM", action, action);
    }

    @Override
    public final String getPageName() {
        return "";
    }
    @Override
    public final boolean isSupported(){
        return true;
    }
}
