/*
 * Holds one text the customer typed, as a row in the chat list. getText shows the text and isMine
 * marks the row as the customer's.
 */
package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.Model;

import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.Service.ChatMessageItem;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.ChatItem;

/** A text the customer sent; acknowledged once the chat service echoes it back. */
public class ChatSendItem extends ChatItem implements ChatMessageItem {
    public final String messageId;
    public final String content;

    public ChatSendItem(String messageId, String content, String senderName) {
        this.messageId = messageId;
        this.content = content;
    }

    /**
     * The echo's details are not stored, so the row stays exactly as it was built.
     */
    @Override
    public void onAcknowledged(String messageId, String senderId, String senderName, String content) {
    }

    @Override
    public String getText() {
        return content;
    }

    @Override
    public boolean isMine() {
        return true;
    }
}
