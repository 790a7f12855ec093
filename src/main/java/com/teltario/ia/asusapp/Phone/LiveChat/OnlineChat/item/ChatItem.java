package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item;

/** One row of the chat room: a message, a file, the agent's arrival, a link. */
public abstract class ChatItem extends com.teltario.ia.asusapp.Phone.LiveChat.item.ChatItem {
}
