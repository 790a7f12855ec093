package com.teltario.ia.asusapp.AsusAccountManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import core.base.app.AppLogger;
import core.base.app.api.member.LoginState;

public class AmCheckReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.log("Sam", "onReceive Start. ");

        if (LoginState.isLoggedIn())
        {
            AppLogger.log("Sam", "Has logged. ");
            // Accounts are cleared before the current user's is added. When logged out, nothing is
            // changed.
            AccountManagerHelper.clearAccounts(context);
            AccountManagerHelper.addAccount(context, LoginState.getSession().getUser().id, LoginState.getToken());
        }
    }
}
