/*
 * Exercises the old register tab inside a hub that setUp rebuilds, with login data cleared and a
 * fresh tabphoneHome group. The test first submits the empty form and expects the setting_null
 * toast. It then fills the account, both passwords, the country and the agreement box, submits
 * again and waits for checkLogin. Finally it checks LoginState, the stored LoginID and a direct
 * ssologin of the new account.
 */
package com.teltario.ia.asusapp.Phone.Register;

import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.type;
import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.waitFor;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.current;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ShadowLocalActivityManager;
import com.teltario.ia.asusapp.UIComponent.TabChildren;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.teltario.ia.asusapp.UIComponent.TabPhoneRegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import core.base.app.api.member.LoginState;
import standin.server.StandInServer;

/** The old hub's register tab: the sign-up form, then the new member is logged in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class OldRegisterTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        // Clearing these makes the later wait on checkLogin prove that this sign-up logged in, not
        // an earlier test.
        MyGlobalVars.loginData.clear();
        MyGlobalVars.checkLogin = false;
        TabChildren.hub();
        MyGlobalVars.tabphoneHome = TabChildren.group(TabGroupChildActivity.class, new Bundle());
    }

    @Test
    public void emptyAccountOnceThenTheNewAccountExistsAndIsLoggedIn() throws Exception {
        // current returns the screen the register tab group shows, not the group itself.
        Activity page = current(Robolectric.buildActivity(TabPhoneRegisterActivity.class).setup().get());
        // The next button may appear after setup, so the test waits until it exists.
        waitFor(() -> page.findViewById(R.id.pReg_p3_next) != null);
        page.findViewById(R.id.pReg_p3_next).performClick();
        // Submitting with every field empty must stop at the setting_null toast.
        assertEquals(page.getString(R.string.setting_null), ShadowToast.getTextOfLatestToast());

        type(page, R.id.pReg_p1_account, "oldregister@example.com");
        type(page, R.id.pReg_p1_pw, "secret123");
        type(page, R.id.pReg_p1_pw2, "secret123");
        ((Spinner) page.findViewById(R.id.country_spinner)).setSelection(2);
        ((CheckBox) page.findViewById(R.id.pReg_p3_checkBox)).setChecked(true);
        // Spinner selection can be delivered later, so the test waits for position 2 before
        // submitting.
        waitFor(() -> ((Spinner) page.findViewById(R.id.country_spinner)).getSelectedItemPosition() == 2);
        page.findViewById(R.id.pReg_p3_next).performClick();
        // Waits for the sign-up and the login after it to set checkLogin.
        waitFor(() -> MyGlobalVars.checkLogin);
        assertTrue(LoginState.isLoggedIn());
        assertEquals("oldregister@example.com", MyGlobalVars.loginData.get("LoginID"));
        // A separate ssologin with the same password must give ResultCode 1 for the new account.
        assertEquals("1", MyGlobalVars.Api.ssologin("w000000011", "oldregister@example.com", "secret123").get("ResultCode"));
    }
}
