/*
 * Exercises the setup-wizard account step and the reminder job services under Robolectric,
 * clearing loginData and ssoData before each test. accountStep sets Build.SERIAL and launches the
 * account step activity with scriptUri and actionId extras. The tests then sign in, sign up, pick
 * an account, open the forgot-password page, or skip. Child screens are built from the intent the
 * step started, and their result is fed back with receiveResult so the step can finish. The
 * reminder tests check pending jobs and notifications by their ids.
 */
package com.teltario.setupwizard;

import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.lastMessage;
import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.type;
import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.teltario.api.ApiClient;
import com.teltario.api.member.SignUpRequest;
import com.teltario.api.request.QueryRequest;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;

import core.base.app.api.member.LoginState;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {
    /**
     * This is the extra key read from the step's NEXT intent. The tests read it with a default of
     * 0, so a missing extra reads as 0.
     */
    private static final String RESULT = "com.android.setupwizard.ResultCode";

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        // MyGlobalVars holds static maps, so a login from one test would otherwise carry into the
        // next.
        MyGlobalVars.loginData.clear();
        MyGlobalVars.ssoData.clear();
    }

    /** The account step as the system setup wizard starts it, on a device with that serial. */
    private static Activity accountStep(String serial) {
        // Build.SERIAL is a static final field, so it is overwritten reflectively before the
        // activity is built.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", serial);
        Intent wizard = new Intent().putExtra("scriptUri", "wizard://script").putExtra("actionId", "account");
        // setup runs the activity through create, start and resume, so the step's views exist on
        // return.
        return Robolectric.buildActivity(SUWAsusAccountActivity.class, wizard).setup().get();
    }

    private static void signIn(Activity step, String account, String password) {
        type(step, R.id.mail, account);
        type(step, R.id.password, password);
        step.findViewById(R.id.signInBtn).performClick();
    }

    private static <T> T service(Class<T> type) {
        return RuntimeEnvironment.getApplication().getSystemService(type);
    }

    @Test
    public void signInRegistersTheDeviceAndGoesOn() throws Exception {
        // The account is created first, so only the password differs between the two sign-ins
        // below.
        ApiClient.send(new SignUpRequest(new JSONObject().put("login", "suw@example.com").put("passwd", "secret123")));
        Activity step = accountStep("N1BBB0000001");
        signIn(step, "suw@example.com", "wrongpass1");
        String error = step.getString(R.string.login_error);
        // A wrong password shows login_error and leaves the step open.
        waitFor(() -> error.equals(lastMessage()));
        assertEquals(error, lastMessage());
        assertFalse(step.isFinishing());

        signIn(step, "suw@example.com", "secret123");
        waitFor(step::isFinishing);
        Intent next = shadowOf(step).getNextStartedActivity();
        assertEquals("com.android.wizard.NEXT", next.getAction());
        // -1 is Activity.RESULT_OK. 0 appears only as the default when the extra is absent.
        assertEquals(-1, next.getIntExtra(RESULT, 0));
        assertEquals("wizard://script", next.getStringExtra("scriptUri"));
        // The sign-in also registers the device serial N1BBB0000001: the message is
        // myproduct_reg_11, and a QueryRequest for that serial must answer StatusCode 0.
        assertEquals(step.getString(R.string.myproduct_reg_11), lastMessage());
        assertEquals(0, ApiClient.send(new QueryRequest("N1BBB0000001")).getInt("StatusCode"));
    }

    @Test
    public void signUpFormMakesTheAccountAndSignsIn() throws Exception {
        // Build.UNKNOWN is used as the serial, since these tests do not check device registration.
        Activity step = accountStep(Build.UNKNOWN);
        step.findViewById(R.id.signUpBtn).performClick();
        // Robolectric records started activities but does not launch them, so the sign-up form is
        // built from the recorded intent.
        Intent start = shadowOf(step).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(SUWSignUpDetail2Activity.class, start).setup().get();
        type(form, R.id.pReg_p1_account, "suwnew@example.com");
        type(form, R.id.pReg_p1_pw, "secret123");
        type(form, R.id.pReg_p1_pw2, "secret123");
        ((CheckBox) form.findViewById(R.id.privacy_policy_1)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.privacy_policy_2)).setChecked(true);
        form.findViewById(R.id.pReg_p3_next).performClick();
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // The form's result intent is handed back to the step as the result for start. The step
        // then logs in and finishes.
        shadowOf(step).receiveResult(start, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitFor(step::isFinishing);
        assertTrue(LoginState.isLoggedIn());
        // The NEXT intent again carries ResultCode -1, which is RESULT_OK.
        assertEquals(-1, shadowOf(step).getNextStartedActivity().getIntExtra(RESULT, 0));
    }

    @Test
    public void googleAccountWithoutMemberSignsUpThenSignsIn() throws Exception {
        Activity step = accountStep(Build.UNKNOWN);
        step.findViewById(R.id.signinwithgoogle).performClick();
        Intent chooser = shadowOf(step).getNextStartedActivity();
        // The chooser's reply is simulated with only KEY_ACCOUNT_NAME. The step then starts the
        // sign-up form, which is awaited below.
        shadowOf(step).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "suw@gmail.example"));
        waitFor(() -> shadowOf(step).peekNextStartedActivity() != null);
        Intent start = shadowOf(step).getNextStartedActivity();
        // Here only the two privacy boxes are ticked before next is pressed.
        Activity form = Robolectric.buildActivity(SUWSignUpDetail2Activity.class, start).setup().get();
        ((CheckBox) form.findViewById(R.id.privacy_policy_1)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.privacy_policy_2)).setChecked(true);
        form.findViewById(R.id.pReg_p3_next).performClick();
        waitFor(form::isFinishing);

        shadowOf(step).receiveResult(start, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitFor(step::isFinishing);
        assertTrue(LoginState.isLoggedIn());
    }

    @Test
    public void forgotPasswordOpensTheResetPage() throws Exception {
        Activity step = accountStep(Build.UNKNOWN);
        step.findViewById(R.id.forgotPW).performClick();
        waitFor(() -> shadowOf(step).peekNextStartedActivity() != null);
        Intent page = shadowOf(step).getNextStartedActivity();
        // The reset URL must carry a lang value of two lowercase words joined by a hyphen, for
        // example en-us.
        assertTrue(page.getDataString().matches("https://account.vendor.example/forgot.aspx\\?lang=[a-z]+-[a-z]+"));
        Activity web = Robolectric.buildActivity(SUWWebActivity.class, page).setup().get();
        // The web activity must load exactly the URL given as the intent's data.
        assertEquals(page.getDataString(), shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void skippingRemindsToRegisterTheDevice() throws Exception {
        Activity step = accountStep("P1AAA0000003");
        // Next without signing in ends the step with ResultCode 102 and leaves job 100 pending.
        step.findViewById(R.id.suw_navbar_next).performClick();
        assertEquals(102, shadowOf(step).getNextStartedActivity().getIntExtra(RESULT, 0));
        assertTrue(step.isFinishing());
        assertNotNull(service(JobScheduler.class).getPendingJob(100));

        // onStartJob is called with null parameters. The service must post notification 20, whose
        // content intent carries isKnownSN true.
        Robolectric.setupService(RemindProductRegistrationJobService.class).onStartJob(null);
        NotificationManager notifications = service(NotificationManager.class);
        waitFor(() -> shadowOf(notifications).getNotification(20) != null);
        // getSavedIntent reads the intent wrapped in the notification's PendingIntent.
        Intent open = shadowOf(shadowOf(notifications).getNotification(20).contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("isKnownSN", false));
    }

    @Test
    public void insuranceRemindersFollowTheSettings() throws Exception {
        Locale.setDefault(Locale.US);
        NotificationManager notifications = service(NotificationManager.class);
        // With MODEL Z9 the insurance job finishes without posting notification 21. With P6 below,
        // it posts it.
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "Z9");
        RemindDeviceInsuranceJobService job = Robolectric.setupService(RemindDeviceInsuranceJobService.class);
        job.onStartJob(null);
        waitFor(() -> shadowOf(job).getIsJobFinished());
        assertNull(shadowOf(notifications).getNotification(21));

        ReflectionHelpers.setStaticField(Build.class, "MODEL", "P6");
        Robolectric.setupService(RemindDeviceInsuranceJobService.class).onStartJob(null);
        waitFor(() -> shadowOf(notifications).getNotification(21) != null);
        // After posting, job 102 must be pending. Remind7DaysDeviceInsuranceJobService then posts
        // 22 and must leave 21's content intent uncancelled.
        assertNotNull(service(JobScheduler.class).getPendingJob(102));
        Robolectric.setupService(Remind7DaysDeviceInsuranceJobService.class).onStartJob(null);
        assertNotNull(shadowOf(notifications).getNotification(22));
        assertFalse(shadowOf(shadowOf(notifications).getNotification(21).contentIntent).isCanceled());
    }
}
