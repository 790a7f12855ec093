package com.teltario.ia.asusapp.Phone.LiveChat.item;

/**
 * One row of a live-chat conversation (a message, a file, the agent's arrival ...); the conversation
 * screen's adapter shows each kind its own way.
 */
public abstract class ChatItem {
    /** The row's text. */
    public abstract String getText();

    /** Sent by the customer (shown on the right). */
    public boolean isMine() {
        return false;
    }
}
