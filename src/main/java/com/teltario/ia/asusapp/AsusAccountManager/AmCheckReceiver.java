/*
 * On any broadcast, if a user is logged in, it clears the stored accounts through
 * AccountManagerHelper and then adds one built from the session's user id and token; otherwise it
 * does nothing.
 */
package com.teltario.ia.asusapp.AsusAccountManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.api.member.LoginState;

public class AmCheckReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogTool.log("Sam", "onReceive Start. ");

        if (LoginState.isLoggedIn())
        {
            LogTool.log("Sam", "Has logged. ");
            AccountManagerHelper.clearAccounts(context);
            AccountManagerHelper.addAccount(context, LoginState.getSession().getUser().id, LoginState.getToken());
        }
    }
}
