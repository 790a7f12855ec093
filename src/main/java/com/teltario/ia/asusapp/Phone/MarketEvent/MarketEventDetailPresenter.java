/*
 * Both requests share one pattern. The loading view is shown and the network call runs on a new
 * thread. The outcome is posted to the main thread, where it is dropped if the view was detached;
 * otherwise loading is dismissed and exactly one result method is called. requestJoinForm turns
 * the serial's reply into form fields or an error, and findMyProducts maps the member's product
 * list into ProductItems.
 */
package com.teltario.ia.asusapp.Phone.MarketEvent;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonObject;
import com.teltario.api.ApiClient;
import com.teltario.api.product.MyProductListRequest;
import com.teltario.api.request.MarketEventSerialRequest;
import com.teltario.ia.asusapp.MyGlobalVars;

import common.base.app.data.model.FormField;
import core.base.app.model.product.ProductItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads, for a market-event page, the join form of a serial number and the member's registered
 * products. Work runs off the main thread; results reach the view on it.
 */
public class MarketEventDetailPresenter {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MarketEventDetailView view;

    public void attachView(MarketEventDetailView view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    /** {status 0, data: [fields]}, or a status and the reason the serial may not join. */
    public void requestJoinForm(final String sn, final String activityId) {
        // Runs on the caller's thread, so the view must already be attached.
        view.showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                try {
                    // Any exception leaves reply null, which the main thread reports as
                    // onRequestError.
                    reply = ApiClient.send(new MarketEventSerialRequest(activityId, sn));
                } catch (Exception e) {
                    Log.d("myasus", "<MarketEventDetailPresenter><requestJoinForm> " + e);
                }
                final JSONObject result = reply;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null) {
                            return;
                        }
                        view.dismissLoadingView();
                        // optJSONArray gives null when data is missing or is not an array, such as
                        // a text reason.
                        JSONArray data = result == null ? null : result.optJSONArray("data");
                        if (result == null) {
                            view.onRequestError();
                        } else if (result.optInt("status", -1) == 0 && data != null) {
                            ArrayList<FormField> fields = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                // optJSONObject gives null for an element that is not an object,
                                // and that null is passed to FormField as it is.
                                fields.add(new FormField(data.optJSONObject(i)));
                            }
                            view.onJoinFormLoaded(fields);
                        } else if (result.optString("data").isEmpty()) {
                            view.onRequestFailed();
                        } else {
                            view.showErrorMessage(result.optString("data"));
                        }
                    }
                });
            }
        }).start();
    }

    /** The member's registered products; none gives FindNoProduct. */
    public void findMyProducts() {
        view.showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays true unless the fetch or the mapping throws. A throw partway through the
                // loop leaves products partly filled, but the view still gets onRequestError.
                boolean loaded = true;
                final ArrayList<ProductItem> products = new ArrayList<>();
                try {
                    ApiClient.fetchMyProducts(new MyProductListRequest());
                    // Reads the shared MyGlobalVars.myProducts after the fetch call returns. Each
                    // map's keys are copied into a JsonObject (serial_no to SN, title to
                    // ProductName, and so on), and a missing key stores a JSON null.
                    for (HashMap<String, String> p : MyGlobalVars.myProducts) {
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
                    Log.d("myasus", "<MarketEventDetailPresenter><findMyProducts> " + e);
                    loaded = false;
                }
                final boolean ok = loaded;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null) {
                            return;
                        }
                        view.dismissLoadingView();
                        if (!ok) {
                            view.onRequestError();
                        } else if (products.isEmpty()) {
                            // An empty list is a successful load with no products and is reported
                            // apart from a failed request.
                            view.FindNoProduct(0);
                        } else {
                            view.onFindMyProductSuccess(products);
                        }
                    }
                });
            }
        }).start();
    }
}
