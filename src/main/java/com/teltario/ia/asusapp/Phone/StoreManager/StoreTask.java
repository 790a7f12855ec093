package com.teltario.ia.asusapp.Phone.StoreManager;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonObject;
import com.teltario.api.ApiClient;
import com.teltario.api.request.StoreApiRequest;

/**
 * One call of the store manager's chat and booking service, off the UI thread; the answer (null
 * when the call fails) is handed to done() on the UI thread.
 */
public abstract class StoreTask extends AsyncTask<Void, Void, JsonObject> {
    private final String call;
    private final String query;

    protected StoreTask(String call, JsonObject query) {
        this.call = call;
        this.query = query.toString();
    }

    public StoreTask start() {
        executeOnExecutor(THREAD_POOL_EXECUTOR);
        return this;
    }

    @Override
    protected JsonObject doInBackground(Void... voids) {
        try {
            return ApiClient.getJson(new StoreApiRequest(call, query));
        } catch (Exception e) {
            Log.d("myasus", "<StoreTask><" + call + "> " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(JsonObject answer) {
        done(answer);
    }

    protected abstract void done(JsonObject answer);
}
