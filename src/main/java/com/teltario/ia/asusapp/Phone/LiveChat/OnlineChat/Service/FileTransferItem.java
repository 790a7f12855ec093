package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.Service;

/** A file on its way up or down: the chat client reports its progress and its end. */
public interface FileTransferItem {
    void onTransferProgress(String fileId, Integer progress);

    void onTransferCompleted(String fileId);
}
