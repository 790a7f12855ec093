/*
 * Robolectric tests of SearchCouponActivity, where the searchKey and searchByAddress extras choose
 * between a keyword search and an address search. The search helper builds the screen and blocks
 * until the empty-text view shows a message or the list has an adapter. The titles helper then
 * reads the "title" entry of each row's map item. Conscrypt is switched off for the class, so
 * Robolectric does not install it as the security provider.
 */
package com.teltario.ia.asusapp.Phone.AsusCoupon;

import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

/** Coupon search by keyword or by address, as the intent asks. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SearchCouponActivityTest {

    /**
     * This runs once before the tests, so every search below finds StandInServer started.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted();
    }

    private static SearchCouponActivity search(String key, boolean byAddress) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchCouponActivity.class)
                .putExtra("searchKey", key).putExtra("searchByAddress", byAddress);
        SearchCouponActivity screen = Robolectric.buildActivity(SearchCouponActivity.class, intent).setup().get();
        // waitFor, shared from MemberAccountTest, polls until either end state appears. Both
        // conditions are needed because a search that lists nothing may only set the message.
        waitFor(() -> ((TextView) screen.findViewById(R.id.coupon_empty)).getText().length() > 0
                || ((ListView) screen.findViewById(R.id.coupon_list)).getAdapter() != null);
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static List<String> titles(SearchCouponActivity screen) {
        ListView list = screen.findViewById(R.id.coupon_list);
        List<String> titles = new ArrayList<>();
        // The loop checks for a null adapter on every pass, so a screen that never set one yields
        // an empty list instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(((Map<String, String>) list.getAdapter().getItem(i)).get("title"));
        }
        return titles;
    }

    @Test
    public void keywordAndAddressSearchListTheMatchingCouponsAndNoKeywordSearchesNothing() throws Exception {
        SearchCouponActivity byKey = search("notebook", false);
        // The keyword itself becomes the action bar title. Two coupons match it, in this order and
        // with the double spaces kept.
        assertEquals("notebook", byKey.getSupportActionBar().getTitle());
        assertEquals(List.of("Notebook sleeve  15% off", "Notebook cooling pad  20% off"), titles(byKey));

        // An address search for Kaohsiung matches only the cooling pad coupon.
        assertEquals(List.of("Notebook cooling pad  20% off"), titles(search("Kaohsiung", true)));

        // A null key lists no titles and shows the coupon_no_keyword message in place of results.
        SearchCouponActivity none = search(null, false);
        assertEquals(List.of(), titles(none));
        assertEquals(none.getString(R.string.coupon_no_keyword), ((TextView) none.findViewById(R.id.coupon_empty)).getText().toString());
    }
}
