/*
 * handlePickedBitmap checks the bitmap and shows a loading view, then a worker thread compresses,
 * uploads, downloads, saves and decodes the image. The outcome is posted to the main thread. On
 * success the view gets onUploadResult and then onImageLoaded. Every failure produces
 * onUploadCancelled, and a view detached meanwhile hears nothing.
 */
package com.teltario.ia.asusapp.Phone.MarketEvent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.selderio.http.SelderioHttpGet;
import com.teltario.api.ApiClient;
import com.teltario.api.request.UploadImageRequest;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import core.base.app.AppFlags;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Uploads a picked image to the market-event server as a Base64 JPEG, then reads the stored copy
 * back from the url the server gives and keeps it in the app's cache ("uploaded/").
 */
public class ImagePresenter {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageUploadView view;

    public void attachView(ImageUploadView view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    /**
     * The view must be attached before this call. A null bitmap reports onUploadEmpty and starts
     * no work.
     */
    public void handlePickedBitmap(final Bitmap bitmap) {
        Log.d("myasus", "<ImagePresenter><handlePickedBitmap><In>");
        if (bitmap == null) {
            view.onUploadEmpty();
            return;
        }
        final File dir = new File(AppFlags.getContext().getCacheDir(), "uploaded");
        view.showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = null;
                File copy = null;
                Bitmap stored = null;
                try {
                    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                    // JPEG at quality 80 of 100. NO_WRAP keeps the Base64 text on a single line.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
                    JSONObject reply = ApiClient.send(new UploadImageRequest(Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)));
                    // Only status 0 goes on to read back the image; a missing status reads as -1.
                    if (reply.optInt("status", -1) == 0) {
                        url = reply.getString("data");
                        byte[] bytes = EntityUtils.toByteArray(SelderioHttpGet.getResponse(url).getEntity());
                        dir.mkdirs();
                        // The file is named after the url's last segment, so a url ending in
                        // /img/42.jpg is saved as 42.jpg. A later upload with the same name
                        // overwrites that file.
                        File target = new File(dir, url.substring(url.lastIndexOf('/') + 1));
                        FileOutputStream out = new FileOutputStream(target);
                        try {
                            out.write(bytes);
                        } finally {
                            // The stream is closed even if the write throws. That exception then
                            // reaches the catch below, and copy stays null.
                            out.close();
                        }
                        // decodeByteArray returns null for bytes it cannot read, so onImageLoaded
                        // can get a null bitmap together with a valid path.
                        stored = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        // Set last, so copy is non-null only when every earlier step succeeded;
                        // the main thread uses it alone to decide success.
                        copy = target;
                    }
                } catch (Exception e) {
                    Log.d("myasus", "<ImagePresenter><handlePickedBitmap> " + e);
                }
                final String done = url;
                final File path = copy;
                final Bitmap image = stored;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null) {
                            return;
                        }
                        view.dismissLoadingView();
                        // A refused upload, a network failure and a write error all end here,
                        // since each one leaves copy null.
                        if (path == null) {
                            view.onUploadCancelled();
                        } else {
                            view.onUploadResult(done);
                            view.onImageLoaded(path.getPath(), image);
                        }
                    }
                });
            }
        }).start();
    }
}
