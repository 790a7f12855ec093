package com.teltario.ia.asusapp.Phone.MarketEvent;

import common.base.app.data.model.FormField;
import core.base.app.model.product.ProductItem;

import java.util.ArrayList;

/** The market-event page: the join form it opens, and the member's products to join with. */
public interface MarketEventDetailView {
    void onJoinFormLoaded(ArrayList<FormField> formList);

    void FindNoProduct(int ErrorCode);

    void onRequestError();

    void onRequestFailed();

    void showErrorMessage(String s);

    void onFindMyProductSuccess(ArrayList<ProductItem> products);

    void showLoadingView();

    void dismissLoadingView();
}
