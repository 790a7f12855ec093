package com.teltario.ia.asusapp.Phone.CustomerSupport.contract;

import com.teltario.ia.asusapp.Phone.CustomerSupport.model.SupportType;

import java.util.ArrayList;

/** The support-type list as SupportTypePresenter drives it. */
public interface SupportTypeView {
    void showLoadingView();

    void dismissLoadingView();

    void showList(ArrayList<SupportType> list);

    /** The server knows no support for the product. */
    void showNoData();

    /** The server did not answer. */
    void showNoResponse();
}
