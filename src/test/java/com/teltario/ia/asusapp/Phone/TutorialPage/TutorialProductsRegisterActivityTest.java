/*
 * Walks the tutorial's device registration while logged out. The screen shows Build.SERIAL and
 * fetches the model name. Register sends the user to TutorialLoginActivity for a result, and after
 * sign-up the device is registered and HomeActivity starts. Robolectric does not deliver the login
 * screen's result on its own, so the test feeds it back with receiveResult. Finally the server is
 * asked directly whether the serial is owned, and the tutorial-shown flag is awaited.
 */
package com.teltario.ia.asusapp.Phone.TutorialPage;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.api.ApiClient;
import com.teltario.api.request.DeviceOwnershipRequest;
import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import core.base.app.AppFlags;
import standin.server.StandInServer;

/** The mid tutorial's one-button registration of this device, with sign-up on its login screen. */
@RunWith(RobolectricTestRunner.class)
public class TutorialProductsRegisterActivityTest {

    @Test
    public void signsUpThenRegistersThisDeviceAndGoesHome() throws Exception {
        StandInServer.ensureStarted();
        // Build.SERIAL is a static final field, so it is set by reflection before the screen reads
        // and shows it.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "M1AAA0000002");
        final Activity screen = Robolectric.buildActivity(TutorialProductsRegisterActivity.class).setup().get();
        final TextView model = screen.findViewById(R.id.model_name);
        // The model name arrives from a request, so its text is polled until it is non-empty.
        waitUntil(() -> model.getText().length() > 0);
        assertEquals("M1AAA0000002", ((TextView) screen.findViewById(R.id.sn)).getText().toString());

        screen.findViewById(R.id.register).performClick(); // logged out: its login screen, on sign-up
        Intent toLogin = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The extra is expected to be 1; the default of 0 would show it was never put in.
        assertEquals(1, toLogin.getIntExtra("registerMyDevice", 0));
        final Activity login = Robolectric.buildActivity(TutorialLoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.mail)).setText("tpr" + System.nanoTime() + "@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret123");
        ((EditText) login.findViewById(R.id.password_again)).setText("secret124");
        login.findViewById(R.id.signup_btn).performClick();
        // Mismatched passwords are rejected with the setting_error toast, and the login screen
        // stays open for the second try.
        assertEquals(login.getString(R.string.setting_error), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.password_again)).setText("secret123");
        login.findViewById(R.id.signup_btn).performClick();
        waitUntil(() -> login.isFinishing());

        // The login screen's result code and intent are handed back to the tutorial screen under
        // the same request intent it started with.
        shadowOf(screen).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        waitUntil(() -> screen.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A StatusCode of 1 from the ownership request is taken as proof the serial was registered
        // by the flow above.
        assertEquals(1, ApiClient.send(new DeviceOwnershipRequest("M1AAA0000002")).getInt("StatusCode")); // registered
        // The tutorial flag is polled because it may be written after the screen has already
        // finished.
        waitUntil(() -> AppFlags.getPreferences().getBoolean("HAS_SHOWN_TUTORIAL", false));
    }
}
