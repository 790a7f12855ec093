/*
 * Base for store-search screens that show results on a map and in a bottom-sheet list. A subclass
 * locates the user and builds the request. RegionPresenter runs the search, and its answer comes
 * back through handleResponse, which replaces or extends the shared stores array, rebuilds the
 * list adapter and redraws the markers. Scrolling to the exact bottom of the sheet resends the
 * saved request with a row offset to load the next page. A submitted search starts over from an
 * empty list.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.MapView;

import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.Phone.StoreManager.adapter.StoreListAdapter;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

/**
 * A store search shown on a map with the list in a bottom sheet: the subclass locates the user and
 * builds the request; the answer fills the list and the map's markers, and scrolling to the end of
 * the list loads the next page. The search box searches by store name.
 */
public abstract class BaseStoreMapActivity extends BaseAppbarActivity {
    protected Toolbar toolbar;
    protected ProgressBar progressBar;
    protected LinearLayout noStoreLayout;
    protected LinearLayout storeLayout;
    protected NestedScrollView bottomSheet;
    protected RecyclerView storeList;
    protected MapView mapView;
    protected BottomSheetBehavior bottomSheetBehavior;
    protected RegionPresenter presenter = new RegionPresenter();
    protected MapController mapController = new MapController();
    /**
     * The current search. The scroll listener adds "rowno" to it and resends it, so it must be set
     * before the list can be scrolled to its end.
     */
    protected JsonObject request;
    protected JsonArray stores = new JsonArray();
    /**
     * The "more" value of the last successful answer; the next page is requested only while it is
     * 1.
     */
    protected int more = 0;
    /**
     * The list size at the last next-page request. It is reset to -1 on a new search, so the first
     * bottom scroll always qualifies.
     */
    private int lastRowNo = -1;

    public abstract void requestLocation();

    public abstract JsonObject buildRequest(String keyword);

    protected boolean hasBackButton() {
        return false;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return hasBackButton();
    }

    @Override
    protected int getTitleResId() {
        return R.string.servicetab_dealer_stores;
    }

    /** A first page replaces the list, a further page ("addlist") is appended; {status} means none found. */
    public void handleResponse(JsonObject response) {
        // A "status" key means the search failed or found nothing. For a first page the list is
        // emptied and the empty layout shown; for an appended page the stores already held stay as
        // they are.
        if (response.has("status")) {
            if (!response.has("addlist")) {
                AnalyticsTracker.trackEvent("Dealersales_NoResult_displayed_toast", "ServiceTab/Dealersales/NoResult");
                stores = new JsonArray();
                storeLayout.setVisibility(View.GONE);
                noStoreLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // A successful answer carries "more" and "stores"; a further page is appended to the
            // same array, and the adapter is rebuilt over the whole list.
            more = response.get("more").getAsInt();
            if (response.has("addlist")) {
                stores.addAll(response.get("stores").getAsJsonArray());
            } else {
                stores = response.get("stores").getAsJsonArray();
            }
            storeList.setAdapter(new StoreListAdapter(stores));
            storeLayout.setVisibility(stores.size() > 0 ? View.VISIBLE : View.GONE);
            noStoreLayout.setVisibility(stores.size() > 0 ? View.GONE : View.VISIBLE);
        }
        // Markers are redrawn from the whole list after every answer, and the map is re-enabled,
        // since locating or the bottom sheet may have disabled it.
        mapController.showStores(stores);
        mapController.setEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setQueryHint(getString(R.string.StoreChatRegion_search_txt));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A new search clears the list and the paging mark before the request, so the
                // first answer replaces rather than appends.
                stores = new JsonArray();
                lastRowNo = -1;
                presenter.loadStores(buildRequest(query));
                // Returning false leaves the search view's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /** At the end of the list, the next page when the server has more. */
    public NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // The bottom test: content height plus vertical padding minus viewport height is the
            // largest scrollY; with 2000 px of content, no padding and an 800 px view, it fires
            // only at scrollY 1200.
            View content = v.getChildAt(v.getChildCount() - 1);
            if (content.getMeasuredHeight() + v.getPaddingTop() + v.getPaddingBottom() - v.getMeasuredHeight() == scrollY
                    && more == 1 && stores.size() > lastRowNo) {
                lastRowNo = stores.size();
                // The offset is the number of stores already held, so the server continues after
                // them.
                request.addProperty("rowno", stores.size());
                presenter.loadNextStores(request);
            }
        }
    };

    /** The map: one marker per store (a tap opens the store), the camera on the first; disabled while locating. */
    public class MapController implements GoogleMap.OnMarkerClickListener {
        private GoogleMap map;
        /**
         * While false, marker taps are consumed without opening a store.
         */
        private boolean enabled = true;

        public void setMap(GoogleMap map) {
            this.map = map;
            map.setOnMarkerClickListener(this);
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            if (mapView != null) {
                mapView.setEnabled(enabled);
            }
        }

        public void moveTo(double latitude, double longitude) {
            if (map != null) {
                // Zoom level 14 around the given point; does nothing before setMap.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 14));
            }
        }

        void showStores(JsonArray stores) {
            if (map == null) {
                return;
            }
            // Old markers go first; stores lacking either coordinate get no marker but stay in the
            // list.
            map.clear();
            for (int i = 0; i < stores.size(); i++) {
                JsonObject store = stores.get(i).getAsJsonObject();
                if (store.has("latitude") && store.has("longitude")) {
                    // The marker title is the store name, which onMarkerClick matches back to a
                    // store.
                    map.addMarker(new MarkerOptions().position(new LatLng(store.get("latitude").getAsDouble(),
                            store.get("longitude").getAsDouble())).title(store.get("company_lname").getAsString()));
                }
            }
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            if (!enabled) {
                // Returning true consumes the tap, so the map also skips its default camera move
                // and info window.
                return true;
            }
            for (int i = 0; i < stores.size(); i++) {
                JsonObject store = stores.get(i).getAsJsonObject();
                // Matches by name, so when several stores share a name, the first in the list is
                // opened.
                if (store.get("company_lname").getAsString().equals(marker.getTitle())) {
                    StoreInfoActivity2.launch(BaseStoreMapActivity.this, store);
                    return true;
                }
            }
            // No store matched, so the map's default handling runs.
            return false;
        }
    }
}
