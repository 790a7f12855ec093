package com.teltario.ia.asusapp.Phone.StoreManager.ChatView;

import com.google.gson.JsonObject;

/** The chat with one clerk, as ChatHelper hands it the service's answers. */
public interface ChatToStoreView {
    void getChatHistory(JsonObject historyJson);

    void getUtilsMessageData(JsonObject messageJson);

    void getResponsetimeData(JsonObject responseJson);

    /** The downloaded file's path and MIME type. */
    void getDownloandFile(String[] fileInfo);

    void showLoadingView();

    void dismissLoadingView();
}
