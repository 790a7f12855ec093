package com.teltario.setupwizard;

/**
 * A setup-wizard screen that shows a loading state while a request runs.
 */
public interface LoadingView {
    void showLoadingView();

    void dismissLoadingView();
}
