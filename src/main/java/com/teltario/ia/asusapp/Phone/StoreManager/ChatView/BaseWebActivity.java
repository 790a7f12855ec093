package com.teltario.ia.asusapp.Phone.StoreManager.ChatView;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.R;

import core.base.app.api.member.LoginState;
import core.base.app.settings.AppSettings;

/**
 * Base of the store manager's screens: the toolbar title and back button from the hooks below,
 * and for the chat and booking pages a WebView (id webview) that the pages' bridge talks to.
 */
public abstract class BaseWebActivity extends BaseAppbarActivity {
    public WebView webview;
    protected String chatListURIStr;
    protected String chatToURIStr;

    protected boolean isNavigable() {
        return false;
    }

    protected int getTitleRes() {
        return 0;
    }

    protected boolean isBackEnabled() {
        return false;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return isNavigable() || isBackEnabled();
    }

    @Override
    protected int getTitleResId() {
        return getTitleRes();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatListURIStr = getString(R.string.store_chat_list_url);
        chatToURIStr = getString(R.string.store_chat_url);
    }

    /** Loads url into the layout's WebView, with the scripts the pages run. */
    public void InitWeBView(String url) {
        webview = (WebView) findViewById(R.id.webview);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(url);
    }

    /** The system key the pages ask for: who is signed in, where, and the service they call. */
    protected JsonObject getConfing() {
        JsonObject key = new JsonObject();
        key.addProperty("userid", LoginState.getUserId());
        key.addProperty("sessionkey", LoginState.getSessionKey());
        key.addProperty("country", AppSettings.getLocale().getCountry());
        key.addProperty("lang", AppSettings.getLocale().getLanguage() + "-" + AppSettings.getLocale().getCountry());
        key.addProperty("api", getString(R.string.store_api_url));
        return key;
    }
}
