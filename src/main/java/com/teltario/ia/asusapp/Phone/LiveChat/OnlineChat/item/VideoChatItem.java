package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item;

/** A video the customer records. */
public class VideoChatItem extends FileChatItem {
    public VideoChatItem(String path) {
        super(path);
    }
}
