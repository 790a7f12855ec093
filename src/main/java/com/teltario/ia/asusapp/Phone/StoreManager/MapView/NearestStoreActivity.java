/*
 * Finds stores near the device and lists them over a map. onCreate attaches the inherited
 * presenter, then setContentView runs onContentChanged, which binds the toolbar, list, bottom
 * sheet and MapView, before the map is requested through NearestMapCallback. requestLocation
 * checks location permission, then asks the fused provider for the last known fix, with success
 * and failure handled by separate listener objects. buildRequest turns the held location, an
 * optional store name and the count of stores already held into the JSON query, and presenter
 * results come back through onResult into the inherited handleResponse. Each lifecycle callback is
 * forwarded to the MapView, which needs them to work.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.MapView;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.KeyboardHelper;
import com.google.android.gms.maps.MapView;
import com.google.gson.JsonObject;

import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

public class NearestStoreActivity extends BaseStoreMapActivity implements LoadingView {
    private final String tag = "NearestStoreActivity";
    boolean firstLoad = true;
    /**
     * Dereferenced by buildRequest, so it must hold a fix before any request is built.
     */
    Location location ;
    private com.google.android.gms.location.FusedLocationProviderClient locationClient;
    /**
     * Built with the field initializers, so it exists before onCreate hands it to getMapAsync.
     */
    private com.google.android.gms.maps.OnMapReadyCallback mapCallback = new NearestMapCallback(this);

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, NearestStoreActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void requestLocation() {
        // Permission is asked for only when neither fine nor coarse location is granted, since
        // either one alone is enough to go on. The answer arrives in onRequestPermissionsResult
        // with request code 1000, and this call returns without fetching.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1000);

            return;
        }

        // Map input is switched off while the location is being fetched.
        mapController.setEnabled(false);
        // locationClient is set in onCreate after setContentView, so until then no fetch starts.
        if (this.locationClient != null) {
            this.showLoadingView();
            final com.google.android.gms.tasks.Task<Location> locationRequest = this.locationClient.getLastLocation();
            // Listeners bound to the activity are removed when it stops, so a late result is not
            // delivered to a stopped screen.
            locationRequest.addOnSuccessListener(this, (new LocationSuccessListener(this)));
            locationRequest.addOnFailureListener(this, (new LocationFailureListener(this)));
        }
    }

    @Override
    public void onContentChanged() {

        // The framework calls this from setContentView, so these views exist before onCreate goes
        // on to use mapView.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        this.progressBar = (ProgressBar) findViewById(R.id.progress_item);
        this.noStoreLayout = (LinearLayout) findViewById(R.id.nostorell);
        this.storeLayout = (LinearLayout) findViewById(R.id.storell);
        this.bottomSheet = (NestedScrollView) findViewById(R.id.bottom_sheet_body);
        this.bottomSheet.setOnScrollChangeListener(scrollListener);
        this.storeList = (RecyclerView) findViewById(R.id.store_list);
        LinearLayoutManager llManager = new LinearLayoutManager(this);
        llManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.storeList.setLayoutManager(llManager);
        this.storeList.setNestedScrollingEnabled(true);

        com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        this.mapView = (MapView) findViewById(R.id.googlemap_view);
        this.bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheetLayout));
        this.bottomSheetBehavior.addBottomSheetCallback(new StoreSheetCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.attach(this);
        this.setContentView(R.layout.store_chat_map_activity);
        this.locationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(this);
        // MapView needs the saved state passed to its own onCreate before the map is requested.
        this.mapView.onCreate(savedInstanceState);
        if (this.mapView != null) {
            this.mapView.getMapAsync(this.mapCallback);
        }
    }

    @Override
    protected void onDestroy() {
        presenter.detach();
        this.mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        this.mapView.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        this.mapView.onPause();
        KeyboardHelper.onActivityPaused(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.mapView.onResume();
        AnalyticsTracker.trackScreen(this, "ServiceTab-Dealersales-Nearest");
    }

    @Override
    protected void onStart() { super.onStart(); this.mapView.onStart();  }

    @Override
    protected void onStop() {
        this.mapView.onStop();
        super.onStop();
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void onResult(Object response) {
        // The presenter's result must be a JsonObject, or the cast throws ClassCastException.
        JsonObject result = (JsonObject)response;
        handleResponse(result);
    }

    @Override
    public void showLoadingView()
    {
        progressBar.setVisibility(View.VISIBLE);
    }
    @Override
    public void dismissLoadingView()
    {
        progressBar.setVisibility(View.GONE);
    }
    @Override
    public JsonObject buildRequest(String keyword) {

        // request is replaced on each call and kept in the inherited field.
        request = new JsonObject();
        JsonObject gps = new JsonObject();
        gps.addProperty("latitude", location.getLatitude());
        gps.addProperty("longitude", location.getLongitude());
        request.add("gps", gps);

        // An empty keyword leaves storename out, so the query covers all nearby stores.
        if (!keyword.equals("")) {
            request.addProperty("storename", keyword);
        }

        // With stores already held, rowno is their count: 20 loaded stores give rowno 20.
        if (stores.size() > 0) {
            request.addProperty("rowno", stores.size());
        }

        request.addProperty("isclerk", 1);

        return request;
    }
}
