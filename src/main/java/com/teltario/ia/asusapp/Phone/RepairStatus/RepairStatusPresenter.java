/*
 * Runs two background queries, each bracketed by the view's loading calls, and posts each result
 * to the main looper. queryRepairStatus first gets a client token. Only when the token is
 * non-empty does it ask for the RMA items matching the serial and RMA numbers, then it maps each
 * row to a RepairRecord. findMyProducts triggers the product-list fetch, reads the shared
 * MyGlobalVars.myProducts, and builds a ProductItem from a small JSON object for each entry. Once
 * detachView has made the view null, either result is dropped.
 */
package com.teltario.ia.asusapp.Phone.RepairStatus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonObject;
import com.teltario.api.ApiClient;
import com.teltario.api.product.MyProductListRequest;
import com.teltario.ia.asusapp.MyGlobalVars;

import core.base.app.api.repair.RepairRecord;
import core.base.app.model.product.ProductItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Looks repairs up by serial or RMA number (a client token first, then the RMA list), and loads
 * the member's registered products to pick a serial from. Work runs off the main thread; results
 * reach the view on it.
 */
public class RepairStatusPresenter {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RepairStatusView view;

    public void attachView(RepairStatusView view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public void queryRepairStatus(final String sn, final String rma) {
        // Used without a null check, so attachView must have been called first.
        view.showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<HashMap<String, String>> rows = null;
                String token = MyGlobalVars.Api.qryClientTokenQuery();
                if (!token.isEmpty()) {
                    // With an empty token, rows stays null, and the callback reports that as an
                    // error, the same as a null list returned by this call.
                    rows = MyGlobalVars.Api.qryRMAItemList(token, sn, rma);
                }
                final ArrayList<HashMap<String, String>> result = rows;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null) {
                            return;
                        }
                        view.dismissLoadingView();
                        // Three outcomes: null means the lookup failed (error), an empty list
                        // means nothing matched (alert), and otherwise the rows become records.
                        if (result == null) {
                            view.showError();
                        } else if (result.isEmpty()) {
                            view.showAlert();
                        } else {
                            // The rows are turned into RepairRecord objects on the main thread,
                            // inside the posted runnable.
                            ArrayList<RepairRecord> records = new ArrayList<>();
                            for (HashMap<String, String> row : result) {
                                records.add(new RepairRecord(row));
                            }
                            view.onRepairStatusFound(records);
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
                boolean loaded = true;
                final ArrayList<ProductItem> products = new ArrayList<>();
                try {
                    ApiClient.fetchMyProducts(new MyProductListRequest());
                    // The fetch's return value is unused, and the entries are read from the shared
                    // myProducts list right after it. Each entry's serial_no, title, model and
                    // type keys become SN, ProductName, Model and Type.
                    for (HashMap<String, String> p : MyGlobalVars.myProducts) {
                        JsonObject record = new JsonObject();
                        record.addProperty("SN", p.get("serial_no"));
                        record.addProperty("ProductName", p.get("title"));
                        record.addProperty("Model", p.get("model"));
                        record.addProperty("Type", p.get("type"));
                        products.add(new ProductItem(record));
                    }
                } catch (Exception e) {
                    Log.d("myasus", "<RepairStatusPresenter><findMyProducts> " + e);
                    // Any exception, even one partway through, reports an error instead of the
                    // products built so far.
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
                            view.showError();
                        } else if (products.isEmpty()) {
                            // Passes response code 0, so an empty product list is not treated as
                            // an error.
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
