/*
 * Shows repair centers as markers on a Google map and lets the user pick, filter and inspect them.
 * onCreate attaches this activity to a RepairCenterLocator and inflates the layout, which binds
 * the views through onContentChanged, then asks for the map asynchronously. When the map is ready,
 * location updates start after a short delay, asking for permission first if needed. The first
 * location found starts a nearby search, whose results come back through onRepairCentersLoaded as
 * markers and a camera move. Filter submissions arrive through the handler and search again from
 * the stored location.
 */
package com.teltario.ia.asusapp.Phone.RepairCenter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import lib.common.core.data.model.RepairCenterFilterOption;
import lib.common.core.data.model.RepairCenterItem;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class RepairCenterGoogleMapActivity extends BaseRepairCenterActivity implements RepairCenterMapCallback {
    private final String TAG = "RepairCenterGoogleMapActivity";
    /**
     * Stays null until onMapReady runs, so code that touches the map before then must check it
     * first.
     */
    private GoogleMap googleMap;
    /**
     * Set from the latest non-null fix; it picks the camera zoom and is needed before a filtered
     * search can run.
     */
    private Location lastLocation;
    private RepairCenterFilterDialog filterDialog;

    private LinearLayout infoLayout;
    private RelativeLayout infoTitleLayout;
    private TextView infoTitle, infoAddr;
    private Button infoPhone;
    private TextView infoHour;
    private TextView infoProduct;

    private RepairCenterLocator repairCenterLocator = new RepairCenterLocator();
    private MapView mapView;

    /**
     * Clears old markers before adding the new batch. The camera goes to the selected center if
     * there is one, otherwise to the first item, so the list must not be empty when nothing is
     * selected.
     */
    private void addMarkers(ArrayList<RepairCenterItem> repairCenters) {
        googleMap.clear();
        for (RepairCenterItem repairCenter : repairCenters) {
            addMarker(repairCenter);
        }

        if (selectedRepairCenter != null) {
            moveCameraTo(selectedRepairCenter);

        } else {
            moveCameraTo(repairCenters.get(0));
        }
    }

    private void addMarker(RepairCenterItem repairCenter) {
        LogTool.trace(TAG, "addOneMarker", LogTool.InAndOut.In);

        // A NumberFormatException while building a marker is logged, and only that center is left
        // off the map.
        try {
            LatLng latlng =  new LatLng(repairCenter.latitude, repairCenter.longitude);
            com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions()
                    .position(latlng)
                    .title(repairCenter.name);

            googleMap.addMarker(options);

            LogTool.trace(TAG, "addOneMarker", LogTool.InAndOut.Out);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            LogTool.error(TAG, "addOneMarker", e);
        }
    }

    @Override
    protected boolean isInfoShowing() {
        return infoLayout != null && infoLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    protected View getMapView() {
        return mapView;
    }

    @Override
    protected RepairCenterFilterDialog getFilterDialog() {
        return filterDialog;
    }

    @Override
    protected TextView getAddrView() {
        return infoAddr;
    }

    @Override
    protected TextView getHourView() {
        return infoHour;
    }

    @Override
    protected ViewGroup getInfoLayout() {
        return infoLayout;
    }

    @Override
    protected Button getPhoneButton() {
        return infoPhone;
    }

    @Override
    protected TextView getProductView() {
        return infoProduct;
    }

    @Override
    protected TextView getTitleView() {
        return infoTitle;
    }

    @Override
    protected ViewGroup getTitleLayout() {
        return infoTitleLayout;
    }

    @Override
    protected void hideRepairCenterInfo() {
        infoLayout.startAnimation(hideInfoAnimation);
    }

    @Override
    protected void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            googleMap.setMyLocationEnabled(false);

            if (locationHelper.isLocationEnabled()) {
                showLoadingView();

                // The 500 ms delay lets the loading view appear first. Any exception from the
                // request removes that view and shows the location error dialog.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            locationHelper.requestLocationUpdates(locationListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissLoadingView();
                            DialogUtil.showLocationErrorDialog(RepairCenterGoogleMapActivity.this);
                        }
                    }
                }, 500);

            } else {
                DialogUtil.showLocationSettingsDialog(getActivity());
            }

        } else {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
                    1000
            );
        }
    }

    @Override
    protected void moveCameraTo(RepairCenterItem repairCenter) {
        if (googleMap != null) {
            LatLng latlng =  new LatLng(repairCenter.latitude, repairCenter.longitude);
            // Zoom 15 gives a close view once a real location is known; zoom 1 shows the whole
            // world when no fix has been received. For example, before any location arrives,
            // selecting a center zooms out to level 1.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, lastLocation != null ? 15 : 1));
            showRepairCenterInfo(repairCenter);
        }

        // Runs even when the map is not ready, so the menu still reflects the current state.
        invalidateOptionsMenu();
    }

    @Override
    protected void onLocationReceived(Location location) {
        dismissLoadingView();
        if (location != null) {
            lastLocation = location;
            LogTool.info(TAG, "onLocationChanged", "lat: " + location.getLatitude());
            LogTool.info(TAG, "onLocationChanged", "lon: " + location.getLongitude());
            repairCenterLocator.searchNearby(location);

        } else {
            DialogUtil.showLocationErrorDialog(RepairCenterGoogleMapActivity.this);
        }
    }

    @Override
    public void showLocationError() {
        DialogUtil.showLocationErrorDialog(RepairCenterGoogleMapActivity.this);
    }

    @Override
    public void showLocationSettings() {
        DialogUtil.showLocationSettingsDialog(RepairCenterGoogleMapActivity.this);
    }

    @Override
    public void dismissLoadingView() {
        loadingDialog.dismiss();
    }

    @Override
    public void onRepairCentersLoaded(ArrayList<RepairCenterItem> repairCenters) {
        // The shared list is refilled even when the map is not ready, so other screens see the
        // latest results.
        repairCenterList.clear();
        repairCenterList.addAll(repairCenters);

        if (googleMap != null) {
            setListMenuVisible(true);
            invalidateOptionsMenu();
            addMarkers(repairCenters);
            // Each load installs a new listener holding this batch, so clicks match only the most
            // recent results.
            googleMap.setOnMarkerClickListener(new MarkerClickListener(repairCenters));
        }
    }

    @Override
    public void onRepairCentersUpdated(ArrayList<RepairCenterFilterOption> options)
    {
        filterDialog.setFilterOptions(options);
    }

    @Override
    public void onContentChanged() {
        GoogleApiAvailability manager = GoogleApiAvailability.getInstance();
        LogTool.log("Robin", "status: " + manager.isGooglePlayServicesAvailable(this));

        mapView = (MapView) findViewById(R.id.googlemap_view);

        if (manager.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            infoTitleLayout = findViewById(R.id.sc_info_title_layout);
            infoLayout = findViewById(R.id.sc_info_layout);
            infoTitle = findViewById(R.id.sc_info_title);
            infoAddr = findViewById(R.id.sc_info_addr);
            infoPhone = findViewById(R.id.sc_info_phone);
            infoHour = findViewById(R.id.sc_info_hour);
            infoProduct = findViewById(R.id.sc_info_product);

            infoTitleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogTool.trace(TAG, "onViewCreated onClick", LogTool.InAndOut.In);
                    // A title tap opens the panel and hides the list menu item.
                    infoLayout.startAnimation(showInfoAnimation);
                    infoLayout.setVisibility(View.VISIBLE);

                    setListMenuVisible(false);

                    invalidateOptionsMenu();

                    AnalyticsTracker.trackEvent(
                            "ServiceLocation_selected_clicked_text",
                            "ServiceTab/ServiceLocation/SelectLocation"
                    );
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The view is attached before start() so the locator has a target for
        // its callbacks. The filter dialog exists before any results arrive. setContentView
        // assigns mapView through onContentChanged before the null check below.
        super.onCreate(savedInstanceState);
        repairCenterLocator.attachView(this);
        filterDialog = new RepairCenterFilterDialog(RepairCenterGoogleMapActivity.this, handler);
        setContentView(R.layout.rc_googlemap_activity);
        repairCenterLocator.start();

        if (mapView != null) {
            // MapView must receive the saved state and the lifecycle calls forwarded in the
            // methods below for the map to work.
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(mapReadyCallback);
        }
    }

    @Override
    protected void onDestroy() {
        repairCenterLocator.detachView();
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
        super.onLowMemory();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Continues only for this screen's request code when every permission was granted. If
        // location services are off, the screen closes, while a denial leaves it open without
        // updates.
        if (requestCode == 1000 &&
                arePermissionsGranted(grantResults)) {
            if (locationHelper.isLocationEnabled()) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLocationUpdates();
                    }
                }, 300);

            } else {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsTracker.trackScreen(this, "ServiceTab-ServiceLocation");
        mapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void showLoadingView() {
        loadingDialog.show();
    }

    @Override
    public void showListItems(ArrayList<RepairCenterFilterOption> options)
    {
        getFilterDialog().showFilterOptions(options);
    }

    private OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
        // Stores the map before the delayed start, because startLocationUpdates uses googleMap.
        // The activity closes if location services are off.
        @Override
        public void onMapReady(GoogleMap map) {
            googleMap = map;
            if (locationHelper.isLocationEnabled()) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLocationUpdates();
                    }
                }, 300);
            } else {
                finish();
            }
        }
    };

    /**
     * Receives filter dialog submissions, with msg.obj holding the chosen options. A submission
     * made before any location is known is tracked but runs no search.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AnalyticsTracker.trackEvent(
                    "ServiceLocation_Filter_Submit_clicked",
                    "ServiceTab/ServiceLocation/Filter/Submit");

            if (lastLocation != null) {
                ArrayList<RepairCenterFilterOption> searchItems = (ArrayList<RepairCenterFilterOption>) msg.obj;
                repairCenterLocator.searchNearbyWithFilters(lastLocation, searchItems);
            }
        }
    };

    private class MarkerClickListener implements GoogleMap.OnMarkerClickListener
    {
        private ArrayList<RepairCenterItem> repairCenters;
        public MarkerClickListener(ArrayList<RepairCenterItem> repairCenters) {
            this.repairCenters = repairCenters;
        }

        @Override
        public boolean onMarkerClick(Marker mark) {
            AnalyticsTracker.trackEvent(
                    "ServiceLocation_selectSpot_clicked_spot",
                    "ServiceTab/ServiceLocation/SelectSpot"
            );

            for(int i = 0; i < repairCenters.size(); i++){
                LatLng latlng =  new LatLng(repairCenters.get(i).latitude, repairCenters.get(i).longitude);
                if(mark.getPosition().equals(latlng)){
                    moveCameraTo(repairCenters.get(i));
                    break;
                }
            }
            return false;
        }
    }
}
