/*
 * Robolectric tests of CSSupportTypeActivity. A product record built with Gson is handed to the
 * activity's static start helper, and the intent that helper started is read back and used to
 * build the screen. The test then waits until the RecyclerView fills or a toast appears. One test
 * picks a listed type and follows its intent to CSSupportDetailActivity. The other checks the
 * no-data toast for a model that has no types.
 */
package com.teltario.ia.asusapp.Phone.CustomerSupport.activity;

import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltario.ia.asusapp.R;

import core.base.app.model.product.ProductItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The support types of a product, from the server, and the one chosen. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CSSupportTypeActivityTest {

    /**
     * This runs once before the tests, so every screen opened below finds StandInServer started.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted();
    }

    private static CSSupportTypeActivity open(String name, String model) throws Exception {
        JsonObject record = new JsonObject();
        record.addProperty("ProductName", name);
        record.addProperty("Model", model);
        // start needs an Activity to launch from, so a bare Activity is set up only to act as the
        // host.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CSSupportTypeActivity.start(host, new ProductItem(record));
        // The intent is taken from the application's shadow, not from the host's.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CSSupportTypeActivity screen = Robolectric.buildActivity(CSSupportTypeActivity.class, started).setup().get();
        RecyclerView rv = screen.findViewById(R.id.rv);
        // The wait ends on either result. A model with types ends it with a non-empty list, and
        // one without ends it with the toast.
        waitFor(() -> rv.getAdapter().getItemCount() > 0 || ShadowToast.getLatestToast() != null);
        return screen;
    }

    @Test
    public void listsTheProductsSupportTypesAndOpensTheChosenOne() throws Exception {
        CSSupportTypeActivity screen = open("Book 14", "B14");
        RecyclerView rv = screen.findViewById(R.id.rv);
        // Measuring and laying out give the list a size so it creates child views. Without this,
        // getChildAt(1) would return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("B14", ((TextView) screen.findViewById(R.id.label_model_title)).getText().toString());

        // Row 1 is the second of the four types. The detail screen it opens is titled "Where to
        // buy" and names the product in its description.
        rv.getChildAt(1).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(CSSupportDetailActivity.class.getName(), detail.getComponent().getClassName());
        CSSupportDetailActivity shown = Robolectric.buildActivity(CSSupportDetailActivity.class, detail).setup().get();
        assertEquals("Where to buy", shown.getSupportActionBar().getTitle());
        assertEquals("2 stores sell the Book 14.", ((TextView) shown.findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void aModelTheServerDoesNotKnowShowsNoData() throws Exception {
        CSSupportTypeActivity screen = open("Old thing", "X0");
        // The adapter exists but holds no items, and the toast carries server_nodata.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rv)).getAdapter().getItemCount());
        assertEquals(screen.getString(R.string.server_nodata), ShadowToast.getTextOfLatestToast());
    }
}
