package com.teltario.ia.asusapp.Phone.MessageCenter;

import lib.base.core.data.message.model.MessageItem;

import java.util.ArrayList;

/**
 * One sender's messages screen as MsgDetailPresenter drives it.
 */
public interface MsgDetailView {
    void showMessages(ArrayList<MessageItem> messages);

    /** The sender's messages are for a member and the session is gone. */
    void onLoginRequired();

    void onLoadError();

    void showLoadingView();

    void dismissLoadingView();
}
