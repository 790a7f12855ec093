/*
 * Shows a three-column grid of level-3 product categories. The activity does not fetch the list
 * itself: the list, its level-2 id and the product line all come from the launching Intent.
 * onCreate reads the extras before it builds views, because the adapter is created around the
 * productList reference and shows only that list. Tapping a cell opens
 * ProductsFilterResultActivity with "from" set to "Level3", the level-2 id and the tapped
 * category's level-3 id and name. The search layout and the history menu item are added on top of
 * the grid.
 */
package com.teltario.ia.asusapp.Phone.Products;

import android.content.Context;
import android.content.Intent;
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

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ItemClickAdapter;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.ArrayList;
import java.util.HashMap;

public class PhoneProductLevel3Activity extends ProductsBaseActivity {

    private final String tag = "PhoneProductLevel3Activity";

    // Data
    private String productLevel2Id;

    /**
     * The initial values are overwritten by getBundleData, and each field becomes null when its
     * extra is missing from the Intent.
     */
    private String productLine = "";
    private ArrayList<HashMap<String, String>> productList = new ArrayList<HashMap<String, String>>();

    // Adapter
    private ProductLevel3Adapter adapter;

    // Find View
    private void findViews() {

        LogTool.trace(tag, "findView", LogTool.InAndOut.In);

        // Adapter
        adapter = new ProductLevel3Adapter(context, productList);

        // Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.phone_home_products);

        // Setup RecyclerView
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.phone_product_grid);

        recyclerView.setHasFixedSize(true);

        // The grid always has three columns, whatever the screen size.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), 3);

        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setAdapter(adapter);

        // Set item click listener
        adapter.setOnItemClickListener(itemClickListener);

        // Inflate search layout
        RelativeLayout rootRelativeLayout = (RelativeLayout) findViewById(R.id.root_layout);

        // Inflated without a parent, so the root element's layout params are ignored until addView
        // attaches the layout.
        LinearLayout searchLinearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.search_layout, null);

        // Adding the view at index getChildCount() puts it last, so RelativeLayout draws it above
        // the grid.
        rootRelativeLayout.addView(searchLinearLayout, rootRelativeLayout.getChildCount());

        setupSearchLayout(searchLinearLayout);

        LogTool.trace(tag, "findView", LogTool.InAndOut.Out);
    }

    // Get data from intent
    private void getBundleData() {

        LogTool.trace(tag, "getBundle", LogTool.InAndOut.In);

        productLevel2Id = getIntent().getStringExtra("ProductLevel2Id");
        productLine = getIntent().getStringExtra("productLine");
        productList = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("L3ProductList");

        LogTool.trace(tag, "getBundle", LogTool.InAndOut.Out);
    }

    // Adapter item click listener
    private final ItemClickAdapter.OnItemClickListener itemClickListener = new ItemClickAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            LogTool.trace(tag, "gv_listener><onItemClick", LogTool.InAndOut.In);

            // position is an index into productList, which is the same list the adapter displays,
            // so it selects the tapped cell's map.
            String productLevel3Id = productList.get(position).get("ProductLevel3Id");
            String productLevel3Name = productList.get(position).get("ProductLevel3Name");

            // A tap that arrives while the activity is finishing does not start the next screen.
            if (!isFinishing()) {

                // Go to grid list
                Intent view_intent = new Intent(context, ProductsFilterResultActivity.class);
                view_intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // "Level3" makes ProductsFilterResultActivity load products with both ids instead
                // of the level-2 id alone.
                view_intent.putExtra("from", "Level3");
                view_intent.putExtra("ProductLevel2Id", productLevel2Id);
                view_intent.putExtra("ProductLevel3Id", productLevel3Id);
                view_intent.putExtra("ProductLevel3Name", productLevel3Name);
                context.startActivity(view_intent);
            }
            LogTool.trace(tag, "gv_listener><onItemClick", LogTool.InAndOut.Out);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogTool.trace(tag, "onCreate", LogTool.InAndOut.In);
        setContentView(R.layout.products_level3_activity);

        getBundleData();

        findViews();

        LogTool.trace(tag, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        LogTool.trace(tag, "onCreateOptionsMenu", LogTool.InAndOut.In);

        getMenuInflater().inflate(R.menu.main, menu);

        if (menu != null) {
            // Shows the search item and turns the list item into the history entry, using the menu
            // inflated from R.menu.main.
            menu.findItem(R.id.menu_search).setVisible(true);
            MenuItem m = menu.findItem(R.id.menu_list);
            m.setTitle(R.string.his_title);
            m.setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogTool.trace(tag, "onDestroy", LogTool.InAndOut.In);

        // Clears the list object that came from the Intent, which is the same one the adapter
        // references.
        productList.clear();

        // adapter is null only when findViews never ran.
        if (adapter != null)
            adapter.imageLoader.clearCache();

        LogTool.trace(tag, "onDestroy", LogTool.InAndOut.Out);
    }

    // Adapter
    class ProductLevel3Adapter extends ProductAdapterBase {

        public ProductLevel3Adapter(Context context, ArrayList<HashMap<String, String>> items) {
            super(context, items);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int listPosition) {
            final ProductViewHolder holder = (ProductViewHolder) vh;

            holder.nameView.setText(items.get(listPosition).get("ProductLevel3Name"));

            // The cell image comes from each map's "ProductLineImg" URL, and the loading view
            // stays visible until that image is shown.
            imageLoader.DisplayImage(items.get(listPosition).get("ProductLineImg"), holder.imageView, holder.loadingView);

            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The listener reads getAdapterPosition() when the click happens, so the
                        // index stays correct even if items moved after this holder was bound.
                        ProductLevel3Adapter.this.onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                    }
                });
            }
        }
    }
}
