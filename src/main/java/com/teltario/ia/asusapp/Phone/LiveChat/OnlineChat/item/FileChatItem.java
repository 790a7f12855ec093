package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item;

import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.Service.FileTransferItem;

import java.io.File;

/**
 * A file the customer sends. uploadId is null until the upload starts (the chat client's id for
 * it); progress then runs to 100.
 */
public class FileChatItem extends ChatItem implements FileTransferItem {
    public final String path;
    public String uploadId;
    public int progress;
    public boolean completed;

    public FileChatItem(String path) {
        this.path = path;
    }

    @Override
    public void onTransferProgress(String fileId, Integer progress) {
        this.progress = progress;
    }

    @Override
    public void onTransferCompleted(String fileId) {
        progress = 100;
        completed = true;
    }

    @Override
    public String getText() {
        return new File(path).getName() + (completed ? "" : " (" + progress + "%)");
    }

    @Override
    public boolean isMine() {
        return true;
    }
}
