package com.teltario.ia.asusapp.Phone.StoreManager.ChatView;

/** Posted to the UI thread: opens the chat with the clerk the page names (its friend JSON). */
class StartChatRunnable implements Runnable {
    private final ChatListWebView activity;
    private final String friendJson;

    StartChatRunnable(ChatListWebView activity, String friendJson) {
        this.activity = activity;
        this.friendJson = friendJson;
    }

    @Override
    public void run() {
        ChatToStoreWebView.launch(activity, friendJson);
    }
}
