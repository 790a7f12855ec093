package com.teltario.ia.asusapp.Phone.RepairStatus;

import java.util.ArrayList;

import core.base.app.api.repair.RepairRecord;
import core.base.app.model.product.ProductItem;

/** What the repair-status presenter reports to its screen. */
public interface RepairStatusView {
    void onRepairStatusFound(ArrayList<RepairRecord> data);

    void onFindMyProductSuccess(ArrayList<ProductItem> list);

    void showError();

    void FindNoProduct(int responseCode);

    void showLoadingView();

    void dismissLoadingView();

    /** The query found no repair. */
    void showAlert();
}
