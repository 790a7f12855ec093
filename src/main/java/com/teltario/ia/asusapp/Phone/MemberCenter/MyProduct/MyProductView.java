package com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct;

import core.base.app.model.product.ProductItem;

import java.util.ArrayList;

/** A screen that shows the member's registered products as MyProductPresenter loads them. */
public interface MyProductView {
    void FindNoProduct(int currentPage);

    void onFindMyProductSuccess(ArrayList<ProductItem> list);

    void showLoadingView();

    void dismissLoadingView();
}
