/*
 * Account-manager variant of the web login screen. On success it marks the session logged in,
 * stores the account and shows a toast. It then returns the account name, type and token to
 * whoever launched it through the AccountAuthenticatorResponse extra, and closes with RESULT_OK.
 * It also swaps in the login-specific locale, which the base class uses for its region lookup and
 * page language.
 */
package com.teltario.ia.asusapp.AsusAccountManager;

import android.accounts.AccountAuthenticatorResponse;
import android.os.Bundle;

import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginWebViewActivity;
import com.teltario.ia.asusapp.R;

import java.util.Locale;

import core.base.app.settings.AppSettings;
import com.teltario.ia.asusapp.AsusAccountManager.AccountManagerHelper;
import com.teltario.ia.asusapp.util.BundleUtils;
import core.base.app.api.member.LoginState;
import com.teltario.ia.asusapp.util.ToastUtil;

public class AMLoginWebViewActivity extends LoginWebViewActivity {

    /**
     * Replaces the base success handler entirely, so the base class's analytics event is not
     * logged on this path, and the login state is updated before the account is stored.
     */
    @Override
    public final void onLoginSuccess(String username, String authToken) {
        LoginState.loginObserver.updateLoginStatus(true);
        AccountManagerHelper.addAccount(activity, username, authToken);
        ToastUtil.showToast(this, R.string.login_success_txt);
        // Hand the signed-in account back to the AccountManager caller.
        AccountAuthenticatorResponse response = (AccountAuthenticatorResponse) getIntent()
                .getParcelableExtra("accountAuthenticatorResponse");
        // "authAccount", "accountType" and "authtoken" are the keys AccountManager reads for the
        // account name, account type and auth token.
        Bundle bundle = BundleUtils.bundleOf("authAccount", username, "accountType", "com.teltario.asusaccount");
        bundle.putString("authtoken", authToken);
        response.onResult(bundle);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The base class calls this from onCreate and setupWebView, so the region and the posted
     * lang/site values follow the login locale here.
     */
    @Override
    public final Locale getLocale() {
        return AppSettings.getLoginLocale();
    }
}
