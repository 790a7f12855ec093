/*
 * Exercises the pad personal centre at sw600dp, using ShadowLocalActivityManager for the tab
 * children. Before each test, setUp logs in a new member, opens Personal_Center as the current
 * child of a home tab group, and waits for its Modify tab. The tests then reach the rewards,
 * profile and password pages through the pc field. The profile test first checks a refusal shown
 * right after the click, then a change that is confirmed by reloading the profile and by logging
 * in again on the server.
 */
package com.teltario.ia.asusapp.home.Personal_Center;

import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.waitFor;
import static com.teltario.ia.asusapp.Phone.Personal_Center.PersonalCentreTest.member;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.current;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.api.ApiClient;
import com.teltario.api.request.DeviceRegisterRequest;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ShadowLocalActivityManager;
import com.teltario.ia.asusapp.UIComponent.TabChildren;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The pad personal centre (on the pad's home tab): member rewards, the profile, the password. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp", shadows = ShadowLocalActivityManager.class)
public class PadPersonalCentreTest {
    /**
     * The centre under test, replaced in setUp before every test.
     */
    private Personal_Center pc;

    /** A member logged in as the pad's login does it, then the personal centre on the home tab. */
    @Before
    public void setUp() throws Exception {
        // The form's country spinners select each other; a spinner only reports a changed position.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        StandInServer.ensureStarted();
        TabChildren.hub();
        // A unique address per run keeps registration from colliding with an earlier member, and
        // the password secret123 is used again as the correct old password.
        member("pad" + System.nanoTime() + "@example.com", "secret123");
        Bundle extras = new Bundle();
        extras.putString("toview", "");
        TabGroupActivity home = TabChildren.group(Personal_Center.class, extras);
        // The group is stored in the global home-tab slot before the centre is used.
        MyGlobalVars.tabHomeActivity = home;
        pc = current(home);
        // The centre's tabs appear after setup returns, so tests wait for the Modify spec before
        // clicking.
        waitFor(() -> shadowOf(pc.tabHost).getSpecByTag("Modify") != null);
    }

    /**
     * Sets the field's text directly, without key events.
     */
    private void type(int id, String text) {
        ((EditText) pc.findViewById(id)).setText(text);
    }

    @Test
    public void rewardsShowThePointsEarned() throws Exception {
        // The device serial is registered before the rewards page opens, and the page is then
        // expected to show one job worth 100 points.
        ApiClient.send(new DeviceRegisterRequest("M1AAA0000002"));
        pc.findViewById(R.id.pc_reward).performClick();
        // The job list fills after a server call, so its single child is polled for.
        waitFor(() -> pc.findViewById(R.id.job_rl) != null && ((ViewGroup) pc.findViewById(R.id.job_rl)).getChildCount() == 1);
        ViewGroup job = (ViewGroup) ((ViewGroup) pc.findViewById(R.id.job_rl)).getChildAt(0);
        assertEquals("+100 points", ((TextView) job.findViewById(R.id.size)).getText().toString());
    }

    @Test
    public void profileAndPasswordChangesReachTheServer() throws Exception {
        pc.findViewById(R.id.pc_modify).performClick();
        waitFor(() -> pc.findViewById(R.id.edu_spinner) != null && ((Spinner) pc.findViewById(R.id.edu_spinner)).getAdapter() != null);
        type(R.id.firstname_edit, "Bea");
        type(R.id.lastname_edit, "Chen");
        // An empty nickname is refused with setting_modify_3, asserted right after the click with
        // no wait.
        type(R.id.nikename_edit, "");
        pc.findViewById(R.id.send_button).performClick();
        assertEquals(pc.getString(R.string.setting_modify_3), ShadowToast.getTextOfLatestToast());
        type(R.id.nikename_edit, "Bee");
        pc.findViewById(R.id.send_button).performClick();
        // A valid form goes to the server, so the success toast is polled for rather than read at
        // once.
        waitFor(() -> pc.getString(R.string.setting_success).equals(ShadowToast.getTextOfLatestToast()));
        // The login map is copied first, so Ticket and LoginID are kept even if the profile reload
        // replaces the global map.
        HashMap<String, String> profile = new HashMap<String, String>(MyGlobalVars.loginData);
        MyGlobalVars.Api.GetUserDataByTicketURL("sso0000004", profile.get("Ticket"));
        assertEquals("Bea", MyGlobalVars.loginData.get("FirstName"));
        assertEquals("Bee", MyGlobalVars.loginData.get("NickName"));

        pc.findViewById(R.id.pwd_text).performClick();
        waitFor(() -> pc.findViewById(R.id.oldpassword) != null);
        type(R.id.oldpassword, "secret999");
        type(R.id.newpassword, "newsecret1");
        type(R.id.checkpassword, "newsecret1");
        pc.findViewById(R.id.pc_chpwd_sendLayoutTxt).performClick();
        // A wrong old password is refused with setting_olderror, read right after the click.
        assertEquals(pc.getString(R.string.setting_olderror), ShadowToast.getTextOfLatestToast());
        type(R.id.oldpassword, "secret123");
        pc.findViewById(R.id.pc_chpwd_sendLayoutTxt).performClick();
        // MyGlobalVars.pwd takes the new password once the change succeeds, and a fresh ssologin
        // with it must return ResultCode "1".
        waitFor(() -> "newsecret1".equals(MyGlobalVars.pwd));
        assertEquals("1", MyGlobalVars.Api.ssologin("w000000011", profile.get("LoginID"), "newsecret1").get("ResultCode"));
    }
}
