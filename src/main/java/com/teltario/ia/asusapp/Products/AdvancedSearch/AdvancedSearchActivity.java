/*
 * Shows a product search screen that pairs a grid of products with an expandable list of filter
 * checkboxes, hosted inside a TabGroupActivity. On creation it reads the intent extras, builds the
 * views, fetches an initial product list on a background thread, and fills the filter list from
 * the shared group and value lists in MyGlobalVars. Each checkbox click flips a "Toggle" value in
 * the shared value maps, rebuilds two filter strings and runs a filtered search on a new thread.
 * Results are posted back with runOnUiThread and go into the grid adapter's list. A click counter,
 * checkFilter, decides whether the grid shows filtered results or the unfiltered list, and a
 * sequence number drops responses from superseded clicks.
 */
package com.teltario.ia.asusapp.Products.AdvancedSearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs as a child of a TabGroupActivity, because both the context and the dialog owner come from
 * getParent(). The views, both adapters and the two result lists are shared by the activity's own
 * code and the inner adapters. Background threads only touch them through runOnUiThread.
 */
public class AdvancedSearchActivity extends Activity {
    // declare views
    private ExpandableListView controller_ExpandableListView;
    private GridView gridview;
    private TextView noSearchResulText;
    // declare varivale
    boolean isChildViewExists = false;
    private Context mContext;
    private String from, ProductLevel2Id, ProductLevel3Id;
    /**
     * Groups and their value lists are parallel lists: index i in controllerArray names the group
     * whose checkbox rows are at index i in controllerItemArray.
     */
    private ArrayList<HashMap<String, String>> controllerArray = new ArrayList<HashMap<String, String>>();
    private ArrayList<ArrayList<HashMap<String, String>>> controllerItemArray = new ArrayList<ArrayList<HashMap<String, String>>>();
    /**
     * Starts empty and is handed to the grid adapter in findViews, so the grid shows nothing until
     * the first fetch replaces the adapter's list.
     */
    public ArrayList<HashMap<String, String>> productGridArray = new ArrayList<HashMap<String, String>>();
    private HashMap<String, Bitmap> downloadimg = new HashMap<String, Bitmap>();
    private HashMap<String, Thread> runningThread = new HashMap<String, Thread>();
    private ImageLoader imageLoader;
    /**
     * Number of checkboxes currently checked, counting up on YES and down on NO. While it is zero
     * the grid shows the unfiltered list; otherwise it shows the last filtered search.
     */
    private int checkFilter = 0;

    private gridviewAdapter gridviewAdapter;
    /**
     * List behind the grid's click listener, which indexes into it by position. Every path that
     * swaps gridviewAdapter.productGridArray also sets this, so a click opens the product it
     * shows.
     */
    private ArrayList<HashMap<String, String>> HotProductNodeArray;
    private LoadingProgressDialog loadingDialog;
    private TabGroupActivity parentActivity;
    private final String className = AdvancedSearchActivity.class
            .getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the calls below matters. findViews must run before setHotProductAPI and
        // setExpandView, because both use the loading dialog, the grid and its adapter created
        // there. getBundleData must run before the fetch, which reads the ids and "from" extra.
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
        super.onCreate(savedInstanceState);
        // mContext is then set to the parent activity. For a parent of another type the cast
        // throws, and the image loader, dialogs and inflaters all use this context.
        setContentView(R.layout.products_search_main);
        // get parent activity context
        mContext = (TabGroupActivity) this.getParent();
        // create the instance
        imageLoader = new ImageLoader(mContext);
        // get bundle data
        getBundleData();
        // set views
        findViews();
        // setHotProductAPI
        setHotProductAPI();
        // set data to expandableListView
        setExpandView();
        // set child view exist
        isChildViewExists = true;
        // clear the download imgage source and threads
        runningThread.clear();
        // Both maps are emptied once here, after the views and the first fetch are set up.
        downloadimg.clear();
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }

    /**
     * Set data to expandableListView
     */
    private void setExpandView() {
        // Picks which filter groups to show and sizes the grid to match: 4 columns beside the
        // filter list, or 5 when there are no groups and the list is hidden.
        LogTool.FunctionInAndOut(className, "setExpandView", LogTool.InAndOut.In);
        // With a level-3 id, only groups whose "ProductLevel3Id" matches are kept, each with the
        // value list at the same index. Every group map needs that key, and controllerItem must be
        // at least as long as controllerGroupName. The maps themselves are added, not copied, so
        // checkbox toggles write into the global lists.
        if (ProductLevel3Id != null) {
            for (int i = 0; i < MyGlobalVars.controllerGroupName.size(); i++) {
                if (MyGlobalVars.controllerGroupName.get(i)
                        .get("ProductLevel3Id").equals(ProductLevel3Id)) {
                    controllerArray.add(MyGlobalVars.controllerGroupName.get(i));
                    controllerItemArray.add(MyGlobalVars.controllerItem.get(i));
                }
            }
        } else {
            // Without a level-3 id the activity uses the global lists by reference, so Toggle
            // changes made here stay in MyGlobalVars.
            controllerArray = MyGlobalVars.controllerGroupName;
            controllerItemArray = MyGlobalVars.controllerItem;
        }

        // The adapter gets the level-2 id so that every filtered search stays inside that product
        // line.
        ProductsExpandableAdapter expandableAdapter = new ProductsExpandableAdapter(
                mContext, controllerArray, controllerItemArray, ProductLevel2Id);
        // The column count is set on both the GridView and its adapter, because the adapter uses
        // it to choose left, right or middle padding in getView.
        if (controllerArray.size() != 0) {
            gridview.setNumColumns(4);
            gridviewAdapter.setGridViewColumnNum(4);
            controller_ExpandableListView.setAdapter(expandableAdapter);
            controller_ExpandableListView
                    .setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE);
            // Opens every group so that all checkboxes show without the user expanding anything.
            for (int i = 0; i < controllerArray.size(); i++) {
                controller_ExpandableListView.expandGroup(i);
            }
        } else {
            // With no filter groups the list is removed from layout, and the grid uses the freed
            // space for a fifth column.
            controller_ExpandableListView.setVisibility(View.GONE);
            gridview.setNumColumns(5);
            gridviewAdapter.setGridViewColumnNum(5);
        }
        LogTool.FunctionInAndOut(className, "setExpandView", LogTool.InAndOut.Out);
    }

    /**
     * Get Advance search result
     */
    private void setHotProductAPI() {
        // Loads the unfiltered product list. It shows the activity's loading dialog and starts a
        // thread; the thread posts the result to the grid and dismisses the dialog, or shows a
        // connection toast on any exception. It runs from onCreate and again whenever the last
        // checkbox is cleared.
        LogTool.FunctionInAndOut(className, "setHotProductAPI", LogTool.InAndOut.In);
        Thread DataThread = new Thread(new Runnable() {
            public void run() {
                try {
                    final ArrayList<HashMap<String, String>> result;
                    // "Level3" asks the API for the first result page of that level-2/level-3
                    // pair. Any other value loads hot products for the level-2 id and reads them
                    // from MyGlobalVars.HotProductNodeArray. A null "from" throws here, and the
                    // catch shows the connection toast.
                    if (from.equals("Level3")) {
                        result = MyGlobalVars.Api
                                .getFilterAdvancedSearchResultByLevel3(
                                        ProductLevel2Id, ProductLevel3Id, "1");
                    } else {
                        MyGlobalVars.Api.getHotProduct(ProductLevel2Id);
                        result = MyGlobalVars.HotProductNodeArray;
                    }
                    // Skips UI work when the activity is already finishing, so no views or dialogs
                    // of a closing screen are touched.
                    if (isFinishing() == false) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // If a checkbox was checked while this fetch ran, the filtered
                                // results now on screen are kept and this list is dropped.
                                if (checkFilter == 0) {
                                    HotProductNodeArray = result;
                                    gridviewAdapter.productGridArray = HotProductNodeArray;
                                    gridviewAdapter.notifyDataSetChanged();
                                }
                                // The click listener is only attached after the first fetch
                                // completes, so taps before then do nothing.
                                gridview.setOnItemClickListener(listener);
                                loadingDialog.dismiss();
                            }
                        });
                    }
                } catch (Exception e) {
                    // On failure the dialog is still dismissed and a short toast asks the user to
                    // check the connection, so the screen is never left blocked by the loading
                    // dialog.
                    e.printStackTrace();
                    if (isFinishing() == false) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                loadingDialog.dismiss();
                                Toast.makeText(
                                        parentActivity,
                                        parentActivity
                                                .getResources()
                                                .getString(
                                                        R.string.check_connection),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    LogTool.FunctionException(className, "setHotProductAPI", e);
                }
            }

        });
        // The dialog is shown before the thread starts, so the thread's dismiss always comes after
        // this show.
        loadingDialog.show();
        DataThread.start();
        LogTool.FunctionInAndOut(className, "setHotProductAPI", LogTool.InAndOut.Out);
    }

    /**
     * Listener for gridview
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1,
                                int arg2, long arg3) {
            // Position maps directly to an index in HotProductNodeArray, which matches the grid's
            // list. Name, hashed id and image URL of that product go to the detail screen, which
            // opens on its "overview" view.
            LogTool.FunctionInAndOut(className, "ItemClickListener><onItemClick", LogTool.InAndOut.In);
            IntentToActivity(
                    ProductsAdvancedDetailActivity.class,
                    "advancedSearch",
                    HotProductNodeArray.get(arg2).get("ProductName"),
                    HotProductNodeArray.get(arg2).get("ProductHashedId"),
                    "overview", HotProductNodeArray.get(arg2).get("Image"));
            LogTool.FunctionInAndOut(className, "ItemClickListener><onItemClick", LogTool.InAndOut.Out);
        }
    };

    /**
     * Handle the Activity redirect
     *
     * @param cls
     * @param page
     * @param string
     * @param productHashedId
     * @param toView
     * @param image
     */
    private void IntentToActivity(Class<?> cls, String page, String string,
                                  String productHashedId, String toView, String image) {
        // Builds an intent carrying the product extras and starts it as a child of the hosting
        // TabGroupActivity, so the detail screen stays inside the same tab.
        LogTool.FunctionInAndOut(className, "IntentToActivity", LogTool.InAndOut.In);
        Intent intent = new Intent(mContext, cls);
        intent.putExtra("from", page);
        // The product name travels under the "BlockImg" key; the receiving screen reads it under
        // that key.
        intent.putExtra("BlockImg", string);
        intent.putExtra("toView", toView);
        intent.putExtra("productHashedId", productHashedId);
        intent.putExtra("image", image);
        TabGroupActivity parentActivity = (TabGroupActivity) mContext;
        // The class's toString() is used as the child id passed to startChildActivity.
        parentActivity.startChildActivity(cls.toString(), intent);
        LogTool.FunctionInAndOut(className, "IntentToActivity", LogTool.InAndOut.Out);
    }

    /**
     * Set the view
     */
    private void findViews() {
        // Creates the grid adapter, looks up the views and prepares the shared loading dialog. The
        // dialog is owned by the parent activity, and touches outside it do not dismiss it.
        LogTool.FunctionInAndOut(className, "findViews", LogTool.InAndOut.In);
        // The adapter is created before the GridView is looked up and receives the initially empty
        // productGridArray. setExpandView later changes its column count.
        gridviewAdapter = new gridviewAdapter(productGridArray);

        gridview = (GridView) findViewById(R.id.products_gridview);
        controller_ExpandableListView = (ExpandableListView) findViewById(R.id.controller_ExpandableListView);
        controller_ExpandableListView.setVisibility(View.VISIBLE);
        noSearchResulText = (TextView) findViewById(R.id.no_search_result);
        // Kept separately from mContext as the owner of the dialog and the toasts, and as the
        // source of string resources in onResume.
        parentActivity = (TabGroupActivity) this.getParent();
        loadingDialog = new LoadingProgressDialog(parentActivity);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog
                .setMessage(mContext.getResources().getString(R.string.loading));
        gridview.setAdapter(gridviewAdapter);
        LogTool.FunctionInAndOut(className, "findViews", LogTool.InAndOut.Out);
    }

    /**
     * Getting the bundle data
     */
    private void getBundleData() {
        // Reads the three extras. Any that are missing come back as null: a null ProductLevel3Id
        // shows every filter group, and the value of "from" chooses the initial API call.
        LogTool.FunctionInAndOut(className, "getBundleData", LogTool.InAndOut.In);
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        ProductLevel2Id = intent.getStringExtra("ProductLevel2Id");
        ProductLevel3Id = intent.getStringExtra("ProductLevel3Id");
        LogTool.FunctionInAndOut(className, "getBundleData", LogTool.InAndOut.Out);
    }

    /**
     * Judge if child view exist or not
     *
     * @return boolean value of child view
     */
    public boolean isChildViewExists() {
        // Becomes true at the end of onCreate, after views, the first fetch and the filter list
        // have been set up.
        LogTool.FunctionInAndOut(className, "getBundleData", LogTool.InAndOut.In);
        LogTool.FunctionReturn(className, "getBundleData");
        return isChildViewExists;
    }

    @Override
    protected void onResume() {
        // Each time the screen returns to the front, it resets the shared action bar: all buttons
        // are hidden, then search, list and settings are flagged on.
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
        super.onResume();
        // init actionBar
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;

        // Asks the main activity to rebuild its options menu so the flags set above take effect.
        MyGlobalVars.mMain.invalidateOptionsMenu();
        MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_products));
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
    }


    @Override
    protected void onPause() {
        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
        super.onPause();
        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
    }

    @Override
    public void onBackPressed() {
        LogTool.FunctionInAndOut(className, "onBackPressed", LogTool.InAndOut.In);
        super.onBackPressed();
        LogTool.FunctionInAndOut(className, "onBackPressed", LogTool.InAndOut.Out);
    }

    @Override
    public void onDestroy() {
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
        // Empties the image loader's cache before the activity is torn down.
        imageLoader.clearCache();
        super.onDestroy();
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
    }

    /**
     * Expand listview adapter
     */
    class ProductsExpandableAdapter extends BaseExpandableListAdapter {
        /**
         * Group maps for the expandable list. Each needs "AdvanceSearchName" for its header and
         * "isCategory", which decides which filter string its checked values go into.
         */
        public ArrayList<HashMap<String, String>> AOList = new ArrayList<HashMap<String, String>>();
        public ArrayList<ArrayList<HashMap<String, String>>> deviceArray = new ArrayList<ArrayList<HashMap<String, String>>>();
        private Context mContext;
        public int mGroupCount;
        private String ProductLevel2Id;
        private ArrayList<HashMap<String, String>> searchResult;
        /**
         * Incremented on every checkbox click. A finished search only updates the screen if its
         * own number still equals this, so only the latest click's response is shown.
         */
        private int searchSeq = 0;
        private final String className = ProductsExpandableAdapter.class
                .getSimpleName();
        /**
         * A separate dialog from the activity's. It is shown on each click and dismissed only by
         * the response of the latest search.
         */
        private LoadingProgressDialog loadingDialog;

        /**
         * Stores the lists by reference, so Toggle changes made by the checkboxes write into the
         * caller's maps. The group count is fixed here and does not follow later changes to
         * AOList.
         */
        public ProductsExpandableAdapter(Context context,
                                         ArrayList<HashMap<String, String>> AOList,
                                         ArrayList<ArrayList<HashMap<String, String>>> controllerItem,
                                         String ProductLevel2Id) {
            LogTool.FunctionInAndOut(className, "ProductsExpandableAdapter><ProductsExpandableAdapter", LogTool.InAndOut.In);
            // set models
            this.AOList = AOList;
            this.deviceArray = controllerItem;
            // set parent activity context
            this.mContext = context;
            // set group count
            this.mGroupCount = AOList.size();
            // get ProductLevel2Id
            this.ProductLevel2Id = ProductLevel2Id;
            // declare loadingDialog
            loadingDialog = new LoadingProgressDialog(mContext);
            LogTool.FunctionInAndOut(className, "ProductsExpandableAdapter><ProductsExpandableAdapter", LogTool.InAndOut.Out);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            LogTool.FunctionInAndOut(className, "getChild", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getChild");
            // Returns the value map at that group and child index.
            return deviceArray.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            LogTool.FunctionInAndOut(className, "getChildId", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getChildId");
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            LogTool.FunctionInAndOut(className, "ProductsExpandableAdapter><getChildView", LogTool.InAndOut.In);
            LayoutInflater myInflater = LayoutInflater.from(mContext);
            // Reuses a recycled row when one is given and only inflates a new one otherwise, so a
            // row can still hold state from an earlier position until it is reset below.
            if (convertView == null) {
                convertView = myInflater.inflate(
                        R.layout.controller_child_item, null);
            }
            CheckBox AOText = (CheckBox) convertView
                    .findViewById(R.id.checkbox);
            // A group with no values returns null instead of a row.
            if (deviceArray.get(groupPosition).size() == 0) {
                LogTool.FunctionReturn(className, "getChildView", 0);
                return convertView = null;
            } else {
                // A new listener is set on every bind, so a recycled checkbox always acts on the
                // position it now shows.
                AOText.setOnClickListener(new CheckBoxOnClick(groupPosition,
                        childPosition));
                // The checked state is restored from the value map's "Toggle" entry, which must be
                // present on every value. Only the exact string "YES" counts as checked.
                AOText.setChecked((deviceArray.get(groupPosition)
                        .get(childPosition).get("Toggle").equals("YES")) ? true
                        : false);
                String text = deviceArray.get(groupPosition).get(childPosition)
                        .get("AdvancedSearchValueName");
                AOText.setText(text);
                LogTool.FunctionReturn(className, "getChildView", 1);
                return convertView;
            }

        }

        /**
         * check Box on click action.
         */
        class CheckBoxOnClick implements View.OnClickListener {
            // model position index
            private int groupPosition = -1;
            // model value index
            private int childPosition = -1;

            /**
             * Stores the group and value indexes of one checkbox so that onClick can find its map
             * in deviceArray.
             */
            public CheckBoxOnClick(int groupPosition, int childPosition) {
                LogTool.FunctionInAndOut(className, "CheckBoxOnClick", LogTool.InAndOut.In);
                this.groupPosition = groupPosition;
                this.childPosition = childPosition;
                LogTool.FunctionInAndOut(className, "CheckBoxOnClick", LogTool.InAndOut.Out);
            }

            @Override
            public void onClick(View v) {
                // Flips the value's Toggle and adjusts checkFilter, then builds both filter
                // strings from all toggles and runs a search on a new thread. A Toggle that is
                // neither "YES" nor "NO" changes nothing, shows no dialog, but still starts a
                // search.
                LogTool.FunctionInAndOut(className, "onClick", LogTool.InAndOut.In);
                // set box toggle
                if (deviceArray.get(groupPosition).get(childPosition)
                        .get("Toggle").equals("NO")) {
                    deviceArray.get(groupPosition).get(childPosition)
                            .put("Toggle", "YES");
                    // Example: checking two boxes makes checkFilter 2; clearing one makes it 1,
                    // and the grid keeps showing filtered results.
                    checkFilter++;
                    // Show loading dialog
                    loadingDialog.show();
                } else if (deviceArray.get(groupPosition).get(childPosition)
                        .get("Toggle").equals("YES")) {
                    deviceArray.get(groupPosition).get(childPosition)
                            .put("Toggle", "NO");
                    checkFilter--;
                    // Show loading dialog
                    loadingDialog.show();
                }
                // getFilters
                final String Filters = getFilters();
                // getFiltersCategory
                final String FiltersCategory = getFiltersCategory();
                // Captured before the thread starts, so each response can be checked against the
                // newest click later.
                final int seq = ++searchSeq;
                // new thead
                Thread ApiThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // get search result via api
                            final ArrayList<HashMap<String, String>> result = MyGlobalVars.Api
                                    .getFilterAdvancedSearchResult(
                                            ProductLevel2Id, FiltersCategory,
                                            Filters, "1");
                            // show the result on ui
                            if (isFinishing() == false) {
                                // Results are applied on the UI thread, so checkFilter, searchSeq
                                // and the grid are only read and written there.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // A newer click has started another search. This response
                                        // returns without changing the grid or dismissing the
                                        // dialog, and the newest response will do both.
                                        if (seq != searchSeq) {
                                            return;
                                        }
                                        // When no box is checked, the filtered result is ignored
                                        // and the unfiltered list is loaded again through
                                        // setHotProductAPI, which shows and dismisses the
                                        // activity's own dialog.
                                        if (checkFilter == 0) {
                                            setHotProductAPI();
                                            gridview.setVisibility(View.VISIBLE);
                                            noSearchResulText.setVisibility(View.GONE);
                                        } else {
                                            // HotProductNodeArray and the adapter's list are set
                                            // to the same result, so grid clicks open the products
                                            // shown.
                                            HotProductNodeArray = result;
                                            gridviewAdapter.productGridArray = result;

                                            // An empty result hides the grid and shows the
                                            // no-result text instead, and any non-empty result
                                            // swaps them back.
                                            if (result.size() == 0) {
                                                gridview.setVisibility(View.GONE);
                                                noSearchResulText.setVisibility(View.VISIBLE);
                                            } else {
                                                noSearchResulText.setVisibility(View.GONE);
                                                gridview.setVisibility(View.VISIBLE);
                                            }
                                            gridviewAdapter.notifyDataSetChanged();
                                        }
                                        // Dismissed in both branches, once the latest response has
                                        // been handled.
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogTool.FunctionException(className, "onClick", e);
                            if (isFinishing() == false) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // A failed search only dismisses the dialog and shows the
                                        // toast if no newer click has happened since.
                                        if (seq == searchSeq) {
                                            loadingDialog.dismiss();
                                            Toast.makeText(
                                                    parentActivity,
                                                    parentActivity
                                                            .getResources()
                                                            .getString(
                                                                    R.string.check_connection),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }
                    }

                });
                // start thread
                ApiThread.start();
                LogTool.FunctionInAndOut(className, "onClick", LogTool.InAndOut.Out);
            }
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            LogTool.FunctionInAndOut(className, "getChildrenCount", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getChildrenCount");
            // Number of values in that group. Index i must exist in deviceArray for every group
            // index below mGroupCount.
            return deviceArray.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            LogTool.FunctionInAndOut(className, "getGroup", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getGroup");
            return AOList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            LogTool.FunctionInAndOut(className, "getGroupCount", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getGroupCount");
            // Returns the count stored at construction, not AOList.size().
            return mGroupCount;
        }

        @Override
        public long getGroupId(int groupPosition) {
            LogTool.FunctionInAndOut(className, "ProductsExpandableAdapter><getGroupId", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "ProductsExpandableAdapter><getGroupId><Return>");
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            LogTool.FunctionInAndOut(className, "getGroupView", LogTool.InAndOut.In);
            LayoutInflater myInflater = LayoutInflater.from(mContext);
            if (convertView == null) {
                convertView = myInflater.inflate(
                        R.layout.controller_product_group_item, null);
                // Each group header is 50 density-independent pixels tall; at a dpi of 320 that is
                // 100 pixels. The height is only set when a new header is inflated.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, (int) (50 * MyGlobalVars.dpi / 160));
                convertView.setLayoutParams(params);
            }
            String text = AOList.get(groupPosition).get("AdvanceSearchName");
            TextView AOText = (TextView) convertView.findViewById(R.id.title);
            AOText.setText(text);
            LogTool.FunctionReturn(className, "getGroupView");
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            LogTool.FunctionInAndOut(className, "PhasStableIds", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "hasStableIds");
            // Ids are plain positions, so the list does not treat them as stable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            LogTool.FunctionInAndOut(className, "isChildSelectable", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "isChildSelectable");
            // Child rows are not selectable; checking is handled only by the checkbox's own click
            // listener.
            return false;
        }

        /**
         * Generate the filter string passing to api
         *
         * @return string
         */
        private String getFilters() {
            // Joins the ids of checked values from non-category groups: commas inside a group, and
            // a semicolon before a group that has checked values. Example: group A checks ids 1
            // and 2, category group B checks 9, non-category group C checks 5; this gives "1,2;5".
            LogTool.FunctionInAndOut(className, "getFilters", LogTool.InAndOut.In);
            // set empty string
            String Filters = "";
            // loop for the DeviceArray
            for (int i = 0; i < deviceArray.size(); i++) {
                // get categor condition
                String isCategory = AOList.get(i).get("isCategory");
                // declare index
                int valueCount = 0;
                // non-categoty
                if (!isCategory.equals("1")) {
                    // loop for the deviceArrary items
                    for (int j = 0; j < deviceArray.get(i).size(); j++) {
                        // get toggle value
                        boolean toggle = deviceArray.get(i).get(j).get("Toggle").equals("YES");
                        if (toggle) {
                            String AdvancedSearchValueId = deviceArray.get(i)
                                    .get(j).get("AdvancedSearchValueId");
                            // The first checked value of a group is written without a leading
                            // comma; valueCount restarts at zero for each group.
                            if (valueCount == 0) {
                                Filters += AdvancedSearchValueId;
                            } else {
                                Filters += "," + AdvancedSearchValueId;
                            }
                            valueCount++;
                        }
                    }
                }
                // add a separator when the next non-category group has selections
                if (i < deviceArray.size() - 1) {
                    // declare index
                    int yesCount = 0;
                    // Looks one group ahead and counts its checked values, but only for
                    // non-category groups, so a following category group never adds a separator
                    // here.
                    if (!AOList.get(i + 1).get("isCategory").equals("1")) {
                        // loop for the deviceArrary items
                        for (int j = 0; j < deviceArray.get(i + 1).size(); j++) {
                            // get toggle value
                            boolean toggle = deviceArray.get(i + 1).get(j)
                                    .get("Toggle").equals("YES");
                            if (toggle) {
                                yesCount++;
                            }
                        }
                    }
                    // A semicolon is only added when the next group has checked values and
                    // something is already written. Strings never start with ";" and never end
                    // with one. Example: A checks 1, B checks nothing, C checks 5; the semicolon
                    // is added before C, giving "1;5".
                    if (yesCount > 0 && Filters.length() > 0) {
                        Filters += ";";
                    }

                }
            }
            LogTool.FunctionReturn(className, "getFilters");
            // Returns an empty string when no non-category value is checked.
            return Filters;
        }

        /**
         * Generate the filter category string passing to api
         *
         * @return string
         */
        private String getFiltersCategory() {
            // Builds the same format as getFilters but only from groups whose "isCategory" is "1".
            // For the example with A 1 and 2, B 9 and C 5, it returns "9", since A and C are
            // skipped.
            LogTool.FunctionInAndOut(className, "ProductsExpandableAdapter><getFiltersCategory", LogTool.InAndOut.In);
            // set empty string
            String FiltersCategory = "";
            // loop for the deviceArray
            for (int i = 0; i < deviceArray.size(); i++) {
                // get category condition
                String isCategory = AOList.get(i).get("isCategory");
                // declare index
                int valueCount = 0;
                // category
                if (isCategory.equals("1")) {
                    // loop for deviceArray items
                    for (int j = 0; j < deviceArray.get(i).size(); j++) {
                        // get toggle value
                        boolean toggle = deviceArray.get(i).get(j).get("Toggle")
                                .equals("YES");
                        if (toggle) {
                            String AdvancedSearchValueId = deviceArray.get(i)
                                    .get(j).get("AdvancedSearchValueId");
                            if (valueCount == 0) {
                                FiltersCategory += AdvancedSearchValueId;
                            } else {
                                FiltersCategory += "," + AdvancedSearchValueId;
                            }
                            valueCount++;
                        }
                    }
                }
                // add a separator when the next category group has selections
                if (i < deviceArray.size() - 1) {
                    // declare index
                    int yesCount = 0;
                    // The look-ahead counts only category groups, so checked non-category groups
                    // in between never add a separator.
                    if (AOList.get(i + 1).get("isCategory").equals("1")) {
                        // loop for deviceArrary items
                        for (int j = 0; j < deviceArray.get(i + 1).size(); j++) {
                            // get toggle value
                            boolean toggle = deviceArray.get(i + 1).get(j)
                                    .get("Toggle").equals("YES");
                            if (toggle) {
                                yesCount++;
                            }
                        }
                    }
                    // As in getFilters, a semicolon needs both a following group with checked
                    // values and text already written, so the first category group adds no leading
                    // separator.
                    if (yesCount > 0 && FiltersCategory.length() > 0) {
                        FiltersCategory += ";";
                    }

                }
            }
            LogTool.FunctionReturn(className, "getFiltersCategory");
            return FiltersCategory;
        }
    }

    /**
     * Gridview adapter
     */
    class gridviewAdapter extends BaseAdapter {
        /**
         * Public so the activity can swap the whole list and call notifyDataSetChanged. Each map
         * needs "Image" and "ProductName".
         */
        public ArrayList<HashMap<String, String>> productGridArray;
        private int gridViewWidth;
        private int gridViewHeigth;
        private int imageWidthHeight;
        /**
         * Starts at 4; the activity sets 4 or 5 through setGridViewColumnNum once it knows whether
         * filter groups exist.
         */
        private int columnNum = 4;
        private final String className = gridviewAdapter.class
                .getSimpleName();

        /**
         * Item sizes are computed once here, from the screen size and the column count in effect
         * at construction. Example at 2560x1600 pixels and dpi 320: width (2560 - 828) / 4 = 433,
         * height (1600 - 192) / 3.5 = 402 after truncation, and image side min(402, 433) - 150 =
         * 252.
         */
        public gridviewAdapter(ArrayList<HashMap<String, String>> productGridArray) {
            LogTool.FunctionInAndOut(className, "gridviewAdapter><gridviewAdapter", LogTool.InAndOut.In);
            /* declare infos */
            this.productGridArray = productGridArray;

            /* compute item size from the screen size */
            gridViewWidth = ((int) ((MyGlobalVars.screenWidth - 414 * MyGlobalVars.dpi / 160)
                    / columnNum));
            gridViewHeigth = ((int) ((MyGlobalVars.screenHeight - 96 * MyGlobalVars.dpi / 160) / 3.5));
            // The image box is square. Its side is the smaller of the cell's width and height,
            // less 75 dp that the cell keeps for the other views in it.
            imageWidthHeight = (int) ((gridViewHeigth < gridViewWidth ? gridViewHeigth
                    : gridViewWidth) - 75 * MyGlobalVars.dpi / 160);
            LogTool.FunctionInAndOut(className, "gridviewAdapter><gridviewAdapter", LogTool.InAndOut.Out);
        }


        @Override
        public int getCount() {
            LogTool.FunctionInAndOut(className, "getCount", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getCount");
            // The grid's size follows whichever list was last assigned to productGridArray.
            return productGridArray.size();
        }

        @Override
        public Object getItem(int position) {
            LogTool.FunctionInAndOut(className, "getItem", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getItem");
            return null;
        }

        @Override
        public long getItemId(int position) {
            LogTool.FunctionInAndOut(className, "getItemId", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getItemId");
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LogTool.FunctionInAndOut(className, "gridviewAdapter><getView", LogTool.InAndOut.In);
            LayoutInflater myInflater = LayoutInflater.from(mContext);
            if (convertView == null) {
                convertView = myInflater.inflate(
                        R.layout.prductes_gril_loaderimage_item, null);
            }
            LinearLayout imageBorder = (LinearLayout) convertView.findViewById(R.id.gridview_item_border);
            RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.ItemLoaderImage);
            TextView ItemText = (TextView) convertView.findViewById(R.id.ItemText);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
            ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.pb);
            // Picks horizontal padding by column: the first column gets 32 dp on the left, the
            // last gets 32 dp on the right, and the rest get 8 dp on both sides; all get 16 dp top
            // and bottom. With 5 columns, positions 0, 5, 10 are first and 4, 9, 14 are last.
            if (position % columnNum == 0) {
                imageBorder.setPadding((int) (32 * MyGlobalVars.dpi)/160, (int)(16*MyGlobalVars.dpi)/160, (int)(8 * MyGlobalVars.dpi)/160, (int)(16*MyGlobalVars.dpi)/160);
            } else if (position % columnNum == columnNum - 1) {
                imageBorder.setPadding((int) (8*MyGlobalVars.dpi)/160, (int)(16*MyGlobalVars.dpi)/160, (int)(32 * MyGlobalVars.dpi)/160, (int)(16*MyGlobalVars.dpi)/160);
            } else {
                imageBorder.setPadding((int) (8*MyGlobalVars.dpi)/160, (int)(16*MyGlobalVars.dpi)/160, (int)(8 * MyGlobalVars.dpi)/160, (int)(16*MyGlobalVars.dpi)/160);
            }

            // The image loader fills the image view from the item's "Image" URL and is given the
            // row's progress bar as well.
            imageLoader.DisplayImage(productGridArray.get(position).get("Image"), imageView, pb);

            ItemText.setText(productGridArray.get(position).get("ProductName"));

            /* Set gridview item' width and height */
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(gridViewWidth, gridViewHeigth);
            // Every cell, recycled or new, gets the same fixed size computed in the constructor,
            // so the rows line up.
            convertView.setLayoutParams(params);
            // The image container is a centred square of the side computed in the constructor.
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(imageWidthHeight, imageWidthHeight);
            params2.gravity = Gravity.CENTER_HORIZONTAL;
            layout.setLayoutParams(params2);
            LogTool.FunctionReturn(className, "getView");
            return convertView;
        }

        /**
         * Set the number of gridview column
         *
         * @param num column number
         */
        public void setGridViewColumnNum(int num) {
            // Only changes the padding choice in getView; the cell sizes computed at construction
            // stay the same.
            columnNum = num;
        }

        /**
         * Get the number of gridview column
         *
         * @return int column nums
         */
        public int getGridViewColumnNum() {
            return columnNum;
        }
    }

}
