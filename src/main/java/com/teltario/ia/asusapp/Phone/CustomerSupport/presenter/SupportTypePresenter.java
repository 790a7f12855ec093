/*
 * Fetches the support types of a product's model in the background and reports the outcome to an
 * attached SupportTypeView. attachView and detachView set the view field that every callback
 * checks, so a view detached mid-request receives nothing. loadSupportTypes shows loading first
 * and parses the server's JSON array into SupportType objects off the main thread. It then
 * dismisses loading and calls showList, showNoData or showNoResponse.
 */
package com.teltario.ia.asusapp.Phone.CustomerSupport.presenter;

import android.util.Log;

import com.teltario.api.ApiClient;
import com.teltario.api.request.SupportTypeRequest;
import com.teltario.ia.asusapp.Phone.CustomerSupport.contract.SupportTypeView;
import com.teltario.ia.asusapp.Phone.CustomerSupport.model.SupportType;
import com.teltario.ia.asusapp.tasks.BackgroundTask;

import core.base.app.model.product.ProductItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Loads the kinds of support for a product's model. */
public class SupportTypePresenter {
    /**
     * Null while detached; each callback checks it before use.
     */
    private SupportTypeView view;

    public void attachView(SupportTypeView view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public void loadSupportTypes(final ProductItem productItem) {
        Log.d("myasus", "<SupportTypePresenter><loadSupportTypes><In>");
        new BackgroundTask<Void, ArrayList<SupportType>>() {
            @Override
            protected void onPreExecute() {
                // No view may be attached when a load starts, so the loading indicator is shown
                // only if one is.
                if (view != null) {
                    view.showLoadingView();
                }
            }

            @Override
            protected ArrayList<SupportType> doInBackground(Void param) {
                try {
                    // The request is keyed by the product's model name only.
                    JSONArray rows = ApiClient.requestJsonArray(new SupportTypeRequest(productItem.modelName));
                    ArrayList<SupportType> types = new ArrayList<SupportType>();
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        // Missing fields become empty strings through optString rather than
                        // failing the parse.
                        types.add(new SupportType(row.optString("id"), row.optString("name"), row.optString("description")));
                    }
                    return types;
                } catch (Exception e) {
                    Log.d("myasus", "<SupportTypePresenter><loadSupportTypes> " + e);
                    // Any error, from the request or the JSON, returns null, which onPostExecute
                    // reports as no response.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<SupportType> types) {
                // When detached, everything is skipped, including dismissing the loading view.
                if (view == null) {
                    return;
                }
                view.dismissLoadingView();
                // Three outcomes: null means no answer, an empty list means the server knows no
                // support for the model, anything else is shown.
                if (types == null) {
                    view.showNoResponse();
                } else if (types.isEmpty()) {
                    view.showNoData();
                } else {
                    view.showList(types);
                }
            }
        }.execute();
    }
}
