/*
 * Declares the callbacks that drive the registered-product screen: loading, empty and no-network
 * states, a repair case's number and status, JSON data through showWepInfo, and the market events
 * as HotItem rows with their own loading, empty and list states. It also covers opening one event
 * or a repair status list.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct;

import com.google.gson.JsonObject;

import common.base.app.data.model.HotItem;
import common.base.app.data.model.MarketEvent;
import core.base.app.api.repair.RepairRecord;

import java.util.ArrayList;

/** The registered-product screen as RepairPresenter fills it. */
public interface ProductInfoView {
    void showNoNetwork();

    void showNoDataAndExit();

    void showEventLoading();

    void showNoData();

    void showCaseInfo(String caseNo, String status);

    void showWepInfo(JsonObject jsonObject);

    void showLoadingView();

    void dismissLoadingView();

    void showHotItems(ArrayList<HotItem> list);

    void openMarketEvent(MarketEvent marketEvent);

    void showEventEmpty();

    void showEventList();

    void openRepairStatus(ArrayList<RepairRecord> datalist);

    void hideRepairDetail();
}
