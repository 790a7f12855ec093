/*
 * Walks the old phone catalogue inside one ChildTabGroup. The category grid opens level 3, level 3
 * opens a filter result, the filter dialog narrows and then widens that result, and a product
 * opens a view whose four pager pages are checked in turn, including where-to-buy searches on a
 * Google map and a Baidu map. Each step clicks and then takes home.top of the expected class, so
 * it depends on the step before having pushed its screen. MyGlobalVars.language, tabphoneHome and
 * Api are set here before the screens that use them. The grid helper waits for an exact item
 * count, and name reads one cell's label.
 */
package com.teltario.ia.asusapp.Phone.Home.Products;

import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.waitFor;
import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.teltario.api.APIClass;
import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.Phone.Home.Products.ProductView.BaiDuWhereActivity;
import com.teltario.ia.asusapp.Phone.Home.Products.ProductView.PhoneProductView;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ChildTabGroup;
import com.teltario.ia.asusapp.UIComponent.TabChildren;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The old phone catalogue: categories, level 3, a filtered product list, the product view, hot products. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCatalogueTest {

    /**
     * Waits for the adapter to exist with exactly n items, then asserts that count.
     */
    static GridView grid(android.view.View v, final int n) throws Exception {
        final GridView g = v.findViewById(R.id.phone_product_grid);
        waitFor(() -> g.getAdapter() != null && g.getAdapter().getCount() == n);
        assertEquals(n, g.getAdapter().getCount());
        return g;
    }

    /**
     * Builds a fresh cell for position i straight from the adapter, with no recycled view, and
     * reads its ItemText label, so it also works for cells that are off screen.
     */
    static String name(GridView g, int i) {
        return ((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.ItemText)).getText().toString();
    }

    @Test
    public void browseFilterAndView() throws Exception {
        StandInServer.ensureStarted();
        MainActivity main = TabChildren.hub();
        // The language is set after the hub starts but before the products screen opens, so the
        // catalogue is built for CountryUtility.TW.
        MyGlobalVars.language = CountryUtility.TW;
        PhoneProductsActivity products = ChildTabGroup.start(PhoneProductsActivity.class, new Intent());
        // The products screen's parent group; later screens are found among its children.
        ChildTabGroup home = (ChildTabGroup) products.getParent();
        MyGlobalVars.tabphoneHome = home;
        waitFor(() -> products.findViewById(R.id.phone_product_grid) != null);
        // The first fragment is the category page, which lists three product lines.
        GridView lines = grid(((PhoneCategoryActivity) products.getSupportFragmentManager().getFragments().get(0)).getView(), 3);
        lines.performItemClick(null, 0, 0);
        // Two children: the products screen and the level 3 screen pushed by the click.
        waitFor(() -> home.children.size() == 2);
        PhoneProductLevel3Activity level3 = home.top(PhoneProductLevel3Activity.class);
        // Level 3 lists two items; its first opens the filter result, which also lists two.
        grid(level3.getWindow().getDecorView(), 2).performItemClick(null, 0, 0);
        PhoneFilterResult result = home.top(PhoneFilterResult.class);
        GridView found = grid(result.getWindow().getDecorView(), 2);
        // The filter dialog, as the hub's filter menu item opens it: tick 14 inch, then 16 inch too.
        TabChildren.show(main, result);
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        ExpandableListView values = result.filterDialog.findViewById(R.id.filter_elv);
        // The expandable list is measured and laid out so that getChildAt returns real rows;
        // before layout it has no child views.
        values.measure(800, 2000);
        values.layout(0, 0, 800, 2000);
        // Row 1 is clicked with id 0, ticking the 14 inch value.
        values.performItemClick(values.getChildAt(1), 1, 0);
        result.filterDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK the grid drops to one product.
        grid(result.getWindow().getDecorView(), 1);
        assertEquals("Book 14", name(found, 0));
        // Ticking 16 inch and cancelling keeps the search at 14 inch.
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        waitFor(result.filterDialog::isShowing);
        // Row 2 (16 inch) is ticked and then the dialog is cancelled.
        values.performItemClick(values.getChildAt(2), 2, 1);
        result.filterDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        waitFor(result.filterDialog::isShowing);
        // Reopened and confirmed with no change, so the grid must still hold one item if the
        // cancel discarded the tick.
        result.filterDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The latest dialog is taken as the loading one; waiting for it to close means the search
        // is done before counting, since the count is already one and a wait on it alone would
        // pass at once.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertEquals(1, found.getAdapter().getCount());
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        // Laid out again so that row 2 is a real child before it is clicked.
        values.measure(800, 2000);
        values.layout(0, 0, 800, 2000);
        values.performItemClick(values.getChildAt(2), 2, 1);
        result.filterDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With both 14 and 16 inch ticked the grid widens back to two.
        grid(result.getWindow().getDecorView(), 2);

        found.performItemClick(null, 0, 0);
        PhoneProductView view = home.top(PhoneProductView.class);
        assertEquals("Book 14", ((TextView) view.findViewById(R.id.productName)).getText().toString());
        ViewPager tabs = view.findViewById(R.id.pager);
        // Four pages, used below at positions 0 to 3.
        assertEquals(4, tabs.getAdapter().getCount());
        WebView overview = view.findViewById(R.id.overviewWeb);
        waitFor(() -> shadowOf(overview).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(overview).getLastLoadDataWithBaseURL().data.contains("weighs one kilogram"));
        // Swiped page by page, as a user does: the pager makes the next page before it shows it.
        tabs.setCurrentItem(1);
        // The gallery page reuses the history_lv id.
        ListView gallery = view.findViewById(R.id.history_lv);
        waitFor(() -> gallery.getAdapter() != null);
        assertEquals(2, gallery.getAdapter().getCount());
        tabs.setCurrentItem(2);
        LinearLayout specs = view.findViewById(R.id.specsLin);
        // The specs page fills six rows.
        waitFor(() -> specs.getChildCount() == 6);
        assertEquals(6, specs.getChildCount());

        // Where to buy: a place that the map service does not know, then one that it knows.
        tabs.setCurrentItem(3);
        EditText address = view.findViewById(R.id.addr);
        GoogleMap map = ((MapView) view.findViewById(R.id.map)).getMap();
        // Enter on the address field starts the search; an unknown place gives the
        // check_connection toast and adds no marker.
        address.setText("Nowhere Street");
        address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(view.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(0, map.markers.size());
        address.setText("Taipei 101");
        address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Three markers, of which the second and third are the two stores.
        waitFor(() -> map.markers.size() == 3);
        assertEquals("North Store", map.markers.get(1).getTitle());
        assertEquals("South Store", map.markers.get(2).getTitle());

        // The same dealers on the Baidu map, placed from the address typed. With no GPS fix and no
        // address yet, the opening search has nowhere to search (not at 0,0).
        final List<String> searchedAt = Collections.synchronizedList(new ArrayList<String>());
        // The Api is replaced by a subclass that records the latitude and longitude of each
        // getDealer call, in that order, and still runs the real method.
        MyGlobalVars.Api = new APIClass(main) {
            @Override
            public ArrayList<HashMap<String, String>> getDealer(String hashId, String lon, String lat) {
                searchedAt.add(lat + "," + lon);
                return super.getDealer(hashId, lon, lat);
            }
        };
        Bundle args = new Bundle();
        args.putString("productHashedId", "NB14A");
        // The Baidu fragment is added by hand to the product view's fragment manager with the
        // product's hashed id; commitNow creates its view at once.
        BaiDuWhereActivity baidu = new BaiDuWhereActivity();
        baidu.setArguments(args);
        view.getSupportFragmentManager().beginTransaction().add(baidu, "baidu").commitNow();
        // The map view is the first child of mapLin.
        com.baidu.mapapi.map.MapView baiduMap = (com.baidu.mapapi.map.MapView) ((LinearLayout) baidu.getView().findViewById(R.id.mapLin)).getChildAt(0);
        EditText baiduAddress = baidu.getView().findViewById(R.id.addr);
        // The lat field is read by reflection; waiting until it is non-null means the position
        // read has finished before the address is typed.
        Field position = BaiDuWhereActivity.class.getDeclaredField("lat");
        position.setAccessible(true);
        waitFor(() -> position.get(baidu) != null); // the GPS position is read
        baiduAddress.setText("Taipei 101");
        baiduAddress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The centre is the searched point in millionths of a degree: 25.034 times 1,000,000 is
        // 25034000 and 121.5645 times 1,000,000 is 121564500.
        waitFor(() -> new GeoPoint(25034000, 121564500).equals(baiduMap.getMapCenter()));
        assertEquals(new GeoPoint(25034000, 121564500), baiduMap.getMapCenter());
        // The list may hold any number of searches, but each must be at the typed address's point.
        assertEquals(Collections.nCopies(searchedAt.size(), "25.034,121.5645"), searchedAt);
        // The first overlay holds the three dealer pins.
        ItemizedOverlay<?> pins = (ItemizedOverlay<?>) baiduMap.getOverlays().get(0);
        assertEquals(3, pins.size());
        assertEquals("North Store", pins.getItem(0).getTitle());

        // Hot products, and a second product from them.
        home.children.remove(view);
        ViewPager pages = products.findViewById(R.id.pager);
        // Page 1 of the products pager is the hot products page, the second fragment.
        pages.setCurrentItem(1);
        GridView hot = grid(((PhoneHotActivity) products.getSupportFragmentManager().getFragments().get(1)).getView(), 3);
        assertEquals("Phone 6", name(hot, 2));
        // The third hot item, Phone 6, is opened.
        hot.performItemClick(null, 2, 2);
        PhoneProductView phone = home.top(PhoneProductView.class);
        WebView phoneOverview = phone.findViewById(R.id.overviewWeb);
        waitFor(() -> shadowOf(phoneOverview).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(phoneOverview).getLastLoadDataWithBaseURL().data.contains("fits one hand"));
    }
}
