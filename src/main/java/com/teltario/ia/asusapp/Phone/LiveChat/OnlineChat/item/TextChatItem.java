package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item;

/** A text from the agent (or the service), with the sender's name. */
public class TextChatItem extends ChatItem {
    public final String content;
    public final String senderName;

    public TextChatItem(String content, String senderName) {
        this.content = content;
        this.senderName = senderName;
    }

    @Override
    public String getText() {
        return senderName + ": " + content;
    }
}
