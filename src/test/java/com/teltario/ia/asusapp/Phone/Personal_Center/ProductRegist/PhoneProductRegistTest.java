/*
 * Drives registration of a product by serial through the tab hub. An account is signed up and
 * logged in through ApiClient, its data is copied into MyGlobalVars, and the drawer opens My
 * products. That list's header button starts the registration screen in the same tab group. An
 * unknown serial must raise the failure toast. A good serial must bring the tab back to home with
 * one product row beyond the header. Tapping that row, then the dialog's second item, must open
 * the product page with the expected hashed id.
 */
package com.teltario.ia.asusapp.Phone.Personal_Center.ProductRegist;

import static com.teltario.ia.asusapp.Phone.Home.HomeMainActivityTest.choose;
import static com.teltario.ia.asusapp.Phone.Home.HomeMainActivityTest.frame;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.current;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.page;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.teltario.api.ApiClient;
import com.teltario.api.member.LoginRequest;
import com.teltario.api.member.SignUpRequest;
import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.HomeMainActivity;
import com.teltario.ia.asusapp.Phone.Home.Products.ProductView.PhoneProductView;
import com.teltario.ia.asusapp.Phone.Personal_Center.MyProduct.MyProduct;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ShadowLocalActivityManager;
import com.teltario.ia.asusapp.UIComponent.TabPhoneHomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The old phone personal centre's products: register one by serial from my products, which then lists it and opens its page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLocalActivityManager.class, PhoneProductRegistTest.ShadowChildActivity.class})
public class PhoneProductRegistTest {

    /** As on a device: a tab-group child's finish tells its group, which shows the screen below (Robolectric's finish does not). */
    @Implements(Activity.class)
    public static class ShadowChildActivity extends ShadowActivity {
        @Implementation
        protected void finish() {
            super.finish();
            // Only children hosted in a tab group have a parent, so top-level activities finish as
            // Robolectric normally does; super.finish runs first so the child is already finishing
            // when the group is told.
            if (realActivity.getParent() != null) {
                realActivity.getParent().finishFromChild(realActivity);
            }
        }
    }

    private static ListView products(HomeMainActivity home) throws Exception {
        // The list is filled asynchronously, so this blocks until the home frame is a MyProduct
        // fragment whose list has an adapter. The lookup after it then reads the ready view, so
        // each call returns the list of whatever fragment is current.
        waitUntil(() -> frame(home) instanceof MyProduct && ((ListView) frame(home).getView().findViewById(R.id.myproduct_lv)).getAdapter() != null);
        return frame(home).getView().findViewById(R.id.myproduct_lv);
    }

    // The result is not awaited here, so callers wait on the toast or the tab themselves.
    private static void send(ProductsRegiActivity reg, String serial) {
        ((EditText) reg.findViewById(R.id.serial_number)).setText(serial);
        reg.findViewById(R.id.sendtext).performClick();
    }

    @Test
    public void registeredSerialIsListedAndOpensItsProduct() throws Exception {
        StandInServer.ensureStarted();
        // nanoTime makes each run sign up a login that is new to the server.
        String account = "pcreg" + System.nanoTime() + "@example.com";
        ApiClient.send(new SignUpRequest(new JSONObject().put("country", "TWN").put("login", account).put("passwd", "secret1")));
        ApiClient.send(new LoginRequest(account, "secret1"));
        // Copies ssoData into loginData and marks the user logged in, so the screens built next
        // read this account.
        MyGlobalVars.loginData.putAll(MyGlobalVars.ssoData);
        MyGlobalVars.checkLogin = true;
        MyGlobalVars.language = CountryUtility.TW;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        TabPhoneHomeActivity tab = (TabPhoneHomeActivity) page(main);
        HomeMainActivity home = current(tab);
        ExpandableListView drawer = home.findViewById(R.id.list_slidermenu);
        choose(drawer, 3); // Products, then My products
        choose(drawer, 5);
        // A new account has nothing registered, so the only row is the header and count minus
        // header count is 0.
        assertEquals(0, products(home).getAdapter().getCount() - products(home).getHeaderViewsCount());

        // The header button lives inside the list, so it is found from the list rather than the
        // activity; its tap makes the registration screen the tab's current screen.
        products(home).findViewById(R.id.myproduct_header_btn).performClick();
        ProductsRegiActivity reg = current(tab);
        // Idling lets the registration screen finish its setup before text is typed.
        shadowOf(Looper.getMainLooper()).idle();
        send(reg, "X0000000000"); // a serial the service does not know
        // The unknown serial must leave the user on this screen, showing the myproduct_reg_10
        // message.
        waitUntil(() -> reg.getString(R.string.myproduct_reg_10).equals(ShadowToast.getTextOfLatestToast()));
        send(reg, "P1AAA0000001");
        // A good serial finishes the registration screen, and through ShadowChildActivity the tab
        // returns to home. The rebuilt list must then hold 2 entries: the header and the new
        // product.
        waitUntil(() -> current(tab) == home && frame(home) instanceof MyProduct
                && ((ListView) frame(home).getView().findViewById(R.id.myproduct_lv)).getAdapter() != null
                && ((ListView) frame(home).getView().findViewById(R.id.myproduct_lv)).getAdapter().getCount() == 2);

        products(home).performItemClick(null, 1, 1); // the phone: its FAQ, information or events
        // The row tap opens a chooser dialog, and item 1 is the choice that must start
        // PhoneProductView in the tab.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        PhoneProductView page = current(tab);
        // The page must receive the hashed id of the product that the serial registered.
        assertEquals("PH6A", page.getIntent().getStringExtra("productHashedId"));
    }
}
