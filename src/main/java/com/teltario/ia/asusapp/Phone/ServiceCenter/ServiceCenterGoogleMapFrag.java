/*
 * Shows service centers as markers on a Google map and keeps an info panel in step with the chosen
 * one. onViewCreated binds the panel views and, in a posted runnable, starts the MapView and asks
 * for the map; onMapReady stores it, installs a marker click listener, runs the inherited filter
 * and sets mapReady. loadLocations rebuilds the inherited locations list and redraws every marker
 * at once, so it needs the map already set. Marker clicks and picks from the list fragment both go
 * through moveCamera, which recenters and calls showInfo, and screens and actions are reported to
 * AnalyticsTracker.
 */
package com.teltario.ia.asusapp.Phone.ServiceCenter;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Service center map on a Google MapView. The MapView exists only for regions AddressResolver can
 * resolve, and lifecycle calls other than onDestroy reach it only after the map is ready.
 */
public class ServiceCenterGoogleMapFrag extends ServiceCenterBaseFrag {

    private final String logTag = "ServiceCenterGoogleMapFrag";

    private LinearLayout infoLayout;

    /**
     * Null until onMapReady; the methods that draw markers or move the camera assume it is set.
     */
    private GoogleMap googleMap;
    private MapView mapView;

    // Moves the camera to the location chosen in the service center list
    private final Handler markerHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // arg1 is read as an index into locations.
            moveCamera(message.arg1);
        }
    };

    /**
     * Adds one marker at the position of gr's entry idx, titled with its name; only
     * NumberFormatException is caught, so any other failure reaches the caller.
     */
    private void addMarker(int idx, ArrayList<ServiceCenterLocation> gr) {
        LogTool.log(logTag, "addOneMarker", LogTool.InAndOut.In);

        try {
            LatLng latLng = gr.get(idx).position;
            googleMap.addMarker(new MarkerOptions().position(latLng).title(gr.get(idx).name));
            LogTool.log(logTag, "addOneMarker", LogTool.InAndOut.Out);
        } catch (NumberFormatException e) {
            e.printStackTrace();

            LogTool.logError(logTag, "addOneMarker", e);
        }
    }

    /**
     * idx must be a valid index into locations. Zoom is 15 when currentArea is set and 1
     * otherwise, which shows roughly the whole world around the point; afterwards the menu is
     * refreshed and that location's panel shown.
     */
    private void moveCamera(int idx) {
        LogTool.log(logTag, "moveCamera", LogTool.InAndOut.In);

        LatLng latLng = locations.get(idx).position;

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, (currentArea != null) ? 15.0f : 1.0f));
        parentActivity.invalidateOptionsMenu();
        showInfo(idx);

        LogTool.log(logTag, "moveCamera", LogTool.InAndOut.Out);
    }

    /**
     * mapReady is set only after the filter has run, and isMapReady needs it before pause and
     * resume are forwarded to the MapView.
     */
    private final OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap map) {
            LogTool.log(logTag, "OnMapReadyCallback", LogTool.InAndOut.In);

            googleMap = map;
            googleMap.setMyLocationEnabled(false);
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // The clicked marker is matched back to its location by exact LatLng equality;
                    // with several locations at one point the lowest index wins. Returning false
                    // keeps the map's own default click behavior as well.
                    for (int i = 0; i < locations.size(); i++) {
                        if (marker.getPosition().equals(locations.get(i).position)) {
                            AnalyticsTracker.trackEvent("spot", "clicked", trackingPath + "/SelectSpot");
                            moveCamera(i);
                            break;
                        }
                    }
                    return false;
                }
            });

            applyFilter(null);

            mapReady = true;
            parentActivity.setActionBarButtonsVisible(true);
            LogTool.log(logTag, "OnMapReadyCallback", LogTool.InAndOut.Out);
        }
    };

    /**
     * Called from the posted runnable in onViewCreated, after MapView.onCreate and onResume.
     */
    private void setupMap() {
        LogTool.log(logTag, "setGoogleMap", LogTool.InAndOut.In);

        initGoogleMap();

        LogTool.log(logTag, "setGoogleMap", LogTool.InAndOut.Out);
    }

    /**
     * Removes every marker, re-adds one per entry of gr in order, then moves to index 0, which
     * moveCamera reads from locations rather than gr, so locations must not be empty.
     */
    private void refreshMarkers(ArrayList<ServiceCenterLocation> gr) {
        googleMap.clear();

        for (int i = 0; i < gr.size(); i++) {
            addMarker(i, gr);
        }

        moveCamera(0);
    }

    private void initGoogleMap() {
        LogTool.log(logTag, "googleMapInit", LogTool.InAndOut.In);

        if (mapView != null) {
            // The map is requested only when MapsInitializer reports SUCCESS; otherwise onMapReady
            // never runs, mapReady stays false and pause and resume are never forwarded.
            int isInitialized = MapsInitializer.initialize(getActivity());
            if (isInitialized == ConnectionResult.SUCCESS) {
                mapView.getMapAsync(mapReadyCallback);
            }
        }
        LogTool.log(logTag, "googleMapInit", LogTool.InAndOut.Out);
    }

    private boolean isMapReady() {
        // From KitKat on the MapView must also be attached to a window, since isAttachedToWindow
        // is not available earlier; callers check mapView for null first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return mapView.isAttachedToWindow() && mapReady;
        } else {
            return mapReady;
        }
    }

    @Override
    public void hideInfo() {
        LogTool.log(logTag, "hidescInfoRL", LogTool.InAndOut.In);

        // The listener is replaced on each call. The start handler restores the title bar and the
        // MapView, if any; the end handler removes the panel, restores the action bar and reports
        // screenName as the current screen.
        hideInfoAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                infoTitleLayout.setVisibility(View.VISIBLE);
                if (mapView != null) {
                    mapView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                infoLayout.setVisibility(View.GONE);
                parentActivity.setActionBarButtonsVisible(true);
                parentActivity.invalidateOptionsMenu();
                infoLayout.clearAnimation();
                AnalyticsTracker.trackScreen(screenName);
            }
        });
        infoLayout.startAnimation(hideInfoAnim);
    }

    @Override
    protected void loadLocations(ArrayList<HashMap<String, String>> grList) {
        LogTool.log(logTag, "getLocList", LogTool.InAndOut.In);
        // Builds a fresh list, dropping earlier locations, and redraws right away, so it must run
        // only after onMapReady has set googleMap and with at least one location.
        locations = new ArrayList<ServiceCenterLocation>();
        for (int i = 0; i < grList.size(); i++) {
            locations.add(new ServiceCenterLocation(grList.get(i)));
        }

        refreshMarkers(locations);
        LogTool.log(logTag, "getLocList", LogTool.InAndOut.Out);
    }

    @Override
    public void refreshMap(ArrayList<String> filteredKeys) {
        // Markers are not cleared here; only refreshMarkers clears them.
        AnalyticsTracker.trackAction(trackingPath + "/Refresh");
        applyFilter(filteredKeys);
    }


    @Override
    public boolean isInfoVisible() {
        // False until onViewCreated has bound the panel.
        return (infoLayout != null) ? (infoLayout.getVisibility() == View.VISIBLE) : false;
    }

    @Override
    public void openServiceList() {
        LogTool.log(logTag, "startSCListFrag", LogTool.InAndOut.In);

        AnalyticsTracker.trackAction(trackingPath + "/List");
        // The list fragment gets markerHandler and this fragment's locations so a choice there can
        // come back as a camera move; it is added on top with a back stack entry, so Back returns
        // to this map.
        Fragment frag = new ServiceCenterListFrag(markerHandler, locations);
        getActivity().getFragmentManager().beginTransaction()
                .add(R.id.service_center_frag, frag, "ServiceCenterListFrag")
                .addToBackStack(null)
                .commit();

        LogTool.log(logTag, "startSCListFrag", LogTool.InAndOut.Out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogTool.log(logTag, "onCreate", LogTool.InAndOut.In);

        super.onCreate(savedInstanceState);
        // Built here, before any view exists, because the click handlers and openServiceList
        // prefix their events with it.
        trackingPath = AnalyticsTracker.build("ServiceCenter");

        LogTool.log(logTag, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogTool.log(logTag, "onCreateView", LogTool.InAndOut.In);
        // Inflates sc_googlemap_frag, which holds the googlemap MapView and the info panel views.
        return inflater.from(getActivity()).inflate(R.layout.sc_googlemap_frag, container, false);
    }

    @Override
    public void onDestroy() {
        LogTool.log(logTag, "onDestroy", LogTool.InAndOut.In);

        if (mapView != null) {
            // Forwarded whenever a MapView exists, without the readiness check used by pause and
            // resume.
            mapView.onDestroy();
        }
        super.onDestroy();

        LogTool.log(logTag, "onDestroy", LogTool.InAndOut.Out);
    }

    @Override
    public void onDestroyView() {
        LogTool.log(logTag, "onDestroyView", LogTool.InAndOut.In);

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        LogTool.log(logTag, "onPause", LogTool.InAndOut.In);

        // The MapView is paused before super.onPause and resumed after super.onResume, so it stops
        // before the fragment and starts after it.
        if (mapView != null && isMapReady()) {
            mapView.onPause();
        }
        super.onPause();

        LogTool.log(logTag, "onPause", LogTool.InAndOut.Out);
    }

    @Override
    public void onResume() {
        LogTool.log(logTag, "onResume", LogTool.InAndOut.In);

        super.onResume();
        if (mapView != null && isMapReady()) {
            mapView.onResume();
        }
        LogTool.log(logTag, "onPause", LogTool.InAndOut.Out);
    }

    @Override
    public void onStart() {
        // Set before super.onStart() so base code run from there already sees it; hideInfo also
        // reports it when the panel closes.
        screenName = "ServiceLocation";
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        LogTool.log(logTag, "onViewCreated", LogTool.InAndOut.In);

        infoTitleLayout = (RelativeLayout) view.findViewById(R.id.sc_info_title_layout);
        infoLayout = (LinearLayout) view.findViewById(R.id.sc_info_layout);
        infoTitle = (TextView) view.findViewById(R.id.sc_info_title);
        infoAddress = (TextView) view.findViewById(R.id.sc_info_addr);
        infoPhone = (Button) view.findViewById(R.id.sc_info_phone);
        infoHours = (TextView) view.findViewById(R.id.sc_info_hour);
        infoProduct = (TextView) view.findViewById(R.id.sc_info_product);

        // When the show animation ends the title bar and MapView are hidden and the detail screen
        // is reported; hideInfo's start handler shows them again.
        showInfoAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                infoTitleLayout.setVisibility(View.INVISIBLE);
                if (mapView != null) {
                    mapView.setVisibility(View.INVISIBLE);
                }
                AnalyticsTracker.trackScreen("ServiceLocation-Detail");
            }
        });

        // Tapping the title bar reports the selection, slides the panel in and hides the action
        // bar buttons until hideInfo brings them back.
        infoTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogTool.log(logTag, "onViewCreated onClick", LogTool.InAndOut.In);
                AnalyticsTracker.trackEvent("text", "clicked", trackingPath + "/SelectLocation");
                infoLayout.startAnimation(showInfoAnim);
                infoLayout.setVisibility(View.VISIBLE);
                parentActivity.setActionBarButtonsVisible(false);
                parentActivity.invalidateOptionsMenu();
            }
        });

        // The mapView == null check means a MapView already bound is kept when the view is created
        // again.
        if ((mapView == null) && (AddressResolver.isResolvable(region)) == true) {
            mapView = (MapView) view.findViewById(R.id.googlemap);

            mapView.setVisibility(View.VISIBLE);

            // Runs on the UI thread after the current pass: MapView.onCreate with the saved state,
            // then onResume, then setupMap, in that order. A NullPointerException triggers one
            // retry of the same three steps; if that also fails the error is logged and the map is
            // never requested.
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    LogTool.log(logTag, "findGoogleMapView Runnable", LogTool.InAndOut.In);
                    try {
                        mapView.onCreate(savedInstanceState);
                        mapView.onResume();
                        setupMap();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        LogTool.logError(logTag, "findGoogleMapView", e);
                        try {
                            mapView.onCreate(savedInstanceState);
                            mapView.onResume();
                            setupMap();
                        } catch (NullPointerException ne) {
                            ne.printStackTrace();
                            LogTool.logError(logTag, "findGoogleMapView", ne);
                        }
                    }
                }
            });
        }

        super.onViewCreated(view, savedInstanceState);
        LogTool.log(logTag, "onViewCreated", LogTool.InAndOut.Out);
    }

}
