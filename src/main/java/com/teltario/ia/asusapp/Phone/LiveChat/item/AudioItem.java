package com.teltario.ia.asusapp.Phone.LiveChat.item;

import android.content.Context;

/** A audio file the customer sends. */
public class AudioItem extends SentFileItem {
    public AudioItem(Context context, String path) {
        super(context, path);
    }
}
