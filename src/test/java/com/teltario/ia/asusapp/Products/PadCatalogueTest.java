/*
 * Walks the tablet-layout products tab from categories down to one product and back, on a 1280x800
 * landscape configuration. Screens are children of a ChildTabGroup: tab.top() gives the newest
 * child and closeTop() pops it. The three closeTop calls therefore return from detail, search and
 * level 3 to the products screen. grid() waits for a GridView to hold a given count, and name()
 * reads its first cell. starred() opens an older product page and presses its star. The history is
 * checked empty first and then with one entry, and favorites.json ends holding the three starred
 * products.
 */
package com.teltario.ia.asusapp.Products;

import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Products.AdvancedSearch.AdvancedSearchActivity;
import com.teltario.ia.asusapp.Products.AdvancedSearch.ProductsAdvancedDetailActivity;
import com.teltario.ia.asusapp.Products.AdvancedSearch.ProductsGalleryActivity;
import com.teltario.ia.asusapp.Products.AdvancedSearch.ProductsOverViewActivity;
import com.teltario.ia.asusapp.Products.AdvancedSearch.ProductsSpecsActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ChildTabGroup;
import com.teltario.ia.asusapp.UIComponent.TabChildren;
import com.teltario.ia.asusapp.UIComponent.LoaderImageView;
import com.selderio.json.ReadJSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The old pad catalogue: categories, level 3, filters, product detail pages, hot products, view history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PadCatalogueTest {

    /**
     * Waits until the grid's adapter exists and holds exactly n items, then asserts the count
     * again after the wait.
     */
    static GridView grid(View v, int id, final int n) throws Exception {
        final GridView g = v.findViewById(id);
        waitFor(() -> g.getAdapter() != null && g.getAdapter().getCount() == n);
        assertEquals(n, g.getAdapter().getCount());
        return g;
    }

    static String name(GridView g) {
        // Builds the first cell's view straight from the adapter instead of reading a laid-out
        // child, so the grid never needs to be measured.
        return ((TextView) g.getAdapter().getView(0, null, g).findViewById(R.id.ItemText)).getText().toString();
    }

    /** Starts an older pad product page for a product as a child of the products tab, then presses its star (it acts as the finger lifts); gives the page. */
    static <T extends Activity> T starred(ChildTabGroup tab, Class<T> type, String hashId, String name) throws Exception {
        tab.startChildActivity(type.getName(), new Intent(tab, type).putExtra("productHashedId", hashId).putExtra("BlockImg", name));
        T page = tab.top(type);
        // The page shows a dialog while it loads, so the star is pressed only once the latest
        // dialog is no longer showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        View star = page.findViewById(R.id.joinlik_layout);
        // The star reacts as the finger lifts, so a full DOWN and UP pair is dispatched instead of
        // a single performClick.
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The dialog that follows the press is expected to carry the track_join message.
        assertEquals(page.getString(R.string.track_join), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        return page;
    }

    @Test
    public void browseFilterViewAndHistory() throws Exception {
        StandInServer.ensureStarted();
        MainActivity main = TabChildren.hub();
        // The language is set before ProductsActivity starts, so its catalogue requests use
        // Taiwan.
        MyGlobalVars.language = CountryUtility.TW;
        ProductsActivity products = ChildTabGroup.start(ProductsActivity.class, new Intent());
        ChildTabGroup tab = (ChildTabGroup) products.getParent();

        // Nothing viewed yet: the history (the hub's list menu item) says so.
        TabChildren.show(main, products);
        // show() made the products screen current in the hub, so the menu click reaches it. With
        // nothing viewed, the menu click gives a toast instead of the history dialog.
        shadowOf(main).clickMenuItem(R.id.menu_list);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(products.getString(R.string.product_no_his), ShadowToast.getTextOfLatestToast());

        View categories = products.getSupportFragmentManager().getFragments().get(0).getView();
        grid(categories, R.id.phone_product_grid, 3).performItemClick(null, 0, 0);
        // Two children: the products screen and the level 3 screen just started.
        waitFor(() -> tab.children.size() == 2);
        ProductLevel3Activity level3 = tab.top(ProductLevel3Activity.class);
        grid(level3.getWindow().getDecorView(), R.id.phone_product_grid, 2).performItemClick(null, 0, 0);
        AdvancedSearchActivity search = tab.top(AdvancedSearchActivity.class);
        GridView found = grid(search.getWindow().getDecorView(), R.id.products_gridview, 2);

        // Filter by screen size: 16 inch, then 14 inch instead.
        ExpandableListView filters = search.findViewById(R.id.controller_ExpandableListView);
        // The filter list has no child views until laid out. The raw ints 600 and 2000 carry no
        // mode bits, so measure treats them as UNSPECIFIED specs. Children 1 and 2 are the 14 and
        // 16 inch rows, as the resulting names show.
        filters.measure(600, 2000);
        filters.layout(0, 0, 600, 2000);
        filters.getChildAt(2).findViewById(R.id.checkbox).performClick();
        waitFor(() -> found.getAdapter().getCount() == 1 && name(found).equals("Book 16"));
        assertEquals("Book 16", name(found));
        // 16 inch is unchecked before 14 is checked, so only one size filter is on when the count
        // of one is awaited.
        filters.getChildAt(2).findViewById(R.id.checkbox).performClick();
        filters.getChildAt(1).findViewById(R.id.checkbox).performClick();
        waitFor(() -> found.getAdapter().getCount() == 1 && name(found).equals("Book 14"));
        assertEquals("Book 14", name(found));

        found.performItemClick(null, 0, 0);
        ProductsAdvancedDetailActivity detail = tab.top(ProductsAdvancedDetailActivity.class);
        assertEquals("Book 14", ((TextView) detail.findViewById(R.id.productName)).getText().toString());
        WebView overview = detail.findViewById(R.id.overviewWeb);
        // The overview HTML is loaded with loadDataWithBaseURL after a request, so the shadow's
        // last load is polled until one exists.
        waitFor(() -> shadowOf(overview).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(overview).getLastLoadDataWithBaseURL().data.contains("weighs one kilogram"));
        ListView pages = detail.findViewById(R.id.product_detail_listview);
        assertEquals(4, pages.getAdapter().getCount());
        // Rows 1, 2 and 3 of the detail list switch the page to the picture pager, the spec rows
        // and the store search map, each awaited before its check.
        pages.performItemClick(null, 1, 1);
        waitFor(() -> detail.findViewById(R.id.pager) != null && ((ViewPager) detail.findViewById(R.id.pager)).getAdapter() != null);
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.pager)).getAdapter().getCount());
        pages.performItemClick(null, 2, 2);
        waitFor(() -> detail.findViewById(R.id.specsLin) != null && ((LinearLayout) detail.findViewById(R.id.specsLin)).getChildCount() == 6);
        assertEquals(6, ((LinearLayout) detail.findViewById(R.id.specsLin)).getChildCount());
        pages.performItemClick(null, 3, 3);
        waitFor(() -> detail.findViewById(R.id.search_store) != null);
        GoogleMap map = ((MapView) detail.findViewById(R.id.map)).getMap();
        EditText address = detail.findViewById(R.id.search_store);
        address.setText("Taipei 101");
        // The IME search action runs the store search for the typed address, and three markers are
        // awaited on the map.
        address.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> map.markers.size() == 3);
        assertEquals(3, map.markers.size());

        // Back to the products screen: hot products, then the history, which now holds the notebook viewed.
        tab.closeTop();
        tab.closeTop();
        tab.closeTop();
        ViewPager tabs = products.findViewById(R.id.mPager);
        // Page 1 of the products pager holds the hot products, read from fragment index 1.
        tabs.setCurrentItem(1);
        grid(products.getSupportFragmentManager().getFragments().get(1).getView(), R.id.phone_product_grid, 3);
        TabChildren.show(main, products);
        shadowOf(main).clickMenuItem(R.id.menu_list);
        // With one product viewed, the menu opens phDialog instead of the empty-history toast.
        waitFor(() -> products.phDialog.isShowing());
        ListView history = products.phDialog.padHistoryDialog.findViewById(R.id.product_history_lv);
        assertEquals(1, history.getAdapter().getCount());
        history.performItemClick(null, 0, 0);
        assertEquals("Book 14", ((TextView) tab.top(ProductsAdvancedDetailActivity.class).findViewById(R.id.productName)).getText().toString());

        // The older pad pages of a product, each starred: its pictures, its spec rows, its overview.
        MyGlobalVars.productsContext = tab; // as the pad products tab group sets it
        MyGlobalVars.checkLogin = true; // signed in, as the login dialog leaves it
        ProductsGalleryActivity gallery = starred(tab, ProductsGalleryActivity.class, "NB14A", "Book 14");
        assertEquals(2, ((GridView) gallery.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals("Light 14 inch notebook", ((TextView) gallery.findViewById(R.id.loadText)).getText().toString());
        LoaderImageView picture = gallery.findViewById(R.id.loadImage);
        // The picture loads after the page opens, so the LoaderImageView's inner image is polled
        // for a drawable.
        waitFor(() -> picture.mImage.getDrawable() != null);
        assertTrue(picture.mImage.getDrawable() instanceof BitmapDrawable);
        ProductsSpecsActivity specs = starred(tab, ProductsSpecsActivity.class, "PH6A", "Phone 6");
        assertEquals(3, ((LinearLayout) specs.findViewById(R.id.specsLin)).getChildCount());
        assertEquals("Phone 6", ((TextView) specs.findViewById(R.id.productName)).getText().toString());
        WebView page = starred(tab, ProductsOverViewActivity.class, "NB16A", "Book 16").findViewById(R.id.overviewWeb);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("long battery life"));
        // favorites.json holds one entry for each starred page, giving three after the gallery,
        // specs and overview pages.
        assertEquals(3, new ReadJSON().readArrayJSON(main, "favorites.json").length());
    }
}
