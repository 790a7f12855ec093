package com.teltario.ia.asusapp.Phone.LiveChat;

import android.content.Context;

import com.teltario.ia.asusapp.Phone.LiveChat.item.ChatItem;

import java.util.List;

/** The rows of a saved chat, shown as the conversation shows them. */
public class ChatMessageAdapter extends ChatAdapter {
    public ChatMessageAdapter(Context context, List<ChatItem> items) {
        super(context, items);
    }
}
