package com.teltario.ia.asusapp.Phone.MemberCenter;

import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.loginNewMember;
import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.type;
import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.teltario.api.ApiClient;
import com.teltario.api.request.DeviceRegisterRequest;
import com.teltario.api.request.WarrantyInfoRequest;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct.Warranty.PurchaseWarrantyActivity;
import com.teltario.ia.asusapp.R;

import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import core.base.app.api.request.PromoCodeRequest;
import standin.server.StandInServer;

/** The member centre's screens: its rows, the inquiry history, my products on the drawer, the one-page warranty purchase. */
@RunWith(RobolectricTestRunner.class)
public class MemberCenterTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        MyGlobalVars.loginData.clear();
        MyGlobalVars.ssoData.clear();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void onePagePurchaseOrdersAnOfferOfARegisteredProduct() throws Exception {
        loginNewMember("warranty1@example.com", "secret123");
        ApiClient.send(new DeviceRegisterRequest("M1AAA0000001"));
        JsonObject job = ApiClient.getJson(new WarrantyInfoRequest("M1AAA0000001"));
        JsonObject offer = ApiClient.getJson(new PromoCodeRequest(job, "")).getAsJsonArray("PRODUCTS").get(0).getAsJsonObject();
        FragmentActivity product = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PurchaseWarrantyActivity.launch(product, job, offer);
        PurchaseWarrantyActivity form = Robolectric.buildActivity(PurchaseWarrantyActivity.class,
                shadowOf(product).getNextStartedActivity()).setup().get();
        assertEquals("One more year of warranty", text(form, R.id.warranty_p_title));
        assertEquals("$99", text(form, R.id.warranty_p_price));

        int[] fields = {R.id.name_et_item1, R.id.email_et_item1, R.id.phone_et_item1, R.id.name_et_item2,
                R.id.city_et_item2, R.id.zip_code_et_item2, R.id.address_et_item2};
        for (int id : fields) {
            type(form, id, "ann@example.com");
        }
        type(form, R.id.phone_et_item1, "");
        assertFalse(form.findViewById(R.id.checkout_but_item3).isEnabled());
        type(form, R.id.phone_et_item1, "0912345678");
        assertTrue(form.findViewById(R.id.checkout_but_item3).isEnabled());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(form.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/wep/pay/S1")), browser);
        form.findViewById(R.id.checkout_but_item3).performClick();
        waitFor(form::isFinishing);
        String page = shadowOf(form).getNextStartedActivity().getDataString();
        assertEquals("https://www.vendor.example/wep/pay/S1", page);
        try (Scanner in = new Scanner(new URL(page).openStream(), "UTF-8")) {
            assertTrue(in.useDelimiter("\\A").next().contains("One more year of warranty, 99"));
        }
    }
}
