/*
 * Loads the member's products on a new thread: ApiClient.fetchMyProducts is called, and the maps
 * then read from MyGlobalVars.myProducts are turned into ProductItem objects. The outcome is
 * posted to the main looper for the view. attachView must come before findMyProducts, which shows
 * the loading view at once. A result that arrives after detachView is dropped, and the loading
 * view is not dismissed.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonObject;
import com.teltario.api.ApiClient;
import com.teltario.api.product.MyProductListRequest;
import com.teltario.ia.asusapp.MyGlobalVars;

import core.base.app.model.product.ProductItem;

import java.util.ArrayList;
import java.util.HashMap;

/** Loads the signed-in member's registered products for a MyProductView. */
public class MyProductPresenter {
    /**
     * Bound to the main looper so the view is called only on the UI thread, even though the work
     * runs on a plain thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MyProductView view;

    public void attachView(MyProductView view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    /** The list (maybe empty) goes to onFindMyProductSuccess; a failed request to FindNoProduct. */
    public void findMyProducts() {
        view.showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ProductItem> products = new ArrayList<>();
                try {
                    ApiClient.fetchMyProducts(new MyProductListRequest());
                    for (HashMap<String, String> p : MyGlobalVars.myProducts) {
                        // Each map's keys are copied under the names given to ProductItem's JSON
                        // constructor; for example, serial_no becomes SN and title becomes
                        // ProductName. A missing key adds a JSON null.
                        JsonObject record = new JsonObject();
                        record.addProperty("SN", p.get("serial_no"));
                        record.addProperty("ProductName", p.get("title"));
                        record.addProperty("Model", p.get("model"));
                        record.addProperty("Type", p.get("type"));
                        record.addProperty("ImageUrl", p.get("image"));
                        record.addProperty("RegisterDate", p.get("register_date"));
                        products.add(new ProductItem(record));
                    }
                } catch (Exception e) {
                    Log.d("myasus", "<MyProductPresenter><findMyProducts> " + e);
                    // Any exception, in the request or while converting a product, throws away the
                    // products built so far. null then tells a failure apart from a member with no
                    // products.
                    products = null;
                }
                final ArrayList<ProductItem> result = products;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A view detached during the request gets no call here.
                        if (view == null) {
                            return;
                        }
                        view.dismissLoadingView();
                        if (result == null) {
                            // FindNoProduct is reached only on failure; an empty list still counts
                            // as success.
                            view.FindNoProduct(0);
                        } else {
                            view.onFindMyProductSuccess(result);
                        }
                    }
                });
            }
        }).start();
    }
}
