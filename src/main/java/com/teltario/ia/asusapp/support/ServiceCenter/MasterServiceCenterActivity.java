/*
 * Shows a list of service centres beside a Google map and keeps the two in step. Nothing loads
 * until the map is ready: onCreate posts map setup, googleMapInit requests the map, and
 * googleMapReady then installs the adapter and listeners and calls serviceCenterListViewInit,
 * which fetches centres for the current location through ServiceCenterInfoLoader. Results fill
 * listData, and pinMapMarker builds mapPinList, whose entries share their index with the list rows
 * and with MyGlobalVars.serviceCenterData; selecting either a row or a pin ends in
 * SetServerCenter. For the TW language, panning the map far enough refetches centres around the
 * new camera target on a worker thread.
 */
package com.teltario.ia.asusapp.support.ServiceCenter;

import static com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut.In;
import static com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut.Out;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.GetLactionInfo;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.selderio.http.CheckInternet;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.teltario.ia.asusapp.CountryUtility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 客服中心列表頁面
 */
public class MasterServiceCenterActivity extends TabGroupChildActivity{

	private Activity activity;
	private TabGroupActivity parentActivity;

    /**
     * Rows given to the list adapter; each load replaces this field outright rather than editing
     * it, and setOneMapMarker reads it at the same index as the pin it builds.
     */
    private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
	private ServiceCenterListAdapter mAdapter;
	private ServiceCenterDataLoader serviceCenterDataLoader;
    private LoadingProgressDialog loadingDialog;
    private GetLactionInfo lactionInfo;
    private CheckInternet checkInternet;
    /**
     * The last location fix as text; an empty string in either one means no fix, which also
     * disables camera-driven reloads in onCameraChange. Both keep their earlier values when a
     * later call gets no new fix.
     */
    private String Lat = "";
    private String Lon = "";
	private GoogleMap googleMap = null;
	private MapView mapView = null;
    /**
     * One entry per service centre in list order, with keys markerLocation, marker, SC_NAME,
     * ADDRESS, PHONE, HOURS and SUPPORT; marker and markerLocation are null when that centre's
     * coordinates failed to parse.
     */
    private ArrayList<HashMap<String,Object>> mapPinList = new ArrayList<HashMap<String,Object>>();
    /**
     * Centre of the most recent load, compared with the camera in isCameraPositionDiff; stays 0
     * until a location fix or a camera reload sets it.
     */
    private double lastLat;
    private double lastLon;
    /**
     * True while a camera-driven reload is in flight, so onCameraChange starts no second one;
     * volatile because the worker thread's catch block also clears it.
     */
    private volatile boolean isReloading = false;
    
	private final String className = MasterServiceCenterActivity.class.getSimpleName();
    /**
     * The pin selected most recently; after a reload recreates every marker, its coordinates are
     * used to find and reselect the matching new pin.
     */
    private Marker onSelectedMarker = null;
    private LinearLayout mDetailView;
    private RelativeLayout left_layout;
    private ListView mMasterView;
    private TextView no_service_text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreate", In);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.master_detail_servicecenter);
		
		activity = this;
		// This screen must be hosted inside a TabGroupActivity, or this cast fails; the helpers
		// below all take that parent as their context.
		parentActivity = (TabGroupActivity) getParent();
        serviceCenterDataLoader = new ServiceCenterDataLoader(parentActivity);
        checkInternet = new CheckInternet(parentActivity);
        loadingDialog = new LoadingProgressDialog(parentActivity);
		// findViews must run first, because the map-ready callback started by findGoogleMapView
		// uses the list and text views.
		findViews();
        findGoogleMapView(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate", Out);
	}

	@Override
	protected void onResume() {
		LogTool.FunctionInAndOut(className, "onResume", In);
		super.onResume();
		// The shared main activity's action bar is rebuilt each time the screen returns: all
		// buttons hidden, only the settings and map-refresh entries flagged on before
		// invalidateOptionsMenu, and the drawer locked closed with its indicator off.
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_map_refresh] = 1;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_sc));
		MyGlobalVars.mMain.actionBar.setSubtitle(null);
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
		MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// The map gets lifecycle calls only once attached, because its own onCreate runs later
		// inside the Runnable posted by findGoogleMapView.
		if ((mapView != null) && mapView.isAttachedToWindow()) mapView.onResume();
		LogTool.FunctionInAndOut(className, "onResume", Out);
	}

	@Override
	protected void onPause() {
		LogTool.FunctionInAndOut(className, "onPause", In);
		if ((mapView != null) && mapView.isAttachedToWindow()) mapView.onPause();
		super.onPause();
		LogTool.FunctionInAndOut(className, "onPause", Out);
	}
	
	@Override
	protected void onStop() {
		LogTool.FunctionInAndOut(className, "onStop", In);
		if(serviceCenterDataLoader != null){
			// The data loader is dismissed and location updates stopped when the screen leaves
			// view.
			serviceCenterDataLoader.dismiss();
		}
		stopLoctionService();
		super.onStop();
		LogTool.FunctionInAndOut(className, "onStop", Out);
	}
	
	@Override
	protected void onDestroy() {
		LogTool.FunctionInAndOut(className, "onDestroy", In);
		if ((mapView != null) && mapView.isAttachedToWindow()){
			// Markers are cleared only if the callback has delivered a map; before that googleMap
			// is null.
			if (isGoogleMapReady()) googleMap.clear();
			mapView.onDestroy();
		}
		super.onDestroy();
		LogTool.FunctionInAndOut(className, "onDestroy", Out);
	}

	@Override
	public void onLowMemory() {
		LogTool.FunctionInAndOut(className, "onLowMemory", In);
		super.onLowMemory();
		if ((mapView != null) && mapView.isAttachedToWindow()) mapView.onLowMemory();
		LogTool.FunctionInAndOut(className, "onLowMemory", Out);
	}
	
    private void stopLoctionService(){
    	LogTool.FunctionInAndOut(className, "stopLoctionService", In);
    	// Stopping applies only when a GetLactionInfo was obtained and its provider was enabled;
    	// otherwise nothing happens.
    	if(lactionInfo != null && lactionInfo.isLocationProviderEnabled) {
			lactionInfo.dismissLocate();
    	}
    	LogTool.FunctionInAndOut(className, "stopLoctionService", Out);
    }
	
    private void setListViewToTop(){
		LogTool.FunctionInAndOut(className, "setListViewToTop", In);
    	// Turning stack-from-bottom on and then back off makes the ListView lay out again from its
    	// first row, so after a fresh load the list starts at the top.
    	if(!mMasterView.isStackFromBottom()){
    		mMasterView.setStackFromBottom(true);
    	}
    	mMasterView.setStackFromBottom(false);
		LogTool.FunctionInAndOut(className, "setListViewToTop", Out);
    }

	private void pinMapMarker() {
		LogTool.FunctionInAndOut(className, "showMapPin", In);
		// Clearing the map removes every old marker, so mapPinList is rebuilt from scratch and its
		// indexes match MyGlobalVars.serviceCenterData row for row; listData must hold at least as
		// many rows, since setOneMapMarker reads it at the same index.
		googleMap.clear();
		mapPinList = new ArrayList<HashMap<String,Object>>();
        for(int i = 0; i < MyGlobalVars.serviceCenterData.size(); i++){
        	String Lng = MyGlobalVars.serviceCenterData.get(i).get("GPS_Lng");
        	// This local Lat shadows the field of the same name; the field holding the device fix
        	// is left untouched.
        	String Lat = MyGlobalVars.serviceCenterData.get(i).get("GPS_Lat");
        	setOneMapMarker(i, Lat, Lng);
        }
		LogTool.FunctionInAndOut(className, "showMapPin", Out);
	}

	private void resetMapMarkerColor() {
		LogTool.FunctionInAndOut(className, "resetMapMarkerColor", In);
		// Every pin goes back to the blue icon; entries whose marker failed to build are skipped.
		if(mapPinList.size() > 0){
			for(int i = 0; i < mapPinList.size(); i++) {
				Marker marker = (Marker) mapPinList.get(i).get("marker");
				if (marker != null) marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.blue_pin));
			}
		}
		LogTool.FunctionInAndOut(className, "resetMapMarkerColor", Out);
	}

    public void serviceCenterListViewInit() {
		LogTool.FunctionInAndOut(className, "serviceCenterListViewInit", In);
        // With no connection the list is left as it was, except that for any language other than
        // CN the list and detail panes are hidden and a check-connection message shown instead.
        if (checkInternet.checkInternetConnectionShowToast()) {
            loadingSuccessLayoutInit();
            // A fresh fix is requested only when location is enabled and its level check passes;
            // the dialog shown here covers the lookup as well as the later fetch.
            if (serviceCenterDataLoader.cheakIfLocateEnable()&&serviceCenterDataLoader.cheakLocateLevel()) {
                loadingDialog.show();
                lactionInfo = serviceCenterDataLoader.getNewLocationInfo();
                if (lactionInfo != null) {
                    Lat = lactionInfo.GetLat();
                    Lon = lactionInfo.GetLon();
                }
            }

            // Either coordinate empty clears both, so the API is called without a location and
            // camera reloads stay off; for example Lat "25.03" with Lon "" gives both "". When
            // both parse they become the starting point for isCameraPositionDiff, and unparsable
            // text falls back to 0, 0.
            if (Lat.isEmpty() || Lon.isEmpty()) {
                Lat = "";
                Lon = "";
            } else {
                try {
                    lastLat = Double.parseDouble(Lat);
                    lastLon = Double.parseDouble(Lon);
                } catch (NumberFormatException e) {
                    lastLat = 0;
                    lastLon = 0;
                }
            }
            // The loader runs with whatever Lat and Lon hold now, which may be left over from an
            // earlier call if this one got no fix.
            new ServiceCenterInfoLoader(Lat, Lon).execute();
        } else {
            if (MyGlobalVars.language != CountryUtility.CN) {
                loadingFailLayoutInit();
                no_service_text.setText(parentActivity.getResources().getString(R.string.check_connection));
            }
        }
		LogTool.FunctionInAndOut(className, "serviceCenterListViewInit", Out);
    }
	
    private void initWithSet() {
		LogTool.FunctionInAndOut(className, "initWithSet", In);
        if (MyGlobalVars.serviceCenterData.size() != 0) {
            // A simulated click on row 0 goes through the list's item listener, so the first
            // centre is selected, its pin turned red and the camera moved to it.
            mMasterView.performItemClick(null, 0, 0);
            LogTool.Message(Log.DEBUG, "Service Data", "Not Zero");
        } else {
            LogTool.Message(Log.DEBUG, "Error handle", "Handle");
        }
		LogTool.FunctionInAndOut(className, "initWithSet", Out);
    }

	private void findGoogleMapView(final Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "findGoogleMapView", In);
		googleMap = null;
		mapView = (MapView) findViewById(R.id.map);
		// Posting to the MapView defers setup until the view is attached; its onCreate and
		// onResume are called here by hand, since the activity's own lifecycle callbacks skip the
		// map until it is attached.
		mapView.post(new Runnable() {
			@Override
			public void run() {
				LogTool.FunctionInAndOut(className, "findGoogleMapView><Runnable", In);
				try {
					mapView.onCreate(savedInstanceState);
					mapView.onResume();// needed to get the map to display immediately
					googleMapInit();
				} catch (NullPointerException e) {
					e.printStackTrace();
					LogTool.FunctionException(className, "findGoogleMapView", e, 0);
					try {
						mapView.onCreate(savedInstanceState);
						mapView.onResume();// needed to get the map to display immediately
						googleMapInit();
					} catch (NullPointerException e1) {
						e1.printStackTrace();
						LogTool.FunctionException(className, "findGoogleMapView", e1, 1);
					}
				}
			}
		});
		LogTool.FunctionInAndOut(className, "findGoogleMapView", Out);
	}
	
	/**
	 * Everything that needs the map waits for this callback: the adapter, then the list and map
	 * listeners, then the first data load, in that order because the load's result handler uses
	 * both the adapter and the map. The my-location layer is turned off.
	 */
	private OnMapReadyCallback googleMapReady = new OnMapReadyCallback() {
		@Override
		public void onMapReady(GoogleMap mMap) {
			LogTool.FunctionInAndOut(className, "googleMapReady", In);
			googleMap = mMap;
			googleMap.setMyLocationEnabled(false);
			if (isGoogleMapReady()) {
				setAdapter();
				setListener();
				serviceCenterListViewInit();
			}
			LogTool.FunctionInAndOut(className, "googleMapReady", Out);
		}
	};
    
	private void googleMapInit() {
		LogTool.FunctionInAndOut(className, "googleMapInit", In);
        if (mapView != null) {
            // Any result other than ConnectionResult.SUCCESS means the map is never requested, so
            // googleMapReady never fires and the screen loads no data.
            int isInitialize = MapsInitializer.initialize(activity);
            if(isInitialize == ConnectionResult.SUCCESS){
            	mapView.getMapAsync(googleMapReady);
            }
        }
	}
	
	private boolean isGoogleMapReady(){
		LogTool.FunctionInAndOut(className, "isGoogleMapReady", In);
		boolean result = false;
		if (null != googleMap) result =true;
		LogTool.FunctionReturn(className, "isGoogleMapReady");
		return result;
	}

	private void findViews() {
		LogTool.FunctionInAndOut(className, "findViews", In);
		mMasterView = (ListView) findViewById(R.id.list_listview);
		mDetailView = (LinearLayout) findViewById(R.id.detailView);
		left_layout = (RelativeLayout) findViewById(R.id.left_layout);
        no_service_text = (TextView) findViewById(R.id.no_service_center);
		LogTool.FunctionInAndOut(className, "findViews", Out);
	}
	
    private void loadingSuccessLayoutInit(){
		LogTool.FunctionInAndOut(className, "loadingFailLayoutInit", In);
        // Shows the list, detail and left panes and hides the no-service text;
        // loadingFailLayoutInit below does the exact opposite.
        mDetailView.setVisibility(View.VISIBLE);
        mMasterView.setVisibility(View.VISIBLE);
        left_layout.setVisibility(View.VISIBLE);
        no_service_text.setVisibility(View.GONE);
		LogTool.FunctionInAndOut(className, "loadingFailLayoutInit", Out);
    }
    
    private void loadingFailLayoutInit(){
		LogTool.FunctionInAndOut(className, "loadingFailLayoutInit", In);
    	mDetailView.setVisibility(View.GONE);
    	mMasterView.setVisibility(View.GONE);
    	left_layout.setVisibility(View.GONE);
    	no_service_text.setVisibility(View.VISIBLE);
		LogTool.FunctionInAndOut(className, "loadingFailLayoutInit", Out);
    }

	private void setAdapter() {
		LogTool.FunctionInAndOut(className, "setAdapter", In);
		// Later loads replace the listData field rather than its contents, so new rows reach the
		// list only through updateListData.
		mAdapter = new ServiceCenterListAdapter(activity, listData);
		mMasterView.setAdapter(mAdapter);
		LogTool.FunctionInAndOut(className, "setAdapter", Out);
	}

	private void setListener() {
		LogTool.FunctionInAndOut(className, "setListener", In);
		mMasterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View clickView, int position, long id) {
				// A row click selects the centre and moves the camera to its pin at the current
				// zoom; if that centre's coordinates failed to parse, the camera stays put. The
				// click position indexes mapPinList directly, which relies on both lists having
				// the same order.
				SetServerCenter(position);
				
				LatLng source = (LatLng) mapPinList.get(position).get("markerLocation");
				if (source != null) googleMap.moveCamera(CameraUpdateFactory.newLatLng(source));
			}
        });

		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener(){
			@Override
			public boolean onMarkerClick(Marker marker) {
				// The clicked marker is found by identity in mapPinList and its row clicked, which
				// also installs the info-window adapter for this pin; with no match row 0 is
				// chosen. Returning false lets the map run its default handling, which opens the
				// info window drawn from that adapter.
				int position = 0;
				for(int i = 0; i < mapPinList.size(); i++) {
					if(marker.equals((Marker) mapPinList.get(i).get("marker"))){
						position = i;
						break;
					}
				}
				mMasterView.performItemClick(null, position, mMasterView.getAdapter().getItemId(position));
				return false;
			}
		});
		
		googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				// Camera reloads need a location fix (both Lat and Lon non-empty), language TW and
				// a move past the threshold. Each reload moves lastLat/lastLon, so small pans
				// after it do not fetch again.
				if (!isReloading && !Lon.equals("") && !Lat.equals("") && MyGlobalVars.language == CountryUtility.TW && isCameraPositionDiff(position)){
					listViewInfoReload(position);
				}
			}
		});
		
		LogTool.FunctionInAndOut(className, "setListener", Out);
	}
	
	private void listViewInfoReload(final CameraPosition CP){
		LogTool.FunctionInAndOut(className, "listViewInfoReload", In);
		// The API call runs on a plain thread; the result is applied on the UI thread only if the
		// activity is not finishing.
		Thread dataThread = new Thread(new Runnable(){
			@Override
			public void run() {
				LogTool.FunctionInAndOut(className, "listViewInfoReload><run", In);
				try {
					String lat = ""+CP.target.latitude;
					String lon = ""+CP.target.longitude;
					final ArrayList<HashMap<String, String>> newListData = serviceCenterDataLoader.getServiceCenterListFromApi(lat, lon);
					if (!MasterServiceCenterActivity.this.isFinishing()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The reference point moves to the loaded target and isReloading
								// clears before the pins are rebuilt; the previous selection is
								// then found again by coordinates, since pinMapMarker replaced
								// every Marker object.
								listData = newListData;
								lastLat = CP.target.latitude;
								lastLon = CP.target.longitude;
								isReloading = false;
								mAdapter.updateListData(listData);
								pinMapMarker();
								if (getListPositionFromMarker(onSelectedMarker) != -1) {
									SetServerCenter(getListPositionFromMarker(onSelectedMarker));
								}
								// Camera changes during this load were skipped; load where the camera is now.
								if (isCameraPositionDiff(googleMap.getCameraPosition())) listViewInfoReload(googleMap.getCameraPosition());
							}

						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogTool.FunctionException(className, "listViewInfoReload", e);
					// A failed fetch only clears the flag, so the next large enough camera move
					// tries again; lastLat and lastLon stay at the previous load.
					isReloading = false;
				}
			}
		});
		
		// The flag is set on the UI thread before the worker starts, so an onCameraChange arriving
		// in between cannot start a second load.
		isReloading = true;
		dataThread.start();
		LogTool.FunctionInAndOut(className, "listViewInfoReload", Out);	
	}
	
	private boolean isCameraPositionDiff(CameraPosition CP){
		boolean result;
		LogTool.FunctionInAndOut(className, "isCameraPositionDiff", In);
		// A move counts when latitude changes by more than 0.1 degrees or longitude by more than
		// 0.15. Example: last load at 25.00, 121.50 and camera at 25.05, 121.70 give differences
		// of 0.05 and 0.20, so the longitude test alone makes it true.
		if((Math.abs(CP.target.latitude - lastLat) > 0.1) || (Math.abs(CP.target.longitude - lastLon) >0.15)){
			result = true;
			LogTool.FunctionReturn(className, "isCameraPositionDiff", 0);
		} else {
			result = false;
			LogTool.FunctionReturn(className, "isCameraPositionDiff", 1);
		}
		return result;
	}
	
	private int getListPositionFromMarker(Marker markerMap){
		LogTool.FunctionInAndOut(className, "getListPositionFromMarker", In);
		// Matching uses exact latitude and longitude rather than identity, because the saved
		// marker belongs to an earlier set of pins. Entries without a marker are skipped, and a
		// null marker or no match gives -1.
		if (markerMap != null) {
			for (int i = 0; i < mapPinList.size(); i++) {
				if (mapPinList.get(i).get("marker") == null) continue;
				double thisLat = ((Marker) mapPinList.get(i).get("marker")).getPosition().latitude;
				double thisLon = ((Marker) mapPinList.get(i).get("marker")).getPosition().longitude;
				if ((markerMap.getPosition().latitude == thisLat) && (markerMap.getPosition().longitude == thisLon)) {
					LogTool.FunctionReturn(className, "getListPositionFromMarker", 0);
					return i;
				}
			}
		}
		LogTool.FunctionReturn(className, "getListPositionFromMarker", 1);
		return -1;
	}

	private void SetServerCenter(int position) {
		LogTool.FunctionInAndOut(className, "SetServerCenter", In);
		// Resetting every pin to blue before this one turns red leaves at most one red pin.
		// position must lie within mapPinList; a new info-window adapter bound to this entry is
		// installed, since the map uses one adapter for every marker.
		resetMapMarkerColor();
		mAdapter.setSelectedIndex(position);
		mAdapter.notifyDataSetChanged();
		MyInfoWindowAdapter MyWindiw = new MyInfoWindowAdapter(mapPinList.get(position));
		googleMap.setInfoWindowAdapter(MyWindiw);
		
		Marker marker = (Marker) mapPinList.get(position).get("marker");
        if (marker != null) marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.red_pin));
        // This is overwritten even with null, so choosing a centre that has no pin clears the
        // remembered selection for later reloads.
        onSelectedMarker = marker;

        if (marker != null && !marker.isInfoWindowShown()) marker.showInfoWindow();
		LogTool.FunctionInAndOut(className, "SetServerCenter", Out);
	}
	
	private void setOneMapMarker(int position, String Lat, String Lon){
		LogTool.FunctionInAndOut(className, "setOneMapPin", In);
		LatLng source = null;
		Marker marker = null;
		try {
			// Unparsable coordinates, including empty strings, make Double.valueOf throw
			// NumberFormatException; the entry is still added below with a null marker and
			// location, so mapPinList indexes stay aligned with the list.
			source = new LatLng(Double.valueOf(Lat), Double.valueOf(Lon));
			marker = googleMap.addMarker(new MarkerOptions().position(source));
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.blue_pin));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			LogTool.FunctionException(className, "setOneMapPin", e);
		}
			HashMap<String, Object> tempMapPin = new HashMap<String, Object>();
			tempMapPin.put("markerLocation", source);
			tempMapPin.put("marker", marker);
			// Name and address come from the adapter rows, while phone, hours and products come
			// from MyGlobalVars.serviceCenterData at the same index; hours pass through the
			// loader's parseBusinessHours first.
			tempMapPin.put("SC_NAME", listData.get(position).get("title"));
			tempMapPin.put("ADDRESS", listData.get(position).get("summary"));
            tempMapPin.put("PHONE", MyGlobalVars.serviceCenterData.get(position).get("PHONE"));
            tempMapPin.put("HOURS", serviceCenterDataLoader.parseBusinessHours(MyGlobalVars.serviceCenterData.get(position).get("HOURS")));
			tempMapPin.put("SUPPORT", MyGlobalVars.serviceCenterData.get(position).get("PRODUCTS"));
			mapPinList.add(tempMapPin);
		LogTool.FunctionInAndOut(className, "setOneMapPin", Out);
	}

    /**
     * Performs the first fetch: the dialog in onPreExecute, the API call in doInBackground, then
     * list, pins and selection in onPostExecute on the UI thread. Empty lat and lon strings are
     * passed on unchanged.
     */
    private class ServiceCenterInfoLoader extends AsyncTask<Void, Void, Boolean>{

        private String lat = "";
        private String lon = "";

        private final String className = ServiceCenterInfoLoader.class.getSimpleName();

        public ServiceCenterInfoLoader(String lat,String lon) {
            LogTool.FunctionInAndOut(className, "ServiceCenterInfoLoader", In);
            this.lat = lat;
            this.lon = lon;
            LogTool.FunctionInAndOut(className, "ServiceCenterInfoLoader", Out);
        }

        @Override
        protected void onPreExecute() {
            LogTool.FunctionInAndOut(className, "onPreExecute", In);
            // The dialog may already be up from serviceCenterListViewInit, so it is shown only if
            // it is not.
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            LogTool.FunctionInAndOut(className, "onPreExecute", Out);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            LogTool.FunctionInAndOut(className, "doInBackground", In);
            boolean result;
            try {
                // listData is replaced from the background thread; an empty result or any
                // exception counts as failure.
                listData = serviceCenterDataLoader.getServiceCenterListFromApi(lat, lon);
                if (listData.size() > 0) {
                    result = true;
                    LogTool.FunctionReturn(className, "doInBackground", 0);
                } else {
                    result = false;
                    LogTool.FunctionReturn(className, "doInBackground", 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogTool.FunctionException(className, "doInBackground", e);
                result = false;
                LogTool.FunctionReturn(className, "doInBackground", 2);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            LogTool.FunctionInAndOut(className, "onPostExecute", In);
            // On success the adapter gets the new rows before pinMapMarker, and pins are built
            // before initWithSet clicks row 0, because that click reads mapPinList; the camera is
            // then zoomed to level 13 wherever the click moved it. Failure shows only a
            // check-connection toast, and location updates stop either way.
            loadingDialog.dismiss();
            if (result) {
                mAdapter.updateListData(listData);
                pinMapMarker();
                initWithSet();
                loadingDialog.dismiss();
                setListViewToTop();
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(13));
            } else {
                Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
            stopLoctionService();
            LogTool.FunctionInAndOut(className, "onPostExecute", Out);
        }
    }
    
    /**
     * Draws a custom info window from one mapPinList entry captured at construction, with its
     * layout inflated once. Because getInfoWindow returns a non-null view, the map uses it as the
     * whole window and does not call getInfoContents.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    	private View v;
    	private TextView title, address, phone,time, support;
		private HashMap<String,Object> info = new HashMap<String,Object>();
		private final String className = MyInfoWindowAdapter.class.getSimpleName();
		
		public MyInfoWindowAdapter(HashMap<String,Object> info) {
			LogTool.FunctionInAndOut(className, "MyInfoWindowAdapter", In);
			this.info = info;
			v = getLayoutInflater().inflate(R.layout.googlemapinfowindow, null);
			LogTool.FunctionInAndOut(className, "MyInfoWindowAdapter", Out);
		}

		@Override
		public View getInfoContents(Marker marker) {
			LogTool.FunctionInAndOut(className, "getInfoContents", In);
			LogTool.FunctionReturn(className, "getInfoContents");
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			LogTool.FunctionInAndOut(className, "getInfoWindow", In);
			
			// The same inflated view is refilled on every call whatever marker is passed in; its
			// text always comes from the entry this adapter was built with.
			title = (TextView) v.findViewById(R.id.servicecenter_title);
			address = (TextView) v.findViewById(R.id.servicecenter_address);
			phone = (TextView) v.findViewById(R.id.servicecenter_phone);
            time = (TextView) v.findViewById(R.id.servicecenter_time);
			support = (TextView) v.findViewById(R.id.servicecenter_support);
			
			title.setText((String) info.get("SC_NAME"));
			address.setText((String) info.get("ADDRESS"));
			phone.setText((String) info.get("PHONE"));
            time.setText((String) info.get("HOURS"));
			support.setText(info.get("SUPPORT").toString());

			LogTool.FunctionReturn(className, "getInfoWindow");
			return v;
		}
		
	}

    @Override
    public void onBackPressed() {
        LogTool.FunctionInAndOut(className, "onBackPressed", In);
        LogTool.FunctionInAndOut(className, "onBackPressed", Out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogTool.FunctionInAndOut(className, "onKeyDown", In);
        // The back key is reported as handled and never passed to the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        LogTool.FunctionReturn(className, "onKeyDown");
        return super.onKeyDown(keyCode, event);
    }
}
