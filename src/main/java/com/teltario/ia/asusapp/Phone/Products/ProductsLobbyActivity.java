/*
 * Shows product lines in a three-column grid and, when one is tapped, fetches its next level
 * before opening another screen. setContentView in onCreate triggers onContentChanged, which
 * builds the adapter over productList; onCreate then adds the search layout and starts
 * loadProducts, which appends the fetched lines into that same list. openProductLevel reads
 * productList at the tapped position, and its result picks the next screen: a level-3 list, a
 * filter-result screen on an ApiException, or an error dialog. Both tasks are kept in fields so
 * onDestroy can cancel them.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teltario.api.ApiClient;
import com.teltario.api.exception.ApiException;
import com.teltario.api.request.ProductLevel2Request;
import com.teltario.api.request.ProductLinesRequest;
import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.UIComponent.ItemClickAdapter;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductsLobbyActivity extends ProductsBaseActivity {
    private final String logTag = "PhoneProductsActivity";
    /**
     * The adapter holds this same list instance, so loadProducts must append into it in place;
     * swapping in a new list would leave the grid showing the old one.
     */
    private ArrayList<HashMap<String, String>> productList = new ArrayList<>();
    private ProductAdapter productAdapter;
    /**
     * The initial load and the latest per-tap task from openProductLevel are kept so onDestroy
     * can cancel them.
     */
    private AsyncTask loadTask;
    private AsyncTask levelTask;

    private final ItemClickAdapter.OnItemClickListener itemClickListener = new ItemClickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            LogTool.trace(logTag, "gv_listener", LogTool.InAndOut.In);

            openProductLevel(position);

            LogTool.trace(logTag, "gv_listener", LogTool.InAndOut.Out);
        }
    };

    /**
     * Binds each row from the "ProductLineName" and "ProductLineImg" keys; its imageLoader comes
     * from ProductAdapterBase and is released in onDestroy.
     */
    class ProductAdapter extends ProductAdapterBase {

        public ProductAdapter(Context context, ArrayList<HashMap<String, String>> data) {
            super(context, data);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder v, final int i) {
            final ProductViewHolder holder = (ProductViewHolder) v;

            holder.nameText.setText(data.get(i).get("ProductLineName"));
            imageLoader.load(data.get(i).get("ProductLineImg"), holder.imageView, holder.progressBar);

            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read when the click happens rather than taken from the
                        // bound index i, so it follows the holder's current place in the adapter.
                        onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                    }
                });
            }
        }
    }

    /**
     * 開啟產品分類第三頁
     */
    private void openProductLevel(final int position){
        // Each tap overwrites levelTask, so onDestroy can cancel only the latest one.
        levelTask = (new AsyncTask<Integer, Void, ArrayList<HashMap<String, String>>>() {
            private int selectedIndex;
            private Exception exception;

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Integer... params) {
                ArrayList<HashMap<String, String>> part3ProductList = null;

                try {
                    // Written in doInBackground and read in onPostExecute; AsyncTask makes
                    // background writes visible to the UI-thread callback.
                    selectedIndex = params[0];
                    String productLevel2Id = productList.get(selectedIndex).get("ProductLevel2Id");
                    // On any exception the list stays null and the exception is kept for
                    // onPostExecute to route on.
                    part3ProductList = ApiClient.requestList(new ProductLevel2Request(productLevel2Id));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    exception = ex;
                }
                return part3ProductList;
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> part3ProductList) {

                // progressDialog is inherited; onPreExecute shows it before the background work.
                progressDialog.dismiss();

                Map<String, String> productInfo = productList.get(selectedIndex);
                // The tracking event is sent only when the item has a "ProductLineURL" key.
                if(productInfo.containsKey("ProductLineURL")) {
                    AnalyticsTracker.trackEvent("category", "clicked", "ProductMain/ProductCategory/" + productInfo.get("ProductLineURL"));
                }

                String productLevel2Id = productList.get(selectedIndex).get("ProductLevel2Id");
                String productLine = productList.get(selectedIndex).get("ProductLineURL");
                // Routing example: an ApiException opens ProductsFilterResultActivity with the
                // same level-2 id and product line, any other exception shows an error dialog, and
                // no exception opens the level-3 screen.
                if (exception != null) {
                    if (exception instanceof ApiException) {
                        Intent i = new Intent(activity, ProductsFilterResultActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        i.putExtra("from", "Level2");
                        i.putExtra("ProductLevel2Id", productLevel2Id);
                        i.putExtra("productLine", productLine);
                        activity.startActivity(i);
                    } else {
                        DialogUtil.showErrorDialog(activity);
                    }

                } else {
                    Intent i = new Intent(activity, PhoneProductLevel3Activity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    i.putExtra("from", "Level2");
                    i.putExtra("ProductLevel2Id", productLevel2Id);
                    i.putExtra("productLine", productLine);
                    // The ArrayList of HashMaps is Serializable, so the whole fetched list travels
                    // inside the Intent.
                    i.putExtra("L3ProductList", part3ProductList);
                    activity.startActivity(i);
                }
            }

            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }
        }).execute(position);
    }

    /**
     * 讀取第二階產品分類
     */
    private void loadProducts(){
        loadTask = (new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            private Exception exception;

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                ArrayList<HashMap<String, String>> info = null;

                try {
                    info = ApiClient.requestList(new ProductLinesRequest());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    exception = ex;
                }
                return info;
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> productInfo) {
                // A null result means the request failed; an empty list still counts as success
                // and leaves the grid empty.
                if (productInfo != null){
                    LoadingProgressDialog.getInstance().hide((BaseActivity) activity);

                    productList.addAll(productInfo);
                    productAdapter.notifyDataSetChanged();
                } else {
                    // instanceof is false for a null exception, so anything other than an
                    // ApiException gets the generic failure message.
                    if (exception instanceof ApiException){
                        LoadingProgressDialog.getInstance().showMessage((BaseActivity) activity, R.string.server_nodata);
                    } else {
                        LoadingProgressDialog.getInstance().showMessage((BaseActivity) activity, R.string.server_return_fail);
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                LoadingProgressDialog.getInstance().show((BaseActivity) activity);
            }
        }).execute();
    }

    @Override
    public void onContentChanged() {
        // Called from setContentView in onCreate, so the adapter exists before loadProducts can
        // deliver its results.
        productAdapter = new ProductsLobbyActivity.ProductAdapter(activity, productList);
        RecyclerView productListView = (RecyclerView) findViewById(R.id.phone_product_grid);

        // Three items per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(productListView.getContext(), 3);
        productListView.setLayoutManager(gridLayoutManager);
        productListView.setHasFixedSize(true);
        productListView.setAdapter(productAdapter);
        productAdapter.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogTool.trace(logTag, "onCreate", LogTool.InAndOut.In);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_activity);

        // Set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.phone_home_products);

        RelativeLayout rootLayout = (RelativeLayout)findViewById(R.id.root_layout);
        // Inflated without a parent and then added as the last child of the root, so it draws
        // above the views added before it.
        LinearLayout searchLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.search_layout, null);
        rootLayout.addView(searchLayout, rootLayout.getChildCount());
        setupSearchLayout(searchLayout);

        // Load products
        loadProducts();

        LogTool.trace(logTag, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogTool.trace(logTag, "onCreateOptionsMenu", LogTool.InAndOut.In);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);

        if (menu != null) {
            // Both menu items are made visible here, and the list item is retitled to the history
            // label.
            menu.findItem(R.id.menu_search).setVisible(true);

            MenuItem item = menu.findItem(R.id.menu_list);
            item.setTitle(R.string.his_title);
            item.setVisible(true);
        }

        LogTool.traceExit(logTag, "onCreateOptionsMenu");

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (productAdapter != null) {
            // Only the adapter's image loader is released here.
            productAdapter.imageLoader.release();
        }
        // A cancelled AsyncTask does not call onPostExecute, so the loader, adapter and dialog are
        // not touched, and no screen is started, after the activity is destroyed.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        if (levelTask != null && levelTask.getStatus() != AsyncTask.Status.FINISHED) {
            levelTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The screen is tracked under a fixed name after the base class has started.
        AnalyticsTracker.trackScreen("ProductCategory");
    }

    @Override
    protected void onStop() {
        LogTool.trace(logTag, "onStop", LogTool.InAndOut.In);

        // client is an inherited field; it is disconnected only when present and connected.
        if (client != null && client.isConnected()) {
            client.disconnect();
        }

        LogTool.trace(logTag, "onStop", LogTool.InAndOut.Out);

        super.onStop();
    }
}
