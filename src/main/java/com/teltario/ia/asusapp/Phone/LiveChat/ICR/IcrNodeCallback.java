package com.teltario.ia.asusapp.Phone.LiveChat.ICR;

import org.json.JSONObject;

/** A category's first page is loading, then its whole reply (empty when it could not be had). */
public interface IcrNodeCallback {
    void onLoadStart();

    void onLoadResult(JSONObject nodeInfo);
}
