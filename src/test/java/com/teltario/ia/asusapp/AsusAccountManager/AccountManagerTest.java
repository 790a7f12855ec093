/*
 * Tests the account screens. Adding an account through AccountAuthenticator opens the sign-up
 * screen, whose e-mail button opens the detail form; a result from that form makes the screen
 * finish and hand the account name and token to the system AccountManager. The other tests open
 * the web sign-in page and check that an account with text around the address is refused. Screen
 * work can complete later, so each step waits with waitFor from MemberAccountTest before checking.
 */
package com.teltario.ia.asusapp.AsusAccountManager;

import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.type;
import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teltario.api.ApiClient;
import com.teltario.api.member.SignUpRequest;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.base.app.api.member.LoginState;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    @Test
    public void addingAnAccountSignsUpAndHandsTheTokenToTheSystem() throws Exception {
        StandInServer.ensureStarted();
        // Clearing any earlier log-in makes the returned token the one created by this sign-up.
        MyGlobalVars.loginData.clear();
        MyGlobalVars.ssoData.clear();
        // Only the intent under KEY_INTENT is used from the returned bundle, and the sign-up
        // screen is built from it.
        Bundle add = new AccountAuthenticator(RuntimeEnvironment.getApplication())
                .addAccount(null, "com.teltario.asusaccount", null, null, null);
        final Activity screen = Robolectric.buildActivity(AmSignUpActivity.class,
                (Intent) add.getParcelable(AccountManager.KEY_INTENT)).setup().get();
        screen.findViewById(R.id.emailButton).performClick();
        final Intent[] form = new Intent[1];
        // Polls until the e-mail button has started an activity, keeping that intent in a
        // one-element array because a lambda cannot assign a local variable.
        waitFor(() -> (form[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(AmSignUpDetailActivity.class.getName(), form[0].getComponent().getClassName());

        JSONObject fields = new JSONObject().put("login", "am@example.com").put("passwd", "secret123")
                .put("country", "TWN").put("birthdate", "1990/1/1").put("c_01", "0");
        // The detail form is not run; the account is created directly, and the same fields are
        // handed back as the form's result under signupJobj.
        ApiClient.send(new SignUpRequest(fields));
        shadowOf(screen).receiveResult(form[0], Activity.RESULT_OK, new Intent().putExtra("signupJobj", fields.toString()));
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("am@example.com", result.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        // The token given to the system must be the one LoginState holds after the result is
        // processed.
        assertEquals(LoginState.getToken(), result.getStringExtra(AccountManager.KEY_AUTHTOKEN));
        // Exactly one account of this type is added to the system account store.
        assertEquals(1, AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.teltario.asusaccount").length);
    }

    @Test
    public void theSignInPageOpensBeforeTheAppHasALocale() throws Exception {
        StandInServer.ensureStarted();
        // No log-in is present when the sign-in screen opens, and the screen must still create its
        // web view.
        MyGlobalVars.loginData.clear();
        final AMLoginWebViewActivity screen = Robolectric.buildActivity(AMLoginWebViewActivity.class).setup().get();
        waitFor(() -> screen.webView != null);
        assertNotNull(screen.webView);
    }

    @Test
    public void anAccountWithTextAroundTheAddressIsRefused() throws Exception {
        StandInServer.ensureStarted();
        final Activity form = Robolectric.buildActivity(AmSignUpDetailActivity.class).setup().get();
        // The condition never holds, so this waits the full time and lets the form settle before
        // typing.
        waitFor(() -> false);
        // The address is preceded by other text, which the form must reject.
        type(form, R.id.pReg_p1_account, "mail am2@example.com");
        type(form, R.id.pReg_p1_pw, "secret123");
        type(form, R.id.pReg_p1_pw2, "secret123");
        ((TextView) form.findViewById(R.id.bir)).setText("1990/1/1");
        ((CheckBox) form.findViewById(R.id.privacy_policy_1)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.privacy_policy_2)).setChecked(true);
        // Next is clicked with every other field valid, so only the account can cause the refusal.
        form.findViewById(R.id.pReg_p3_next).performClick();
        // The form must not finish, so this also waits the full time before the checks.
        waitFor(form::isFinishing);
        // The refusal shows as an error on the account field's layout.
        assertTrue(((TextInputLayout) form.findViewById(R.id.account_layout)).isErrorEnabled());
        assertFalse(form.isFinishing());
    }
}
