package com.teltario.ia.asusapp.Phone.Init;

import android.content.Intent;

import com.teltario.ia.asusapp.MyApplication;

/**
 * What the start-up flow (InitManager, ServerInitializer) asks of the screen that runs it.
 */
public interface InitCallbacks {
    /** Server init succeeded: apply the language and go on. */
    void initialize();

    void runServerInit();

    void showServerFailDialog();

    void showLoadingView();

    void dismissLoadingView();

    MyApplication getAppInstance();

    /** The intent the app was opened with; it may carry a message to show. */
    Intent getIntent();

    void openHome();

    void openMessageDetail();

    /** First run: country, tutorial and privacy policy. */
    void openWelcome();
}
