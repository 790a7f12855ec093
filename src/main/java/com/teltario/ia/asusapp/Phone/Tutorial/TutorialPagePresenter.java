/*
 * Once the privacy policy is accepted, shows the loading view and asks the server about this
 * device's serial number on a background thread. The reply is then posted to the main thread,
 * which dismisses the loading view and either offers registration or goes on. attach must come
 * before onPrivacyAccepted, which calls the view at once. detach makes a reply that comes back
 * later do nothing.
 */
package com.teltario.ia.asusapp.Phone.Tutorial;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teltario.api.ApiClient;
import com.teltario.api.request.DeviceOwnershipRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * After the privacy policy is accepted: asks the server about this device, and offers its
 * registration when the server knows the device and nobody has registered it (StatusCode 6).
 */
public class TutorialPagePresenter {
    /**
     * Bound to the main looper, so the reply step below runs on the UI thread where the view may
     * be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TutorialPageView view;

    public void attach(TutorialPageView view) {
        this.view = view;
    }

    public void detach() {
        this.view = null;
    }

    public void onPrivacyAccepted() {
        view.showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null when the request throws; a null reply takes the goAfterLogin branch.
                JSONObject reply = null;
                try {
                    reply = ApiClient.send(new DeviceOwnershipRequest(Build.SERIAL));
                } catch (Exception e) {
                    Log.d("myasus", "<TutorialPagePresenter><onPrivacyAccepted> " + e);
                }
                // A final copy is needed so the posted Runnable can capture the reply.
                final JSONObject ownership = reply;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view was detached while the request ran, so the result is dropped
                        // and the view is not called.
                        if (view == null) {
                            return;
                        }
                        view.dismissLoadingView();
                        JSONArray devices = ownership == null ? null : ownership.optJSONArray("OwnerShip_List");
                        // For example, StatusCode 6 with an OwnerShip_List of one entry opens
                        // registration. StatusCode 6 with an empty or missing list, or any other
                        // code, goes to goAfterLogin.
                        if (ownership != null && ownership.optInt("StatusCode") == 6 && devices != null && devices.length() > 0) {
                            view.startProductsRegistration(ownership.toString());
                        } else {
                            view.goAfterLogin();
                        }
                    }
                });
            }
        }).start();
    }
}
