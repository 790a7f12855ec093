/*
 * Runs the pad sign-up end to end on an sw600dp screen, with ShadowLocalActivityManager standing
 * in for the activity manager. It builds the hub and a home tab group, calls LoginClass.register,
 * presses the dialog's neutral button, and waits for RegisterActivity to become the current child
 * of that group. It then submits once with only the account filled and expects an error toast.
 * After that it fills the form and checks both the app's login state and that the server accepts
 * the new credentials.
 */
package com.teltario.ia.asusapp.Register;

import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.type;
import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.waitFor;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.current;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.teltario.ia.asusapp.Login.LoginClass;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ShadowLocalActivityManager;
import com.teltario.ia.asusapp.UIComponent.TabChildren;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import core.base.app.api.member.LoginState;
import standin.server.StandInServer;

/** The pad's sign-up, from its login dialog's register button on the home tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp", shadows = ShadowLocalActivityManager.class)
public class PadRegisterTest {

    @Test
    public void emptyPasswordOnceThenTheNewAccountExistsAndIsLoggedIn() throws Exception {
        StandInServer.ensureStarted();
        MainActivity main = TabChildren.hub();
        // The home tab group is assigned before register() runs. The wait below looks for
        // RegisterActivity as the current child of this same group.
        MyGlobalVars.tabHomeActivity = TabChildren.group(TabGroupChildActivity.class, new Bundle());
        new LoginClass(main).register();
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        login.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The wait also requires pReg_p3_next to exist, so the form's views are present before
        // anything is typed into them.
        waitFor(() -> current(MyGlobalVars.tabHomeActivity) instanceof RegisterActivity
                && current(MyGlobalVars.tabHomeActivity).findViewById(R.id.pReg_p3_next) != null);
        Activity page = current(MyGlobalVars.tabHomeActivity);

        type(page, R.id.pReg_p1_account, "padregister@example.com");
        page.findViewById(R.id.pReg_p3_next).performClick();
        // Only the account is filled at this point, so the click must be refused with the
        // setting_error1 toast.
        assertEquals(page.getString(R.string.setting_error1), ShadowToast.getTextOfLatestToast());
        type(page, R.id.pReg_p1_pw, "secret123");
        type(page, R.id.pReg_p1_pw2, "secret123");
        ((Spinner) page.findViewById(R.id.country_spinner)).setSelection(2);
        ((CheckBox) page.findViewById(R.id.pReg_p3_checkBox)).setChecked(true);
        // The spinner is at position 2 and the terms box is checked, so this click goes through.
        // Its outcome arrives asynchronously, which is why the test waits on LoginState rather
        // than asserting at once.
        page.findViewById(R.id.pReg_p3_next).performClick();
        waitFor(() -> LoginState.isLoggedIn());
        assertTrue(MyGlobalVars.checkLogin);
        // A fresh ssologin answering ResultCode "1" for the same address and password shows that
        // the account now exists on the server.
        assertEquals("1", MyGlobalVars.Api.ssologin("w000000011", "padregister@example.com", "secret123").get("ResultCode"));
    }
}
