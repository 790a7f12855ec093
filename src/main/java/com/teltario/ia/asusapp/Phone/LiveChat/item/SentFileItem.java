package com.teltario.ia.asusapp.Phone.LiveChat.item;

import android.content.Context;

import com.teltario.ia.asusapp.Phone.LiveChat.LiveChatManager;

import java.io.File;

/** A file the customer picked or recorded: it is uploaded to the chat when the row is made. */
public class SentFileItem extends ChatItem {
    public final String path;
    public final String fileId;

    public SentFileItem(Context context, String path) {
        this.path = path;
        this.fileId = path != null && LiveChatManager.getInstance().connection != null
                ? LiveChatManager.getInstance().connection.SendFile(path) : "";
    }

    @Override
    public String getText() {
        return path == null ? "" : new File(path).getName();
    }

    @Override
    public boolean isMine() {
        return true;
    }
}
