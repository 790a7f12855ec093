package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item;

/** A voice recording the customer sends, with its length in seconds. */
public class AudioChatItem extends FileChatItem {
    public AudioChatItem(String path, int duration) {
        super(path);
    }
}
