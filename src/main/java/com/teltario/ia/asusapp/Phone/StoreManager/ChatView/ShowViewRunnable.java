package com.teltario.ia.asusapp.Phone.StoreManager.ChatView;

import android.view.View;

/** Posted to the UI thread: shows the page once it has loaded. */
class ShowViewRunnable implements Runnable {
    private final BaseWebActivity activity;

    ShowViewRunnable(ChatListWebView activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.webview != null) {
            activity.webview.setVisibility(View.VISIBLE);
        }
    }
}
