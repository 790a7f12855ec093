package com.teltario.ia.asusapp.Phone.MarketEvent.History;

import com.google.gson.JsonArray;

/**
 * The member's market-event history as MarketEventListPresenter drives it.
 */
public interface MarketEventListView {
    void onSessionExpired();

    void onNetworkError();

    void showLoadingView();

    void dismissLoadingView();

    /** The events joined: [{id, name, model, sn, text, pic}]. */
    void showEvents(JsonArray events);
}
