/*
 * Loads the logged-in member's joined market events on a worker thread and reports the outcome on
 * the main thread to the attached view. Login is checked first, then a loading view is shown while
 * the request runs. Afterwards the view receives either the events or a network error, and a view
 * detached in the meantime receives nothing.
 */
package com.teltario.ia.asusapp.Phone.MarketEvent.History;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.teltario.api.ApiClient;
import com.teltario.api.request.MarketEventListRequest;

import core.base.app.api.member.LoginState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the market events the logged-in member has joined.
 */
public class MarketEventListPresenter {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MarketEventListView view;

    public void attachView(MarketEventListView view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    /**
     * attachView must come first, because the login check and the loading view call the view
     * directly.
     */
    public void loadEvents() {
        if (!LoginState.isLoggedIn()) {
            view.onSessionExpired();
            return;
        }
        view.showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonArray events = null;
                try {
                    JSONObject reply = ApiClient.send(new MarketEventListRequest());
                    // Only status 0 with an array in data counts as success. A missing status
                    // reads as -1, so every other reply ends in onNetworkError.
                    JSONArray data = reply.optInt("status", -1) == 0 ? reply.optJSONArray("data") : null;
                    if (data != null) {
                        // Converts the org.json array to Gson through its JSON text, because the
                        // view and adapter take a Gson JsonArray.
                        events = JsonParser.parseString(data.toString()).getAsJsonArray();
                    }
                } catch (Exception e) {
                    Log.d("myasus", "<MarketEventListPresenter><loadEvents> " + e);
                }
                final JsonArray result = events;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been detached while the request ran; the result is
                        // then dropped.
                        if (view == null) {
                            return;
                        }
                        view.dismissLoadingView();
                        if (result != null) {
                            view.showEvents(result);
                        } else {
                            view.onNetworkError();
                        }
                    }
                });
            }
        }).start();
    }
}
