/*
 * Robolectric test of ProductsRegistrationActivity when it was started for a result by
 * MarketEventDetailActivity. After a new member logs in, a serial is entered and submitted. The
 * screen must finish with RESULT_OK and the serial in an sn extra, and it must start no other
 * activity.
 */
package com.teltario.ia.asusapp.Phone.Home;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.widget.EditText;

import com.teltario.ia.asusapp.Phone.MarketEvent.MarketEventDetailActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest;
import com.teltario.ia.asusapp.Phone.MemberCenter.ProductRegistration.ProductsRegistrationActivity;
import com.teltario.ia.asusapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

import standin.server.StandInServer;

/** A screen that tells Home of an event while another screen waits for its result: Home stays shut. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HomeEventTest {

    @Test
    public void registrationForAnEventReturnsTheSerialInsteadOfOpeningHome() throws Exception {
        StandInServer.ensureStarted();
        // The nanoTime suffix gives each run a new account, so sign-up and login start from a
        // clean member.
        MemberAccountTest.loginNewMember("event" + System.nanoTime() + "@example.com", "secret123");
        Activity screen = Robolectric.buildActivity(ProductsRegistrationActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        // The calling activity is set before submitting, so the screen sees itself as started for
        // a result.
        shadow.setCallingActivity(new ComponentName(RuntimeEnvironment.getApplication(), MarketEventDetailActivity.class));
        ((EditText) screen.findViewById(R.id.sn_input)).setText("M1AAA0000003");
        screen.findViewById(R.id.submit_btn).performClick();
        // The registration is answered asynchronously, so the test waits until the screen is
        // finishing before reading the result.
        waitUntil(() -> screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("M1AAA0000003", shadow.getResultIntent().getStringExtra("sn"));
        // No activity was started from the application.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
