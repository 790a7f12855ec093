/*
 * Tracks one file the agent sends as a chat row. The transfer callbacks update progress and
 * completion, and getText() renders the row from them.
 */
package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item;

import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.Service.FileTransferItem;

/** A file the agent sends; path is set when its download starts. */
public class DownloadChatItem extends ChatItem implements FileTransferItem {
    public final String senderName;
    public final String fileId;
    public final String fileName;
    public String path;
    public int progress;
    public boolean completed;

    public DownloadChatItem(String senderId, String senderName, String fileId, String fileName) {
        this.senderName = senderName;
        this.fileId = fileId;
        this.fileName = fileName;
    }

    /**
     * Stores the reported percentage as given. The fileId argument is not read here, so the caller
     * must route each event to the right item.
     */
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
        // For example "Agent: manual.pdf (40%)" while downloading, and "Agent: manual.pdf" once
        // completed.
        return senderName + ": " + fileName + (completed ? "" : " (" + progress + "%)");
    }
}
