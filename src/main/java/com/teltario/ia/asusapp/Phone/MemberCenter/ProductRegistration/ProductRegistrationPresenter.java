/*
 * Sends the device registration on a new thread and passes the reply's StatusCode to the view on
 * the main thread, unless the view was detached meanwhile. The loading view is shown before the
 * request and dismissed after.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.ProductRegistration;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teltario.api.ApiClient;
import com.teltario.api.request.DeviceRegisterRequest;

/**
 * Registers a product by its serial number to the member who is logged in.
 */
public class ProductRegistrationPresenter {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProductRegistrationView view;

    public void attachView(ProductRegistrationView view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public void registerProduct(final String serialNumber) {
        view.showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 1 is the only success. A missing StatusCode gives 0 through optInt and a thrown
                // exception is also mapped to 0, so the view cannot tell those cases apart.
                int code;
                try {
                    code = ApiClient.send(new DeviceRegisterRequest(serialNumber)).optInt("StatusCode");
                } catch (Exception e) {
                    Log.d("myasus", "<ProductRegistrationPresenter><registerProduct> " + e);
                    code = 0;
                }
                // Copied to a final local so the posted Runnable can read it.
                final int status = code;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null) {
                            return;
                        }
                        view.dismissLoadingView();
                        if (status == 1) {
                            view.showRegisterSuccess();
                        } else {
                            view.showRegisterError(status);
                        }
                    }
                });
            }
        }).start();
    }
}
