/*
 * Checks serial registration on ProductsRegistrationActivity against StandInServer for a freshly
 * signed-up TWN account. The submit helper types a serial, clicks submit and returns the toast the
 * screen answers with. It then clears the toasts so the next submit waits for a new one. The
 * single test shows a malformed serial refused, a good one accepted with RESULT_OK, and the same
 * serial refused on a second screen as already registered.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.ProductRegistration;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.teltario.api.ApiClient;
import com.teltario.api.member.LoginRequest;
import com.teltario.api.member.SignUpRequest;
import com.teltario.ia.asusapp.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProductsRegistrationTest {

    @Before
    public void logIn() throws Exception {
        StandInServer.ensureStarted();
        // The nanoTime suffix gives every run a new account, so the serial used below is not yet
        // registered to it.
        String account = "preg" + System.nanoTime() + "@example.com";
        ApiClient.send(new SignUpRequest(new JSONObject().put("country", "TWN").put("login", account).put("passwd", "secret1")));
        ApiClient.send(new LoginRequest(account, "secret1"));
    }

    private String submit(Activity activity, String sn) throws Exception {
        ((EditText) activity.findViewById(R.id.sn_input)).setText(sn);
        activity.findViewById(R.id.submit_btn).performClick();
        // The answer arrives asynchronously, so the test waits for any toast to appear.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        // Resetting is required: otherwise the next call's waitUntil would see the old toast at
        // once and return stale text.
        ShadowToast.reset();
        return text;
    }

    @Test
    public void aSerialIsRegisteredOnceAndUnknownOnesAreRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(ProductsRegistrationActivity.class).setup().get();
        // With no serial typed yet, the submit button starts disabled.
        assertFalse(activity.findViewById(R.id.submit_btn).isEnabled());
        assertEquals(activity.getString(R.string.invalidSN), submit(activity, "X0000000000"));
        assertEquals(activity.getString(R.string.myproduct_reg_11), submit(activity, "G1AAA0000001"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // A second screen instance proves the duplicate check comes from the server and not from
        // the first screen's state.
        Activity again = Robolectric.buildActivity(ProductsRegistrationActivity.class).setup().get();
        assertEquals(activity.getString(R.string.myproduct_reg_9), submit(again, "G1AAA0000001"));
    }
}
