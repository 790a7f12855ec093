package com.teltario.ia.asusapp.Phone.LiveChat.ICR;

import org.json.JSONObject;

/** A node's page is loading, then its reply: resultCode 2 an answer, 3 a menu, 0 a failure (json null). */
public interface IcrLoadCallback {
    void onLoadStart();

    void onLoadResult(int resultCode, JSONObject json);
}
