package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item;

/** One row of the chat room: a message, a file, the agent's arrival, a link. */
public abstract class ChatItem {
    public abstract String getText();

    /** Sent by the customer (shown on the right). */
    public boolean isMine() {
        return false;
    }
}
