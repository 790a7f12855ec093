package com.teltario.ia.asusapp.Phone.StoreManager.ChatView;

import android.util.Log;

import com.google.gson.JsonObject;
import com.teltario.ia.asusapp.Phone.StoreManager.StoreTask;

/**
 * Counts a visit of the chat list with the service. The loading view it shows stays until the
 * page asks for its system key.
 */
public class StatsHelper {
    private ChatListView view;

    public void attachView(ChatListView view) {
        this.view = view;
    }

    public void requestData(String type, String country, String lang) {
        view.showLoadingView();
        JsonObject query = new JsonObject();
        query.addProperty("type", type);
        query.addProperty("country", country);
        query.addProperty("lang", lang);
        new StoreTask("chat/stats", query) {
            @Override
            protected void done(JsonObject answer) {
                Log.d("myasus", "<StatsHelper><requestData> " + answer);
            }
        }.start();
    }
}
