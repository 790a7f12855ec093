package com.teltario.ia.asusapp.Phone.Products;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.teltario.ia.asusapp.BaseActivity2;
import com.teltario.ia.asusapp.Phone.Products.ProductView.PhoneProductView;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the product screens: the search bar that the search menu shows and hides, and the
 * history menu that lists the last products viewed.
 */
public abstract class ProductsBaseActivity extends BaseActivity2 {
    private final String tag = "ProductsBaseActivity";
    /** The app-indexing client; none is connected in this app. */
    protected GoogleApiClient client;
    protected View toolbarContainer;
    private LinearLayout searchLayout;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        toolbarContainer = findViewById(R.id.toolbar_container);
    }

    protected void setupSearchLayout(LinearLayout layout) {
        searchLayout = layout;
        searchLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogTool.trace(tag, "onOptionsItemSelected", LogTool.InAndOut.In);
        if (item.getItemId() == R.id.menu_search && searchLayout != null) {
            searchLayout.setVisibility(searchLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        }
        if (item.getItemId() == R.id.menu_list) {
            showHistory();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The products viewed, newest first; a tap opens one. */
    private void showHistory() {
        final JSONArray history = ProductHistory.getInstance().list();
        String[] names = new String[history.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = history.optJSONObject(names.length - 1 - i).optString("model");
        }
        new AlertDialog.Builder(this).setTitle(R.string.his_title).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JSONObject product = history.optJSONObject(history.length() - 1 - which);
                Intent it = new Intent(activity, PhoneProductView.class);
                it.putExtra("BlockImg", product.optString("model"));
                it.putExtra("productHashedId", product.optString("ProductHashedId"));
                it.putExtra("image", product.optString("image"));
                startActivity(it);
            }
        }).show();
    }
}
