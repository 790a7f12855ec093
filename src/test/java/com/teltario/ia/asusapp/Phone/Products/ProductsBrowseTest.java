/*
 * Walks the product catalogue by tapping rows in each screen's phone_product_grid and passing each
 * started Intent to the next screen's build. waitFor polls a condition while idling the main
 * looper. tap waits for an exact row count, lays the grid out so rows exist as children, clicks
 * one row and returns the Intent the screen started. The tests cover the path from lobby to level
 * 3 to product list to product page. They also cover a line without sub-categories, an unknown
 * product from a message, and a tap on a lobby destroyed before its response.
 */
package com.teltario.ia.asusapp.Phone.Products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.Phone.Products.ProductView.PhoneProductView;
import com.teltario.ia.asusapp.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProductsBrowseTest {

    @Before
    public void setUp() throws Exception {
        // Every test sends requests, so the server is started before each one.
        StandInServer.ensureStarted();
    }

    /**
     * Polls up to 200 times with 25 ms sleeps, about 5 seconds, idling the main looper so posted
     * callbacks run. It returns quietly on timeout, so callers assert afterwards; the final idle
     * runs anything posted by the last check.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps row i of the grid once it shows n rows; returns the screen that the tap starts. */
    static Intent tap(Activity activity, final int n, int i) throws Exception {
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.phone_product_grid);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getItemCount() == n;
            }
        });
        // waitFor does not fail by itself, so the count is asserted here.
        assertEquals(n, grid.getAdapter().getItemCount());
        // Without measure and layout the RecyclerView creates no child views, and getChildAt(i)
        // would be null.
        grid.measure(1000, 2000);
        grid.layout(0, 0, 1000, 2000);
        grid.getChildAt(i).performClick();
        // A condition that is never true makes waitFor run all 200 rounds, giving the tap's
        // request time to return and start the next screen.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return false;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void linesOpenSubCategoriesOrProductsAndAProductShowsItsSpecs() throws Exception {
        Activity lobby = Robolectric.buildActivity(ProductsLobbyActivity.class).setup().get();
        // Row 0 of the three lobby lines has sub-categories, so it starts the level 3 screen.
        Intent level3 = tap(lobby, 3, 0);
        assertEquals(PhoneProductLevel3Activity.class.getName(), level3.getComponent().getClassName());
        Intent list = tap(Robolectric.buildActivity(PhoneProductLevel3Activity.class, level3).setup().get(), 2, 0);
        // Row 0 of level 3 passes its id, 21, to the product list.
        assertEquals("21", list.getStringExtra("ProductLevel3Id"));
        Intent product = tap(Robolectric.buildActivity(ProductsFilterResultActivity.class, list).setup().get(), 2, 0);
        assertEquals("NB14A", product.getStringExtra("productHashedId"));

        // A line without sub-categories lists its products at once.
        Intent phones = tap(lobby, 3, 1);
        assertEquals(ProductsFilterResultActivity.class.getName(), phones.getComponent().getClassName());
        // from is Level2 when the list is opened straight from the lobby.
        assertEquals("Level2", phones.getStringExtra("from"));

        final Activity view = Robolectric.buildActivity(PhoneProductView.class, product).setup().get();
        assertEquals("Book 14", ((TextView) view.findViewById(R.id.productName)).getText().toString());
        // The name is asserted without waiting, but the specs are filled later, so only they are
        // awaited.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((LinearLayout) view.findViewById(R.id.specsLin)).getChildCount() > 0;
            }
        });
        LinearLayout specs = (LinearLayout) view.findViewById(R.id.specsLin);
        assertTrue(specs.getChildCount() > 0);
        // Opening the page records the product in ProductHistory.
        assertTrue(ProductHistory.getInstance().list().toString().contains("NB14A"));
    }

    /** A product from a message that the service does not know takes the loader away and says the fetch failed. */
    @Test
    public void anUnknownProductFromAMessageSaysSo() throws Exception {
        Activity view = Robolectric.buildActivity(PhoneProductView.class, new Intent("fromMsgIntent").putExtra("hashID", "NONE")).setup().get();
        // The loader is a ProgressDialog. The wait ends once a different dialog is the latest, and
        // that dialog's message must be server_return_fail.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals(view.getString(R.string.server_return_fail), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** A tap whose screen is closed before the line's list comes back opens nothing. */
    @Test
    public void aTapOnAClosedLobbyOpensNothing() throws Exception {
        ActivityController<ProductsLobbyActivity> controller = Robolectric.buildActivity(ProductsLobbyActivity.class).setup();
        final RecyclerView grid = (RecyclerView) controller.get().findViewById(R.id.phone_product_grid);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getItemCount() == 3;
            }
        });
        grid.measure(1000, 2000);
        grid.layout(0, 0, 1000, 2000);
        grid.getChildAt(0).performClick();
        // The lobby is destroyed right after the tap, before the line's response has been idled
        // through.
        controller.pause().stop().destroy();
        // The full wait lets any late response arrive; none may start an activity.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return false;
            }
        });
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
