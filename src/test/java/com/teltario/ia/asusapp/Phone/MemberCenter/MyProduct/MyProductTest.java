/*
 * Drives the member's product pages end to end against StandInServer, from the product list and
 * its detail page through the warranty purchase flow. Before each test, logIn signs up and logs in
 * a fresh account. Each test then registers a serial with DeviceRegisterRequest before opening
 * MyProductActivity. The helpers chain together: productInfo opens a product's detail page,
 * options walks from that page through the agreement and the form to the packages page, and next
 * turns each started intent into the following screen. The two warranty tests differ only in the
 * serial and the chosen country, which decides whether a tax quote dialog comes before the payment
 * page.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.api.ApiClient;
import com.teltario.api.member.LoginRequest;
import com.teltario.api.member.SignUpRequest;
import com.teltario.api.request.DeviceRegisterRequest;
import com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct.Warranty.PurchaseAgreeWarrantyActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct.Warranty.PurchaseWarrantyOptionsActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct.Warranty.WarrantyFillInfoActivity;
import com.teltario.ia.asusapp.R;

import core.base.app.api.country.CountryHelper;
import core.base.app.settings.AppSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyProductTest {

    /**
     * Runs before every test, so each test sees its own newly created account and the products it
     * registers.
     */
    @Before
    public void logIn() throws Exception {
        StandInServer.ensureStarted();
        AppSettings.checkConnection();
        // The nanoTime suffix makes the login unique on every run, so sign-up never meets an
        // account that already exists on the shared server.
        String account = "mypd" + System.nanoTime() + "@example.com";
        ApiClient.send(new SignUpRequest(new JSONObject().put("country", "USA").put("login", account).put("passwd", "secret1")));
        ApiClient.send(new LoginRequest(account, "secret1"));
    }

    /** The activity the given one started last, built from that intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Pops the most recent started intent from the source activity, so calling next twice on
        // one activity returns two different intents. It throws if nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails early with a readable class-name mismatch instead of building the wrong screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Assumes the view with that id is a TextView; any other type throws a ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Registering the serial first is what makes the list hold exactly one row for this account.
     */
    private Activity productInfo(String sn) throws Exception {
        ApiClient.send(new DeviceRegisterRequest(sn));
        final MyProductActivity list = Robolectric.buildActivity(MyProductActivity.class).setup().get();
        final RecyclerView rows = list.findViewById(R.id.myproduct_rv);
        // Waits until the adapter reports one item and the RecyclerView has actually laid out one
        // child; clicking before the child exists would throw.
        waitUntil(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        return next(list, ProductInfoActivity.class);
    }

    @Test
    public void myProductShowsItsRepairWarrantyEventsAndBarcode() throws Exception {
        final Activity info = productInfo("N1AAA0000001");
        assertEquals("N1AAA0000001", text(info, R.id.sn_tv));
        // The case number, warranty date and event list arrive from the server after the page
        // opens, so all three are polled together rather than read once.
        waitUntil(() -> text(info, R.id.caseno_tv).equals("RMA24050001") && text(info, R.id.warranty_date_tv).equals("2025/05/01")
                && ((RecyclerView) info.findViewById(R.id.event_rv)).getAdapter().getItemCount() == 1);
        assertTrue(info.findViewById(R.id.warranty_btn).isEnabled());

        // Tapping the barcode image opens ProductBarcodeActivity, which is expected to show the
        // same serial.
        info.findViewById(R.id.barcode_img).performClick();
        Activity barcode = next(info, ProductBarcodeActivity.class);
        assertEquals("N1AAA0000001", text(barcode, R.id.product_sn));
    }

    /** From the product's warranty button through the form (country picked unless null) to the packages page. */
    private PurchaseWarrantyOptionsActivity options(String sn, String country) throws Exception {
        // The warranty button is enabled only after the product's data has loaded, so it is
        // clicked only once that has happened.
        final Activity info = productInfo(sn);
        waitUntil(() -> info.findViewById(R.id.warranty_btn).isEnabled());
        info.findViewById(R.id.warranty_btn).performClick();
        Activity agree = next(info, PurchaseAgreeWarrantyActivity.class);
        agree.findViewById(R.id.agree_btn).performClick();
        final WarrantyFillInfoActivity form = next(agree, WarrantyFillInfoActivity.class);
        // One email-shaped string fills all seven fields, including name, phone and zip, so a
        // single value serves every field the form checks.
        for (int id : new int[] {R.id.name_et_item1, R.id.email_et_item1, R.id.phone_et_item1, R.id.name_et_item2,
                R.id.city_et_item2, R.id.zip_code_et_item2, R.id.address_et_item2}) {
            ((EditText) form.findViewById(id)).setText("x@example.com");
        }
        // A null country keeps the spinner's default selection. The US test relies on this, while
        // the German test selects its country by its index in CountryHelper's name list.
        if (country != null) {
            ((Spinner) form.findViewById(R.id.country_spinner_item2)).setSelection(CountryHelper.getCountryNames().indexOf(country));
        }
        ((EditText) form.findViewById(R.id.promotion_code_et)).setText("SPRING20");
        // Checkout reaches the server before the packages page starts, so the test polls
        // peekNextStartedActivity, which does not consume the intent that next later pops.
        form.findViewById(R.id.checkout_but_item3).performClick();
        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        return next(form, PurchaseWarrantyOptionsActivity.class);
    }

    @Test
    public void warrantyOutsideUsIsOrderedDirectlyAndOpensThePaymentPage() throws Exception {
        final PurchaseWarrantyOptionsActivity options = options("M1AAA0000001", "Germany");
        final RecyclerView packages = options.findViewById(R.id.recycler_view);
        // The first package shows its price after the SPRING20 code typed on the form, formatted
        // as "$ " followed by two decimals.
        assertEquals("$ 79.20", ((TextView) packages.getChildAt(0).findViewById(R.id.warranty_discount_price)).getText().toString());

        packages.getChildAt(0).performClick();
        waitUntil(() -> shadowOf(options).peekNextStartedActivity() != null);
        // Outside the US, tapping a package orders it at once and opens a browser intent whose URL
        // is the pay path followed by the serial and an underscore.
        assertTrue(shadowOf(options).getNextStartedActivity().getDataString().startsWith("https://www.vendor.example/wep/pay/M1AAA0000001_"));
    }

    @Test
    public void usWarrantyIsTaxQuotedThenOrderedAndOpensThePaymentPage() throws Exception {
        final PurchaseWarrantyOptionsActivity options = options("N1BBB0000001", null);
        ((RecyclerView) options.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // A ProgressDialog shows while the quote is fetched. The wait ends only when the latest
        // dialog is a shown non-progress dialog, the tax quote, whose positive button then
        // confirms the order.
        waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(options).peekNextStartedActivity() != null);
        assertTrue(shadowOf(options).getNextStartedActivity().getDataString().startsWith("https://www.vendor.example/wep/pay/N1BBB0000001_"));
    }
}
