/*
 * Shows, on a Baidu map, the dealers for one product near either the phone's own position or an
 * address typed in the text box. onCreateView sets up the map manager, search object, map view and
 * marker overlay, reads productHashedId from the arguments, then starts a background thread that
 * reads the device position into lat and lon. That thread calls threadMother, which geocodes the
 * text box, fetches dealers through MyGlobalVars.Api and, on the UI thread, draws one marker per
 * dealer plus a red pin for the search position, centred at zoom 16. Geocode and reverse geocode
 * answers arrive later through MySearchListener, which rewrites lat, lon and the text box;
 * MyGeneralListener attaches that listener only once the map key check reports 0. The map view is
 * added to its container in onResume, removed in onPause and destroyed in onDestroyView.
 */
package com.teltario.ia.asusapp.Phone.Home.Products.ProductView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.BaiduOverlay;
import com.teltario.ia.asusapp.UIComponent.GetLactionInfo;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

public class BaiDuWhereActivity extends Fragment {

    /**
     * Dealer rows from the Api call; setMarksBaiDuMap reads the keys Latitude, Longitude,
     * CompanyName and Address from each row, so every row needs parseable Latitude and Longitude
     * strings.
     */
    private ArrayList<HashMap<String, String>> dealerArray;
    private EditText mEdittext;
    private ImageButton loc_img;
    TabGroupActivity parentActivity;
    /**
     * lat and lon are decimal-degree strings shared across threads: the location thread and
     * onGetAddrResult write them, and threadMother reads them.
     */
    private String lat, lon, productHashedId;
    private String myAddress;
    private boolean gpsAlertShow = false;
    private BMapManager mBMapMan = null;
    private MapView mMapView = null;
    private MKSearch mMKSearch = null;
    private MapController mMapController;
    /**
     * Static application context used by the listener toasts, so they do not depend on the
     * fragment still being attached.
     */
    private static Context mapContext;
    private PopupOverlay mpopup_view;
    private BaiduOverlay mOverlayManager;
    private Tracker tracker;
    private LinearLayout ll;
    // Filled by the geocode result: [0] latitude, [1] longitude
    private double[] GeoCoderLocation = new double[2];
    /**
     * Last reverse geocode address, cleared before each request and set in onGetAddrResult.
     */
    private String reverseAddres = "";

    /**
     * Must run before findView and SetUpMapMarkManger, which use mMapView and mMapController; the
     * listener passed to init later attaches mMKSearch to this manager.
     */
    private void SetUpTheBaiDuMap() {
        Log.d("myasus",
                "<BaiDuWhereActivity><SetUpTheBaiDuMap><In>");

        mBMapMan = new BMapManager(getActivity().getApplication());

        mBMapMan.init(MyGlobalVars.baiduMapKey, new BaiDuWhereActivity.MyGeneralListener());
        mapContext = getActivity().getApplicationContext();
        mMKSearch = new MKSearch();
        mMapView = new MapView(getActivity());
        mMapController = mMapView.getController();
        Log.d("myasus",
                "<BaiDuWhereActivity><SetUpTheBaiDuMap><Out>");

    }

    private void SetUpMapMarkManger() {
        Log.d("myasus",
                "<BaiDuWhereActivity><SetUpMapMarkManger><In>");
        // Red marks the search position, blue is the normal dealer marker and orange is passed as
        // the pressed image.
        Drawable markSpecial = getResources().getDrawable(R.drawable.red_pin);
        Drawable markNormal = getResources().getDrawable(R.drawable.blue_pin);
        Drawable markPress = getResources().getDrawable(R.drawable.orange_pin);
        mpopup_view = new PopupOverlay(mMapView,
                new PopupClickListener() {
                    @Override
                    public void onClickedPopup(int index) {
                        Log.d("onClick", "Clikced PopUP");
                    }
                });
        mOverlayManager = new BaiduOverlay(markNormal, mMapView,
                mMapController, mpopup_view, mapContext);
        mOverlayManager.setMarkImage(markNormal, markPress, markSpecial);
        // Clearing first leaves mOverlayManager as the only overlay on the map view.
        mMapView.getOverlays().clear();
        mMapView.getOverlays().add(mOverlayManager);

        Log.d("myasus",
                "<BaiDuWhereActivity><SetUpMapMarkManger><Out>");

    }


    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Marks the fragment as visible to the user again each time its state is saved.
        setUserVisibleHint(true);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("myasus",
                "<BaiDuWhereActivity><onCreate><In>");
        //Google analytic
        tracker = EasyTracker.getInstance(getActivity());
        Log.d("myasus",
                "<BaiDuWhereActivity><onCreate><Out>");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Both the inflater here and parentActivity below come from getActivity().getParent(), so
        // the hosting activity must sit inside a TabGroupActivity.
        View v = LayoutInflater.from(getActivity().getParent()).inflate(R.layout.baiduwheretobuy,
                container,false);
        // Order matters: the map objects must exist before the overlay is built, and
        // productHashedId must be read before checkGPS starts a dealer lookup that sends it.
        SetUpTheBaiDuMap();
        parentActivity = (TabGroupActivity) getActivity().getParent();
        this.findView(v);
        this.SetUpMapMarkManger();
        this.getBundle();
        this.checkGPS();
        return v;
    }

    public void onResume() {
        // mapView 生命周期与Activity同步，当activity挂起时需调用mapView.onPause()
        super.onResume();
        Log.d("myasus",
                "<BaiDuWhereActivity><onResume><In>");

        if (mMapView != null) {
            // Height is three quarters of the screen width, using integer division; for a width of
            // 1080, 1080 / 4 = 270 and 270 * 3 = 810 pixels.
            AbsListView.LayoutParams trparams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    (MyGlobalVars.screenWidth / 4) * 3);
            mMapView.setLayoutParams(trparams);
            // The view is added here and removed in onPause; a view can have only one parent, so
            // adding it again without that removal would throw.
            ll.addView(mMapView);
        }
        if (mMapView != null) {

            mMapView.onResume();
        }

        if (mBMapMan != null) {

            mBMapMan.start();
        }

        // Sets the host menu flags, 1 for search, list and setting and 0 for the rest;
        // invalidateOptionsMenu below makes the host rebuild its menu from them.
        MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_share] = 0;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_next] = 0;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_browser] = 0;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_refresh] = 0;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_filter] = 0;

        MyGlobalVars.mMain.invalidateOptionsMenu();

        MyGlobalVars.mMain.actionBar.setTitle(getResources().getString(
                R.string.phone_home_products));

        //Google Analytic
		tracker.set("&cd", this.getClass().getSimpleName());
		// The "&cd" screen name set just above goes with this app view hit, so the screen is
		// reported under the class's simple name.
		tracker.send(MapBuilder.createAppView().build());

        Log.d("myasus",
                "<BaiDuWhereActivity><onResume><Out>");

    }

    public void onPause() {
        // mapView 生命周期与Activity同步，当activity挂起时需调用mapView.onPause()
        super.onPause();
        Log.d("myasus",
                "<BaiDuWhereActivity><onPause><In>");
        // Detaches the map view so onResume can add it to the container again.
        ll.removeAllViews();
        if (mMapView != null) {
            mMapView.onPause();
        }
        if (mBMapMan != null) {
            mBMapMan.stop();
        }
        Log.d("myasus",
                "<BaiDuWhereActivity><onPause><In>");

    }



    public void onDestroyView() {
        // The map view and manager are destroyed before the super call, which releases the
        // fragment's views.
        if (mMapView != null) {
            mMapView.destroy();
        }
        if (mBMapMan != null) {
            mBMapMan.destroy();
        }
        super.onDestroyView();
    }

    private void threadMother() {
        // Runs the geocode and the blocking dealer request off the UI thread; each Enter press or
        // locate tap starts a new one.
        Thread DataThread = new Thread(new Runnable() {
            public void run() {
                Log.d("myasus",
                        "<BaiDuWhereActivity><threadMother><In>");
                // The geocode answer comes back later, so the check below and the dealer request
                // normally use lat and lon as they stood before this call.
                setLoc();
                // With no GPS fix and no place found for the address there is no position to
                // search near.
                if (lat == null || lat.length() == 0) {
                    return;
                }
                try {

                    // Note the argument order: the product id, then longitude, then latitude.
                    dealerArray = MyGlobalVars.Api.getDealer(productHashedId,
                            lon, lat);
                    // The fragment may have been detached while the request ran; the map is then
                    // left untouched.
                    if (isAdded()) {
                        parentActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                setMarksBaiDuMap();
                                // Degrees become the integer micro-degrees GeoPoint expects;
                                // "31.2" gives 31.2 * 1e6 = 31200000, and the int cast drops any
                                // fraction.
                                GeoPoint tpoint = new GeoPoint(
                                        (int) (Double.valueOf(lat) * 1e6),
                                        (int) (Double.valueOf(lon) * 1e6));
                                OverlayItem tmark = new OverlayItem(tpoint, "",
                                        "");


                                Drawable markSpecial = parentActivity
                                        .getResources().getDrawable(
                                                R.drawable.red_pin);
                                tmark.setMarker(markSpecial);
                                // Added after setMarksBaiDuMap, which removes all items first, so
                                // this red pin is not cleared along with the old dealer markers.
                                mOverlayManager.addOverlayItem(tmark);

                                goPointBaiDuMap(lat, lon);
                                // Zoom is set after centring on the search position, and refresh
                                // redraws the map with the new markers.
                                mMapController.setZoom(16);
                                mMapView.refresh();
                                Log.d("myasus",
                                        "<BaiDuWhereActivity><threadMother><Out>");

                            }

                        });
                    }

                } catch (Exception e) {
                    //Exception Report
        			EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);
        			// Failures are sent to Google Analytics as non-fatal exceptions, then logged;
        			// no markers change.
        			easyTracker.send(MapBuilder.createException(new StandardExceptionParser(parentActivity, null)
        					.getDescription(Thread.currentThread().getName(), e), false).build());
                    Log.d("myasus",
                            "<BaiDuWhereActivity><threadMother><Exception><Exceptin><" + e.toString() + ">");
                    e.printStackTrace();
                }

            }

        });
        DataThread.start();
    }

    private void checkGPS() {
        Log.d("myasus",
                "<BaiDuWhereActivity><checkGPS><In>");
        this.getLocationInfo();
        Log.d("myasus",
                "<BaiDuWhereActivity><checkGPS><Out>");
    }

    private void getLocationInfo() {
        Log.d("myasus",
                "<BaiDuWhereActivity><getLocationInfo><In>");
        Thread DataThread = new Thread(new Runnable() {
            public void run() {
                // Reads the device position into lat and lon before threadMother runs, so the
                // first dealer search can start from it.
                GetLactionInfo getLactionInfo = new GetLactionInfo(parentActivity);
                lat = getLactionInfo.GetLat();
                lon = getLactionInfo.GetLon();
                // threadMother starts its own thread, so the dealer lookup runs alongside the
                // reverse geocode below.
                threadMother();
                Location location = getLactionInfo.GetLoctaion();
                myAddress = getAddressByLocation(location,lat,lon);
                // The text box is changed here only when the returned address is neither null nor
                // the empty literal.
                if (myAddress != null && myAddress != "") {
                    parentActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Log.d("JSP",myAddress);
                            mEdittext.setText(myAddress);
                        }

                    });
                }
            }
        });
        DataThread.start();
        Log.d("myasus",
                "<BaiDuWhereActivity><getLocationInfo><Out>");
    }



    public String getAddressByLocation(Location location,String lat,String lon) {
        // Stays empty when location is null or the request fails.
        String returnAddress = "";
        Log.d("myasus",
                "<BaiDuWhereActivity><getAddressByLocation><In>");
        // A null location returns the empty string, so the text box keeps whatever it holds.
        if (location != null) {

            try {
                Double longitude = Double.valueOf(lon);
                Double latitude = Double.valueOf(lat);
                reverseAddres = "";
                // As with geocode, a 0 return only means the request went out; reverseAddres is
                // cleared first, and the listener puts the address in the text box when it arrives.
                if (mMKSearch.reverseGeocode(new GeoPoint((int) (latitude * 1e6),
                    (int) (longitude * 1e6)))==0){
                    returnAddress = reverseAddres;
                }
            } catch (Exception e) {
                //Exception Report
    			EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);
    			easyTracker.send(MapBuilder.createException(new StandardExceptionParser(parentActivity, null)
    					.getDescription(Thread.currentThread().getName(), e), false).build());
                Log.d("myasus",
                        "<BaiDuWhereActivity><getAddressByLocation><Exception><Exception><" + e.toString() + ">");
                e.printStackTrace();
            }
        }
        Log.d("myasus",
                "<BaiDuWhereActivity><getAddressByLocation><Return>");
        return returnAddress;
    }

    /**
     * Reports whether the GPS provider is switched on in the system LocationManager.
     */
    public static boolean isGPSEnabled(Context context) {
        Log.d("myasus",
                "<BaiDuWhereActivity><isGPSEnabled><In>");
        LocationManager locationManager = ((LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE));
        Log.d("myasus",
                "<BaiDuWhereActivity><isGPSEnabled><Return>");
        return locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void getBundle() {
        Log.d("myasus",
                "<BaiDuWhereActivity><getBundle><In>");
        Bundle bundle = this.getArguments();
        // The fragment must be created with arguments holding "productHashedId"; without them
        // getArguments returns null and this line throws.
        productHashedId = bundle.getString("productHashedId");
        Log.d("myasus", "<BaiDuWhereActivity><getBundle><Out>");
    }

    private void setLoc() {
        Log.d("myasus",
                "<BaiDuWhereActivity><setLoc><In>");
        // The typed text is sent as the geocode query with an empty city.
        String address = mEdittext.getText().toString();

        try {
            if (mMKSearch.geocode(address,
                    "")==0){
                // geocode only sends a request, and onGetAddrResult puts the coordinates it finds
                // in lat and lon; an address it does not find leaves the GPS position (or the last
                // place found) there.
                Log.d("myasus", "Lat: "+lat+"Lon: "+lon);
            }
        } catch (Exception e) {
            //Exception Report
			EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);
			easyTracker.send(MapBuilder.createException(new StandardExceptionParser(parentActivity, null)
					.getDescription(Thread.currentThread().getName(), e), false).build());
            Log.d("myasus",
                    "<BaiDuWhereActivity><setLoc><Exception><IOException><" + e.toString() + ">");
            e.printStackTrace();
        }
        Log.d("myasus",
                "<BaiDuWhereActivity><setLoc><Out>");

    }

    private void findView(View v) {
        Log.d("myasus",
                "<BaiDuWhereActivity><findView><In>");
        ll = (LinearLayout) v.findViewById(R.id.mapLin);
        mEdittext = (EditText) v.findViewById(R.id.addr);
        loc_img = (ImageButton) v.findViewById(R.id.loc_img);
        mEdittext.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter starts a search, so a single press runs
                // threadMother once.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    threadMother();
                }
                // Returning false leaves the key event to the text box's own handling.
                return false;
            }
        });

        loc_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // checkGPS starts a thread that reads the position and then runs threadMother
                // itself, so one tap starts two dealer lookups, and this direct one may still see
                // the old lat and lon.
                BaiDuWhereActivity.this.checkGPS();
                threadMother();

            }
        });
        Log.d("myasus",
                "<BaiDuWhereActivity><findView><Out>");

    }

    private void setMarksBaiDuMap() {
        Log.d("myasus",
                "<BaiDuWhereActivity><setMarksBaiDuMap><In>");
        // Removing everything first keeps repeated searches from stacking old dealer markers on
        // the map.
        mOverlayManager.removeAllOverlayItem();
        for (int i = 0; i < dealerArray.size(); i++) {
            // Micro-degree conversion as in threadMother; a row whose Latitude or Longitude is not
            // a number throws here on the UI thread.
            GeoPoint tpoint = new GeoPoint(
                    (int) (Double.valueOf(dealerArray.get(i).get("Latitude")) * 1e6),
                    (int) (Double.valueOf(dealerArray.get(i).get("Longitude")) * 1e6));
            OverlayItem tmark = new OverlayItem(tpoint, dealerArray.get(i)
                    .get("CompanyName"), dealerArray.get(i).get("Address"));
            // Each marker carries its row index, the same position it has in dealerArray.
            mOverlayManager.addOverlayItem(tmark, i);

        }
        Log.d("myasus",
                "<BaiDuWhereActivity><setMarksBaiDuMap><Out>");
    }

    private void goPointBaiDuMap(String Lat, String Lon) {
        Log.d("myasus",
                "<BaiDuWhereActivity><goPointBaiDuMap><In>");
        // Centres the map only; the caller sets the zoom.
        GeoPoint point = new GeoPoint((int) (Double.valueOf(Lat) * 1e6),
                (int) (Double.valueOf(Lon) * 1e6));
        mMapController.setCenter(point);
        Log.d("myasus",
                "<BaiDuWhereActivity><goPointBaiDuMap><Out>");
    }

    /**
     * Receives the map manager's network and key-check callbacks, both handled with toasts through
     * the static mapContext.
     */
    class MyGeneralListener implements MKGeneralListener {

        @Override
        public void onGetNetworkState(int iError) {
            Log.d("myasus",
                    "<BaiDuWhereActivity><MyGeneralListener><onGetNetworkState><In>");
            // 2: network connect error, 3: network data error
            if (iError == 2) {
                // Network codes 2 and 3 both show the same long no-data toast; other codes are
                // only logged.
                Toast.makeText(
                        mapContext,
                        mapContext.getResources().getString(
                                R.string.support_myRepair_Nodata),
                        Toast.LENGTH_LONG).show();
            } else if (iError == 3) {
                Toast.makeText(
                        mapContext,
                        mapContext.getResources().getString(
                                R.string.support_myRepair_Nodata),
                        Toast.LENGTH_LONG).show();
            }
            Log.d("myasus",
                    "<BaiDuWhereActivity><MyGeneralListener><onGetNetworkState><Out>");
        }

        @Override
        public void onGetPermissionState(int iError) {
            Log.d("myasus",
                    "<BaiDuWhereActivity><MyGeneralListener><onGetPermissionState><In>");
            Log.d("myasus",
                    "<BaiDuWhereActivity><MyGeneralListener><onGetPermissionState>Error: "+iError);
            // 300: permission denied for the map key
            if (iError == 300) {
                // A rejected key shows the same no-data toast, and mMKSearch is then never given a
                // listener.
                Toast.makeText(
                        mapContext,
                        mapContext.getResources().getString(
                                R.string.support_myRepair_Nodata),
                        Toast.LENGTH_LONG).show();
            }
            if (iError == 0) {
                // Only a permission code of 0 attaches mMKSearch to the manager with
                // MySearchListener; the results that setLoc and getAddressByLocation rely on
                // arrive through it.
                mMKSearch.init(mBMapMan, new MySearchListener());

            }
            Log.d("myasus",
                    "<BaiDuWhereActivity><MyGeneralListener><onGetPermissionState><In>");
        }

    }

    /**
     * Only onGetAddrResult has a body; the fragment sends just geocode and reverse geocode
     * requests, so the other callbacks are left empty.
     */
    public class MySearchListener implements
            MKSearchListener {

        @Override
        public void onGetAddrResult(MKAddrInfo result, int iError) {
            Log.d("myasus",
                    "<BaiDuWhereActivity><MySearchListener><onGetAddrResult><In>");
            if (iError != 0) {
                // The toast is posted through parentActivity so it is shown on the UI thread.
                parentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(
                                mapContext,
                                mapContext.getResources().getString(
                                        R.string.support_myRepair_Nodata),
                                Toast.LENGTH_SHORT).show();
                    }
                });
                // 错误号可参考MKEvent中的定义
            } else {
                // 0: geocode result (address to coordinates)
                if (result.type == 0){
                    // The result is in micro-degrees; 31200000 / 1e6 gives 31.2, stored as the
                    // string "31.2" in lat below, so the next threadMother search starts from the
                    // geocoded place.
                    GeoCoderLocation[0] = result.geoPt.getLatitudeE6()/1e6;
                    GeoCoderLocation[1] = result.geoPt.getLongitudeE6()/1e6;
                    lat = String.valueOf(GeoCoderLocation[0]);
                    lon = String.valueOf(GeoCoderLocation[1]);
                    Log.d("myasus", "Lat: "+GeoCoderLocation[0]+"Lon: "+GeoCoderLocation[1]);
                }
                // 1: reverse geocode result (coordinates to address)
                if (result.type == 1){
                    // A non-empty address is written into the text box on the UI thread, so a
                    // later Enter press geocodes it.
                    reverseAddres = result.strAddr;
                    final String addr = result.strAddr;
                    if (addr != null && addr.length() > 0) {
                        parentActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                mEdittext.setText(addr);
                            }
                        });
                    }
                }
                Log.d("myasus",
                        "<BaiDuWhereActivity><MySearchListener><onGetAddrResult><Out>");

            }
        }

        /**
         * Route results are never requested here.
         */
        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult result,
                int iError) {

        }

        @Override
        public void onGetPoiResult(MKPoiResult result, int type, int iError) {

        }

        @Override
        public void onGetTransitRouteResult(MKTransitRouteResult result,
                int iError) {

        }

        @Override
        public void onGetWalkingRouteResult(MKWalkingRouteResult result,
                int iError) {

        }

        @Override
        public void onGetBusDetailResult(MKBusLineResult result, int iError) {

        }

        @Override
        public void onGetShareUrlResult(MKShareUrlResult result, int type,
                int error) {

        }



		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int iError) {
			
		}



		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {
			
		}
    }

}
