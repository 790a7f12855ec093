/*
 * Walks the member centre's menu and the screens its rows open, then the one-page warranty
 * purchase. tap finds a row in the menu's RecyclerView by its title string and clicks it. next
 * checks the class of the activity that click started and builds it from the recorded intent, so a
 * test can chain one screen into the next. The data the screens list is first put on the server
 * through ApiClient, MyGlobalVars.Api and OldMarketEventTest.signUp, then read back through the
 * UI.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter;

import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.lastMessage;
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltario.api.APIClass;
import com.teltario.api.ApiClient;
import com.teltario.api.request.DeviceRegisterRequest;
import com.teltario.api.request.WarrantyInfoRequest;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.MarketEvent.OldMarketEventTest;
import com.teltario.ia.asusapp.Phone.MarketEvent.MyMarketEventActivity;
import com.teltario.ia.asusapp.Phone.MarketEvent.MyMarketEventDetailActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct.MyProductsActivityOnDrawer;
import com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct.Warranty.PurchaseWarrantyActivity;
import com.teltario.ia.asusapp.Phone.SupportInquiry.TMSSInquiryHistoryActivity;
import com.teltario.ia.asusapp.R;

import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.base.app.api.request.PromoCodeRequest;
import standin.server.StandInServer;

/** The member centre's screens: its rows, the inquiry history, my products on the drawer, my events, the one-page warranty purchase. */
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

    /** Taps the row of the menu whose title is the string given. */
    private static void tap(android.app.Activity screen, int title) throws Exception {
        // Waits until the list has any row, then compares each row's tv text with the resolved
        // title string and clicks the first match. Only rows currently attached as children are
        // searched, and no match throws an AssertionError naming the title.
        RecyclerView rows = screen.findViewById(R.id.lv);
        waitFor(() -> rows.getChildCount() > 0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.tv)).getText().toString().equals(screen.getString(title))) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + screen.getString(title));
    }

    /**
     * Each call takes one intent off the queue of started activities; if nothing was started, the
     * intent is null and the class check throws NullPointerException.
     */
    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void rowsOpenTheMembersInquiriesProductsAndEvents() throws Exception {
        MyGlobalVars.language = 0;
        MyGlobalVars.Api = new APIClass(RuntimeEnvironment.getApplication());
        MemberCenterActivity guest = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        // A guest tapping my products must get the phone_setLogin dialog, and no screen may start.
        tap(guest, R.string.myproduct);
        assertEquals(guest.getString(R.string.phone_setLogin), lastMessage());
        assertEquals(null, shadowOf(guest).getNextStartedActivity());

        loginNewMember("center1@example.com", "secret123");
        // The registered serial and the inquiry created on the next line are what the lists below
        // must show: one product and one case.
        ApiClient.send(new DeviceRegisterRequest("N1AAA0000002"));
        MyGlobalVars.Api.creSuggestURL("Ann", "center1@example.com", "", "TWN", "Taiwan", "No sound", "1", "Speakers are silent.", "en");
        MemberCenterActivity center = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        tap(center, R.string.member_record);
        InquiryHistoryActivity history = next(center, InquiryHistoryActivity.class);
        tap(history, R.string.tmss_history);
        TMSSInquiryHistoryActivity cases = next(history, TMSSInquiryHistoryActivity.class);
        ListView caseList = cases.findViewById(R.id.history_lv);
        // The case list fills in the background, so the wait needs both an adapter and exactly one
        // case.
        waitFor(() -> caseList.getAdapter() != null && caseList.getAdapter().getCount() == 1);
        assertEquals(1, caseList.getAdapter().getCount());

        // The centre screen is reused; next already took its earlier intent, so the queue now
        // holds only the start from this tap.
        tap(center, R.string.myproduct);
        MyProductsActivityOnDrawer products = next(center, MyProductsActivityOnDrawer.class);
        RecyclerView productRows = products.findViewById(R.id.myproduct_rv);
        waitFor(() -> productRows.getChildCount() == 1);
        assertEquals("N1AAA0000002", ((TextView) productRows.getChildAt(0).findViewById(R.id.sn_tv)).getText().toString());

        // Signing up event E101 for the registered serial gives the events list its one row,
        // titled Notebook spring gift.
        OldMarketEventTest.signUp("E101", "N1AAA0000002");
        tap(center, R.string.home_mymarket_activity);
        MyMarketEventActivity events = next(center, MyMarketEventActivity.class);
        RecyclerView eventRows = events.findViewById(R.id.market_event_listview);
        waitFor(() -> eventRows.getChildCount() == 1);
        assertEquals("Notebook spring gift", ((TextView) eventRows.getChildAt(0).findViewById(R.id.market_event_text)).getText().toString());
        eventRows.getChildAt(0).performClick();
        // The detail screen starts only after background work, so the wait uses peek and leaves
        // the intent queued for next.
        waitFor(() -> shadowOf(events).peekNextStartedActivity() != null);
        MyMarketEventDetailActivity event = next(events, MyMarketEventDetailActivity.class);
        assertEquals("Notebook spring gift", text(event, R.id.title));
        assertEquals("N1AAA0000002", text(event, R.id.sn));
    }

    @Test
    public void onePagePurchaseOrdersAnOfferOfARegisteredProduct() throws Exception {
        loginNewMember("warranty1@example.com", "secret123");
        ApiClient.send(new DeviceRegisterRequest("M1AAA0000001"));
        JsonObject job = ApiClient.getJson(new WarrantyInfoRequest("M1AAA0000001"));
        // The offer shown on the form is the first product in the promo code answer for the
        // warranty info, asked for with an empty code.
        JsonObject offer = ApiClient.getJson(new PromoCodeRequest(job, "")).getAsJsonArray("PRODUCTS").get(0).getAsJsonObject();
        FragmentActivity product = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PurchaseWarrantyActivity.launch(product, job, offer);
        PurchaseWarrantyActivity form = Robolectric.buildActivity(PurchaseWarrantyActivity.class,
                shadowOf(product).getNextStartedActivity()).setup().get();
        assertEquals("One more year of warranty", text(form, R.id.warranty_p_title));
        assertEquals("$99", text(form, R.id.warranty_p_price));

        // Every field gets the same text. Clearing only the phone must disable checkout, and
        // typing a phone number must enable it again.
        int[] fields = {R.id.name_et_item1, R.id.email_et_item1, R.id.phone_et_item1, R.id.name_et_item2,
                R.id.city_et_item2, R.id.zip_code_et_item2, R.id.address_et_item2};
        for (int id : fields) {
            type(form, id, "ann@example.com");
        }
        type(form, R.id.phone_et_item1, "");
        assertFalse(form.findViewById(R.id.checkout_but_item3).isEnabled());
        type(form, R.id.phone_et_item1, "0912345678");
        assertTrue(form.findViewById(R.id.checkout_but_item3).isEnabled());

        // An activity is registered for viewing the payment page, so that view intent resolves in
        // the test's package manager.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(form.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/wep/pay/S1")), browser);
        form.findViewById(R.id.checkout_but_item3).performClick();
        waitFor(form::isFinishing);
        // The finished form leaves the payment page's view intent queued, and its data is the page
        // address that is fetched below.
        String page = shadowOf(form).getNextStartedActivity().getDataString();
        assertEquals("https://www.vendor.example/wep/pay/S1", page);
        try (Scanner in = new Scanner(new URL(page).openStream(), "UTF-8")) {
            // The delimiter \A makes the Scanner return the whole page as one token, which must
            // name the offer with its price of 99.
            assertTrue(in.useDelimiter("\\A").next().contains("One more year of warranty, 99"));
        }
    }
}
