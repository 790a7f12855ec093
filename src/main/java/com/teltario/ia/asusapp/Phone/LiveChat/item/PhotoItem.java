package com.teltario.ia.asusapp.Phone.LiveChat.item;

import android.content.Context;
import android.net.Uri;

/** A photo the customer took (uri is where the camera wrote it). */
public class PhotoItem extends SentFileItem {
    public final Uri uri;

    public PhotoItem(Context context, String path, Uri uri) {
        super(context, path);
        this.uri = uri;
    }
}
