/*
 * Tests the login dialog of the tab-based hub with the TabChildren helpers and the
 * ShadowLocalActivityManager shadow. setUp clears the login state kept in MyGlobalVars and builds
 * the hub and a home tab group before each test. The first test creates an account through the
 * API, fails with a wrong password, then logs in and checks the personal centre's welcome line.
 * The second clicks the Facebook button without a login, then uses a device Google account that
 * has no membership, and must land on the register tab showing that account.
 */
package com.teltario.ia.asusapp.Phone.Login;

import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.lastMessage;
import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.waitFor;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.current;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.api.ApiClient;
import com.teltario.api.member.SignUpRequest;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Personal_Center.PhonePCActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ShadowLocalActivityManager;
import com.teltario.ia.asusapp.UIComponent.TabChildren;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.teltario.ia.asusapp.UIComponent.TabPhonePCActivity;
import com.teltario.ia.asusapp.UIComponent.TabPhoneRegisterActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import core.base.app.api.member.LoginState;
import standin.server.StandInServer;

/** The old hub's login dialog: password login, Facebook and Google. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class OldLoginTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        // Static login state is reset so that a login left by an earlier test cannot satisfy the
        // checkLogin waits.
        MyGlobalVars.loginData.clear();
        MyGlobalVars.checkLogin = false;
        main = TabChildren.hub();
        // The home tab static is filled with a group built here, since the hub's TabHost does not
        // start its tabs under Robolectric.
        MyGlobalVars.tabphoneHome = TabChildren.group(TabGroupChildActivity.class, new Bundle());
    }

    /** Shows the dialog as the register page does and signs in with the account and password given. */
    private static AlertDialog signIn(PhoneLoginDialog login, String account, String password) {
        // register shows the dialog the way the register page does, so the latest AlertDialog is
        // this one.
        login.register();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.mail)).setText(account);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void wrongPasswordThenRightOneLogsInAndThePersonalCentreShowsTheMember() throws Exception {
        // The account is created directly through ApiClient, so only the second password given
        // below matches it.
        ApiClient.send(new SignUpRequest(new JSONObject().put("login", "oldlogin@example.com").put("passwd", "secret123")));
        PhoneLoginDialog login = new PhoneLoginDialog(main);
        signIn(login, "oldlogin@example.com", "wrong1234");
        // A failed login shows the login_error string as its message, and the login state stays
        // false.
        waitUntil(() -> main.getString(R.string.login_error).equals(lastMessage()));
        assertFalse(LoginState.isLoggedIn());

        signIn(login, "oldlogin@example.com", "secret123");
        // checkLogin turns true only after a successful login.
        waitUntil(() -> MyGlobalVars.checkLogin);
        assertTrue(LoginState.isLoggedIn());
        // current returns the activity shown inside the personal-centre tab, which reads the
        // logged-in member.
        PhonePCActivity pc = current(Robolectric.buildActivity(TabPhonePCActivity.class).setup().get());
        assertEquals(pc.getString(R.string.welcome, "oldlogin@example.com"), ((TextView) pc.findViewById(R.id.pc_member)).getText().toString());
    }

    @Test
    public void facebookIsCancelledAndAGoogleAccountWithoutMemberOpensTheRegisterPage() throws Exception {
        PhoneLoginDialog login = new PhoneLoginDialog(main);
        login.register();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.fbButton).performClick();
        // No waiting helper is used here; 200 ms is given for a wrongly raised checkLogin to
        // appear.
        Thread.sleep(200);
        assertFalse(MyGlobalVars.checkLogin);

        // The hub's register tab, which a TabHost under Robolectric does not start by itself.
        Robolectric.buildActivity(TabPhoneRegisterActivity.class).setup();
        // The account of type com.google is added to the shadow AccountManager for the Google
        // button to find.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("oldgoogle@gmail.example", "com.google"));
        dialog.findViewById(R.id.googleButton).performClick();
        // The Google button must switch the hub's tab host to tab 5 without logging in.
        waitFor(() -> main.MainTabHost.getCurrentTab() == 5);
        // The register page shows the Google account's name as the current email.
        assertEquals("oldgoogle@gmail.example", ((TextView) current(MyGlobalVars.tabphoneRegister).findViewById(R.id.current_email)).getText().toString());
        assertFalse(MyGlobalVars.checkLogin);
    }
}
