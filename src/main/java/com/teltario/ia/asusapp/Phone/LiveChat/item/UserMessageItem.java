package com.teltario.ia.asusapp.Phone.LiveChat.item;

import android.content.Context;

/** A text the customer sent; msgId is the id the hub echoes back for it. */
public class UserMessageItem extends ChatItem {
    public final String msgId;
    public final String text;
    public final String accountId;

    public UserMessageItem(Context context, String msgId, String text, String accountId) {
        this.msgId = msgId;
        this.text = text;
        this.accountId = accountId;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public boolean isMine() {
        return true;
    }
}
