package com.teltario.ia.asusapp.Phone.Home;

/**
 * Home as the screens it opens see it.
 */
public interface HomeView {
    void showLoadingDialog();
}
