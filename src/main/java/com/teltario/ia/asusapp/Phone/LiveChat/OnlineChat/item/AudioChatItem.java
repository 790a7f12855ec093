package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item;

/** A voice recording the customer sends, with its length in seconds. */
public class AudioChatItem extends FileChatItem {
    public final int duration;

    public AudioChatItem(String path, int duration) {
        super(path);
        this.duration = duration;
    }
}
