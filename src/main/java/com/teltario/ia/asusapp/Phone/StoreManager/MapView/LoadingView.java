package com.teltario.ia.asusapp.Phone.StoreManager.MapView;

/** A store screen that shows a loading state and takes the store search's answer. */
public interface LoadingView {
    void showLoadingView();

    void dismissLoadingView();

    void onResult(Object response);
}
