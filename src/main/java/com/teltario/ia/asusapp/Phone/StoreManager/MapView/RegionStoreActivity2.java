/*
 * Shows the stores of one region as a paged list with a name search. onCreate attaches the
 * presenter, setContentView binds the views through onContentChanged, and the first page is loaded
 * from buildRequest(""). Results return through onResult to handleResponse, which either replaces
 * or appends to stores. While a response reports more == 1, requestMoreStores chains the next load
 * at once, and reaching the bottom of the scroll view can also ask for the next page; lastRowNo
 * keeps both from asking for the same rows twice. Submitting a search clears stores and starts
 * again from the first page.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.MapView;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import core.base.app.settings.AppSettings;

/**
 * Store list for one region. launch hands the region data over through the static addrSites, which
 * buildRequest reads in onCreate; the Intent carries it too, for a screen restored without it.
 */
public class RegionStoreActivity2 extends BaseAppbarActivity implements LoadingView {
    private final String tag = "RegionStoreActivity2";
    protected RegionPresenter presenter;
    /**
     * 1 when the last response reported more rows; read by the chained loading and by the scroll
     * trigger.
     */
    protected int more = 0;
    /**
     * Highest rowNo already asked for as a next page, or -1 once the last page has been shown.
     */
    protected int lastRowNo = -1;
    protected Toolbar toolbar;
    /**
     * All stores received so far; its size becomes rowno in buildRequest.
     */
    protected JsonArray stores = new JsonArray();
    protected LinearLayout storeLayout;
    protected ProgressBar progressBar;
    protected com.teltario.ia.asusapp.Phone.StoreManager.adapter.StoreListAdapter storeAdapter;
    protected LinearLayout noStoreLayout;
    protected RecyclerView storeList;
    protected NestedScrollView bottomSheet;
    protected SearchView searchView;
    protected String query = "";
    /**
     * Last built request, reused and updated by the paging calls.
     */
    protected JsonObject request;
    public static JsonObject addrSites;
    AsyncTask<Void, Void, JsonObject> loadTask;
    AsyncTask<Void, Void, JsonObject> moreTask;
    /**
     * startActivity only queues the launch, so addrSites, set just after it, is in place before
     * onCreate reads it.
     */
    public static void launch(Activity activity, JsonObject data) {
        Intent intent = new Intent(activity, RegionStoreActivity2.class);
        intent.putExtra("addrSites", data.toString());
        activity.startActivity(intent);
        addrSites = data;
    }

    public RegionStoreActivity2() {
        presenter = new RegionPresenter();
    }

    public void handleResponse(JsonObject response) {
        // A response carrying the addlist key is added to the current list; any other response
        // replaces it.
        if (response.has("addlist")) {
            this.appendStores(response);
        } else {
            this.replaceStores(response);
        }
    }

    public void replaceStores(final JsonObject response) {
        // A status key marks a response with no result: it is tracked and the empty layout is
        // shown.
        if (!response.has("status")) {
            this.more = response.get("more").getAsInt();
            JsonArray newStores = response.get("stores").getAsJsonArray();

            this.storeLayout.setVisibility(View.VISIBLE);
            // An empty page shows the empty layout and leaves stores as it was.
            if (newStores.size() > 0) {
                this.stores = newStores;
                this.storeAdapter = new com.teltario.ia.asusapp.Phone.StoreManager.adapter.StoreListAdapter(stores);
                storeList.setAdapter(this.storeAdapter);
                this.storeAdapter.notifyDataSetChanged();
                this.storeLayout.setVisibility(View.VISIBLE);
                this.noStoreLayout.setVisibility(View.GONE);

                // More rows pending: the next page is asked for right away instead of waiting for
                // a scroll.
                if (this.more == 1) {
                    requestMoreStores(newStores);
                }
            } else {
                showNoStores();
            }
        } else {
            AnalyticsTracker.trackEvent("Dealersales_NoResult_displayed_toast", "ServiceTab/Dealersales/NoResult");
            showNoStores();
        }
    }

    public void appendStores(final JsonObject response) {
        // A response with a status key is ignored here and changes nothing.
        if (!response.has("status")) {
            this.more = response.get("more").getAsInt();
            JsonArray addlist = response.get("stores").getAsJsonArray();
            // The new rows go into stores before deciding, so the list keeps growing across
            // chained pages.
            this.stores.addAll(addlist);

            if (this.stores.size() > 0) {
                // While more is 1 the adapter is not rebuilt; the list is redrawn once the last
                // page arrives. Example: rows 1 to 20 with more 1, then rows 21 to 40 with more 0,
                // end with an adapter over 40 stores.
                if (this.more == 1) {
                    requestMoreStores(addlist);
                } else {
                    this.storeAdapter = new com.teltario.ia.asusapp.Phone.StoreManager.adapter.StoreListAdapter(stores);
                    this.storeList.setAdapter(this.storeAdapter);
                    this.storeAdapter.notifyDataSetChanged();
                    this.storeLayout.setVisibility(View.VISIBLE);
                    this.noStoreLayout.setVisibility(View.GONE);
                    // Reset so a later scroll to the bottom is not blocked by the old page mark.
                    lastRowNo = -1;
                }
            }
        }
    }

    public void requestMoreStores(JsonArray lastAddlist) {
        // This local shadows the lastRowNo field, which is set to it so the scroll listener does
        // not request the same page again.
        int lastRowNo = this.maxRowNo(lastAddlist);
        this.lastRowNo = lastRowNo;

        // rowno is overwritten on the shared request: a page holding rowNo 1 to 20 sets rowno to
        // 20.
        this.request.addProperty("rowno", lastRowNo);
        this.loadTask = presenter.loadMoreStores(this.request);
    }

    @Override
    public void showLoadingView()
    {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissLoadingView()
    {
        // INVISIBLE keeps the bar's space in the layout, unlike GONE.
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the largest integer rowNo in the array, or -1 when it is empty; every element needs
     * a rowNo. Example: rowNo 3, 7, 5 gives 7.
     */
    public int maxRowNo(JsonArray stores) {
        int max = -1;
        for (int i = 0; i < stores.size(); i++) {
            JsonObject store = stores.get(i).getAsJsonObject();
            int rowNo = store.get("rowNo").getAsInt();
            if (rowNo > max) {
                max = store.get("rowNo").getAsInt();
            }
        }
        return max;
    }

    public void showNoStores() {
        this.storeLayout.setVisibility(View.GONE);
        this.noStoreLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onContentChanged() {
        // Runs inside setContentView, before onCreate reaches buildRequest.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        this.storeLayout = (LinearLayout) findViewById(R.id.storell);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_item);
        this.noStoreLayout = (LinearLayout) findViewById(R.id.nostorell);
        this.bottomSheet = (NestedScrollView) findViewById(R.id.bottom_sheet_body);
        // scrollListener is a field initializer, so it already exists when this runs.
        this.bottomSheet.setOnScrollChangeListener(scrollListener);
        this.storeList = (RecyclerView) findViewById(R.id.store_list);
        LinearLayoutManager llManager = new LinearLayoutManager(this);
        llManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.storeList.setLayoutManager(llManager);
        this.storeList.setNestedScrollingEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter.attach(this);
        this.setContentView(R.layout.store_item_list_activity);
        // The static field can be null when the screen is restored without launch; it is then
        // parsed from the Intent extra.
        if (addrSites == null) {
            addrSites = new JsonParser().parse(getIntent().getStringExtra("addrSites")).getAsJsonObject();
        }
        // addrSites must be set first, since buildRequest writes into it.
        this.presenter.loadStores(buildRequest(""));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.search_menu, menu);
        this.searchView = (SearchView) androidx.core.view.MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        this.searchView.setBackgroundResource(R.drawable.searchview);
        // The search view starts expanded, with focus cleared just after.
        this.searchView.setIconified(false);
        this.searchView.setFocusable(false);
        this.searchView.requestFocusFromTouch();
        this.searchView.setIconifiedByDefault(true);
        this.searchView.setSubmitButtonEnabled(true);
        this.searchView.setQueryHint(this.getResources().getString(R.string.StoreChatRegion_search_txt));
        this.searchView.onActionViewExpanded();
        this.searchView.clearFocus();
        this.searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        this.presenter.detach();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, "ServiceTab-Dealersales-ByRegion");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // cancel(true) may interrupt a running task; a cancelled AsyncTask runs onCancelled
        // instead of onPostExecute.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        if (this.moreTask != null) {
            this.moreTask.cancel(true);
        }
        super.onStop();
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onResult(Object response) {
        JsonObject result = (JsonObject)response;
        handleResponse(result);
    }

    public JsonObject buildRequest(String query) {
        this.request = new JsonObject();

        // country is written into the shared static addrSites object itself, which the launching
        // screen passed in.
        addrSites.addProperty("country", AppSettings.getLocale().getCountry());
        this.request.add("addrsites", addrSites);
        this.request.addProperty("hasphone", 1);

        // An empty query leaves storename out and lists the whole region.
        if (!query.equals("")) {
            this.request.addProperty("storename", query);
        }

        // rowno is the count of stores held: 20 stores give rowno 20; after a search submit stores
        // is empty, so rowno is left out.
        if (this.stores.size() > 0) {
            this.request.addProperty("rowno", this.stores.size());
        }

        this.request.addProperty("isclerk", 1);

        return this.request;
    }

    public NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // reached the bottom of the list
            if (((nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1).getMeasuredHeight() +
                    nestedScrollView.getPaddingTop() + nestedScrollView.getPaddingBottom()) -
                    nestedScrollView.getMeasuredHeight()) == scrollY) {
                // The bottom is reached when scrollY equals content height plus vertical padding
                // minus view height, for example 2000 + 0 - 800 = 1200.
                final int lastRowNo = maxRowNo(stores);
                // Only when more rows exist and the highest held rowNo has moved past the last one
                // asked for; repeated scroll events at the bottom then send nothing.
                if (more == 1 && lastRowNo > RegionStoreActivity2.this.lastRowNo) {
                    RegionStoreActivity2.this.lastRowNo = lastRowNo;
                    // Sends the last built request as it stands.
                    loadTask = presenter.loadNextStores(request);
                }
            }
        }
    };
    public SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves text changes to the SearchView's default handling; only
            // submit searches.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Clearing stores makes buildRequest leave rowno out, so the search starts from the
            // first page.
            stores = new JsonArray();
            loadTask = presenter.loadStores(buildRequest(query));
            return false;
        }
    };
}
