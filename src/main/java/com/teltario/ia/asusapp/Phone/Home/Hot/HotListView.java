/*
 * Callbacks through which HotListPresenter reports to a screen: the list result, the detail
 * result, separate error and failed cases for each of the two loads, and a loading indicator shown
 * around every request.
 */
package com.teltario.ia.asusapp.Phone.Home.Hot;

import common.base.app.data.model.HotItem;
import common.base.app.data.model.MarketEvent;

import java.util.ArrayList;

/** A screen that lists market events and opens one. */
public interface HotListView {
    void onHotListLoaded(ArrayList<HotItem> eventList);

    void onEventDetailLoaded(MarketEvent eventItem);

    void onRequestError();

    void onRequestFailed();

    void onDetailRequestError();

    void onDetailRequestFailed();

    void showLoadingView();

    void dismissLoadingView();
}
