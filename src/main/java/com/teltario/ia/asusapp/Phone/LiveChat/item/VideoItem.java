package com.teltario.ia.asusapp.Phone.LiveChat.item;

import android.content.Context;

/** A video file the customer sends. */
public class VideoItem extends SentFileItem {
    public VideoItem(Context context, String path) {
        super(context, path);
    }
}
