/*
 * Runs against the hub's personal-centre tab, hosted through ShadowLocalActivityManager, with
 * StandInServer started and the hub built before each test. The member helper signs up a TWN
 * account and logs it in the way the old login screens do. It fetches an SSO ticket, loads the
 * profile by that ticket and fills MyGlobalVars.loginData and checkLogin. The open helper builds
 * the tab, takes its current PhonePCActivity and optionally clicks one page button. The tests then
 * confirm a profile edit, a password change and the rewards page by reading results back from the
 * server.
 */
package com.teltario.ia.asusapp.Phone.Personal_Center;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.current;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.api.ApiClient;
import com.teltario.api.member.SignUpRequest;
import com.teltario.api.request.DeviceRegisterRequest;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ShadowLocalActivityManager;
import com.teltario.ia.asusapp.UIComponent.TabChildren;
import com.teltario.ia.asusapp.UIComponent.TabPhonePCActivity;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The hub's personal-centre tab: the member's profile, password and rewards. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class PersonalCentreTest {
    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        TabChildren.hub();
    }

    /** A new member, logged in as the old login screens do it (ticket login, then the profile). */
    public static void member(String email, String password) throws Exception {
        // Each test passes a different email, so the fixed addresses do not collide within one
        // run.
        ApiClient.send(new SignUpRequest(new JSONObject().put("login", email).put("passwd", password).put("country", "TWN")));
        // The ticket and cus_id from ssologin feed both the profile fetch and the login data set
        // below.
        HashMap<String, String> sso = MyGlobalVars.Api.ssologin("w000000011", email, password);
        MyGlobalVars.Api.GetUserDataByTicketURL("sso0000004", sso.get("ticket"));
        MyGlobalVars.loginData.put("Cus_id", sso.get("cus_id"));
        MyGlobalVars.loginData.put("Password", password);
        MyGlobalVars.checkLogin = true;
    }

    /** The personal centre as its tab opens it, with one of its pages shown. */
    private static PhonePCActivity open(int page) {
        // current() returns the child activity the tab is showing, which is the screen the tests
        // click on.
        PhonePCActivity pc = current(Robolectric.buildActivity(TabPhonePCActivity.class).setup().get());
        // A page of 0 leaves the personal centre's first screen as it opened.
        if (page != 0) {
            pc.findViewById(page).performClick();
        }
        return pc;
    }

    private static void type(View v, int id, String text) {
        ((EditText) v.findViewById(id)).setText(text);
    }

    @Test
    public void profileChangeIsReadBackFromTheServer() throws Exception {
        member("pcprofile@example.com", "secret123");
        PhonePCActivity pc = open(R.id.pc_modify);
        assertEquals(pc.getString(R.string.welcome, "pcprofile@example.com"), ((TextView) pc.findViewById(R.id.pc_member)).getText().toString());
        // The education spinner's adapter is filled only after the profile loads, so it marks the
        // form as ready.
        waitUntil(() -> pc.findViewById(R.id.edu_spinner) != null && ((Spinner) pc.findViewById(R.id.edu_spinner)).getAdapter() != null);
        // An empty nickname is refused locally with setting_modify_2, before anything is sent.
        type(pc.getWindow().getDecorView(), R.id.nick_name, "");
        pc.findViewById(R.id.submit).performClick();
        assertEquals(pc.getString(R.string.setting_modify_2), ShadowToast.getTextOfLatestToast());

        View form = pc.getWindow().getDecorView();
        type(form, R.id.first_name, "Ann");
        type(form, R.id.last_name, "Lee");
        type(form, R.id.nick_name, "Annie");
        pc.findViewById(R.id.submit).performClick();
        waitUntil(() -> pc.getString(R.string.setting_success).equals(ShadowToast.getTextOfLatestToast()));
        // Clearing loginData and logging in again makes the assertions read the profile stored on
        // the server and not the local copy.
        MyGlobalVars.loginData.clear();
        MyGlobalVars.Api.GetUserDataByTicketURL("sso0000004", MyGlobalVars.Api.ssologin("w000000011", "pcprofile@example.com", "secret123").get("ticket"));
        assertEquals("Ann", MyGlobalVars.loginData.get("FirstName"));
        assertEquals("Annie", MyGlobalVars.loginData.get("NickName"));
    }

    @Test
    public void passwordChangeAsksTheOldOneAndTheNewOneLogsIn() throws Exception {
        member("pcpassword@example.com", "secret123");
        PhonePCActivity pc = open(R.id.pc_modify);
        waitUntil(() -> pc.findViewById(R.id.edu_spinner) != null && ((Spinner) pc.findViewById(R.id.edu_spinner)).getAdapter() != null);
        pc.findViewById(R.id.change_pwd).performClick();
        waitUntil(() -> pc.findViewById(R.id.edittext1) != null);
        View form = pc.getWindow().getDecorView();
        // A wrong old password with a matching new pair is refused with setting_olderror.
        type(form, R.id.edittext1, "secret999");
        type(form, R.id.edittext2, "newsecret1");
        type(form, R.id.edittext3, "newsecret1");
        pc.findViewById(R.id.submit).performClick();
        assertEquals(pc.getString(R.string.setting_olderror), ShadowToast.getTextOfLatestToast());

        type(form, R.id.edittext1, "secret123");
        pc.findViewById(R.id.submit).performClick();
        waitUntil(() -> pc.getString(R.string.setting_success).equals(ShadowToast.getTextOfLatestToast()));
        // A ResultCode of "1" means the new password logs in, and "0" shows the old one no longer
        // does.
        assertEquals("1", MyGlobalVars.Api.ssologin("w000000011", "pcpassword@example.com", "newsecret1").get("ResultCode"));
        assertEquals("0", MyGlobalVars.Api.ssologin("w000000011", "pcpassword@example.com", "secret123").get("ResultCode"));
    }

    @Test
    public void rewardsShowTheMembersPointsAndBenefits() throws Exception {
        member("pcreward@example.com", "secret123");
        // Registering a product first gives the member the single job entry the rewards page is
        // expected to list.
        ApiClient.send(new DeviceRegisterRequest("P1AAA0000002"));
        PhonePCActivity pc = open(R.id.pc_reward);
        // The rewards rows load asynchronously, so the test waits until job_rl exists and holds
        // one child.
        waitUntil(() -> pc.findViewById(R.id.job_rl) != null && ((ViewGroup) pc.findViewById(R.id.job_rl)).getChildCount() == 1);
        ViewGroup job = (ViewGroup) ((ViewGroup) pc.findViewById(R.id.job_rl)).getChildAt(0);
        assertEquals("+100 points", ((TextView) job.findViewById(R.id.size)).getText().toString());
        assertEquals(1, ((ViewGroup) pc.findViewById(R.id.action_rl)).getChildCount());
        // The total is compared as the exact text "6.0GB".
        assertTrue(((TextView) pc.findViewById(R.id.total)).getText().toString().equals("6.0GB"));
    }
}
