package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item;

/** A link to terms the customer is asked to read. */
public class TermsChatItem extends ChatItem {
    public final String sender;
    public final String url;

    public TermsChatItem(String sender, String url) {
        this.sender = sender;
        this.url = url;
    }

    @Override
    public String getText() {
        return sender + ": " + url;
    }
}
