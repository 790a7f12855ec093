/*
 * Drives the pad support screens under Robolectric in a landscape 1280x800 configuration, with
 * Geocoder's bounded place-name lookup shadowed. registerTrackAndUpdates signs up and logs in a
 * fresh account through ApiClient and copies ssoData into loginData. It then walks registration,
 * the my-products pages, tracking, where-to-buy favourites and software updates in one sequence.
 * Each later step relies on the product registered and the products tracked earlier. The other two
 * tests check that a star pressed on a stale product page keeps the other tracked products, and
 * that the newer list shows a product registered through MyGlobalVars.Api. State is shared through
 * MyGlobalVars statics and MainActivity's track list.
 */
package com.teltario.ia.asusapp.support;

import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.teltario.api.ApiClient;
import com.teltario.api.member.LoginRequest;
import com.teltario.api.member.SignUpRequest;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Products.AdvancedSearch.ProductsAdvancedDetailActivity;
import com.teltario.ia.asusapp.Products.AdvancedSearch.ProductsWhereToBuyActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ChildTabGroup;
import com.teltario.ia.asusapp.UIComponent.TabChildren;
import com.teltario.ia.asusapp.support.MyProduct.MyProductActivity;
import com.teltario.ia.asusapp.support.MyProduct.MyProductActivityNew;
import com.teltario.ia.asusapp.support.MyProduct.MyProductSupportActivity;
import com.teltario.ia.asusapp.support.MyProduct.MyProductSupportFragment;
import com.teltario.ia.asusapp.support.MyProduct.ProductDetailActivity;
import com.teltario.ia.asusapp.support.MyProductReg.MyProductRegActivity;
import com.teltario.ia.asusapp.support.TrackProduct.TrackProductActivity;
import com.teltario.ia.asusapp.support.TrackProduct.TrackProductsFragment;
import com.teltario.ia.asusapp.support.Update.UpdateActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.server.StandInServer;

/** The pad support pages: register a product by serial, track a product, the updates of a product. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land", shadows = MyProductsTest.PlaceNameGeocoder.class)
public class MyProductsTest {

    /** Robolectric answers a place-name lookup given a listener, not the bounded form that the blocking lookup calls; this answers that form alike (no place). */
    @Implements(Geocoder.class)
    public static class PlaceNameGeocoder {
        /**
         * Limited to SDK 33 and above because the GeocodeListener overload only exists from that
         * API level.
         */
        @Implementation(minSdk = 33)
        protected void getFromLocationName(String name, int max, double south, double west, double north, double east,
                Geocoder.GeocodeListener listener) {
            // The listener is called synchronously, before the method returns, with an empty
            // non-null list.
            listener.onGeocode(new ArrayList<Address>());
        }
    }

    /**
     * Reads the message text of the newest dialog Robolectric recorded. It throws a
     * NullPointerException if no dialog has been shown yet or if that dialog has no
     * android.R.id.message view.
     */
    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Where to buy a product: its dealers near an address on the list and the map, then its star; gives the first dealer's distance. */
    static String starWhereToBuy(String hashId, String name, int dealers) throws Exception {
        // Each call builds and sets up a new ChildTabGroup activity to host the where-to-buy page.
        ChildTabGroup productsTab = Robolectric.buildActivity(ChildTabGroup.class).setup().get();
        MyGlobalVars.productsContext = productsTab; // as the pad products tab group sets it
        productsTab.startChildActivity("where", new Intent(productsTab, ProductsWhereToBuyActivity.class)
                .putExtra("productHashedId", hashId).putExtra("BlockImg", name));
        ProductsWhereToBuyActivity where = productsTab.top(ProductsWhereToBuyActivity.class);
        ListView list = where.findViewById(R.id.storeList);
        // Waits for the first adapter before typing the address, so the search below runs after
        // the page's initial list is in place.
        waitFor(() -> list.getAdapter() != null);
        ((EditText) where.findViewById(R.id.search_store)).setText("Taipei 101");
        where.findViewById(R.id.search_sumit).performClick();
        GoogleMap map = ((SupportMapFragment) where.getSupportFragmentManager().findFragmentById(R.id.myGoogleMap)).getMap();
        // Waits until the camera target is at latitude 25.034 and the list holds the expected
        // dealer count. The double is compared exactly, so the page must set that very value.
        waitFor(() -> map.cameraTarget != null && map.cameraTarget.latitude == 25.034 && list.getAdapter().getCount() == dealers);
        // Expects one marker per dealer plus one extra, so dealers = 2 gives 3 markers.
        assertEquals(dealers + 1, map.markers.size());
        View star = where.findViewById(R.id.joinlik_layout);
        // The press is sent through dispatchTouchEvent as an ACTION_DOWN followed by an ACTION_UP
        // at (0, 0), rather than through performClick, so a touch listener on the layout sees both
        // events.
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // After the press, the newest dialog must carry the track_join text.
        assertEquals(where.getString(R.string.track_join), message());
        // Builds a fresh row view for position 0 from the adapter and returns its distance text,
        // for example "0.1 km" in the main test.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.storeDistance)).getText().toString();
    }

    @Test
    public void registerTrackAndUpdates() throws Exception {
        // Started before the hub and before the ApiClient calls below.
        StandInServer.ensureStarted();
        MainActivity main = TabChildren.hub();
        // System.nanoTime makes the address differ on each run, so the sign-up does not meet an
        // account created by an earlier run.
        String account = "pad" + System.nanoTime() + "@example.com";
        ApiClient.send(new SignUpRequest(new JSONObject().put("country", "TWN").put("login", account).put("passwd", "secret1")));
        ApiClient.send(new LoginRequest(account, "secret1"));
        // Copies every ssoData entry into loginData and sets checkLogin before any screen is
        // hosted.
        MyGlobalVars.loginData.putAll(MyGlobalVars.ssoData);
        MyGlobalVars.checkLogin = true;

        // Registration: a serial the service does not know, then one it knows.
        MyProductRegActivity reg = ChildTabGroup.host(new MyProductRegActivity());
        // The fields are filled on the fragment's view, with the buy date in yyyy/MM/dd form.
        View form = reg.getView();
        ((EditText) form.findViewById(R.id.serial_number)).setText("X0000000000");
        ((EditText) form.findViewById(R.id.buy_date)).setText("2024/01/02");
        ((EditText) form.findViewById(R.id.buy_store)).setText("North Store");
        form.findViewById(R.id.sendtext).performClick();
        // ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly. The wait ends
        // only on a showing AlertDialog that is not a progress dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        // The serial the service does not know must produce the myproduct_reg_10 message.
        assertEquals(reg.getString(R.string.myproduct_reg_10), message());
        // Dismissing it makes isShowing false, so the next wait cannot be satisfied by this
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) form.findViewById(R.id.serial_number)).setText("N1AAA0000001");
        form.findViewById(R.id.sendtext).performClick();
        // Only the start of the message is compared with myproduct_reg_11.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && message().startsWith(reg.getString(R.string.myproduct_reg_11)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button confirms. myProductsHashMap then fills asynchronously, and exactly
        // one entry is expected for this fresh account.
        waitFor(() -> MyGlobalVars.myProductsHashMap.size() == 1);
        assertEquals("N1AAA0000001", MyGlobalVars.myProductsHashMap.get(0).get("serial_no"));

        // My products: the personal centre's tab, the drawer's page (its first tile adds a product) and the older list each open the notebook.
        MyProductSupportActivity tabPage = ChildTabGroup.host(new MyProductSupportActivity());
        ((GridView) tabPage.getView().findViewById(R.id.support_gridview)).performItemClick(null, 0, 0);
        // The hosting activity's parent is the ChildTabGroup. Its top
        // ProductsAdvancedDetailActivity must have been opened with productHashedId NB14A.
        assertEquals("NB14A", ((ChildTabGroup) tabPage.getActivity().getParent()).top(ProductsAdvancedDetailActivity.class).getIntent().getStringExtra("productHashedId"));
        MyProductSupportFragment drawerPage = ChildTabGroup.host(new MyProductSupportFragment());
        GridView tiles = drawerPage.getView().findViewById(R.id.support_gridview);
        // There are two tiles. Position 0 is the add tile, so the registered product is clicked at
        // position 1.
        assertEquals(2, tiles.getAdapter().getCount());
        tiles.performItemClick(null, 1, 1);
        // The drawer page opens the detail with BlockImg set to the model B14.
        assertEquals("B14", ((ChildTabGroup) drawerPage.getActivity().getParent()).top(ProductsAdvancedDetailActivity.class).getIntent().getStringExtra("BlockImg"));
        MyProductActivity older = ChildTabGroup.start(MyProductActivity.class, new Intent().putExtra("from", "myProduct"));
        ListView olderList = older.findViewById(R.id.myproduct_lv);
        // The adapter is set asynchronously, so the click waits for it.
        waitFor(() -> olderList.getAdapter() != null);
        olderList.performItemClick(null, 0, 0);
        assertEquals("NB14A", ((ChildTabGroup) older.getParent()).top(ProductsAdvancedDetailActivity.class).getIntent().getStringExtra("productHashedId"));
        // A product's knowledge articles, with a last row for more.
        ProductDetailActivity articles = ChildTabGroup.start(ProductDetailActivity.class, new Intent().putExtra("model", "notebook"));
        // With the extra last row, 3 rows means two articles plus the "more" row.
        assertEquals(3, ((ListView) articles.findViewById(R.id.knowledge_list)).getAdapter().getCount());

        // Tracking: the star on the product page, then the tracked list opens the product again.
        ProductsAdvancedDetailActivity detail = ChildTabGroup.start(ProductsAdvancedDetailActivity.class, new Intent()
                .putExtra("productHashedId", "NB14A").putExtra("BlockImg", "Book 14").putExtra("image", "http://www.teltario.com/img/NB14A_130.png"));
        // The click adds NB14A to MainActivity's track list asynchronously, hence the wait.
        detail.findViewById(R.id.joinlik_layout).performClick();
        waitFor(() -> main.getTrackList().contains("NB14A"));
        TrackProductsFragment tracked = ChildTabGroup.host(new TrackProductsFragment());
        GridView trackedGrid = tracked.getView().findViewById(R.id.trackproducts_grid);
        waitFor(() -> trackedGrid.getAdapter() != null);
        // Exactly one tracked product is expected: the NB14A starred above.
        assertEquals(1, trackedGrid.getAdapter().getCount());
        trackedGrid.performItemClick(null, 0, 0);
        ChildTabGroup group = (ChildTabGroup) tracked.getActivity().getParent();
        assertEquals("Book 14", ((TextView) group.top(ProductsAdvancedDetailActivity.class).findViewById(R.id.productName)).getText().toString());
        // The older tracked grid reads the where-to-buy favourites: none says so, then the two starred there.
        ChildTabGroup.start(TrackProductActivity.class, new Intent().putExtra("from", "trackProduct"));
        // With no where-to-buy favourites yet, the older screen shows the track_1 message in a
        // dialog.
        assertEquals(main.getString(R.string.track_1), message());
        // Stars NB14A with two dealers, then PH6A with one. Each call asserts its own marker and
        // list counts, and the nearest distance shown.
        assertEquals("0.1 km", starWhereToBuy("NB14A", "Book 14", 2));
        assertEquals("0.1 km", starWhereToBuy("PH6A", "Phone 6", 1));
        TrackProductActivity favourites = ChildTabGroup.start(TrackProductActivity.class, new Intent().putExtra("from", "trackProduct"));
        GridView favouriteGrid = favourites.findViewById(R.id.support_gridview);
        // There is one favourite per product starred on the where-to-buy pages, and position 1
        // must open Phone 6.
        assertEquals(2, favouriteGrid.getAdapter().getCount());
        favouriteGrid.performItemClick(null, 1, 1);
        assertEquals("Phone 6", ((TextView) ((ChildTabGroup) favourites.getParent()).top(ProductsAdvancedDetailActivity.class).findViewById(R.id.productName)).getText().toString());

        // Software updates: the registered products that have some, then the files of the notebook.
        MyProductActivityNew withUpdates = ChildTabGroup.start(MyProductActivityNew.class, new Intent().putExtra("from", "productUpdate"));
        ListView products = withUpdates.findViewById(R.id.myproduct_lv);
        waitFor(() -> products.getAdapter() != null);
        // Only the registered notebook has updates, so the list has one row.
        assertEquals(1, products.getAdapter().getCount());
        // A tap on the product lists its files beside it and shows the first.
        products.performItemClick(products.getAdapter().getView(0, null, products), 0, 0);
        TextView first = withUpdates.findViewById(R.id.rightTextView);
        // The right pane fills asynchronously, so the wait is on its text containing BIOS 301.
        waitFor(() -> first.getText().toString().contains("BIOS 301"));
        assertEquals(1, ((ListView) withUpdates.findViewById(R.id.listWithGradient)).getAdapter().getCount());
        // UpdateActivity, opened directly with model B14, must list the same single file and show
        // it.
        UpdateActivity updates = ChildTabGroup.start(UpdateActivity.class, new Intent().putExtra("from", "productUpdate").putExtra("model", "B14"));
        ListView files = updates.findViewById(R.id.listWithGradient);
        assertEquals(1, files.getAdapter().getCount());
        assertTrue(((TextView) updates.findViewById(R.id.rightTextView)).getText().toString().contains("BIOS 301"));
    }

    @Test
    public void starOnAPageOpenedBeforeAnUntrackKeepsTheOtherTrackedProducts() throws Exception {
        StandInServer.ensureStarted();
        MainActivity main = TabChildren.hub();
        // PH6A is starred first so that there is a second tracked product that must survive the
        // later presses.
        ChildTabGroup.start(ProductsAdvancedDetailActivity.class, new Intent().putExtra("productHashedId", "PH6A").putExtra("BlockImg", "Phone 6"))
                .findViewById(R.id.joinlik_layout).performClick();
        waitFor(() -> main.getTrackList().contains("PH6A"));
        // book keeps the first NB14A page, which is pressed again after another page untracks the
        // product.
        ProductsAdvancedDetailActivity book = ChildTabGroup.start(ProductsAdvancedDetailActivity.class, new Intent().putExtra("productHashedId", "NB14A").putExtra("BlockImg", "Book 14"));
        book.findViewById(R.id.joinlik_layout).performClick();
        waitFor(() -> main.getTrackList().contains("NB14A"));
        // Another page of the notebook untracks it; the first page still shows it tracked, and its star is pressed again.
        ChildTabGroup.start(ProductsAdvancedDetailActivity.class, new Intent().putExtra("productHashedId", "NB14A").putExtra("BlockImg", "Book 14"))
                .findViewById(R.id.joinlik_layout).performClick();
        // The second NB14A page's press removes NB14A from the shared track list.
        waitFor(() -> !main.getTrackList().contains("NB14A"));
        ImageView star = book.findViewById(R.id.star);
        // The drawable is captured before the press. The wait below ends when the star's image
        // changes, which shows the press was handled.
        Drawable shown = star.getDrawable();
        book.findViewById(R.id.joinlik_layout).performClick();
        waitFor(() -> star.getDrawable() != shown);
        // PH6A must still be tracked after the stale page's press.
        assertTrue(main.getTrackList().contains("PH6A"));
        main.saveTrackList("[]"); // the list outlives the test (one static preferences handle)
    }

    @Test
    public void newerListShowsMyProducts() throws Exception {
        StandInServer.ensureStarted();
        TabChildren.hub();
        String account = "new" + System.nanoTime() + "@example.com";
        ApiClient.send(new SignUpRequest(new JSONObject().put("country", "TWN").put("login", account).put("passwd", "secret1")));
        ApiClient.send(new LoginRequest(account, "secret1"));
        MyGlobalVars.loginData.putAll(MyGlobalVars.ssoData);
        // Registers serial N1AAA0000002 directly through MyGlobalVars.Api, without the form, and
        // then fetches the registered products.
        MyGlobalVars.Api.creRegProductURL("N1AAA0000002", "2024/01/02", "North Store", "0");
        MyGlobalVars.Api.GetRegistedProduct();

        MyProductActivityNew newer = ChildTabGroup.start(MyProductActivityNew.class, new Intent().putExtra("from", "myProduct"));
        ListView products = newer.findViewById(R.id.myproduct_lv);
        waitFor(() -> products.getAdapter() != null);
        // The fresh account has only this one product, so the list has one row.
        assertEquals(1, products.getAdapter().getCount());
    }
}
