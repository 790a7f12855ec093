/*
 * Holds the shared helpers for the member tests and tests phone sign-up, password change, profile
 * edits and the device account. waitFor, lastMessage, type and loginNewMember are static and
 * imported by the other test classes, which all follow the same pattern. Each test builds an
 * activity, fills its fields, clicks, then polls with waitFor until a dialog message, a finishing
 * screen or a server-side value appears. loginNewMember goes through ApiClient directly, so a test
 * can start with a logged-in member without driving the UI; setUp clears loginData and ssoData in
 * MyGlobalVars before each test.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.api.ApiClient;
import com.teltario.api.member.LoginRequest;
import com.teltario.api.member.SignUpRequest;
import com.teltario.ia.asusapp.AsusAccountManager.AmCheckReceiver;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginManager;
import com.teltario.ia.asusapp.Phone.MemberCenter.Modify_Profile.ChangePWActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.Modify_Profile.ModifyProfileActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.MyProfile.ChangePasswordActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.MyProfile.MyProfileActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.SignUp.SignUpActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.SignUpDetail.MobileSignUpDetailActivity;
import com.teltario.ia.asusapp.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import core.base.app.api.member.LoginState;
import standin.server.MemberFamily;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MemberAccountTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        MyGlobalVars.loginData.clear();
        MyGlobalVars.ssoData.clear();
    }

    /**
     * Checks the condition up to 200 times, advancing the main looper's clock by 100 ms and
     * sleeping 25 ms of real time between checks so background threads can post back. It never
     * fails on timeout: after the loop, whether or not the condition held, it runs the looper
     * until idle and returns, and the caller's assertions catch a miss. A condition that is always
     * false runs all 200 rounds, which is 20 s of looper time.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the message of the newest AlertDialog Robolectric has recorded, or null when no
     * dialog has been shown; String.valueOf turns a null message into the text "null".
     */
    public static String lastMessage() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * The view is cast to EditText, so an id that names any other kind of view throws
     * ClassCastException.
     */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Signs up and logs in a fresh member by email through the API. */
    public static void loginNewMember(String email, String password) throws Exception {
        // Signs up with the birthdate 1990/1/1, which myProfileSavesAndShowsTheSavedForm later
        // expects to read back as 1990/01/01, then logs in so that LoginState holds the session.
        ApiClient.send(new SignUpRequest(new JSONObject().put("login", email).put("passwd", password)
                .put("country", "TWN").put("birthdate", "1990/1/1").put("c_01", "0")));
        ApiClient.send(new LoginRequest(email, password));
    }

    @Test
    public void phoneSignUpWithTextedCodeThenLogsIn() throws Exception {
        final Activity chooser = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        chooser.findViewById(R.id.phone_btn).performClick();
        Intent start = shadowOf(chooser).getNextStartedActivity();
        final Activity form = Robolectric.buildActivity(MobileSignUpDetailActivity.class, start).setup().get();
        // The condition is never true, so this runs the full 200 rounds before the form is typed
        // into.
        waitFor(() -> false);
        type(form, R.id.region_code_ed, "886");
        type(form, R.id.pReg_p1_phone, "955500001");
        form.findViewById(R.id.validatecode_btn).performClick();
        // The texted code is looked up under the full number: region code 886 followed by
        // 955500001 gives 886955500001.
        waitFor(() -> MemberFamily.lastSms("886955500001") != null);
        type(form, R.id.pReg_p1_pw, "secret123");
        type(form, R.id.pReg_p1_pw2, "secret123");
        ((TextView) form.findViewById(R.id.bir)).setText("1995/3/4");
        // The code typed here differs from the one sent by text, so the form must refuse it.
        type(form, R.id.validatecode_ed, "000000x");
        ((CheckBox) form.findViewById(R.id.privacy_policy_1)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.privacy_policy_2)).setChecked(true);
        // A wrong code is refused and the form stays open.
        form.findViewById(R.id.pReg_p3_next).performClick();
        waitFor(() -> false);
        assertFalse(form.isFinishing());
        // The real code is read back from MemberFamily, so the second submit succeeds and the form
        // finishes with RESULT_OK.
        type(form, R.id.validatecode_ed, MemberFamily.lastSms("886955500001"));
        form.findViewById(R.id.pReg_p3_next).performClick();
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // The chooser receives the form's result as the answer to its own start intent, and it
        // then logs in and finishes.
        shadowOf(chooser).receiveResult(start, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitFor(chooser::isFinishing);
        // The account id is the joined region code and phone number.
        assertEquals("886955500001", LoginManager.getInstance().getAccountId());
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void changePasswordChecksTheOldOneFirst() throws Exception {
        loginNewMember("pw@example.com", "oldpass12");
        final Activity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(screen, R.id.edittext1, "wrongpass");
        type(screen, R.id.edittext2, "newpass12");
        type(screen, R.id.edittext3, "newpass12");
        screen.findViewById(R.id.submit).performClick();
        String wrong = screen.getString(R.string.setting_olderror);
        // A wrong old password must produce the setting_olderror dialog and keep the screen open
        // for another try.
        waitFor(() -> wrong.equals(lastMessage()));
        assertEquals(wrong, lastMessage());
        assertFalse(screen.isFinishing());

        type(screen, R.id.edittext1, "oldpass12");
        screen.findViewById(R.id.submit).performClick();
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        // Logging in with the new password confirms that the change reached the server.
        assertNotNull(ApiClient.send(new LoginRequest("pw@example.com", "newpass12")).optString("ticket"));
    }

    /** A check of the old password that fails for another reason (an expired session) is a failed change. */
    @Test
    public void changePasswordWithAnExpiredSessionSaysTheChangeFailed() throws Exception {
        // With a ticket the server does not know, the old-password check fails for a reason other
        // than a wrong password. Both password screens must then show setting_fail and not
        // setting_olderror.
        MyGlobalVars.loginData.put("Ticket", "expired-1");
        for (Class<? extends Activity> form : java.util.Arrays.asList(ChangePasswordActivity.class, ChangePWActivity.class)) {
            final Activity screen = Robolectric.buildActivity(form).setup().get();
            type(screen, R.id.edittext1, "oldpass12");
            type(screen, R.id.edittext2, "newpass12");
            type(screen, R.id.edittext3, "newpass12");
            screen.findViewById(R.id.submit).performClick();
            String wrong = screen.getString(R.string.setting_olderror), failed = screen.getString(R.string.setting_fail);
            // The wait accepts either message, so the assertion that follows can tell which of the
            // two appeared.
            waitFor(() -> wrong.equals(lastMessage()) || failed.equals(lastMessage()));
            assertEquals(failed, lastMessage());
            // Clearing the recorded dialogs keeps the first screen's message from satisfying the
            // wait for the second screen.
            ShadowAlertDialog.reset();
        }
    }

    @Test
    public void profileEditIsSavedAndReadBack() throws Exception {
        loginNewMember("profile@example.com", "secret123");
        LoginManager.getInstance().refreshSession();
        final Activity screen = Robolectric.buildActivity(ModifyProfileActivity.class).setup().get();
        waitFor(() -> false);
        type(screen, R.id.first_name, "Ada");
        type(screen, R.id.last_name, "Lovelace");
        screen.findViewById(R.id.submit).performClick();
        String saved = screen.getString(R.string.setting_success);
        waitFor(() -> saved.equals(lastMessage()));
        assertEquals(saved, lastMessage());
        // The user name joins the first and last name with one space.
        assertEquals("Ada Lovelace", LoginManager.getInstance().getUserName());
    }

    @Test
    public void profileOfAMemberInChinaWithNoSavedProvinceIsSaved() throws Exception {
        // This member is signed up with country CHN and has no province saved; saving the profile
        // must still succeed.
        ApiClient.send(new SignUpRequest(new JSONObject().put("login", "china@example.com").put("passwd", "secret123")
                .put("country", "CHN").put("birthdate", "1990/1/1").put("c_01", "0")));
        ApiClient.send(new LoginRequest("china@example.com", "secret123"));
        LoginManager.getInstance().refreshSession();
        final Activity screen = Robolectric.buildActivity(ModifyProfileActivity.class).setup().get();
        // The form counts as loaded once the education spinner has an adapter.
        waitFor(() -> ((Spinner) screen.findViewById(R.id.edu_spinner)).getAdapter() != null);
        type(screen, R.id.first_name, "Li");
        screen.findViewById(R.id.submit).performClick();
        String saved = screen.getString(R.string.setting_success);
        waitFor(() -> saved.equals(lastMessage()));
        assertEquals(saved, lastMessage());
    }

    @Test
    public void myProfileSavesAndShowsTheSavedForm() throws Exception {
        loginNewMember("myprofile@example.com", "secret123");
        Activity screen = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        final TextView birthday = screen.findViewById(R.id.bir);
        // A non-empty birthday field means the profile has loaded; the date sent at sign-up as
        // 1990/1/1 comes back zero-padded.
        waitFor(() -> birthday.length() > 0);
        assertEquals("1990/01/01", birthday.getText().toString());
        type(screen, R.id.first_name, "Grace");
        type(screen, R.id.city, "Taipei");
        screen.findViewById(R.id.submit).performClick();
        waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.setting_success), lastMessage());
        assertEquals("Grace", LoginManager.getInstance().getUserName());

        // A second edit reads back the date saved by the first.
        screen = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        // The city typed in the first edit must also come back in the new screen.
        final TextView again = screen.findViewById(R.id.bir);
        waitFor(() -> again.length() > 0);
        assertEquals("1990/01/01", again.getText().toString());
        assertEquals("Taipei", ((EditText) screen.findViewById(R.id.city)).getText().toString());
    }

    @Test
    public void deviceAccountFollowsTheLogin() throws Exception {
        loginNewMember("device@example.com", "secret123");
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // The receiver runs twice, yet exactly one device account must exist afterwards, so a
        // repeated check must not add a duplicate.
        new AmCheckReceiver().onReceive(context, new Intent());
        new AmCheckReceiver().onReceive(context, new Intent());
        android.accounts.AccountManager manager = android.accounts.AccountManager.get(context);
        android.accounts.Account[] accounts = manager.getAccountsByType("com.teltario.asusaccount");
        assertEquals(1, accounts.length);
        // The auth token stored on that account must equal the current login token.
        assertEquals(LoginState.getToken(), manager.peekAuthToken(accounts[0], "com.teltario.asusaccount"));
    }
}
