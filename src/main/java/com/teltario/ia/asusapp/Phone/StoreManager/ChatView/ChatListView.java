package com.teltario.ia.asusapp.Phone.StoreManager.ChatView;

/** The chat list screen, as its helpers see it. */
public interface ChatListView {
    void showLoadingView();

    void dismissLoadingView();
}
