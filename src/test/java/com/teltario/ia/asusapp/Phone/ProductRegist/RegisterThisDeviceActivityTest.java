/*
 * Checks the register-this-device screen for a fresh account with Build.SERIAL set. The first
 * launch shows the model name, and its register button finishes the screen and starts
 * MyProductActivity. A second launch must finish by itself, with the DeviceRegistered preference
 * set, and also start MyProductActivity.
 */
package com.teltario.ia.asusapp.Phone.ProductRegist;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.widget.TextView;

import com.teltario.api.ApiClient;
import com.teltario.api.member.LoginRequest;
import com.teltario.api.member.SignUpRequest;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct.MyProductActivity;
import com.teltario.ia.asusapp.R;

import core.base.app.settings.AppSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterThisDeviceActivityTest {

    /** An unregistered device is offered and registered; once registered, the screen goes straight to My Products. */
    @Test
    public void registersThisDeviceThenGoesStraightToMyProducts() throws Exception {
        StandInServer.ensureStarted();
        AppSettings.checkConnection();
        String account = "rtd" + System.nanoTime() + "@example.com";
        ApiClient.send(new SignUpRequest(new JSONObject().put("country", "USA").put("login", account).put("passwd", "secret1")));
        ApiClient.send(new LoginRequest(account, "secret1"));
        // Build.SERIAL is final, so ReflectionHelpers writes it; the model name awaited below
        // depends on this serial.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "P1AAA0000002");

        final Activity first = Robolectric.buildActivity(RegisterThisDeviceActivity.class).setup().get();
        final TextView model = first.findViewById(R.id.model_name);
        // The model name arrives after a lookup, so registering waits until the TextView shows it.
        waitUntil(() -> model.getText().toString().equals("Phone (P6)"));
        first.findViewById(R.id.register).performClick();
        // Registering finishes the screen; the next started activity must be MyProductActivity.
        waitUntil(() -> first.isFinishing());
        assertEquals(MyProductActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // A second, new instance for the same account and serial must skip the offer and finish on
        // its own.
        final Activity again = Robolectric.buildActivity(RegisterThisDeviceActivity.class).setup().get();
        waitUntil(() -> again.isFinishing() && MyGlobalVars.getPreferences().getBoolean("DeviceRegistered", false));
        assertEquals(MyProductActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
