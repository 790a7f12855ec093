package com.teltario.ia.asusapp.support;

import static com.teltario.ia.asusapp.UIComponent.ChildTabGroup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.teltario.api.ApiClient;
import com.teltario.api.member.LoginRequest;
import com.teltario.api.member.SignUpRequest;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Products.AdvancedSearch.ProductsAdvancedDetailActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ChildTabGroup;
import com.teltario.ia.asusapp.support.MyProduct.MyProductActivity;
import com.teltario.ia.asusapp.support.MyProduct.MyProductActivityNew;
import com.teltario.ia.asusapp.support.MyProduct.MyProductSupportActivity;
import com.teltario.ia.asusapp.support.MyProduct.MyProductSupportFragment;
import com.teltario.ia.asusapp.support.MyProduct.ProductDetailActivity;
import com.teltario.ia.asusapp.support.MyProductReg.MyProductRegActivity;
import com.teltario.ia.asusapp.support.TrackProduct.TrackProductActivity;
import com.teltario.ia.asusapp.support.TrackProduct.TrackProductsFragment;
import com.selderio.json.WriteJSON;
import com.teltario.ia.asusapp.support.Update.UpdateActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** The pad support pages: register a product by serial, track a product, the updates of a product. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MyProductsTest {

    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void registerTrackAndUpdates() throws Exception {
        StandInServer.ensureStarted();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        main.mDrawerLayout = new DrawerLayout(main);
        main.mDrawerToggle = new ActionBarDrawerToggle(main, main.mDrawerLayout, android.R.drawable.ic_menu_more, 0, 0);
        String account = "pad" + System.nanoTime() + "@example.com";
        ApiClient.send(new SignUpRequest(new JSONObject().put("country", "TWN").put("login", account).put("passwd", "secret1")));
        ApiClient.send(new LoginRequest(account, "secret1"));
        MyGlobalVars.loginData.putAll(MyGlobalVars.ssoData);
        MyGlobalVars.checkLogin = true;

        // Registration: a serial the service does not know, then one it knows.
        MyProductRegActivity reg = ChildTabGroup.host(new MyProductRegActivity());
        View form = reg.getView();
        ((EditText) form.findViewById(R.id.serial_number)).setText("X0000000000");
        ((EditText) form.findViewById(R.id.buy_date)).setText("2024/01/02");
        ((EditText) form.findViewById(R.id.buy_store)).setText("North Store");
        form.findViewById(R.id.sendtext).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(reg.getString(R.string.myproduct_reg_10), message());
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) form.findViewById(R.id.serial_number)).setText("N1AAA0000001");
        form.findViewById(R.id.sendtext).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && message().startsWith(reg.getString(R.string.myproduct_reg_11)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> MyGlobalVars.myProductsHashMap.size() == 1);
        assertEquals("N1AAA0000001", MyGlobalVars.myProductsHashMap.get(0).get("serial_no"));

        // My products: the personal centre's tab, the drawer's page (its first tile adds a product) and the older list each open the notebook.
        MyProductSupportActivity tabPage = ChildTabGroup.host(new MyProductSupportActivity());
        ((GridView) tabPage.getView().findViewById(R.id.support_gridview)).performItemClick(null, 0, 0);
        assertEquals("NB14A", ((ChildTabGroup) tabPage.getActivity().getParent()).top(ProductsAdvancedDetailActivity.class).getIntent().getStringExtra("productHashedId"));
        MyProductSupportFragment drawerPage = ChildTabGroup.host(new MyProductSupportFragment());
        GridView tiles = drawerPage.getView().findViewById(R.id.support_gridview);
        assertEquals(2, tiles.getAdapter().getCount());
        tiles.performItemClick(null, 1, 1);
        assertEquals("B14", ((ChildTabGroup) drawerPage.getActivity().getParent()).top(ProductsAdvancedDetailActivity.class).getIntent().getStringExtra("BlockImg"));
        MyProductActivity older = ChildTabGroup.start(MyProductActivity.class, new Intent().putExtra("from", "myProduct"));
        ListView olderList = older.findViewById(R.id.myproduct_lv);
        waitFor(() -> olderList.getAdapter() != null);
        olderList.performItemClick(null, 0, 0);
        assertEquals("NB14A", ((ChildTabGroup) older.getParent()).top(ProductsAdvancedDetailActivity.class).getIntent().getStringExtra("productHashedId"));
        // A product's knowledge articles, with a last row for more.
        ProductDetailActivity articles = ChildTabGroup.start(ProductDetailActivity.class, new Intent().putExtra("model", "notebook"));
        assertEquals(3, ((ListView) articles.findViewById(R.id.knowledge_list)).getAdapter().getCount());

        // Tracking: the star on the product page, then the tracked list opens the product again.
        ProductsAdvancedDetailActivity detail = ChildTabGroup.start(ProductsAdvancedDetailActivity.class, new Intent()
                .putExtra("productHashedId", "NB14A").putExtra("BlockImg", "Book 14").putExtra("image", "http://www.teltario.com/img/NB14A_130.png"));
        detail.findViewById(R.id.joinlik_layout).performClick();
        waitFor(() -> main.getTrackList().contains("NB14A"));
        TrackProductsFragment tracked = ChildTabGroup.host(new TrackProductsFragment());
        GridView trackedGrid = tracked.getView().findViewById(R.id.trackproducts_grid);
        waitFor(() -> trackedGrid.getAdapter() != null);
        assertEquals(1, trackedGrid.getAdapter().getCount());
        trackedGrid.performItemClick(null, 0, 0);
        ChildTabGroup group = (ChildTabGroup) tracked.getActivity().getParent();
        assertEquals("Book 14", ((TextView) group.top(ProductsAdvancedDetailActivity.class).findViewById(R.id.productName)).getText().toString());
        // The older tracked grid reads the where-to-buy favourites: none says so, then two.
        ChildTabGroup.start(TrackProductActivity.class, new Intent().putExtra("from", "trackProduct"));
        assertEquals(main.getString(R.string.track_1), message());
        new WriteJSON().write(main, "favorites.json", "[{\"ProductHashedId\":\"NB14A\",\"model\":\"Book 14\"},{\"ProductHashedId\":\"PH6A\",\"model\":\"Phone 6\"}]");
        TrackProductActivity favourites = ChildTabGroup.start(TrackProductActivity.class, new Intent().putExtra("from", "trackProduct"));
        GridView favouriteGrid = favourites.findViewById(R.id.support_gridview);
        assertEquals(2, favouriteGrid.getAdapter().getCount());
        favouriteGrid.performItemClick(null, 1, 1);
        assertEquals("Phone 6", ((TextView) ((ChildTabGroup) favourites.getParent()).top(ProductsAdvancedDetailActivity.class).findViewById(R.id.productName)).getText().toString());

        // Software updates: the registered products that have some, then the files of the notebook.
        MyProductActivityNew withUpdates = ChildTabGroup.start(MyProductActivityNew.class, new Intent().putExtra("from", "productUpdate"));
        ListView products = withUpdates.findViewById(R.id.myproduct_lv);
        waitFor(() -> products.getAdapter() != null);
        assertEquals(1, products.getAdapter().getCount());
        UpdateActivity updates = ChildTabGroup.start(UpdateActivity.class, new Intent().putExtra("from", "productUpdate").putExtra("model", "B14"));
        ListView files = updates.findViewById(R.id.listWithGradient);
        assertEquals(1, files.getAdapter().getCount());
        assertTrue(((TextView) updates.findViewById(R.id.rightTextView)).getText().toString().contains("BIOS 301"));
    }
}
