/*
 * Shows, as a tab page of PhoneProductView, a map of the dealers that sell one product near the
 * user's position or near a typed address. onCreateView binds the views, starts the MapView and
 * reads the product id, and onStart requests the GoogleMap asynchronously; mapReady stores it and
 * reveals the map. When the page becomes visible, setUserVisibleHint checks location permission
 * and calls initMap, which runs the first locate or restarts location updates through
 * GetLactionInfo. Positions from GPS or from geocoding the address field reach
 * getStoreInfoFromLocation, which fetches dealers on a worker thread and redraws every marker on
 * the UI thread. The flags isFirstTimeLoading and isSearchMode, plus googleMap being null or set,
 * decide which of these paths run.
 */
package com.teltario.ia.asusapp.Phone.Home.Products.ProductView;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.CheckRuntimePermissionUtils;
import com.teltario.ia.asusapp.UIComponent.GetLactionInfo;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.support.ServiceCenter.ServiceCenterDataLoader;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class WhereActivity extends Fragment {

    /**
     * Null until mapReady delivers the map; isGoogleMapReady tests only this field, and it is set
     * back to null when a view is recreated or Play services are missing.
     */
    private GoogleMap googleMap=null;
    /**
     * Red pin for the located or searched position; it is not in MarkerArray, so tap highlighting
     * and resetMapMarkerColor never recolor it.
     */
    private Marker myLocMarker;
    private EditText mEdittext;
    private TabGroupActivity parentActivity;
    private LinearLayout mapLayout;
    private ScrollView layout;
    private GetLactionInfo getLactionInfo;
    private MapView mapView=null;
    /**
     * Blue dealer markers in dealerArray order, so marker i belongs to dealer row i;
     * markStoreLocation rebuilds it after each map clear.
     */
    private ArrayList<Marker>MarkerArray=new ArrayList<Marker>();
    /**
     * Dealer rows as string maps read with the keys CompanyName, Address, Latitude and Longitude.
     */
    private ArrayList<HashMap<String, String>> dealerArray=new ArrayList<HashMap<String, String>>();
    private LoadingProgressDialog loadingDialog;
    private PhoneProductView ppva;
    private String productHashedId;
    private ServiceCenterDataLoader serviceCenterDataLoader;
    /**
     * Set by onCreateView and onDestroyView; initMap clears it only after a full locate ran with a
     * ready map, and while it is true onStart does not restart location updates.
     */
    private boolean isFirstTimeLoading=false;
    /**
     * True once results for a typed address are shown, false again when a GPS locate fetches
     * dealers; while true, initMap and onStart leave location updates stopped.
     */
    private boolean isSearchMode=false;
    private final String className=WhereActivity.class.getSimpleName();

    /**
     * Runs once the MapView has its map; stores it, shows the hidden views and installs the tap
     * listeners.
     */
    private OnMapReadyCallback mapReady = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap map) {
            googleMap = map;
            showMapView();
            // A visible page whose first locate was skipped while the map was loading runs it now.
            if(isFirstTimeLoading&&getUserVisibleHint())
                setUserVisibleHint(true);
            // The map's own location layer stays off; the position is drawn as the red myLocMarker
            // instead.
            map.setMyLocationEnabled(false);
            map.setOnMarkerClickListener(new OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    if(marker!=null) {
                        // All dealer pins go back to blue before the tapped one turns orange, so
                        // at most one dealer is highlighted; tapping the red pin only clears the
                        // highlight.
                        resetMapMarkerColor(R.drawable.blue_pin);
                        if(!marker.equals(myLocMarker))
                            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.orange_pin));
                    }
                    // False keeps the map's default marker handling, which centers the marker and
                    // opens its info window with the dealer's name and address.
                    return false;
                }
            });
            map.setOnMapClickListener(new OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // A tap on empty map clears any orange highlight.
                    if(latLng!=null)
                        resetMapMarkerColor(R.drawable.blue_pin);
                }
            });
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogTool.FunctionInAndOut(className, "setUserVisibleHint: " + isVisibleToUser, InAndOut.In);
        // mEdittext is null until findView ran, so a visible hint before the view exists falls
        // through to stopping location.
        if (isVisibleToUser && mEdittext != null) {
            mEdittext.clearFocus();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                initMap();
            } else {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    initMap();
                } else {
                    CheckRuntimePermissionUtils.checkLocationPermission(MyGlobalVars.mMain, 101);
                }
            }
        } else {
            stopLoctionService();
        }
        LogTool.FunctionInAndOut(className, "setUserVisibleHint", InAndOut.Out);
    }

    /**
     * Creates GetLactionInfo once and registers this fragment with it. On the first visible call
     * with the map ready it does the full locate and clears isFirstTimeLoading; if the map is not
     * ready yet the flag stays true and mapReady repeats this call later. Later calls restart
     * location updates unless a typed-address search is on screen. Without Play services the map
     * is dropped and the views stay hidden.
     */
    public void initMap(){
        LogTool.FunctionInAndOut(className, "initMap", InAndOut.In);
        if(getLactionInfo==null){
            getLactionInfo=new GetLactionInfo(parentActivity);
        }
        getLactionInfo.setPhoneWTBFragment(this);

        if(ServiceCenterDataLoader.checkGooglePlayService()){
            if(isFirstTimeLoading){
                if(isGoogleMapReady()){
                    checkGPSAndLocating();
                    isFirstTimeLoading=false;
                }
            }else if(!isSearchMode){
                restartLocationService();
            }
        }else{
            googleMap=null;
            hideMapView();
        }
        LogTool.FunctionInAndOut(className, "initMap", InAndOut.Out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
        // The hosting activity must be a PhoneProductView whose parent is a TabGroupActivity, or
        // these casts throw ClassCastException.
        parentActivity=(TabGroupActivity) getActivity().getParent();
        ppva=(PhoneProductView) getActivity();
        serviceCenterDataLoader=new ServiceCenterDataLoader(parentActivity);
        loadingDialog=new LoadingProgressDialog(parentActivity);
        LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogTool.FunctionInAndOut(className, "onCreateView", InAndOut.In);
        View v = inflater.inflate(R.layout.wheretobuy_2, container, false);
        // Each new view needs a full locate on its next visible call.
        isFirstTimeLoading=true;

        // findView must come first because hideMapView uses the layouts it binds; the map stays
        // hidden until mapReady shows it.
        findView(v);
        findGoogleMapView(v, savedInstanceState);
        getBundle();
        // getBundle needs non-null arguments holding productHashedId.
        hideMapView();
        LogTool.FunctionReturn(className, "onCreateView");
        return v;
    }

    @Override
    public void onLowMemory() {
        LogTool.FunctionInAndOut(className, "onLowMemory", InAndOut.In);
        // MapView requires its host to forward lifecycle callbacks such as this one.
        if (mapView != null)
            mapView.onLowMemory();
        super.onLowMemory();
        LogTool.FunctionInAndOut(className, "onLowMemory", InAndOut.In);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);
        if (mapView != null)
            mapView.onResume();

        // Hides every action bar button, then marks the search, list and setting entries with 1
        // and invalidates the menu so it is rebuilt with those entries.
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_search]=1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_list]=1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting]=1;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_products));
        MyGlobalVars.mMain.actionBar.setSubtitle(null);
        LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
    }



    @Override
    public void onPause() {
        LogTool.FunctionInAndOut(className, "onPause", InAndOut.In);
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
        LogTool.FunctionInAndOut(className, "onPause", InAndOut.Out);
    }

    @Override
    public void onStart() {
        LogTool.FunctionInAndOut(className, "onStart", InAndOut.In);
        super.onStart();
        if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(parentActivity) == ConnectionResult.SUCCESS){
            if(isGoogleMapReady()){
                showMapView();
            }else {
                hideMapView();
                googleMapInit();
            }
        }else{
            googleMap=null;
            hideMapView();
        }

        // Restarts location only for a view past its first locate, when pager item 3 is current,
        // the map exists and no typed-address search is shown.
        if(!isFirstTimeLoading&&inWTBFragment()&&isGoogleMapReady()&&!isSearchMode)
            restartLocationService();
        LogTool.FunctionInAndOut(className, "onStart", InAndOut.Out);
    }

    @Override
    public void onStop() {
        LogTool.FunctionInAndOut(className, "onStop", InAndOut.In);
        stopLoctionService();
        if(serviceCenterDataLoader!=null){
            serviceCenterDataLoader.dismiss();
        }
        super.onStop();
        LogTool.FunctionInAndOut(className, "onStop", InAndOut.Out);
    }

    @Override
    public void onDestroy() {
        LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.In);
        // mapView is normally already null after onDestroyView, so MapView.onDestroy runs here
        // only if it still exists.
        dealerArray.clear();
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
        LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.Out);
    }

    /**
     * True only when the PhoneProductView pager's current item is index 3.
     */
    private boolean inWTBFragment() {
        LogTool.FunctionInAndOut(className, "inWTBFragment", InAndOut.In);
        LogTool.FunctionReturn(className, "inWTBFragment");
        return ppva.Tab.getCurrentItem() == 3;
    }

    private boolean isGoogleMapReady() {
        LogTool.FunctionInAndOut(className, "isGoogleMapReady", InAndOut.In);
        boolean ready = false;
        if (googleMap != null) {
            ready = true;
        }
        LogTool.FunctionReturn(className, "isGoogleMapReady");
        return ready;
    }

    private void hideMapView(){
        LogTool.FunctionInAndOut(className, "hideMapView", InAndOut.In);
        mapLayout.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);
        LogTool.FunctionInAndOut(className, "hideMapView", InAndOut.Out);
    }

    private void showMapView(){
        LogTool.FunctionInAndOut(className, "showMapView", InAndOut.In);
        mapLayout.setVisibility(View.VISIBLE);
        layout.setVisibility(View.VISIBLE);
        LogTool.FunctionInAndOut(className, "showMapView", InAndOut.Out);
    }

    /**
     * Calls dismissLocate only while the provider flag reports locating is on, so a repeated stop
     * does nothing.
     */
    private void stopLoctionService() {
        LogTool.FunctionInAndOut(className, "stopLoctionService", InAndOut.In);
        if(getLactionInfo!=null){
            if (getLactionInfo.isLocationProviderEnabled) {
                getLactionInfo.dismissLocate();
            }
        }
        LogTool.FunctionInAndOut(className, "stopLoctionService", InAndOut.Out);
    }

    /**
     * Calls setLocation only when locating is off; any exception it throws is logged and
     * swallowed.
     */
    private void restartLocationService(){
        LogTool.FunctionInAndOut(className, "restartLocationService", InAndOut.In);
        if(getLactionInfo!=null){
            if(!getLactionInfo.isLocationProviderEnabled){
                try{
                    getLactionInfo.setLocation();
                }catch(Exception e){
                    e.printStackTrace();
                    LogTool.FunctionException(className,"restartLocationService",e);
                }
            }
        }

        LogTool.FunctionInAndOut(className, "restartLocationService", InAndOut.Out);
    }

    /**
     * Coordinates become strings by concatenation, e.g. 25.033 becomes "25.033". The loading
     * dialog stays up until the fetch ends or fails.
     */
    private void getStoreInfoFromLocation(final LatLng location){
        LogTool.FunctionInAndOut(className, "getStoreInfoFromLocation", InAndOut.In);
        final String myLocLat = location.latitude+"";
        final String myLocLon = location.longitude+"";
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }

        Thread dataThread=new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // getDealer takes the product id, then longitude, then latitude; the result is
                    // copied into a new list before the UI thread reads it.
                    final ArrayList<HashMap<String, String>> dealers=new ArrayList<HashMap<String, String>>(MyGlobalVars.Api.getDealer(productHashedId, myLocLon, myLocLat));
                    // A fragment that was detached during the request only dismisses the dialog,
                    // because its map and views may be gone.
                    if(isAdded()){
                        parentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogTool.FunctionInAndOut(className, "getStoreInfoFromLocation><dataThread><runOnUiThread", InAndOut.In);
                                dealerArray.clear();
                                dealerArray.addAll(dealers);
                                // clear removes every marker, including the old red pin, so the
                                // red pin and dealer pins are re-added right after.
                                googleMap.clear();
                                markMyLocation(location.latitude, location.longitude, R.drawable.red_pin);
                                // Centers on the searched point at zoom 15; after the dealer pins
                                // are added the zoom is set to 15 again.
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
                                markStoreLocation();
                                googleMap.moveCamera(CameraUpdateFactory.zoomTo(15));
                                if(loadingDialog.isShowing())loadingDialog.dismiss();
                            }
                        });

                    }else{
                        parentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(loadingDialog.isShowing())loadingDialog.dismiss();
                            }
                        });
                        LogTool.FunctionReturn(className, "getStoreInfoFromLocation");
                    }
                }catch(Exception e){
                    // A failed request dismisses the dialog, logs the error and leaves the map and
                    // dealerArray as they were.
                    if(loadingDialog.isShowing())loadingDialog.dismiss();
                    e.printStackTrace();
                    LogTool.FunctionException(className, "getStoreInfoFromLocation", e);
                }

            }
        });
        dataThread.start();
    }

    /**
     * Moves the red pin to a new fix by removing the old one and adding another; dealer pins are
     * untouched.
     */
    public void myLocMarkerUpdate(Location location){
        LogTool.FunctionInAndOut(className, "myLocMarkerUpdate", InAndOut.In);
        if(myLocMarker!=null) {myLocMarker.remove();}
        markMyLocation(location.getLatitude(), location.getLongitude(), R.drawable.red_pin);
        LogTool.FunctionInAndOut(className, "myLocMarkerUpdate", InAndOut.Out);
    }

    /**
     * Parses the string coordinates, e.g. "25.0330" to 25.033, and labels the pin with dealer row
     * index's CompanyName as title and Address as snippet.
     */
    private Marker markOnePoint(String Lat,String Lon,int pinDrawable,int index){
        LogTool.FunctionInAndOut(className, "markOnePoint><index><"+index, InAndOut.In);
        Marker photoMarker;
        double Lat__=Double.valueOf(Lat);
        double Lon__=Double.valueOf(Lon);
        LatLng source=new LatLng(Lat__, Lon__);
        MarkerOptions markerOp = new MarkerOptions().position(source).icon(BitmapDescriptorFactory.fromResource(pinDrawable));
        photoMarker=googleMap.addMarker(markerOp.title(dealerArray.get(index).get("CompanyName")).snippet(dealerArray.get(index).get("Address")));
        LogTool.FunctionReturn(className, "markOnePoint");
        return photoMarker;
    }

    /**
     * Replaces the myLocMarker reference without removing the previous pin; callers remove it
     * first or clear the whole map.
     */
    private void markMyLocation(double Lat,double Lon,int pinDrawable) {
        LogTool.FunctionInAndOut(className, "markMyLocation", InAndOut.In);
        LatLng source = new LatLng(Lat, Lon);
        myLocMarker=googleMap.addMarker(new MarkerOptions().position(source).icon(BitmapDescriptorFactory.fromResource(pinDrawable)));
        LogTool.FunctionInAndOut(className, "markMyLocation", InAndOut.Out);
    }

    /**
     * A fresh list is made each time, so markers cleared from the map are not kept; one blue pin
     * is added per dealer row, in order.
     */
    private void markStoreLocation() {
        LogTool.FunctionInAndOut(className, "markStoreLocation", InAndOut.In);
        MarkerArray = new ArrayList<Marker>();
        for (int i = 0; i < dealerArray.size(); i++) {
            String lat = dealerArray.get(i).get("Latitude");
            String lon = dealerArray.get(i).get("Longitude");
            MarkerArray.add(markOnePoint(lat, lon, R.drawable.blue_pin, i));
        }
        LogTool.FunctionInAndOut(className, "markStoreLocation", InAndOut.Out);
    }

    /**
     * With the map ready, checks that location is enabled and at an accepted level; if either
     * check fails the camera zooms out to level 1. Otherwise it takes a fix, writes its address
     * into the field, leaves search mode and fetches dealers around it.
     */
    private void checkGPSAndLocating(){
        LogTool.FunctionInAndOut(className, "checkGPSAndLocating", InAndOut.In);
        if(isGoogleMapReady()){
            if(serviceCenterDataLoader.cheakIfLocateEnable()){
                if(serviceCenterDataLoader.cheakLocateLevel()){
                    if(getLocationInfo()){
                        try{
                            final LatLng myLocationInfo = new LatLng(Double.parseDouble(getLactionInfo.GetLat()),
                                    Double.parseDouble(getLactionInfo.GetLon()));
                            fillAddressInEditText(myLocationInfo);
                            if(isGoogleMapReady()){
                                isSearchMode=false;
                                getStoreInfoFromLocation(myLocationInfo);
                            }
                        }catch(NumberFormatException e){
                            e.printStackTrace();
                            LogTool.FunctionException(className, "checkGPSAndLocating", e);
                        }
                    }
                }else{
                    googleMap.moveCamera(CameraUpdateFactory.zoomTo(1));
                }
            }else{
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(1));
            }
        }
        LogTool.FunctionInAndOut(className, "checkGPSAndLocating", InAndOut.Out);
    }

    /**
     * True only when setLocation succeeds and both latitude and longitude strings are non-empty;
     * otherwise a check_connection toast is shown. The logged codes are 0 for success, 1 for an
     * empty value and 2 for an exception.
     */
    private boolean getLocationInfo(){
        LogTool.FunctionInAndOut(className, "getLocationInfo", InAndOut.In);
        boolean result=true;
        try{
            getLactionInfo.setLocation();
            if(getLactionInfo.GetLat().isEmpty()||getLactionInfo.GetLon().isEmpty()){
                Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                LogTool.FunctionReturn(className, "getLocationInfo", 1);
                result=false;
            }else LogTool.FunctionReturn(className, "getLocationInfo", 0);
        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            LogTool.FunctionReturn(className, "getLocationInfo", 2);
            result=false;
        }
        return result;
    }

    /**
     * Reverse-geocodes on a worker thread; the field is written on the UI thread only if the
     * fragment is still attached and the address is non-empty.
     */
    private void fillAddressInEditText(final LatLng location) {
        LogTool.FunctionInAndOut(className, "fillAddressInEditText", InAndOut.In);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                LogTool.FunctionInAndOut(className, "fillAddressInEditText><thread><run", InAndOut.In);
                final String address = serviceCenterDataLoader.locationToAddress(location);
                if (isAdded() && !address.isEmpty()) {
                    parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mEdittext.setText(address);
                        }
                    });
                }

            }
        });
        thread.start();
        LogTool.FunctionInAndOut(className, "fillAddressInEditText", InAndOut.Out);
    }

    /**
     * Geocodes the current text of the address field on a worker thread. On the UI thread a found
     * location with a ready map turns on search mode and fetches dealers, which keeps the dialog
     * up until that fetch ends; no location or no map dismisses the dialog and shows a toast; a
     * detached fragment only dismisses the dialog.
     */
    private void getStoreInfoByAddress(final String address){
        LogTool.FunctionInAndOut(className, "getStoreInfoByAddress", InAndOut.In);
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                LogTool.FunctionInAndOut(className, "getStoreInfoByAddress><thread><run", InAndOut.In);
                final LatLng location=serviceCenterDataLoader.addressToLocation(mEdittext.getText().toString());
                if(isAdded()){
                    parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isGoogleMapReady()&&location!=null){
                                isSearchMode=true;
                                getStoreInfoFromLocation(location);
                            }else{
                                if(loadingDialog.isShowing())loadingDialog.dismiss();
                                Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }else{
                    parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(loadingDialog.isShowing())loadingDialog.dismiss();
                        }
                    });
                }
                LogTool.FunctionInAndOut(className, "getStoreInfoByAddress><thread><run", InAndOut.Out);
            }
        });
        thread.start();

        LogTool.FunctionInAndOut(className, "getStoreInfoByAddress", InAndOut.Out);
    }

    /**
     * productHashedId is later sent with every dealer request.
     */
    private void getBundle(){
        LogTool.FunctionInAndOut(className, "getBundle", InAndOut.In);
        productHashedId=getArguments().getString("productHashedId");
        LogTool.FunctionInAndOut(className, "getBundle", InAndOut.Out);
    }

    private void findView(View v){
        LogTool.FunctionInAndOut(className, "findView", InAndOut.In);
        mEdittext = (EditText) v.findViewById(R.id.addr);
        final ImageButton loc_img = (ImageButton) v.findViewById(R.id.loc_img);
        mapLayout = (LinearLayout) v.findViewById(R.id.mapLin);
        layout = (ScrollView) v.findViewById(R.id.layout);

        mEdittext.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts to key down only, so one press of Enter runs one search; the old dealers
                // are cleared, the keyboard hidden and location updates stopped before the typed
                // address is looked up.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dealerArray.clear();
                    if(!loadingDialog.isShowing()){
                        loadingDialog.show();
                    }
                    InputMethodManager imm = (InputMethodManager) parentActivity
                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEdittext.getWindowToken(), 0);
                    mEdittext.clearFocus();

                    stopLoctionService();
                    getStoreInfoByAddress(mEdittext.getText().toString());
                }
                // False lets the EditText handle the key as well.
                return false;
            }
        });

        loc_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the keyboard and reruns the GPS locate, which leaves search mode once it
                // reaches the dealer fetch.
                InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEdittext.getWindowToken(), 0);
                mEdittext.clearFocus();
                dealerArray.clear();
                checkGPSAndLocating();
            }
        });
        LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
    }

    /**
     * Without a MapView nothing happens; the map is requested only when MapsInitializer reports
     * SUCCESS, and mapReady receives it.
     */
    private void googleMapInit(){
        LogTool.FunctionInAndOut(className, "googleMapInit", InAndOut.In);
        if (mapView != null) {
            int result = MapsInitializer.initialize(getActivity());
            if (result == ConnectionResult.SUCCESS) {
                mapView.getMapAsync(mapReady);
            }
        }
    }

    /**
     * Sets the given icon on every marker in MarkerArray; an empty list changes nothing.
     */
    private void resetMapMarkerColor(int pinDrawer){
        LogTool.FunctionInAndOut(className, "resetMapMarkerColor", InAndOut.In);
        if (MarkerArray.size() > 0) {
            Marker m;
            for (int i = 0; i < MarkerArray.size(); i++) {
                m = MarkerArray.get(i);
                m.setIcon(BitmapDescriptorFactory
                        .fromResource(pinDrawer));
            }
        }
        LogTool.FunctionInAndOut(className, "resetMapMarkerColor", InAndOut.Out);
    }

    /**
     * Dropping googleMap means the new view waits for a fresh mapReady callback. The MapView is
     * created and resumed, and on a NullPointerException this is retried once before the second
     * failure is logged.
     */
    private void findGoogleMapView(View v,Bundle savedInstanceState){
        LogTool.FunctionInAndOut(className, "findGoogleMapView", InAndOut.In);
        googleMap = null;
        mapView = (MapView) v.findViewById(R.id.map);
        try{
            mapView.onCreate(savedInstanceState);
            mapView.onResume();
        }catch(NullPointerException e){
            e.printStackTrace();
            LogTool.FunctionException(className, "onDestroyView", e,0);
            try{
                mapView.onCreate(savedInstanceState);
                mapView.onResume();
            }catch(NullPointerException ee){
                ee.printStackTrace();
                LogTool.FunctionException(className, "onDestroyView", ee,1);
            }
        }

        LogTool.FunctionInAndOut(className, "findGoogleMapView", InAndOut.Out);
    }

    @Override
    public void onDestroyView() {
        LogTool.FunctionInAndOut(className, "onDestroyView", InAndOut.In);
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        super.onDestroyView();
        isFirstTimeLoading=true;
        LogTool.FunctionInAndOut(className, "onDestroyView", InAndOut.Out);
    }

}
