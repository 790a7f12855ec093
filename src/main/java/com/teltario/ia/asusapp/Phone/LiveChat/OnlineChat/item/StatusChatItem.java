package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item;

/** A line about the chat itself, such as the agent's arrival. */
public class StatusChatItem extends ChatItem {
    public final String message;

    public StatusChatItem(String message) {
        this.message = message;
    }

    @Override
    public String getText() {
        return message;
    }
}
