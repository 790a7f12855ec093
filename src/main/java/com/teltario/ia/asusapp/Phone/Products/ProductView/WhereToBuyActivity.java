/*
 * Shows stores that sell one product on a Google map, searched from either the device's position
 * or an address typed by the user. onCreate creates the location helper and address resolver,
 * reads the product id, wires the address field and locate button, and then posts the MapView
 * setup; the map-ready callback stores the GoogleMap, loads the pin icons and starts a
 * device-location search at once. Each search runs on a worker thread (geocoding through
 * AddressResolver, then the store list from ApiClient), and its result is applied on the UI thread
 * by clearing the map and redrawing a red pin plus one blue marker per store. storeInfoList and
 * storeMarkers are shared between that redraw and the marker-click highlighting, and the progress
 * dialog brackets each search.
 */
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
import com.teltario.ia.asusapp.util.KeyboardHelper;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.UIComponent.LocationHelper;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.BaseActivity2;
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

public class WhereToBuyActivity extends BaseActivity2 {

    private final String tag = "WhereToBuyActivity";

    private MapView mapView = null;
    private GoogleMap googleMap = null;
    /**
     * Markers drawn for the current store list, in the same order as storeInfoList; replaced by a
     * new list only when a non-empty result is drawn.
     */
    private ArrayList<Marker> storeMarkers = new ArrayList<>();
    /**
     * One map per store with the keys "Latitude", "Longitude", "CompanyName" and "Address";
     * cleared and refilled in place, never reassigned.
     */
    private final ArrayList<HashMap<String, String>> storeInfoList = new ArrayList<>();

    private final OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            try {
                // Icons are loaded before checkGpsAndLocate runs, because that search draws the
                // red pin and blue store markers with them; if loading throws, the exception is
                // only logged and the map setup goes on.
                redPinIcon = BitmapDescriptorFactory.fromResource(R.drawable.red_pin);
                orangePinIcon = BitmapDescriptorFactory.fromResource(R.drawable.orange_pin);
                bluePinIcon = BitmapDescriptorFactory.fromResource(R.drawable.blue_pin);
            } catch (Exception e) {
                e.printStackTrace();
                LogTool.logException(tag, "mapReady", e);
            }
            // Must be set before checkGpsAndLocate, whose isGoogleMapReady checks only that this
            // field is non-null.
            WhereToBuyActivity.this.googleMap = googleMap;

            checkGpsAndLocate();

            // The built-in location layer is off; the position is shown by the red pin in
            // myLocationMarker instead.
            googleMap.setMyLocationEnabled(false);
            // A tap sets every store marker back to blue and the tapped one to orange; the red pin
            // is excluded so it keeps its colour. Returning false keeps the map's default
            // handling, which shows the title and snippet and centres the marker.
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    if (marker != null) {
                        resetMapMarkerColor(bluePinIcon);
                        if (!marker.equals(myLocationMarker)) {
                            marker.setIcon(orangePinIcon);
                        }
                    }
                    return false;
                }
            });
            // Tapping empty map removes the orange highlight by setting all store markers back to
            // blue.
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    if (latLng != null) {
                        resetMapMarkerColor(bluePinIcon);
                    }
                }
            });

            mapReady = true;
        }
    };

    private boolean mapReady = false;

    // isAttachedToWindow is only available from API 19 on
    private boolean isMapViewUsable() {
        // mapReady is set only at the end of onMapReady, so this returns false until the map is
        // fully set up, and onPause, onResume and onLowMemory then skip forwarding to mapView.
        // Before API 19 the flag is the only check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? mapReady : mapView.isAttachedToWindow() && mapReady;
    }

    /**
     * Parses the coordinate strings with Double.valueOf, so text that is not a number throws
     * NumberFormatException. Title and snippet come from the same index in storeInfoList, e.g.
     * index 2 gives the CompanyName and Address of the third store.
     */
    private Marker addStoreMarker(String lat, String lng, BitmapDescriptor icon, int index) {
        LogTool.logPhase(tag, "markOnePoint><index><" + index, LogTool.InAndOut.In);
        LatLng storeLatLng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
        MarkerOptions markerOptions = new MarkerOptions().position(storeLatLng).icon(icon);
        Marker marker = googleMap.addMarker(markerOptions.title(storeInfoList.get(index).get("CompanyName"))
                .snippet(storeInfoList.get(index).get("Address")));
        LogTool.logEnd(tag, "markOnePoint");
        return marker;
    }

    private AddressResolver addressResolver;

    private LocationHelper locationHelper;

    private boolean searchByAddress = false;

    /**
     * Overwrites myLocationMarker without removing the previous marker; callers either clear the
     * map first (getStoreInfoFromLocation) or remove it themselves (updateMyLocationMarker).
     */
    private void markMyLocation(double lat, double lng) {
        LogTool.logPhase(tag, "markMyLocation", LogTool.InAndOut.In);
        LatLng myLatLng = new LatLng(lat, lng);
        myLocationMarker = googleMap.addMarker(new MarkerOptions().position(myLatLng).icon(redPinIcon));
        LogTool.logPhase(tag, "markMyLocation", LogTool.InAndOut.Out);
    }

    private BitmapDescriptor redPinIcon;
    private BitmapDescriptor orangePinIcon;
    private BitmapDescriptor bluePinIcon;

    /**
     * Passed to LocationHelper in onCreate; each location update moves the red pin, and provider
     * and status changes are ignored.
     */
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
        LogTool.logPhase(tag, "myLocMarkerUpdate", LogTool.InAndOut.In);
        // Removing the old pin first keeps a single red pin on the map as updates arrive.
        if (myLocationMarker != null) {
            myLocationMarker.remove();
        }
        markMyLocation(location.getLatitude(), location.getLongitude());
        LogTool.logPhase(tag, "myLocMarkerUpdate", LogTool.InAndOut.Out);
    }

    /**
     * Compared against in the marker-click handler so the user's pin is never turned orange.
     */
    private Marker myLocationMarker;

    /**
     * The map is only created when no MapView exists yet and the network is available; otherwise
     * googleMap stays null, and every isGoogleMapReady check (and so every search) fails.
     */
    private void findMapView(final Bundle bundle) {
        LogTool.logPhase(tag, "findMapView", LogTool.InAndOut.In);
        googleMap = null;
        if (mapView == null && AddressResolver.isNetworkAvailable(activity)) {
            mapView = (MapView) findViewById(R.id.map);
            // Posting defers the MapView lifecycle calls until the view has been laid out; on a
            // NullPointerException the same three calls are tried once more, and a second failure
            // is only logged.
            mapView.post(new Runnable() {
                public void run() {
                    try {
                        mapView.onCreate(bundle);
                        mapView.onResume();
                        setGoogleMap();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        LogTool.logException(tag, "onDestroyView", e, 0);
                        try {
                            mapView.onCreate(bundle);
                            mapView.onResume();
                            setGoogleMap();

                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            LogTool.logException(tag, "onDestroyView", ex, 1);
                        }
                    }
                }
            });
        }
        LogTool.logPhase(tag, "findMapView", LogTool.InAndOut.Out);
    }

    private void resetMapMarkerColor(BitmapDescriptor icon) {
        LogTool.logPhase(tag, "resetMapMarkerColor", LogTool.InAndOut.In);
        // The user's pin is not in storeMarkers, so only store markers change colour.
        if (storeMarkers.size() > 0) {
            for (int i = 0; i < storeMarkers.size(); i++) {
                storeMarkers.get(i).setIcon(icon);
            }
        }
        LogTool.logPhase(tag, "resetMapMarkerColor", LogTool.InAndOut.Out);
    }

    private void getStoreInfoFromLocation(final LatLng latLng) {
        LogTool.logPhase(tag, "getStoreInfoFromLocation", LogTool.InAndOut.In);
        // Coordinates become strings by concatenation, e.g. 25.033 gives "25.033".
        final String latitude = "" + latLng.latitude;
        final String longitude = "" + latLng.longitude;
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request takes the product id, then longitude before latitude. The result
                    // is copied into a new list before being handed to the UI thread.
                    final ArrayList<HashMap<String, String>> stores = new ArrayList<>(ApiClient.getStoreList(new StoreLocationRequest(productHashedId, longitude, latitude)));

                    // When the activity is finishing, the map is left alone and only the dialog is
                    // closed.
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogTool.logPhase(tag, "getStoreInfoFromLocation><dataThread><runOnUiThread", LogTool.InAndOut.In);
                                // clear removes every marker, including the previous red pin, so
                                // the pin is redrawn at the searched point; for an address search
                                // that is the geocoded address, not the device. The camera is
                                // moved there at zoom 15 before the stores are drawn, and the zoom
                                // is set to 15 again afterwards.
                                googleMap.clear();
                                markMyLocation(latLng.latitude, latLng.longitude);
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                                storeInfoList.clear();
                                storeInfoList.addAll(stores);
                                markStoreLocations();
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
                    // On any failure, the dialog is closed, the exception is logged and the map
                    // keeps its previous markers.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    e.printStackTrace();
                    LogTool.logException(tag, "getStoreInfoFromLocation", e);
                }
            }
        }).start();
    }

    /**
     * Reverse-geocodes on a worker thread and writes the address into the field; a null or empty
     * result shows the error dialog. It runs independently of the store search that
     * checkGpsAndLocate starts next to it.
     */
    private void fillAddressInEditText(final LatLng latLng) {
        LogTool.logPhase(tag, "fillAddressInEditText", LogTool.InAndOut.In);
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogTool.logPhase(tag, "fillAddressInEditText><thread><run", LogTool.InAndOut.In);

                final String address = addressResolver.getAddressFromLocation(latLng);

                if (!isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (address != null && !address.isEmpty()) {
                                addressEditText.setText(address);
                            } else {
                                DialogUtil.showErrorDialog(activity);
                            }
                        }
                    });
                }
            }
        }).start();
        LogTool.logPhase(tag, "fillAddressInEditText", LogTool.InAndOut.Out);
    }

    /**
     * Geocodes the typed text on a worker thread. When a location is found and the map exists,
     * searchByAddress is set so onRestart won't restart location updates, and the store search
     * continues; otherwise the dialog opened by the Enter handler is closed and an error is shown.
     */
    private void getStoreInfoByAddress(final String address) {
        LogTool.logPhase(tag, "getStoreInfoByAddress", LogTool.InAndOut.In);

        new Thread(new Runnable() {
            @Override
            public void run() {
                LogTool.logPhase(tag, "getStoreInfoByAddress><thread><run", LogTool.InAndOut.In);
                final LatLng latLng = addressResolver.getLocationFromAddress(address);

                if (!isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isGoogleMapReady() && latLng != null) {
                                searchByAddress = true;
                                getStoreInfoFromLocation(latLng);
                            } else {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                DialogUtil.showErrorDialog(activity);
                            }
                        }
                    });
                }
                LogTool.logPhase(tag, "getStoreInfoByAddress><thread><run", LogTool.InAndOut.Out);
            }
        }).start();
        LogTool.logPhase(tag, "getStoreInfoByAddress", LogTool.InAndOut.Out);
    }

    private EditText addressEditText;

    /**
     * Binds the toolbar, the address field and the locate button; the listeners use
     * progressDialog, locationHelper and addressResolver, so onCreate creates those first.
     */
    private void findViews() {
        LogTool.logPhase(tag, "findView", LogTool.InAndOut.In);
        setToolbar((Toolbar) findViewById(R.id.toolbar));
        getToolbar().setTitle(R.string.product_tab_where);

        addressEditText = (EditText) findViewById(R.id.addr);
        ImageButton imageButton = (ImageButton) findViewById(R.id.loc_img);

        addressEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN triggers a search, so one Enter press gives one search.
                // Location updates are stopped first so the device pin does not move while address
                // results are shown. Returning false still lets the field handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    storeInfoList.clear();
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    KeyboardHelper.hideKeyboard(activity);
                    addressEditText.clearFocus();
                    stopLocationService();
                    getStoreInfoByAddress(addressEditText.getText().toString());
                }
                return false;
            }
        });
        addressEditText.clearFocus();
        // The locate button clears the old results and runs a new device-location search.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardHelper.hideKeyboard(activity);
                addressEditText.clearFocus();
                storeInfoList.clear();

                checkGpsAndLocate();
            }
        });
        LogTool.logPhase(tag, "findView", LogTool.InAndOut.Out);
    }

    private void setGoogleMap() {
        LogTool.logPhase(tag, "setGoogleMap", LogTool.InAndOut.In);
        initGoogleMap();
        LogTool.logPhase(tag, "setGoogleMap", LogTool.InAndOut.Out);
    }

    /**
     * getMapAsync is only requested when MapsInitializer reports SUCCESS; otherwise
     * mapReadyCallback never runs and googleMap stays null.
     */
    private void initGoogleMap() {
        LogTool.logPhase(tag, "googleMapInit", LogTool.InAndOut.In);
        if (mapView != null && MapsInitializer.initialize(activity) == ConnectionResult.SUCCESS) {
            mapView.getMapAsync(mapReadyCallback);
        }
    }

    /**
     * Uses LocationHelper.started so stop is only called on a running helper.
     */
    private void stopLocationService() {
        LogTool.logPhase(tag, "stopLoctionService", LogTool.InAndOut.In);
        if (locationHelper != null && locationHelper.started) {
            locationHelper.stop();
        }
        LogTool.logPhase(tag, "stopLoctionService", LogTool.InAndOut.Out);
    }

    /**
     * Starts the helper only when it is not running; a failure to start is logged and otherwise
     * ignored.
     */
    private void restartLocationService() {
        LogTool.logPhase(tag, "restartLocationService", LogTool.InAndOut.In);
        if (locationHelper != null && !locationHelper.started) {
            try {
                locationHelper.start();
            } catch (Exception e) {
                e.printStackTrace();
                LogTool.logException(tag, "restartLocationService", e);
            }
        }
        LogTool.logPhase(tag, "restartLocationService", LogTool.InAndOut.Out);
    }

    /**
     * For an empty result, nothing is drawn and storeMarkers keeps its previous list. Marker i is
     * built from storeInfoList entry i, which addStoreMarker relies on for its title and snippet.
     */
    private void markStoreLocations() {
        LogTool.logPhase(tag, "markStoreLocation", LogTool.InAndOut.In);
        if (storeInfoList != null && storeInfoList.size() > 0) {
            storeMarkers = new ArrayList<>();
            for (int i = 0; i < storeInfoList.size(); i++) {
                String lat = storeInfoList.get(i).get("Latitude");
                String lng = storeInfoList.get(i).get("Longitude");

                storeMarkers.add(addStoreMarker(lat, lng, bluePinIcon, i));
            }
        }
        LogTool.logPhase(tag, "markStoreLocation", LogTool.InAndOut.Out);
    }

    /**
     * Checks only that googleMap is set, unlike isMapViewUsable, which also waits for the mapReady
     * flag.
     */
    private boolean isGoogleMapReady() {
        LogTool.logPhase(tag, "isGoogleMapReady", LogTool.InAndOut.In);
        boolean ready = googleMap != null;

        LogTool.logEnd(tag, "isGoogleMapReady");
        return ready;
    }

    /**
     * When location services or GPS are off, the camera zooms out to level 1 and no search is
     * made. When both are on and a fix exists, the helper's coordinate strings are parsed into a
     * LatLng, the address field is filled from them, and stores are searched in device-location
     * mode, which lets onRestart restart updates. A coordinate that fails to parse is only logged.
     */
    private void checkGpsAndLocate() {
        LogTool.logPhase(tag, "checkGPSAndLocating", LogTool.InAndOut.In);
        if (isGoogleMapReady()) {
            if (addressResolver.isLocationEnabled()) {
                if (addressResolver.isGpsEnabled()) {
                    if (hasLocationInfo()) {
                        try {
                            LatLng myLatLng = new LatLng(Double.parseDouble(locationHelper.getLatitude()),
                                    Double.parseDouble(locationHelper.getLongitude()));
                            fillAddressInEditText(myLatLng);

                            if (isGoogleMapReady()) {
                                searchByAddress = false;
                                getStoreInfoFromLocation(myLatLng);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            LogTool.logException(tag, "checkGPSAndLocating", e);
                        }
                    }
                } else {
                    googleMap.moveCamera(CameraUpdateFactory.zoomTo(1));
                }
            } else {
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(1));
            }
        }
        LogTool.logPhase(tag, "checkGPSAndLocating", LogTool.InAndOut.Out);
    }

    /**
     * Starts the location helper as a side effect, which is why onStop stops it. Returns false and
     * shows the error dialog when either coordinate string is empty (logged as code 1) or start
     * throws (code 2); code 0 means success.
     */
    private boolean hasLocationInfo() {
        boolean result = true;

        LogTool.logPhase(tag, "getLocationInfo", LogTool.InAndOut.In);
        try {
            locationHelper.start();

            if (locationHelper.getLatitude().isEmpty()
                    || locationHelper.getLongitude().isEmpty()) {
                result = false;
                DialogUtil.showErrorDialog(activity);
                LogTool.logCode(tag, "getLocationInfo", 1);
            } else {
                LogTool.logCode(tag, "getLocationInfo", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
            DialogUtil.showErrorDialog(activity);
            LogTool.logCode(tag, "getLocationInfo", 2);
        }
        return result;
    }

    private String productHashedId;

    /**
     * productHashedId is null when the extra is missing, and it is passed to the store request
     * unchanged.
     */
    private void readIntentExtras() {
        LogTool.logPhase(tag, "getBundle", LogTool.InAndOut.In);
        Intent intent = getIntent();
        productHashedId = intent.getStringExtra("productHashedId");
        LogTool.logPhase(tag, "getBundle", LogTool.InAndOut.Out);
    }

    /**
     * Helpers are created before findViews and findMapView because the listeners and the map
     * callback use them. The layout must be set before views are looked up, and the product id
     * must be read before any search can start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogTool.logPhase(tag, "onCreate", LogTool.InAndOut.In);
        super.onCreate(savedInstanceState);

        locationHelper = new LocationHelper(this, locationListener);
        addressResolver = new AddressResolver(this);

        setContentView(R.layout.wheretobuy_activity);
        readIntentExtras();

        findViews();
        findMapView(savedInstanceState);
        LogTool.logPhase(tag, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogTool.logPhase(tag, "onCreateOptionsMenu", LogTool.InAndOut.In);
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The map is destroyed whenever it exists, even if it never became ready.
     */
    @Override
    protected void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // Forwarded only once the map is usable, so a map still being set up does not get the
        // call.
        if (mapView != null && isMapViewUsable()) {
            mapView.onLowMemory();
        }
        super.onLowMemory();
    }

    @Override
    protected void onPause() {
        // Same guard as onLowMemory, so a MapView whose setup has not finished is not paused.
        if (mapView != null && isMapViewUsable()) {
            mapView.onPause();
        }
        super.onPause();
    }

    /**
     * Location updates resume only in device-location mode and only when a map exists; after an
     * address search the pin stays at the searched address.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (!searchByAddress && isGoogleMapReady()) {
            restartLocationService();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped until mapReady, because the posted setup in findMapView calls mapView.onResume
        // itself.
        if (mapView != null && isMapViewUsable()) {
            mapView.onResume();
        }
    }

    @Override
    protected void onStop() {
        // Location updates stop whenever the activity leaves the screen; onRestart decides whether
        // they start again.
        stopLocationService();
        super.onStop();
    }
}
