package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item;

/** A photo the customer takes with the camera. */
public class PhotoChatItem extends FileChatItem {
    public PhotoChatItem(String path) {
        super(path);
    }
}
