/*
 * Shows one service center's details and its location on a map, as a child screen of a tab group.
 * In onCreate, findView reads the "index" extra and uses it to pick an entry from the shared
 * MyGlobalVars.serviceCenterData list. It fills the text views from that entry and sets the phone
 * button to open the dialer. findGoogleMapView then queues the map setup: it forwards onCreate and
 * onResume to the MapView, checks Play services, initializes maps and requests the map
 * asynchronously, and the ready callback places one marker on the entry. The other lifecycle
 * methods pass events on to the MapView while it is attached, and onResume also reconfigures the
 * shared main activity's action bar and drawer.
 */
package com.teltario.ia.asusapp.Phone.Home.Support.ServiceCenter;

import androidx.drawerlayout.widget.DrawerLayout;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.teltario.ia.asusapp.support.ServiceCenter.ServiceCenterDataLoader;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class ServiceCenterMap extends TabGroupChildActivity {
    /**
     * Position of the shown entry in MyGlobalVars.serviceCenterData; it stays 0 until findView
     * copies the "index" extra into it, and findView, the dial click and goPoint all read the same
     * entry through it.
     */
    private int index=0;
    private MapView mapView = null;
    private ServiceCenterDataLoader serviceCenterDataLoader;
    private final String  className=ServiceCenterMap.class.getSimpleName();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
        setContentView(R.layout.servicecenter_map);
        TabGroupActivity parentActivity = (TabGroupActivity) getParent();
        // Created before findView because findView calls parseTitle and parseBusinessHours on it.
        serviceCenterDataLoader= new ServiceCenterDataLoader(parentActivity);
        // findView must run first: it sets index, which goPoint later uses to choose the
        // coordinates.
        findView();
        findGoogleMapView(savedInstanceState);


        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);

        //google map
        if(mapView != null && mapView.isAttachedToWindow())
            mapView.onResume();

        // The main activity is shared by every tab screen, so each resume resets it: all action
        // bar buttons are hidden, only the settings menu slot is set to 1, and
        // invalidateOptionsMenu makes the menu rebuild with that state.
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting]=1;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        MyGlobalVars.mMain.actionBar.setTitle(getParent().getResources().getString(R.string.phone_home_sc));
        MyGlobalVars.mMain.actionBar.setSubtitle(null);
        // Turns off the drawer indicator and locks the drawer closed, so this detail screen cannot
        // open the navigation drawer.
        MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
        // locked closed
        MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the screen name to the application's tracking each time the activity starts,
        // including on returning to it.
        LogTool.FunctionInAndOut(className, "<onStart>", LogTool.InAndOut.In);

        // GA
        ((MyGlobalVars) getApplicationContext()).setGATrack("ServiceLocationDetail");

        LogTool.FunctionInAndOut(className, "<onStart>", LogTool.InAndOut.Out);
    }

    @Override
    protected void onPause() {
        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
        // The MapView gets its own onCreate only inside the posted runnable, so events are passed
        // on only when the view is attached to a window; pause is forwarded before super.onPause.
        if(mapView != null && mapView.isAttachedToWindow())
            mapView.onPause();
        super.onPause();

        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
    }


    @Override
    protected void onDestroy() {
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
        // Same attachment guard as onPause; the MapView is destroyed before the activity's own
        // teardown.
        if(mapView != null && mapView.isAttachedToWindow())
            mapView.onDestroy();
        super.onDestroy();
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);

    }

    @Override
    public void onLowMemory() {
        LogTool.FunctionInAndOut(className, "onLowMemory", LogTool.InAndOut.In);

        // The memory warning reaches the MapView only while it is attached, as in the other
        // lifecycle methods.
        if(mapView != null && mapView.isAttachedToWindow())
            mapView.onLowMemory();
        super.onLowMemory();

        LogTool.FunctionInAndOut(className, "onLowMemory", LogTool.InAndOut.Out);
    }



    private void findGoogleMapView(final Bundle savedInstanceState){

        LogTool.FunctionInAndOut(className, "findGoogleMapView", LogTool.InAndOut.In);

        mapView = (MapView) findViewById(R.id.map);
        // The map setup runs later from the view's message queue instead of inside onCreate, so it
        // runs after onCreate has returned.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                LogTool.FunctionInAndOut(className, "findGoogleMapView><Runnable", LogTool.InAndOut.In);

                try{
                    mapView.onCreate(savedInstanceState);
                    mapView.onResume();
                    setGoogleMap();
                }catch (NullPointerException e){
                    e.printStackTrace();
                    LogTool.FunctionException(className, "findGoogleMapView", e);

                    // On a NullPointerException the same three steps are tried once more; if the
                    // second try also fails it is only logged, and the map area stays without a
                    // map.
                    try{
                        mapView.onCreate(savedInstanceState);
                        mapView.onResume();
                        setGoogleMap();
                    }catch (NullPointerException ee){
                        ee.printStackTrace();
                        LogTool.FunctionException(className, "findGoogleMapView", ee);
                    }
                }
            }
        });

        LogTool.FunctionInAndOut(className, "findGoogleMapView", LogTool.InAndOut.Out);
    }



    private void googleMapInit(){
        LogTool.FunctionInAndOut(className, "googleMapInit", LogTool.InAndOut.In);

        if(mapView != null){
            // The map is requested only when initialization returns SUCCESS; any other result
            // leaves the MapView empty and nothing is reported.
            int res = MapsInitializer.initialize(this);
            if(res==ConnectionResult.SUCCESS)
                mapView.getMapAsync(googleMapReady);
        }

        LogTool.FunctionInAndOut(className, "googleMapInit", LogTool.InAndOut.Out);
    }




    /**
     * Called once the map is ready: the my-location layer is turned off, then the marker for the
     * current entry is placed.
     */
    private OnMapReadyCallback googleMapReady = new OnMapReadyCallback(){
        @Override
        public void onMapReady(GoogleMap googleMap) {
            LogTool.FunctionInAndOut(className, "OnMapReadyCallback", LogTool.InAndOut.In);

            googleMap.setMyLocationEnabled(false);
            goPoint(googleMap);

            LogTool.FunctionInAndOut(className, "OnMapReadyCallback", LogTool.InAndOut.Out);
        }
    };

    private void goPoint(GoogleMap googleMap){
        LogTool.FunctionInAndOut(className, "goPoint", LogTool.InAndOut.In);

        // Coordinates are stored as strings and parsed below; for example "25.0" and "121.5" give
        // LatLng(25.0, 121.5).
        String Lat=MyGlobalVars.serviceCenterData.get(index).get("GPS_Lat");
        String Lon=MyGlobalVars.serviceCenterData.get(index).get("GPS_Lng");
        String title=serviceCenterDataLoader.parseTitle(MyGlobalVars.serviceCenterData.get(index).get("SC_NAME"));

        // If either coordinate is not a number, the catch logs it and no marker or camera move
        // happens; the exit log is then skipped.
        try {
            LatLng NEWTAIPEI = new LatLng(Double.valueOf(Lat), Double.valueOf(Lon));
            Marker photoMarker = googleMap.addMarker(new MarkerOptions().position(NEWTAIPEI).title(title));
            // Opens the title bubble at once, so the name is visible without tapping the marker.
            photoMarker.showInfoWindow();
            // Zoom level 15 centers the camera on the marker at street scale, with no animation.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(NEWTAIPEI,15));

            LogTool.FunctionInAndOut(className, "goPoint", LogTool.InAndOut.Out);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            LogTool.FunctionException(className, "goPoint", e);
        }
    }


    private void setGoogleMap(){
        LogTool.FunctionInAndOut(className, "setGoogleMap", LogTool.InAndOut.In);

        // When the Play services check fails, googleMapInit is not called and the map is never
        // requested.
        if (ServiceCenterDataLoader.checkGooglePlayService(  ))
            googleMapInit();

        LogTool.FunctionInAndOut(className, "setGoogleMap", LogTool.InAndOut.Out);
    }

    private void findView(){
        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);

        LinearLayout mapLin = (LinearLayout) findViewById(R.id.mapLin);
        // Map height is three quarters of the screen width, with integer division done first:
        // 1080/4=270, times 3 is 810; for 1083, 1083/4=270, so the height is also 810.
        RelativeLayout.LayoutParams trparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                MyGlobalVars.screenWidth/4*3);
        mapLin.setLayoutParams(trparams);

        Bundle b = this.getIntent().getExtras();
        // getInt returns 0 when the "index" extra is absent, so the first entry is shown.
        index = b.getInt("index");

        TextView sc_addr = (TextView) findViewById(R.id.addr);
        sc_addr.setText(MyGlobalVars.serviceCenterData.get(index).get("ADDRESS"));

        TextView sc_name =(TextView) findViewById(R.id.sc_name);
        sc_name.setText(serviceCenterDataLoader.parseTitle(MyGlobalVars.serviceCenterData.get(index).get("SC_NAME")));

        Button sc_phone =(Button) findViewById(R.id.tel);
        // The number is wrapped in <u> so it renders underlined and looks like a link; the tap
        // itself is handled by the listener below.
        sc_phone.setText(Html.fromHtml("<u>"+MyGlobalVars.serviceCenterData.get(index).get("PHONE")+"</u>"));

        TextView sc_hour =(TextView) findViewById(R.id.hour);
        sc_hour.setText(serviceCenterDataLoader.parseBusinessHours(MyGlobalVars.serviceCenterData.get(index).get("HOURS")));

        TextView sc_product =(TextView) findViewById(R.id.product);
        sc_product.setText(MyGlobalVars.serviceCenterData.get(index).get("PRODUCTS"));

        if( sc_phone!=null){
            sc_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still has to place the call.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        // The number is read again at click time from the shared list, using the
                        // same index.
                        callIntent.setData(Uri.parse("tel:"+MyGlobalVars.serviceCenterData.get(index).get("PHONE")));
                        startActivity(callIntent);
                    }catch (ActivityNotFoundException e){
                        e.printStackTrace();
                        LogTool.FunctionException(className, "findView", e);
                    }
                }
            });
        }

        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
    }
}
