/*
 * Tests the old setup wizard screens under Robolectric against StandInServer, with login and SSO
 * data cleared before each test. The register test creates a member, logs out, and sets the device
 * serial. It then drives the product-register step through its permission request, the login
 * screen it starts, a wrong password and then the right one, and the result handed back. It ends
 * by querying the server for that serial. The sign-up test checks the mismatch toast and the
 * resulting signed-in account. The web test checks that the web step loads the address it was
 * given.
 */
package com.teltario.ia.asusapp.SetupWizard;

import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.loginNewMember;
import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.type;
import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;

import com.teltario.api.ApiClient;
import com.teltario.api.member.LoginRequest;
import com.teltario.api.member.LogoutRequest;
import com.teltario.api.request.QueryRequest;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import core.base.app.api.member.LoginState;
import standin.server.StandInServer;

/** The old setup wizard: register this device, its login and sign-up step, its web page. */
@RunWith(RobolectricTestRunner.class)
public class OldSetupWizardTest {

    @Before
    public void setUp() throws Exception {
        // loginData and ssoData are static, so they are cleared to keep one test's login from
        // showing up in the next.
        StandInServer.ensureStarted();
        MyGlobalVars.loginData.clear();
        MyGlobalVars.ssoData.clear();
    }

    /**
     * Builds SetupWizardLoginActivity from intent, then idles the main looper once so work posted
     * during setup has run before fields are typed.
     */
    private static Activity start(Intent intent) {
        Activity a = Robolectric.buildActivity(SetupWizardLoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void registerStepLogsInThenRegistersThisDevice() throws Exception {
        loginNewMember("oldsuw@example.com", "secret123");
        // Logging out after creating the member makes the step require a login, which the test
        // then drives.
        ApiClient.send(new LogoutRequest());
        // Build.SERIAL is a static final field, so ReflectionHelpers overwrites it. The closing
        // query looks up this same serial.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "P1AAA0000003");
        Activity step = Robolectric.buildActivity(SetupWizardProductsRegisterActivity.class).setup().get();
        // Without the account permission the step only asks for it.
        step.findViewById(R.id.register).performClick();
        // Without GET_ACCOUNTS the click only starts the platform's permission request. After the
        // grant, a second click starts the login screen, which may appear later, hence the peek
        // loop.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(step).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        step.findViewById(R.id.register).performClick();
        waitFor(() -> shadowOf(step).peekNextStartedActivity() != null);
        Intent loginIntent = shadowOf(step).getNextStartedActivity();

        Activity login = start(loginIntent);
        type(login, R.id.mail, "oldsuw@example.com");
        type(login, R.id.password, "wrongpass1");
        login.findViewById(R.id.login_btn).performClick();
        // A wrong password must first produce the login_error toast while the screen stays open.
        waitFor(() -> login.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.password, "secret123");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Robolectric does not pass results between separately built activities, so the login
        // screen's result is handed to the step by hand. The step must then finish with result
        // code 100, and the server must answer StatusCode 0 for the serial.
        shadowOf(step).receiveResult(loginIntent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        waitFor(step::isFinishing);
        assertEquals(100, shadowOf(step).getResultCode());
        assertEquals(0, ApiClient.send(new QueryRequest("P1AAA0000003")).getInt("StatusCode"));
    }

    @Test
    public void signUpPageMakesTheAccountAndLogsIn() throws Exception {
        Activity step = start(new Intent());
        type(step, R.id.mail, "oldsuwnew@example.com");
        type(step, R.id.password, "secret123");
        // password_again differs by one digit, so the click must be refused with the setting_error
        // toast.
        type(step, R.id.password_again, "secret124");
        step.findViewById(R.id.signup_btn).performClick();
        assertEquals(step.getString(R.string.setting_error), ShadowToast.getTextOfLatestToast());
        type(step, R.id.password_again, "secret123");
        step.findViewById(R.id.signup_btn).performClick();
        waitFor(step::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
        assertTrue(shadowOf(step).getResultIntent().getBooleanExtra("newAccountRegistered", false));
        assertTrue(LoginState.isLoggedIn());
        assertEquals("oldsuwnew@example.com", LoginState.getInstance().getProfile().accountName);
        ApiClient.send(new LoginRequest("oldsuwnew@example.com", "secret123"));
    }

    @Test
    public void webPageStepLoadsItsAddress() {
        Activity step = start(new Intent());
        // The launch's started intent is taken from the login activity and used to build the web
        // activity. The shadow WebView then reports the address it last loaded.
        SetupWizardWebView.launch(step, "https://www.acme.example/privacy");
        Activity web = Robolectric.buildActivity(SetupWizardWebView.class, shadowOf(step).getNextStartedActivity())
                .setup().get();
        assertEquals("https://www.acme.example/privacy",
                shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
    }
}
