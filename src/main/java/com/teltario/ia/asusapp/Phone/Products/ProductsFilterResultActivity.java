/*
 * Shows the products of one category in a three-column grid. The category comes from the Intent:
 * "from" equal to "Level3" loads a level-3 list using both ids, and any other value loads a
 * level-2 list using the level-2 id. onCreate builds the empty adapter, reads the extras, then
 * starts an AsyncTask that fills the shared products list and refreshes the adapter, or shows an
 * error dialog. Tapping a product tracks an event and opens PhoneProductView with that product's
 * hashed id and image. onDestroy clears the image cache and cancels the load while it is still
 * running.
 */
package com.teltario.ia.asusapp.Phone.Products;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teltario.api.ApiClient;
import com.teltario.api.product.ProductLevel2ListRequest;
import com.teltario.api.product.ProductLevel3ListRequest;
import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.Phone.Products.ProductView.PhoneProductView;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ItemClickAdapter;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductsFilterResultActivity extends ProductsBaseActivity {

    private final String tag = "ProductsFilterResultActivity";

    // Data
    private ArrayList<HashMap<String, String>> products = new ArrayList<>();

    /**
     * Chooses which list request loadData sends, and whether onStart tracks the screen.
     */
    private String from;

    private String productLevel2Id;
    private String productLevel3Id;

    /**
     * Kept so that onDestroy can cancel a load that has not finished yet.
     */
    private AsyncTask loadTask;

    // Adapter
    private ProductsFilterResultAdapter adapter;

    // Find views
    private void findViews() {

        LogTool.trace(tag, "findView", LogTool.InAndOut.In);

        // Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.phone_home_products);

        // Adapter
        products = new ArrayList<>();
        adapter = new ProductsFilterResultAdapter(context, products);

        // Setup grid
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.phone_product_grid);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), 3);

        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(itemClickListener);

        // Inflate search layout
        RelativeLayout rootRelativeLayout = (RelativeLayout) findViewById(R.id.root_layout);

        LinearLayout searchLinearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.search_layout, null);

        rootRelativeLayout.addView(searchLinearLayout, rootRelativeLayout.getChildCount());

        setupSearchLayout(searchLinearLayout);

        LogTool.trace(tag, "findView", LogTool.InAndOut.Out);
    }

    // Get data from intent
    private void getBundleData() {

        LogTool.trace(tag, "getBundle", LogTool.InAndOut.In);

        Bundle extras = getIntent().getExtras();

        // Assumes the Intent has extras: getExtras() returns null when there are none.
        productLevel3Id = extras.getString("ProductLevel3Id");
        productLevel2Id = extras.getString("ProductLevel2Id");

        from = extras.getString("from");

        LogTool.trace(tag, "getBundle", LogTool.InAndOut.Out);
    }

    // Load data
    private void loadData() {

        LogTool.trace(tag, "loadData", LogTool.InAndOut.In);

        loadTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {

            // Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
            // background step, so the UI thread sees the outcome of the request.
            private Exception exception;

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {

                ArrayList<HashMap<String, String>> newProducts = null;

                try {

                    // A missing "from" extra makes equals throw here, and the catch turns that
                    // into the error dialog as well.
                    if (from.equals("Level3"))
                        newProducts = ApiClient.requestList(new ProductLevel3ListRequest(productLevel2Id, productLevel3Id));

                    else
                        newProducts = ApiClient.requestList(new ProductLevel2ListRequest(productLevel2Id));

                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                }

                return newProducts;
            }

            @Override
            protected void onPreExecute() {

                LoadingProgressDialog.getInstance().show((BaseActivity) context);
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> newProducts) {

                // A null exception means the request returned, and its items are appended after
                // any that are already in the list.
                if (exception == null) {
                    products.addAll(newProducts);
                    adapter.notifyDataSetChanged();
                    LoadingProgressDialog.getInstance().hide((BaseActivity) context);

                } else {
                    // On failure the loading dialog switches to an error message, and the list
                    // stays as it was.
                    LoadingProgressDialog.getInstance().showError((BaseActivity) context, R.string.server_return_fail);
                }
            }
        }.execute();

        LogTool.trace(tag, "loadData", LogTool.InAndOut.Out);
    }

    // Item click listener
    private final ItemClickAdapter.OnItemClickListener itemClickListener = new ItemClickAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            LogTool.trace(tag, "gv_listener", LogTool.InAndOut.In);

            if (!ProductsFilterResultActivity.this.isFinishing()) {

                // The product name is used both in the analytics path and as the "BlockImg" extra.
                String productName = products.get(position).get("ProductName");

                AnalyticsTracker.trackEvent("category",
                                   "clicked",
                                   "ProductMain/ProductCategory/ProductDetail/" + productName);

                Intent it = new Intent(context, PhoneProductView.class);
                it.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                it.putExtra("from", "PhoneFilterResult");
                it.putExtra("BlockImg", productName);
                it.putExtra("toView", "overview");
                // The detail screen identifies the product by its hashed id and gets the image URL
                // directly, so it can show the image before it loads anything.
                it.putExtra("productHashedId", products.get(position).get("ProductHashedId"));
                it.putExtra("image", products.get(position).get("Image"));
                context.startActivity(it);
            }

            LogTool.trace(tag, "gv_listener", LogTool.InAndOut.Out);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogTool.trace(tag, "onCreate", LogTool.InAndOut.In);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.products_level3_activity);

        // findViews must create the adapter and getBundleData must set the ids before loadData
        // runs, because the task uses both.
        findViews();
        getBundleData();
        loadData();

        LogTool.trace(tag, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogTool.trace(tag, "onCreateOptionsMenu", LogTool.InAndOut.In);

        getMenuInflater().inflate(R.menu.main, menu);

        if (menu != null) {
            menu.findItem(R.id.menu_search).setVisible(true);
            MenuItem m = menu.findItem(R.id.menu_list);
            m.setTitle(R.string.his_title);
            m.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        if (adapter != null) {
            adapter.imageLoader.clearCache();
        }

        // cancel(true) also interrupts doInBackground, and a cancelled task skips onPostExecute,
        // so it no longer touches the views or the list after destruction.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {

        // The null check is needed because "from" is read from extras in onCreate and may be
        // absent.
        if ((from != null)&&(from.equals("Level3"))){

            // Reads the level-3 name straight from the Intent, because this activity does not keep
            // it in a field.
            AnalyticsTracker.trackScreen("ProductCategory-"+getIntent().getStringExtra("ProductLevel3Name"));
        }

        super.onStart();
    }

    class ProductsFilterResultAdapter extends ProductAdapterBase {

        public ProductsFilterResultAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            super(context, items);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int listPosition) {
            final ProductViewHolder holder = (ProductViewHolder) vh;

            holder.nameView.setText(items.get(listPosition).get("ProductName"));

            // Uses the "Image" key, the same one passed to PhoneProductView on click.
            imageLoader.DisplayImage(items.get(listPosition).get("Image"), holder.imageView, holder.loadingView);

            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // getAdapterPosition() gives the item's position at the moment of the
                        // click, which the listener then uses to index the same products list.
                        ProductsFilterResultAdapter.this.onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                    }
                });
            }
        }
    }
}
