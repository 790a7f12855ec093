package com.teltario.ia.asusapp.Phone.LiveChat.item;

import android.content.Context;

/** A picture from the gallery the customer sends. */
public class GalleryItem extends SentFileItem {
    public GalleryItem(Context context, String path) {
        super(context, path);
    }
}
