/*
 * Drives the login screen and the Google sign-up flows under Robolectric against StandInServer,
 * and each test ends with a logged-in member. Robolectric records started activities instead of
 * launching them, so each next screen is built by hand from the intent the previous one recorded.
 * A finished form's result code and intent are handed back to the screen that started it through
 * receiveResult. Background work is awaited with MemberAccountTest.waitFor, which idles the main
 * looper, and every test starts with loginData and ssoData in MyGlobalVars cleared.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.Login;

import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.type;
import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.MemberCenter.SignUpDetail.OpenIdSignUpDetailActivity;
import com.teltario.ia.asusapp.Phone.Tutorial.SignUp.TutorialOpenIdSignUpDetailActivity;
import com.teltario.ia.asusapp.Phone.Tutorial.SignUp.TutorialSignUpActivity;
import com.teltario.ia.asusapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.Locale;

import core.base.app.api.member.LoginState;
import standin.StartApp;
import standin.server.StandInServer;

/** Logging in from Home's Account tab, and signing up with a Google account from the login screen and the tutorial. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        // Both global maps are cleared before each test so that a login made in one test cannot
        // carry into the next.
        MyGlobalVars.loginData.clear();
        MyGlobalVars.ssoData.clear();
    }

    @Test
    public void loginFromTheAccountTabShowsTheMembersNameCardAndDeviceAccount() throws Exception {
        StartApp.seedLaterRun(Locale.US);
        final Activity home = StartApp.launch();
        ((TabLayout) home.findViewById(R.id.tab)).getTabAt(2).select();
        waitFor(() -> home.findViewById(R.id.login_btn) != null);
        home.findViewById(R.id.login_btn).performClick();
        // getNextStartedActivity removes the recorded intent from the queue, so the intent Home
        // started for the login screen can be read only this once.
        final Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        type(login, R.id.mail, "demo@example.com");
        type(login, R.id.password, "demo1234");
        login.findViewById(R.id.signIn).performClick();
        // The points button turning visible shows that Home has redrawn for the logged-in member,
        // and the assertions below depend on that redraw having happened.
        waitFor(() -> home.findViewById(R.id.point_btn).getVisibility() == View.VISIBLE);

        assertEquals(home.getString(R.string.account_hello, "Demo User"), ((TextView) home.findViewById(R.id.account_name)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.point_btn).getVisibility());
        assertEquals("Demo", MyGlobalVars.memberInfo.get("FirstName"));
        // After the login there must be exactly one device account of this type, no more and no
        // fewer.
        assertEquals(1, AccountManager.get(home.getApplication()).getAccountsByType("com.teltario.asusaccount").length);
        assertTrue(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_membercard).isVisible());
    }

    @Test
    public void googleSignUpFromTheLoginScreenLogsIn() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.googleButton).performClick();
        // The picker started by the Google button is answered with RESULT_OK and an account name
        // made unique by System.nanoTime, so every run signs up a member the server has not seen
        // before.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "gm" + System.nanoTime() + "@example.com"));
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent detail = shadowOf(login).getNextStartedActivity();
        assertEquals(OpenIdSignUpDetailActivity.class.getName(), detail.getComponent().getClassName());

        final Activity form = Robolectric.buildActivity(OpenIdSignUpDetailActivity.class, detail).setup().get();
        // The country list loads in the background, so the form is filled only once the spinner
        // has at least one item.
        waitFor(() -> ((Spinner) form.findViewById(R.id.country_spinner)).getCount() > 0);
        ((TextView) form.findViewById(R.id.bir)).setText("1995/3/4");
        ((CheckBox) form.findViewById(R.id.privacy_policy_1)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.privacy_policy_2)).setChecked(true);
        form.findViewById(R.id.pReg_p3_next).performClick();
        waitFor(form::isFinishing);
        // The detail intent is passed as the request, so the login screen receives the form's
        // result as the answer to the start it made.
        shadowOf(login).receiveResult(detail, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitFor(LoginState::isLoggedIn);
        assertTrue(LoginState.isLoggedIn());
    }

    @Test
    public void googleSignUpFromTheTutorialLogsIn() throws Exception {
        final TutorialSignUpActivity signUp = Robolectric.buildActivity(TutorialSignUpActivity.class).setup().get();
        signUp.findViewById(R.id.googleButton).performClick();
        // The tutorial's picker gets the same answer as on the login screen: RESULT_OK and a fresh
        // account name.
        shadowOf(signUp).receiveResult(shadowOf(signUp).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "gm" + System.nanoTime() + "@example.com"));
        waitFor(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        Intent detail = shadowOf(signUp).getNextStartedActivity();

        final Activity form = Robolectric.buildActivity(TutorialOpenIdSignUpDetailActivity.class, detail).setup().get();
        waitFor(() -> ((Spinner) form.findViewById(R.id.country_spinner)).getCount() > 0);
        ((CheckBox) form.findViewById(R.id.privacy_policy_1)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.privacy_policy_2)).setChecked(true);
        form.findViewById(R.id.pReg_p3_next).performClick();
        waitFor(form::isFinishing);
        // The form's result goes back to the tutorial screen, which must then complete the login.
        shadowOf(signUp).receiveResult(detail, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitFor(LoginState::isLoggedIn);
        assertTrue(LoginState.isLoggedIn());
    }
}
