package com.teltario.ia.asusapp.Phone.LiveChat;

import com.teltario.ia.asusapp.Phone.LiveChat.item.ChatItem;

import java.util.ArrayList;
import java.util.List;

/** A saved chat rebuilt for showing: its rows in order. */
public class ChatHistory {
    public List<ChatItem> messages = new ArrayList<>();
}
