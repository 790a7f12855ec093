package com.teltario.ia.asusapp;

import android.app.Activity;
import android.os.Bundle;

import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

/**
 * Base of the screens that keep their host, loading dialog and analytics names in fields: the
 * screen name a subclass sets is reported as a screen view when the screen starts.
 */
public abstract class BaseActivity2 extends BaseActivity {
    protected Activity host;
    protected LoadingProgressDialog loadingDialog;
    protected String screenName;
    protected String analyticsPath;
    protected String analyticsPage;
    protected String pagePath;
    protected String trackingPath;
    protected String actionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = this;
        loadingDialog = progressDialog;
    }

    /** The toolbar of the screen's layout. */
    protected androidx.appcompat.widget.Toolbar getToolbar() {
        return (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (screenName != null) {
            AnalyticsTracker.trackScreen(this, screenName);
        }
    }
}
