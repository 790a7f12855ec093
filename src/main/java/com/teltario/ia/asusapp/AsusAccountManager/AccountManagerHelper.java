package com.teltario.ia.asusapp.AsusAccountManager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

/**
 * Mirrors the member's login in the device's accounts (Settings > Accounts), as the account type
 * "com.teltario.asusaccount" with the session token as its auth token.
 */
public class AccountManagerHelper {
    public static final String ACCOUNT_TYPE = "com.teltario.asusaccount";

    public static void clearAccounts(Context context) {
        Log.d("myasus", "<AccountManagerHelper><clearAccounts><In>");
        AccountManager manager = AccountManager.get(context);
        for (Account account : manager.getAccountsByType(ACCOUNT_TYPE)) {
            manager.removeAccountExplicitly(account);
        }
    }

    public static void addAccount(Context context, String userId, String token) {
        Log.d("myasus", "<AccountManagerHelper><addAccount><In>");
        AccountManager manager = AccountManager.get(context);
        Account account = new Account(userId, ACCOUNT_TYPE);
        manager.addAccountExplicitly(account, null, null);
        manager.setAuthToken(account, ACCOUNT_TYPE, token);
    }
}
