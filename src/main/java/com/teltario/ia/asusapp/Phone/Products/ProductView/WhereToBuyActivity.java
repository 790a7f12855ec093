package com.teltario.ia.asusapp.Phone.Products.ProductView;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.teltario.api.ApiClient;
import com.teltario.api.request.StoreLocationRequest;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.Phone.ServiceCenter.AddressResolver;
import com.teltario.ia.asusapp.UIComponent.ActivityHelper;
import com.teltario.ia.asusapp.UIComponent.DialogUtils;
import com.teltario.ia.asusapp.UIComponent.LocationHelper;
import com.teltario.ia.asusapp.UIComponent.Logger;
import com.teltario.ia.asusapp.BaseActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class WhereToBuyActivity extends BaseActivity {

    private final String tag = "WhereToBuyActivity";

    private MapView mapView = null;
    private GoogleMap googleMap = null;
    private ArrayList<Marker> storeMarkers = new ArrayList<>();
    /**
     * Entry i gives the title, snippet and coordinates for marker i in storeMarkers.
     */
    private final ArrayList<HashMap<String, String>> storeInfoList = new ArrayList<>();

    private final OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            try {
                // The pin icons are loaded before any marker is drawn. If loading throws, the
                // icons stay null and the map is still set up.
                redPinIcon = BitmapDescriptorFactory.fromResource(R.drawable.red_pin);
                orangePinIcon = BitmapDescriptorFactory.fromResource(R.drawable.orange_pin);
                bluePinIcon = BitmapDescriptorFactory.fromResource(R.drawable.blue_pin);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logException(tag, "mapReady", e);
            }
            // googleMap must be assigned before checkGpsAndLocate below, because that method does
            // nothing while googleMap is null.
            WhereToBuyActivity.this.googleMap = googleMap;

            checkGpsAndLocate();

            googleMap.setMyLocationEnabled(false);
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    if (marker != null) {
                        resetMapMarkerColor(bluePinIcon);
                        // Every store marker returns to blue, then the tapped one turns orange.
                        // The own-location marker keeps its red pin.
                        if (!marker.equals(myLocationMarker)) {
                            marker.setIcon(orangePinIcon);
                        }
                    }
                    // Returning false keeps the default marker behaviour of the Maps API: the
                    // camera moves to the marker and its info window opens.
                    return false;
                }
            });
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    if (latLng != null) {
                        resetMapMarkerColor(bluePinIcon);
                    }
                }
            });

            // Set last, after both listeners are installed, because isMapViewUsable relies on it.
            mapReady = true;
        }
    };

    private boolean mapReady = false;

    // isAttachedToWindow is only available from API 19 on
    private boolean isMapViewUsable() {
        // mapReady is set only at the end of onMapReady, so this returns false until the map is
        // fully set up, and onPause, onResume, onLowMemory and onDestroy then skip forwarding to
        // mapView. Before API 19 the flag is the only check.
        return Build.VERSION.SDK_INT < 19 ? mapReady : mapView.isAttachedToWindow() && mapReady;
    }

    private Marker addStoreMarker(String lat, String lng, BitmapDescriptor icon, int index) {
        Logger.logPhase(tag, "markOnePoint><index><" + index, Logger.LogPhase.In);
        // lat and lng must be decimal strings such as "25.03". A missing key or text that is not a
        // number throws. index must be valid in storeInfoList.
        LatLng storeLatLng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
        MarkerOptions markerOptions = new MarkerOptions().position(storeLatLng).icon(icon);
        Marker marker = googleMap.addMarker(markerOptions.title(storeInfoList.get(index).get("CompanyName"))
                .snippet(storeInfoList.get(index).get("Address")));
        Logger.logEnd(tag, "markOnePoint");
        return marker;
    }

    private AddressResolver addressResolver;

    private LocationHelper locationHelper;

    private boolean searchByAddress = false;

    private void markMyLocation(double lat, double lng) {
        Logger.logPhase(tag, "markMyLocation", Logger.LogPhase.In);
        LatLng myLatLng = new LatLng(lat, lng);
        myLocationMarker = googleMap.addMarker(new MarkerOptions().position(myLatLng).icon(redPinIcon));
        Logger.logPhase(tag, "markMyLocation", Logger.LogPhase.Out);
    }

    private BitmapDescriptor redPinIcon;
    private BitmapDescriptor orangePinIcon;
    private BitmapDescriptor bluePinIcon;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            updateMyLocationMarker(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private void updateMyLocationMarker(Location location) {
        Logger.logPhase(tag, "myLocMarkerUpdate", Logger.LogPhase.In);
        if (myLocationMarker != null) {
            // The old marker is removed first so only one own-location marker exists.
            myLocationMarker.remove();
        }
        // location must be non-null.
        markMyLocation(location.getLatitude(), location.getLongitude());
        Logger.logPhase(tag, "myLocMarkerUpdate", Logger.LogPhase.Out);
    }

    private Marker myLocationMarker;

    private void findMapView(final Bundle bundle) {
        Logger.logPhase(tag, "findMapView", Logger.LogPhase.In);
        googleMap = null;
        // mapView is created once, and only when a network is available. Otherwise googleMap stays
        // null, so checkGpsAndLocate does nothing and an address search shows the error dialog.
        if (mapView == null && AddressResolver.isNetworkAvailable(activity)) {
            mapView = (MapView) findViewById(R.id.map);
            // Runs on the UI thread after onCreate has returned, so the view is inflated when
            // mapView.onCreate and onResume are called.
            mapView.post(new Runnable() {
                public void run() {
                    try {
                        mapView.onCreate(bundle);
                        mapView.onResume();
                        setGoogleMap();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Logger.logException(tag, "onDestroyView", e, 0);
                        // A NullPointerException is retried once. A second failure is only logged,
                        // and googleMap stays null.
                        try {
                            mapView.onCreate(bundle);
                            mapView.onResume();
                            setGoogleMap();

                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            Logger.logException(tag, "onDestroyView", ex, 1);
                        }
                    }
                }
            });
        }
        Logger.logPhase(tag, "findMapView", Logger.LogPhase.Out);
    }

    private void resetMapMarkerColor(BitmapDescriptor icon) {
        Logger.logPhase(tag, "resetMapMarkerColor", Logger.LogPhase.In);
        if (storeMarkers.size() > 0) {
            for (int i = 0; i < storeMarkers.size(); i++) {
                storeMarkers.get(i).setIcon(icon);
            }
        }
        Logger.logPhase(tag, "resetMapMarkerColor", Logger.LogPhase.Out);
    }

    private void getStoreInfoFromLocation(final LatLng latLng) {
        Logger.logPhase(tag, "getStoreInfoFromLocation", Logger.LogPhase.In);
        // Concatenation turns 25.033 into "25.033".
        final String latitude = "" + latLng.latitude;
        final String longitude = "" + latLng.longitude;
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    storeInfoList.clear();
                    // StoreLocationRequest takes the longitude before the latitude.
                    storeInfoList.addAll(ApiClient.getStoreList(new StoreLocationRequest(productHashedId, longitude, latitude)));

                    // When the activity is finishing, only the dialog is closed and the map is
                    // left untouched.
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.logPhase(tag, "getStoreInfoFromLocation><dataThread><runOnUiThread", Logger.LogPhase.In);
                                // clear removes every marker. The red pin is then placed at the
                                // searched point, which for an address search is the resolved
                                // address rather than the device.
                                googleMap.clear();
                                markMyLocation(latLng.latitude, latLng.longitude);
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                                markStoreLocations();
                                // Zoom is set to level 15 again after the store markers are added.
                                googleMap.moveCamera(CameraUpdateFactory.zoomTo(15));
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    e.printStackTrace();
                    Logger.logException(tag, "getStoreInfoFromLocation", e);
                }
            }
        }).start();
    }

    private void fillAddressInEditText(final LatLng latLng) {
        Logger.logPhase(tag, "fillAddressInEditText", Logger.LogPhase.In);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.logPhase(tag, "fillAddressInEditText><thread><run", Logger.LogPhase.In);

                // The lookup runs on the worker thread. Only the result is applied on the UI
                // thread, since views may only be changed there.
                final String address = addressResolver.getAddressFromLocation(latLng);

                if (!isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // A null or empty address shows the error dialog instead.
                            if (address != null && !address.isEmpty()) {
                                addressEditText.setText(address);
                            } else {
                                DialogUtils.showErrorDialog(activity);
                            }
                        }
                    });
                }
            }
        }).start();
        Logger.logPhase(tag, "fillAddressInEditText", Logger.LogPhase.Out);
    }

    private void getStoreInfoByAddress(final String address) {
        Logger.logPhase(tag, "getStoreInfoByAddress", Logger.LogPhase.In);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.logPhase(tag, "getStoreInfoByAddress><thread><run", Logger.LogPhase.In);
                final LatLng latLng = addressResolver.getLocationFromAddress(address);

                if (!isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isGoogleMapReady() && latLng != null) {
                                // With this flag set, onRestart does not restart location updates,
                                // so the pin stays at the typed address.
                                searchByAddress = true;
                                getStoreInfoFromLocation(latLng);
                            } else {
                                DialogUtils.showErrorDialog(activity);
                            }
                        }
                    });
                }
                Logger.logPhase(tag, "getStoreInfoByAddress><thread><run", Logger.LogPhase.Out);
            }
        }).start();
        // The dialog shown by the Enter handler closes here, right after the worker starts.
        // getStoreInfoFromLocation shows it again once a location is resolved.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Logger.logPhase(tag, "getStoreInfoByAddress", Logger.LogPhase.Out);
    }

    private EditText addressEditText;

    private void findViews() {
        Logger.logPhase(tag, "findView", Logger.LogPhase.In);
        setToolbar((Toolbar) findViewById(R.id.toolbar));
        getToolbar().setTitle(R.string.product_tab_where);

        addressEditText = (EditText) findViewById(R.id.addr);
        ImageButton imageButton = (ImageButton) findViewById(R.id.loc_img);

        addressEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    storeInfoList.clear();
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    ActivityHelper.hideKeyboard(activity);
                    addressEditText.clearFocus();
                    // Location updates are stopped so they cannot move the own-location marker
                    // away from the searched address.
                    stopLocationService();
                    getStoreInfoByAddress(addressEditText.getText().toString());
                }
                // Returning false lets the EditText handle the key as well.
                return false;
            }
        });
        addressEditText.clearFocus();
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelper.hideKeyboard(activity);
                addressEditText.clearFocus();
                storeInfoList.clear();

                // checkGpsAndLocate clears searchByAddress when it starts a location search.
                checkGpsAndLocate();
            }
        });
        Logger.logPhase(tag, "findView", Logger.LogPhase.Out);
    }

    private void setGoogleMap() {
        Logger.logPhase(tag, "setGoogleMap", Logger.LogPhase.In);
        initGoogleMap();
        Logger.logPhase(tag, "setGoogleMap", Logger.LogPhase.Out);
    }

    private void initGoogleMap() {
        Logger.logPhase(tag, "googleMapInit", Logger.LogPhase.In);
        // The map is requested only when MapsInitializer reports SUCCESS. Otherwise onMapReady
        // never runs.
        if (mapView != null && MapsInitializer.initialize(activity) == ConnectionResult.SUCCESS) {
            mapView.getMapAsync(mapReadyCallback);
        }
    }

    private void stopLocationService() {
        Logger.logPhase(tag, "stopLoctionService", Logger.LogPhase.In);
        // The started flag keeps stop from being called on a helper that is not running.
        if (locationHelper != null && locationHelper.started) {
            locationHelper.stop();
        }
        Logger.logPhase(tag, "stopLoctionService", Logger.LogPhase.Out);
    }

    private void restartLocationService() {
        Logger.logPhase(tag, "restartLocationService", Logger.LogPhase.In);
        // The helper is started only when it is not already running. A failure is logged and not
        // rethrown.
        if (locationHelper != null && !locationHelper.started) {
            try {
                locationHelper.start();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logException(tag, "restartLocationService", e);
            }
        }
        Logger.logPhase(tag, "restartLocationService", Logger.LogPhase.Out);
    }

    private void markStoreLocations() {
        Logger.logPhase(tag, "markStoreLocation", Logger.LogPhase.In);
        if (storeInfoList != null && storeInfoList.size() > 0) {
            // The list is replaced only when results exist. An empty result leaves storeMarkers
            // unchanged.
            storeMarkers = new ArrayList<>();
            for (int i = 0; i < storeInfoList.size(); i++) {
                String lat = storeInfoList.get(i).get("Latitude");
                String lng = storeInfoList.get(i).get("Longitude");

                storeMarkers.add(addStoreMarker(lat, lng, bluePinIcon, i));
            }
        }
        Logger.logPhase(tag, "markStoreLocation", Logger.LogPhase.Out);
    }

    private boolean isGoogleMapReady() {
        Logger.logPhase(tag, "isGoogleMapReady", Logger.LogPhase.In);
        boolean ready = googleMap != null;

        Logger.logEnd(tag, "isGoogleMapReady");
        return ready;
    }

    private void checkGpsAndLocate() {
        Logger.logPhase(tag, "checkGPSAndLocating", Logger.LogPhase.In);
        if (isGoogleMapReady()) {
            // Without location services or GPS, the map zooms out to level 1 and no store search
            // runs.
            if (addressResolver.isLocationEnabled()) {
                if (addressResolver.isGpsEnabled()) {
                    // hasLocationInfo starts the helper itself and shows the error dialog when no
                    // coordinates are available.
                    if (hasLocationInfo()) {
                        try {
                            // The helper returns coordinates as strings. Text that is not a number
                            // is logged and skips the search.
                            LatLng myLatLng = new LatLng(Double.parseDouble(locationHelper.getLatitude()),
                                    Double.parseDouble(locationHelper.getLongitude()));
                            fillAddressInEditText(myLatLng);

                            if (isGoogleMapReady()) {
                                searchByAddress = false;
                                getStoreInfoFromLocation(myLatLng);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            Logger.logException(tag, "checkGPSAndLocating", e);
                        }
                    }
                } else {
                    googleMap.moveCamera(CameraUpdateFactory.zoomTo(1));
                }
            } else {
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(1));
            }
        }
        Logger.logPhase(tag, "checkGPSAndLocating", Logger.LogPhase.Out);
    }

    private boolean hasLocationInfo() {
        boolean result = true;

        Logger.logPhase(tag, "getLocationInfo", Logger.LogPhase.In);
        try {
            // start is called here whatever the value of the started flag.
            locationHelper.start();

            // Both coordinates must be non-empty. Codes 0, 1 and 2 are logged for success, empty
            // coordinates and an exception.
            if (locationHelper.getLatitude().isEmpty()
                    || locationHelper.getLongitude().isEmpty()) {
                result = false;
                DialogUtils.showErrorDialog(activity);
                Logger.logCode(tag, "getLocationInfo", 1);
            } else {
                Logger.logCode(tag, "getLocationInfo", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
            DialogUtils.showErrorDialog(activity);
            Logger.logCode(tag, "getLocationInfo", 2);
        }
        return result;
    }

    private String productHashedId;

    private void readIntentExtras() {
        Logger.logPhase(tag, "getBundle", Logger.LogPhase.In);
        Intent intent = getIntent();
        // Null when the extra is absent, and the value is passed as is to the store request.
        productHashedId = intent.getStringExtra("productHashedId");
        Logger.logPhase(tag, "getBundle", Logger.LogPhase.Out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logPhase(tag, "onCreate", Logger.LogPhase.In);
        super.onCreate(savedInstanceState);

        // Both helpers are created before findViews and findMapView, because the listeners and the
        // map callback use them.
        locationHelper = new LocationHelper(this, locationListener);
        addressResolver = new AddressResolver(this);

        setContentView(R.layout.wheretobuy_activity);
        readIntentExtras();

        findViews();
        findMapView(savedInstanceState);
        Logger.logPhase(tag, "onCreate", Logger.LogPhase.Out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.logPhase(tag, "onCreateOptionsMenu", Logger.LogPhase.In);
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (mapView != null && isMapViewUsable()) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if (mapView != null && isMapViewUsable()) {
            mapView.onLowMemory();
        }
        super.onLowMemory();
    }

    @Override
    protected void onPause() {
        if (mapView != null && isMapViewUsable()) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Location updates resume only in location mode. After an address search they stay
        // stopped.
        if (!searchByAddress) {
            restartLocationService();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null && isMapViewUsable()) {
            mapView.onResume();
        }
    }

    @Override
    protected void onStop() {
        // Location updates stop whenever the activity is no longer visible.
        stopLocationService();
        super.onStop();
    }
}
