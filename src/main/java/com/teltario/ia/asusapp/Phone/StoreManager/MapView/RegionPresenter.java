/*
 * Runs store searches off the UI thread for an attached LoadingView. Every call shows loading,
 * sends the request's JSON, then on the UI thread dismisses loading and passes the answer to
 * onResult. Searches for further pages get an "addlist" mark in their answer so the screen appends
 * them, and a failed search answers {status: -1} instead of throwing.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.MapView;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonObject;
import com.teltario.api.ApiClient;
import com.teltario.api.request.StoreSearchRequest;

/**
 * Runs store searches: a first page (replaces the list) or a further page (its answer is marked
 * "addlist", so the screen appends it). A failed search answers {status: -1}.
 */
public class RegionPresenter {
    /**
     * Cleared by detach; answers that finish afterwards are dropped.
     */
    private LoadingView view;

    public void attach(LoadingView view) {
        this.view = view;
    }

    public void detach() {
        view = null;
    }

    public AsyncTask<Void, Void, JsonObject> loadStores(JsonObject request) {
        return search(request, false);
    }

    /**
     * Same as loadNextStores: both append.
     */
    public AsyncTask<Void, Void, JsonObject> loadMoreStores(JsonObject request) {
        return search(request, true);
    }

    public AsyncTask<Void, Void, JsonObject> loadNextStores(JsonObject request) {
        return search(request, true);
    }

    private AsyncTask<Void, Void, JsonObject> search(final JsonObject request, final boolean append) {
        if (view != null) {
            view.showLoadingView();
        }
        // Serialized on the caller's thread, so later changes to the request, such as the next
        // "rowno", do not alter a search already started.
        final String body = request.toString();
        return new AsyncTask<Void, Void, JsonObject>() {
            @Override
            protected JsonObject doInBackground(Void... voids) {
                JsonObject response;
                try {
                    response = ApiClient.getJson(new StoreSearchRequest(body));
                } catch (Exception e) {
                    Log.d("myasus", "<RegionPresenter><search> " + e);
                    // The failure answer; BaseStoreMapActivity treats any "status" as no result.
                    response = new JsonObject();
                    response.addProperty("status", -1);
                }
                if (append) {
                    // A failed next page is marked too, so the screen keeps its list instead of
                    // emptying it.
                    response.addProperty("addlist", 1);
                }
                return response;
            }

            @Override
            protected void onPostExecute(JsonObject response) {
                if (view != null) {
                    view.dismissLoadingView();
                    view.onResult(response);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
