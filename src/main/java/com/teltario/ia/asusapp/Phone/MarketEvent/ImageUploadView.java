package com.teltario.ia.asusapp.Phone.MarketEvent;

import android.graphics.Bitmap;

/** What ImagePresenter tells the screen about a picked image's upload. */
public interface ImageUploadView {
    void showLoadingView();

    void dismissLoadingView();

    /** The server stored the image at this url. */
    void onUploadResult(String url);

    /** The server refused the image, or could not be reached. */
    void onUploadCancelled();

    /** Nothing that could be read as an image was picked. */
    void onUploadEmpty();

    /** The server's stored copy, read back and kept at imagePath. */
    void onImageLoaded(String imagePath, Bitmap bmp);
}
