/*
 * Shows where a product can be bought: it locates the device or geocodes a typed address, fetches
 * the dealers for the product near that point and pins them on a Google map. The view is inflated
 * hidden, the MapView is started from a posted runnable, and the async map-ready callback stores
 * googleMap, runs the first location lookup and then reveals the map. Both the locate button and
 * the keyboard search action lead to getStoreInfoFromLocation, which loads dealers on a worker
 * thread and hands them to pinMapMarker on the UI thread. Dealer markers and their texts are kept
 * in mapMarkerData, which the nested info-window adapter and the click handlers read. isSearchMode
 * records whether the current result came from a typed address, so that onStart restarts location
 * updates only for device-based results.
 */
package com.teltario.ia.asusapp.Products.AdvancedSearch;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.GetLactionInfo;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.support.ServiceCenter.ServiceCenterDataLoader;
import com.selderio.http.CheckInternet;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the dealers for one product on a map, around either the device position or a searched
 * address. The map views stay hidden, and lifecycle calls other than onDestroy are forwarded to
 * the MapView, only once the async ready callback has set googleMap.
 */
public class ProductsWhereToBuyFragment extends Fragment{

    /**
     * Set in onAttach to the hosting activity's parent, not the activity itself; getLactionInfo
     * and checkInternet are built from it, so both depend on onAttach having run first.
     */
    private Context mContext;
    /**
     * Same parent object as mContext, cast to TabGroupActivity; the cast throws ClassCastException
     * if the fragment's activity has any other kind of parent. Every UI-thread hop and toast from
     * the worker threads goes through it.
     */
    private TabGroupActivity parentActivity;
    private Activity activity;
    /**
     * Both containers are set GONE in onCreateView and VISIBLE only from the map-ready callback,
     * so the map area stays hidden until a GoogleMap exists.
     */
    private LinearLayout mapLayout,layout;
    private GetLactionInfo getLactionInfo;
    /**
     * Dealer rows from the API, keyed by field name. The list is replaced as a whole on the UI
     * thread for every lookup and read by index in setOneMapMarker, so mapMarkerData lines up with
     * it position by position.
     */
    private ArrayList<HashMap<String, String>> dealerArray=new ArrayList<HashMap<String,String>>();
    private ServiceCenterDataLoader serviceCenterDataLoader;

    private ImageButton toLocate;
    private EditText searchEdit;
    private LoadingProgressDialog loadingDialog;
    /**
     * Null until onMapReady; isGoogleMapReady only tests this field, and the lifecycle forwards
     * and camera moves are gated on it.
     */
    private GoogleMap googleMap=null;
    private MapView mapView=null;
    /**
     * One map per dealer marker with the keys markerLocation, marker, storeName, address and
     * phone, in dealerArray order. pinMapMarker swaps in a new list, and the info-window adapter
     * built there holds that same list.
     */
    private ArrayList<HashMap<String, Object>> mapMarkerData=new ArrayList<HashMap<String,Object>>();
    /**
     * Red pin for the current search or device point. It is not stored in mapMarkerData, so colour
     * resets skip it and the info-window adapter finds no index for it.
     */
    private Marker myLocMarker;
    private CheckInternet checkInternet;
    /**
     * True after a typed-address search resolved, false after a device-location lookup; onStart
     * reads it to decide whether to restart location updates.
     */
    private boolean isSearchMode=false;
    private final String className = ProductsWhereToBuyFragment.class.getSimpleName();
    /**
     * Read from the fragment arguments in onCreateView and sent with every dealer request.
     */
    private String productHashedId;

    @Override
    public void onAttach(Activity activity) {
        // Runs before onCreate and onCreateView, which use the context, loader and dialog created
        // here; the loader and dialog are bound to the parent activity, while the fragment's own
        // activity is kept only for MapsInitializer.
        LogTool.FunctionInAndOut(className, "onAttach" , LogTool.InAndOut.In);
        mContext = activity.getParent();
        parentActivity=(TabGroupActivity)activity.getParent();
        serviceCenterDataLoader = new ServiceCenterDataLoader(parentActivity);
        loadingDialog = new LoadingProgressDialog(parentActivity);
        this.activity = activity;
        super.onAttach(activity);
        LogTool.FunctionInAndOut(className, "onAttach" , LogTool.InAndOut.Out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogTool.FunctionInAndOut(className, "onCreate" , LogTool.InAndOut.In);
        super.onCreate(savedInstanceState);
        // Created once per fragment instance and handed this fragment; stopLoctionService and
        // restartLocationService both null-check it before use.
        getLactionInfo = new GetLactionInfo(mContext);
        getLactionInfo.setPadWTBFragment(this);
        LogTool.FunctionInAndOut(className, "onCreate" , LogTool.InAndOut.Out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        LogTool.FunctionInAndOut(className, "onCreateView" , LogTool.InAndOut.In);
        View v = inflater.inflate(R.layout.wheretobuy_2, container, false);
        checkInternet = new CheckInternet(mContext);
        // getBundle reads productHashedId from getArguments(); a fragment created without an
        // arguments Bundle makes that call throw NullPointerException.
        getBundle();
        findView(v);
        // Must follow findView, which looks up the two layouts this hides.
        hideMapView();
        // Only schedules MapView startup; the map is not usable when onCreateView returns.
        findGoogleMapView(v,savedInstanceState);
        setListener();
        LogTool.FunctionReturn(className, "onCreateView");
        return v;
    }

    @Override
    public void onLowMemory() {
        LogTool.FunctionInAndOut(className, "onLowMemory" , LogTool.InAndOut.In);
        super.onLowMemory();
        if (mapView != null) {
            if(isGoogleMapReady()) mapView.onLowMemory();
        }
        LogTool.FunctionInAndOut(className, "onLowMemory" , LogTool.InAndOut.Out);
    }

    @Override
    public void onStart() {
        LogTool.FunctionInAndOut(className, "onStart" , LogTool.InAndOut.In);
        super.onStart();
        // 改成非搜尋Mode切換回來才需要定位
        if(!isSearchMode){
            // Example: after a resolved address search isSearchMode is true, so coming back to
            // this screen leaves the location helper stopped and the searched result in place;
            // after a device lookup it is false and location is restarted.
            restartLocationService();
        }
        LogTool.FunctionInAndOut(className, "onStart" , LogTool.InAndOut.Out);
    }

    @Override
    public void onResume() {
        LogTool.FunctionInAndOut(className, "onResume" , LogTool.InAndOut.In);
        super.onResume();
        // Drops focus from the search field each time the screen comes back to the front.
        searchEdit.clearFocus();
        if (mapView != null) {
            if(isGoogleMapReady())
                mapView.onResume();
        }
        LogTool.FunctionInAndOut(className, "onResume" , LogTool.InAndOut.Out);
    }

    @Override
    public void onPause() {
        LogTool.FunctionInAndOut(className, "onPause" , LogTool.InAndOut.In);
        super.onPause();
        if (mapView != null) {
            if(isGoogleMapReady())
                mapView.onPause();
        }
        LogTool.FunctionInAndOut(className, "onPause" , LogTool.InAndOut.Out);
    }

    @Override
    public void onStop() {
        LogTool.FunctionInAndOut(className, "onStop" , LogTool.InAndOut.In);
        // Closes whatever the loader is showing and stops location updates before the superclass
        // stop; onStart restarts them only when isSearchMode is false.
        if(serviceCenterDataLoader != null)
            serviceCenterDataLoader.dismiss();
        stopLoctionService();
        super.onStop();
        LogTool.FunctionInAndOut(className, "onStop" , LogTool.InAndOut.Out);
    }

    @Override
    public void onDestroyView() {
        LogTool.FunctionInAndOut(className, "onDestroyView" , LogTool.InAndOut.In);
        if (mapView != null) {
            // Markers are cleared before the MapView is destroyed. Clearing is skipped if the map
            // never became ready.
            if(isGoogleMapReady()) googleMap.clear();
            mapView.onDestroy();
        }
        super.onDestroyView();
        LogTool.FunctionInAndOut(className, "onDestroyView" , LogTool.InAndOut.Out);
    }

    private void getBundle() {
        LogTool.FunctionInAndOut(className, "getBundle" , LogTool.InAndOut.In);
        productHashedId = getArguments().getString("productHashedId");
        LogTool.FunctionInAndOut(className, "getBundle" , LogTool.InAndOut.Out);
    }

    private void checkGPSAndLocating(){
        LogTool.FunctionInAndOut(className, "checkGPSAndLocating" , LogTool.InAndOut.In);
        // Chain of gates: map ready and network available (the network check shows its own toast),
        // then location enabled, then location level accepted, then a non-empty position. When
        // location is disabled or the level check fails the camera zooms out to level 1, a
        // whole-world view, and no dealers are loaded.
        if(isGoogleMapReady() && checkInternet.checkInternetConnectionShowToast()){
            if(serviceCenterDataLoader.cheakIfLocateEnable()){
                if(serviceCenterDataLoader.cheakLocateLevel()){
                    if(getLocationInfo()){
                        try {
                            // GetLat and GetLon return strings; a value that does not parse throws
                            // NumberFormatException, which is logged and leaves the map unchanged.
                            LatLng myLocationInfo = new LatLng(Double.parseDouble(getLactionInfo.GetLat()), Double.parseDouble(getLactionInfo.GetLon()));
                            // Reverse geocoding runs on its own thread and fills the search box
                            // later, so it does not hold up the dealer lookup below.
                            fillAddressInEditText(myLocationInfo);
                            if(isGoogleMapReady()){
                                // A device-based result clears search mode so later onStart calls
                                // restart location updates.
                                isSearchMode = false;
                                getStoreInfoFromLocation(myLocationInfo);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            LogTool.FunctionException(className, "checkGPSAndLocating" , e);
                        }
                    }else{
                        Toast.makeText(mContext,mContext.getResources().getString(R.string.check_connection),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    googleMap.moveCamera(CameraUpdateFactory.zoomTo(1));
                }
            }else{
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(1));
            }
        }
        LogTool.FunctionInAndOut(className, "checkGPSAndLocating" , LogTool.InAndOut.Out);
    }

    private void findView(View v) {
        LogTool.FunctionInAndOut(className, "findView" , LogTool.InAndOut.In);
        mapLayout=(LinearLayout)v.findViewById(R.id.mapLin);
        layout=(LinearLayout)v.findViewById(R.id.layout);
        toLocate = (ImageButton)v.findViewById(R.id.tolocate);
        searchEdit=(EditText)v.findViewById(R.id.search_store);
        // Each new view starts with an empty search box; fillAddressInEditText or the user fills
        // it later.
        searchEdit.setText("");
        LogTool.FunctionInAndOut(className, "findView" , LogTool.InAndOut.Out);
    }

    private void findGoogleMapView(View v,final Bundle savedInstanceState) {
        LogTool.FunctionInAndOut(className, "findGoogleMapView" , LogTool.InAndOut.In);
        // Reset so that a recreated view waits for a fresh ready callback before any map work.
        googleMap=null;
        mapView = (MapView) v.findViewById(R.id.map);
        // Posting defers MapView startup until the view's message queue runs it, after
        // onCreateView has returned. The MapView gets onCreate and onResume here directly, because
        // the fragment's own forwards wait on googleMap, which is only set after this startup.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mapView.onCreate(savedInstanceState);
                    mapView.onResume();
                    googleMapInit();
                } catch (NullPointerException e){
                    e.printStackTrace();
                    LogTool.FunctionException(className, "findGoogleMapView" , e);
                    try {
                        mapView.onCreate(savedInstanceState);
                        mapView.onResume();
                        googleMapInit();
                    } catch (NullPointerException e2){
                        e2.printStackTrace();
                        LogTool.FunctionException(className, "findGoogleMapView" , e2);
                    }
                }
            }
        });
        LogTool.FunctionInAndOut(className, "findGoogleMapView" , LogTool.InAndOut.Out);
    }

    private void googleMapInit() {
        LogTool.FunctionInAndOut(className, "googleMapInit" , LogTool.InAndOut.In);
        if (mapView != null) {
            // On any status but success getMapAsync is never called, so googleMap stays null and
            // every map-dependent path here does nothing.
            int result = MapsInitializer.initialize(activity);
            if(result == ConnectionResult.SUCCESS)
                mapView.getMapAsync(mapReady);
        }
    }

    private boolean isGoogleMapReady(){
        LogTool.FunctionInAndOut(className, "isGoogleMapReady" , LogTool.InAndOut.In);
        boolean ready = googleMap != null;
        LogTool.FunctionReturn(className, "isGoogleMapReady");
        return ready;
    }

    private OnMapReadyCallback mapReady = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap map) {
            LogTool.FunctionInAndOut(className, "OnMapReadyCallback" , LogTool.InAndOut.In);
            // googleMap must be set before checkGPSAndLocating, whose first gate is
            // isGoogleMapReady. showMapView runs afterwards, so the view appears even when
            // locating stops at one of its gates.
            googleMap=map;
            checkGPSAndLocating();
            showMapView();
            // The built-in location dot is off; the position is drawn with the red myLocMarker
            // instead.
            map.setMyLocationEnabled(false);
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    if(marker != null){
                        // All dealer pins go back to blue, then the tapped one turns orange; the
                        // own-location marker is not in mapMarkerData, so it keeps its red pin.
                        // Returning false lets the map run its default marker handling, centring
                        // on the marker and opening its info window.
                        resetMapMarkerColor(R.drawable.blue_pin);
                        if(!marker.equals(myLocMarker)){
                            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.orange_pin));
                        }
                    }
                    return false;
                }
            });
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    if(latLng != null){
                        // Tapping empty map removes the orange highlight from every dealer pin.
                        resetMapMarkerColor(R.drawable.blue_pin);
                    }
                }
            });
            LogTool.FunctionInAndOut(className, "OnMapReadyCallback" , LogTool.InAndOut.Out);
        }
    };

    private void hideMapView(){
        LogTool.FunctionInAndOut(className, "hideMapView" , LogTool.InAndOut.In);
        mapLayout.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);
        LogTool.FunctionInAndOut(className, "hideMapView" , LogTool.InAndOut.Out);
    }

    private void showMapView(){
        LogTool.FunctionInAndOut(className, "showMapView" , LogTool.InAndOut.In);
        mapLayout.setVisibility(View.VISIBLE);
        layout.setVisibility(View.VISIBLE);
        LogTool.FunctionInAndOut(className, "showMapView" , LogTool.InAndOut.Out);
    }

    private void setListener() {
        LogTool.FunctionInAndOut(className, "setListener" , LogTool.InAndOut.In);
        toLocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the keyboard and re-runs the full locate chain, network and location
                // gates included, on each tap.
                searchEdit.clearFocus();
                InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                checkGPSAndLocating();
            }
        });

        searchEdit.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning true consumes it, while
                // other actions return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    // The dialog is also shown by getStoreInfoFromLocation; the isShowing checks
                    // keep a single dialog, and each exit path of the two worker threads dismisses
                    // it.
                    if(!loadingDialog.isShowing()){
                        loadingDialog.show();
                    }
                    searchEdit.clearFocus();
                    // Location updates stop so a device position does not replace the searched
                    // point; onStart will not restart them once isSearchMode is true.
                    stopLoctionService();
                    getStoreInfoByAddress(searchEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });
        LogTool.FunctionInAndOut(className, "setListener" , LogTool.InAndOut.Out);
    }

    private void stopLoctionService(){
        LogTool.FunctionInAndOut(className, "stopLoctionService" , LogTool.InAndOut.In);
        // Dismisses only while isLocationProviderEnabled is true; restartLocationService acts only
        // when the same flag is false.
        if(getLactionInfo != null && getLactionInfo.isLocationProviderEnabled) getLactionInfo.dismissLocate();
        LogTool.FunctionInAndOut(className, "stopLoctionService" , LogTool.InAndOut.Out);
    }

    private void restartLocationService(){
        LogTool.FunctionInAndOut(className, "restartLocationService" , LogTool.InAndOut.In);
        if(getLactionInfo != null && !getLactionInfo.isLocationProviderEnabled){
            // Any exception from setLocation is logged and swallowed, so onStart carries on
            // without it.
            try{
                getLactionInfo.setLocation();
            } catch(Exception e){
                e.printStackTrace();
                LogTool.FunctionException(className, "restartLocationService" , e);
            }
        }
        LogTool.FunctionInAndOut(className, "restartLocationService" , LogTool.InAndOut.Out);
    }

    private void getStoreInfoFromLocation(final LatLng location){
        LogTool.FunctionInAndOut(className, "getStoreInfoFromLocation" , LogTool.InAndOut.In);
        // Coordinates become decimal strings, for example 25.033 becomes "25.033"; the API call
        // below takes longitude before latitude.
        final String myLocLat = "" + location.latitude;
        final String myLocLon = "" + location.longitude;

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        Thread dataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                LogTool.FunctionInAndOut(className, "getStoreInfoFromLocation><dataThread><run" , LogTool.InAndOut.In);
                try{
                    // The dealers are fetched on this worker thread and copied into dealerArray on
                    // the UI thread, where pinMapMarker reads them.
                    final ArrayList<HashMap<String, String>> dealers = MyGlobalVars.Api.getDealer(productHashedId, myLocLon, myLocLat);
                    // Checked after the network call because the fragment may have been detached
                    // while it ran; if so only the dialog is closed. When still added, old markers
                    // are cleared, new pins are placed around location and the camera zooms to
                    // level 15, about street level.
                    if(isAdded()){
                        parentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dealerArray.clear();
                                dealerArray.addAll(dealers);
                                googleMap.clear();
                                pinMapMarker(location);
                                googleMap.moveCamera(CameraUpdateFactory.zoomTo(15));
                                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                            }
                        });
                    }else{
                        parentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                            }
                        });
                        LogTool.FunctionReturn(className, "getStoreInfoFromLocation");
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    LogTool.FunctionException(className, "getStoreInfoFromLocation" , e);
                    parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog.isShowing()) loadingDialog.dismiss();
                            if (isAdded()) Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        dataThread.start();
        LogTool.FunctionInAndOut(className, "getStoreInfoFromLocation" , LogTool.InAndOut.Out);
    }

    private void pinMapMarker(LatLng location){
        LogTool.FunctionInAndOut(className, "pinMapMarker" , LogTool.InAndOut.In);
        // Clears the previous myLocMarker too, and the fresh list means an adapter from an earlier
        // call keeps the old list until it is replaced below.
        googleMap.clear();
        mapMarkerData=new ArrayList<>();
        // The searched or device point is pinned red first and the camera centred on it at zoom
        // 15.
        setMyLocationMarker(location.latitude, location.longitude, R.drawable.red_pin);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
        if(dealerArray.size()>0) {
            for(int i=0;i<dealerArray.size();i++){
                String Lat = dealerArray.get(i).get("Latitude");
                String Lng = dealerArray.get(i).get("Longitude");
                // setOneMapMarker parses these strings and stores the marker with the dealer's
                // name, address and phone at index i.
                setOneMapMarker(i, Lat,Lng,R.drawable.blue_pin);
            }
            // With three dealers, mapMarkerData holds entries 0 to 2; entry 0 turns orange and its
            // info window opens, so the first dealer returned by the API is the highlighted one.
            // With no dealers only the red pin is shown and the earlier info-window adapter stays
            // set.
            MyInfoWindowAdapter mapAdapter = new MyInfoWindowAdapter(parentActivity,mapMarkerData);
            googleMap.setInfoWindowAdapter(mapAdapter);
            Marker marker=(Marker) mapMarkerData.get(0).get("marker");
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.orange_pin));
            marker.showInfoWindow();
        }
        LogTool.FunctionInAndOut(className, "pinMapMarker" , LogTool.InAndOut.Out);
    }

    public void myLocMarkerUpdate(Location location){
        LogTool.FunctionInAndOut(className, "myLocMarkerUpdate" , LogTool.InAndOut.In);
        // Replaces the red pin without touching dealer markers or the camera; the old one is
        // removed first so only one stays on the map. googleMap must already be set, since
        // setMyLocationMarker adds to it directly.
        if(myLocMarker != null) myLocMarker.remove();
        setMyLocationMarker(location.getLatitude(), location.getLongitude(), R.drawable.red_pin);
        LogTool.FunctionInAndOut(className, "myLocMarkerUpdate" , LogTool.InAndOut.Out);
    }

    /**
     * Fills one reusable inflated layout with the text of the dealer whose marker is asked for; it
     * holds the list it is given and matches markers by equality against the stored Marker
     * objects.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private ArrayList<HashMap<String, Object>> info=new ArrayList<>();
        private int markerIndex=-1;
        private TextView title, address, phone;
        private View v;
        private final String className = MyInfoWindowAdapter.class.getSimpleName();

        public MyInfoWindowAdapter(TabGroupActivity parentActivity,ArrayList<HashMap<String, Object>> info) {
            LogTool.FunctionInAndOut(className, "MyInfoWindowAdapter" , LogTool.InAndOut.In);
            this.info=info;
            v=parentActivity.getLayoutInflater().inflate(R.layout.wheretobuy_googlemapinfowindow,null);
            LogTool.FunctionInAndOut(className, "MyInfoWindowAdapter" , LogTool.InAndOut.Out);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            LogTool.FunctionInAndOut(className, "getInfoWindow" , LogTool.InAndOut.In);
            // The same view object is returned for every marker, so its texts are overwritten on
            // each call.
            title=(TextView) v.findViewById(R.id.servicecenter_title);
            address=(TextView) v.findViewById(R.id.servicecenter_address);
            phone=(TextView) v.findViewById(R.id.servicecenter_phone);
            markerIndex = getMarkerIndex(marker);
            // A marker not in the list, such as the red own-location pin, gets null here and from
            // getInfoContents, which leaves the window to the map's default handling.
            if (markerIndex >= 0) {
                title.setText((String) info.get(markerIndex).get("storeName"));
                address.setText((String) info.get(markerIndex).get("address"));
                phone.setText((String) info.get(markerIndex).get("phone"));
                LogTool.FunctionReturn(className, "getInfoWindow", 1);
                return v;
            } else {
                LogTool.FunctionReturn(className, "getInfoWindow",0);
                return null;
            }
        }

        @Override
        public View getInfoContents(Marker marker) {
            LogTool.FunctionInAndOut(className, "getInfoContents" , LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getInfoContents");
            return null;
        }

        public int getMarkerIndex(Marker marker){
            LogTool.FunctionInAndOut(className, "getMarkerIndex" , LogTool.InAndOut.In);
            // Linear scan that returns the first matching index, or -1 when the marker is not a
            // stored dealer marker.
            for(int i=0; i<info.size(); i++){
                if(marker.equals((Marker) info.get(i).get("marker"))){
                    LogTool.FunctionReturn(className, "getMarkerIndex", 0);
                    return i;
                }
            }
            LogTool.FunctionReturn(className, "getMarkerIndex",1);
            return -1;
        }

    }

    private void setOneMapMarker(int index, String Lat,String Lon, int pinDrawable){
        LogTool.FunctionInAndOut(className, "setOneMapMarker><index><" + index , LogTool.InAndOut.In);
        // Double.valueOf throws NumberFormatException for a non-numeric value and
        // NullPointerException when the row lacks the key; neither is caught in this method, so
        // pinMapMarker stops at that dealer.
        LatLng source=new LatLng(Double.valueOf(Lat), Double.valueOf(Lon));
        Marker marker=googleMap.addMarker(new MarkerOptions()
                .position(source)
                .icon(BitmapDescriptorFactory.fromResource(pinDrawable)));
        // The API's CompanyName, Address and CompanyTel fields are stored under the storeName,
        // address and phone keys that the adapter reads.
        HashMap<String, Object> data=new HashMap<>();
        data.put("markerLocation", source);
        data.put("marker", marker);
        data.put("storeName",dealerArray.get(index).get("CompanyName"));
        data.put("address",dealerArray.get(index).get("Address"));
        data.put("phone",dealerArray.get(index).get("CompanyTel"));
        mapMarkerData.add(data);
        LogTool.FunctionInAndOut(className, "setOneMapMarker" , LogTool.InAndOut.Out);
    }

    private void setMyLocationMarker(double Lat,double Lon, int pinDrawable){
        LogTool.FunctionInAndOut(className, "setMyLocationMarker" , LogTool.InAndOut.In);
        LatLng source=new LatLng(Lat,Lon);
        // Overwrites myLocMarker without removing an earlier marker; callers either clear the map
        // first or remove the old marker themselves.
        myLocMarker = googleMap.addMarker(new MarkerOptions()
                .position(source)
                .icon(BitmapDescriptorFactory.fromResource(pinDrawable)));
        LogTool.FunctionInAndOut(className, "setMyLocationMarker" , LogTool.InAndOut.Out);
    }

    private void resetMapMarkerColor(int pinDrawer){
        LogTool.FunctionInAndOut(className, "resetMapMarkerColor" , LogTool.InAndOut.In);
        // Recolours every dealer marker; the own-location marker is never in this list, so it
        // keeps its red pin.
        if(mapMarkerData.size()>0){
            for(int i=0;i<mapMarkerData.size();i++){
                Marker marker=(Marker) mapMarkerData.get(i).get("marker");
                marker.setIcon(BitmapDescriptorFactory.fromResource(pinDrawer));
            }
        }
        LogTool.FunctionInAndOut(className, "resetMapMarkerColor" , LogTool.InAndOut.Out);
    }

    private void getStoreInfoByAddress(final String address){
        LogTool.FunctionInAndOut(className, "getStoreInfoByAddress" , LogTool.InAndOut.In);
        Thread thread= new Thread(new Runnable() {
            @Override
            public void run() {
                LogTool.FunctionInAndOut(className, "getStoreInfoByAddress><thread><run" , LogTool.InAndOut.In);
                // Geocoding runs off the UI thread with the text read from the search field at
                // this point; a null result means the address could not be resolved.
                final LatLng location=serviceCenterDataLoader.addressToLocation(searchEdit.getText().toString());
                if(isAdded()){
                    parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogTool.FunctionInAndOut(className, "getStoreInfoByAddress><thread><runOnUiThread" , LogTool.InAndOut.In);
                            // On success search mode is set and the point goes to
                            // getStoreInfoFromLocation, which keeps the already-showing dialog; a
                            // null location or a map that is not ready closes the dialog and shows
                            // the connection toast.
                            if(isGoogleMapReady() && location != null){
                                isSearchMode = true;
                                getStoreInfoFromLocation(location);
                            }else{
                                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                                Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                            }
                            LogTool.FunctionInAndOut(className, "getStoreInfoByAddress><thread><runOnUiThread" , LogTool.InAndOut.Out);
                        }
                    });
                }else{
                    parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog.isShowing()) loadingDialog.dismiss();
                        }
                    });
                }
                LogTool.FunctionInAndOut(className, "getStoreInfoByAddress><thread><run" , LogTool.InAndOut.Out);
            }
        });
        thread.start();
        LogTool.FunctionInAndOut(className, "getStoreInfoByAddress" , LogTool.InAndOut.Out);
    }

    private boolean getLocationInfo(){
        LogTool.FunctionInAndOut(className, "getLocationInfo" , LogTool.InAndOut.In);
        try {
            // Asks for a fresh position, then checks the stored lat and lon strings; an empty
            // string for either counts as no position. Any exception, including a null string from
            // GetLat or GetLon, gives the same toast and false.
            getLactionInfo.setLocation();
            if (!getLactionInfo.GetLat().isEmpty() && !getLactionInfo.GetLon().isEmpty()){
                LogTool.FunctionReturn(className, "getLocationInfo", 0);
                return true;
            } else{
                Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                LogTool.FunctionReturn(className, "getLocationInfo", 1);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            LogTool.FunctionException(className, "getLocationInfo" , e);
            LogTool.FunctionReturn(className, "getLocationInfo", 2);
            return false;
        }
    }

    private void fillAddressInEditText(final LatLng location){
        LogTool.FunctionInAndOut(className, "fillAddressInEditText" , LogTool.InAndOut.In);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Reverse geocoding runs on this worker thread; the box is written only if the
                // fragment is still added and the address is not empty, so an empty result keeps
                // the current text.
                final String address = serviceCenterDataLoader.locationToAddress(location);
                if(isAdded() && !address.isEmpty()){
                    parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchEdit.setText(address);
                        }
                    });
                }
            }
        });
        thread.start();
        LogTool.FunctionInAndOut(className, "fillAddressInEditText" , LogTool.InAndOut.Out);
    }
}
