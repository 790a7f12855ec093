package com.teltario.ia.asusapp;

import android.app.Application;
import android.content.Context;

import core.base.app.AppFlags;

public class MyApplication extends Application {
    public static Context getAppContext() {
        return AppFlags.getContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must run first: getAppContext() returns AppFlags' context, so it is valid only after
        // this.
        AppFlags.init(this);
        AppFlags.setVersion(4324, "4.3.24");
        // The API classes read their context from ApiBase, which this sets.
        MyGlobalVars.connectionAPI(this);
    }
}
