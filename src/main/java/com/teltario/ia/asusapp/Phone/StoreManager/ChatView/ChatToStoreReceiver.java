/*
 * Reloads the chat page when the chat broadcast arrives by pointing the activity's web view at the
 * chat address that the activity holds at that moment.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.ChatView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** CHAT_TO_STORE_ACTION: reloads the chat page. */
class ChatToStoreReceiver extends BroadcastReceiver {
    private final ChatToStoreWebView activity;

    ChatToStoreReceiver(ChatToStoreWebView activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.webview.loadUrl(activity.chatToURIStr);
    }
}
