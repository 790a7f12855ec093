package com.teltario.ia.asusapp;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

/**
 * Base of the pages hosted by a screen (framework fragments): they keep their host, a loading
 * dialog over it and their analytics names; the screen name is reported when the page starts.
 */
public abstract class BaseFragment extends Fragment {
    protected Activity activity;
    protected Context context;
    protected LoadingProgressDialog loadingDialog;
    protected LoadingProgressDialog progressDialog;
    protected String screenName;
    protected String analyticsPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        context = activity;
        loadingDialog = new LoadingProgressDialog(activity);
        progressDialog = loadingDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (screenName != null) {
            AnalyticsTracker.trackScreen(activity, screenName);
        }
    }
}
