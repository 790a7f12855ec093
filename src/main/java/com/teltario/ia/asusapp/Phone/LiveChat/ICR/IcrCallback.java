package com.teltario.ia.asusapp.Phone.LiveChat.ICR;

import org.json.JSONObject;

/**
 * A survey choice or feedback was sent (onSubmitted), then the service's reply: errorCode 1 a
 * message to show, 2 a reason to ask for, 0 a failure.
 */
public interface IcrCallback {
    void onSubmitted();

    void onResult(int errorCode, JSONObject jobj);
}
