/*
 * Sends each request on a new background thread, then posts the reply to the main thread and
 * reports it to the attached UploadView. uploadImage and submit share one send path. Whether a
 * bitmap came with the request decides if the reply is read as an image upload or as a form
 * submission. The view must be attached before either call, because both touch it before any
 * thread starts.
 */
package com.teltario.ia.asusapp.Phone.MarketEvent;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.teltario.api.ApiClient;
import com.teltario.api.request.ApiRequest;
import com.teltario.api.request.SubmitFormRequest;
import com.teltario.api.request.UploadImageRequest;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Sends a join form's photos and the filled-in form to the market-event server; answers are
 * {status, data}: status 0 ok, else data is the message.
 */
public class UploadPresenter {
    /**
     * Bound to the main looper, so replies are handled on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SignUpPresenter.UploadView view;

    public void attachView(SignUpPresenter.UploadView view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    /** As a Base64 JPEG; the server's url for it comes back through onImageReady. */
    public void uploadImage(final Bitmap bitmap) {
        // A missing bitmap is reported as a fetch failure at once, with no request and no loading
        // view.
        if (bitmap == null) {
            view.onFileFetchFailed();
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Uses JPEG quality 80 of 100. NO_WRAP keeps the Base64 text on a single line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        send(new UploadImageRequest(Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)), bitmap);
    }

    public void submit(HashMap<String, String> form) {
        send(new SubmitFormRequest(form), null);
    }

    private void send(final ApiRequest request, final Bitmap image) {
        view.showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                try {
                    reply = ApiClient.send(request);
                } catch (Exception e) {
                    Log.d("myasus", "<UploadPresenter><send> " + e);
                }
                final JSONObject result = reply;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the view was detached while the request ran, the result is dropped
                        // without calling dismissLoadingView.
                        if (view == null) {
                            return;
                        }
                        view.dismissLoadingView();
                        // A null reply means the send threw. A reply with no status counts as -1,
                        // so it goes to the failure callbacks.
                        if (result == null) {
                            view.onRequestError();
                        } else if (image != null) {
                            if (result.optInt("status", -1) == 0) {
                                view.onImageReady(result.optString("data"), image);
                            } else {
                                view.onFileFetchFailed();
                            }
                        } else if (result.optInt("status", -1) == 0) {
                            view.onSubmitSuccess(result.optString("data"));
                        } else {
                            view.onSubmitFailed(result.optString("data"));
                        }
                    }
                });
            }
        }).start();
    }
}
