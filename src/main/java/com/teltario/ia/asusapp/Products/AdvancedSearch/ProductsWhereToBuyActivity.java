/*
 * Shows the dealers that sell one product, on a Google map when Google Play services is available
 * and otherwise on a Baidu map, with a dealer list under it and a star that adds the product to or
 * removes it from a local favorites JSON file. At startup a background run() waits for a
 * GPS-derived address, puts it in the search box and clicks the search button. Each search builds
 * dataThread, which geocodes the typed text, fetches dealers through MyGlobalVars.Api and posts
 * markers and the list adapter on the UI thread. dealerArray is shared by the map, the list and
 * the adapter, and list positions match marker order. The Baidu search listener fills
 * GeoCoderLocation and reverseAddres, which the geocoding methods read.
 */
package com.teltario.ia.asusapp.Products.AdvancedSearch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.api.newApi.GoogleGeoCodingApi;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.BaiduOverlay;
import com.teltario.ia.asusapp.UIComponent.GetLactionInfo;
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
import com.selderio.json.ReadJSON;
import com.selderio.json.WriteJSON;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so that ThreadStart can run this activity's run() on a worker thread: the
 * startup step that fills the search box and starts the first search.
 */
public class ProductsWhereToBuyActivity extends FragmentActivity implements Runnable{

	/**
	 * Shown before each search. It is dismissed when dealers load, when loading fails, and by the
	 * startup run().
	 */
	private ProgressDialog loadingDialog;

	/**
	 * productHashedId is the key both for the favorites file and for the dealer API. BlockImg is
	 * shown as the product name and is stored as "model" in favorites.
	 */
	private String productHashedId, BlockImg;
	private RelativeLayout join_layout;
	private ImageView star;
	private Context mContext;
	private TextView joinlike, productName;
	/**
	 * Boxed, and null until checkFavorites first runs. showButton runs that check in onCreate, so
	 * it is set before the touch handler unboxes it.
	 */
	private Boolean myLikeStatus;
	private LinearLayout mapLin;
	private EditText searchEdit; // Search Bar
	private ImageView  search_sumit;
	private AlertDialog.Builder gpsAlert;
	/**
	 * Keeps gpsAlert from opening twice. Either dialog button resets it.
	 */
	private boolean gpsAlertShow = false;
	/* for coordinate */
	private String myAddress;
	private ListView storeList; // DealerList
	/**
	 * Each entry is read for the keys "CompanyName", "Address", "Latitude", "Longitude" and
	 * "Distance". An entry's index is also the index of its marker in MarkerArray, of its Baidu
	 * overlay item and of its list row.
	 */
	private ArrayList<HashMap<String, String>> dealerArray;
	private Geocoder geoCoder;

	/* new GoogleMap */
	private static Context mapContext;
	private GoogleMap googleMap;
	/**
	 * One Google marker per dealer, in dealerArray order. The red pin for the searched location is
	 * never stored here.
	 */
	private ArrayList<Marker> MarkerArray;
	private TextView retailersText;
	private LinearLayout RetailersLine, StoreLin;
	/**
	 * Built by the UIComponent.GoogleMap helper. It is added to mapLin in onResume and removed in
	 * onPause.
	 */
	private View googleView;
	private SupportMapFragment fm;

	/* BaiDuMap */
	private BMapManager mBMapMan = null;
	/**
	 * Created only when Google Play services is unavailable. Otherwise it stays null, which is why
	 * the lifecycle methods check it.
	 */
	private MapView mMapView = null;
	private MapController mMapController;
	private PopupOverlay mpopup_view;
	private BaiduOverlay mOverlayManager;
	/**
	 * Set by setGoogleMap, and decides which engine every later map call uses.
	 */
	private boolean isGoogleMap = true; // mapType , true == googlemap,
										// false == Baidumap;
	private MKSearch mMKSearch = null;
	/**
	 * Holds [latitude, longitude] in degrees. MySearchListener writes it from forward-geocode
	 * results, and getStoreGridData reads it.
	 */
	private double[] GeoCoderLocation = new double[2];
	/**
	 * Written by MySearchListener from reverse-geocode results and read by getAddressByLocation.
	 */
	private String reverseAddres = "";
	private HashMap<String, String> HotProductHash;
	private ArrayList<HashMap<String,String>> onlineRetailerArray = new ArrayList<HashMap<String,String>>();
	/**
	 * Replaced by threadMother before every search, because a Thread object can be started only
	 * once.
	 */
	private Thread dataThread;
	/**
	 * Stays null when GPS is off. run() joins it only when it has been set.
	 */
	private Thread locationThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("myasus","<ProductsWhereToBuyActivity><onCreate><In>");
		super.onCreate(savedInstanceState);
		// The Baidu manager is initialised before findView may build a Baidu MapView. Its listener
		// later initialises mMKSearch.
		mBMapMan = new BMapManager(this.getApplication());
		mBMapMan.init(MyGlobalVars.baiduMapKey,new MyGeneralListener());
		mapContext = this.getApplicationContext();
		mMKSearch = new MKSearch();
		// The layout must be set before getBundle, findView and setListener, because they look up
		// its views.
		setContentView(R.layout.wheretobuy_2);
		
		// getBundle must come before findView, which writes BlockImg into productName. findView
		// must come before showButton, because it sets mContext, which checkFavorites needs to
		// find the favorites file.
		getBundle();
		findView();
		setListener();
		showButton();
		// cheakGPS starts filling myAddress on locationThread when GPS is on, and ThreadStart waits
		// for it before posting it into the search box. With GPS off, myAddress stays null.
		cheakGPS();
		ThreadStart();
		Log.d("myasus","<ProductsWhereToBuyActivity><onCreate><Out>");
	}
	/**
	 * Either extra is null when the launching intent leaves it out.
	 */
	private void getBundle() {
		Log.d("myasus","<ProductsWhereToBuyActivity><getBundle><In>");
		Intent intent = getIntent();
		
		BlockImg = intent.getStringExtra("BlockImg");
		productHashedId  = intent.getStringExtra("productHashedId");
		Log.d("myasus","<ProductsWhereToBuyActivity><getBundle><Out>");
	}
	/**
	 * Reads the favorites file through checkFavorites, which also refreshes myLikeStatus, and
	 * shows a filled or an empty star to match.
	 */
	private void showButton() {
		Log.d("myasus","<ProductsWhereToBuyActivity><showButton><In>");
		if (checkFavorites())
			star.setImageDrawable(getResources().getDrawable(
					R.drawable.star_p));
		else
			star.setImageDrawable(getResources().getDrawable(
					R.drawable.star_n));
		Log.d("myasus","<ProductsWhereToBuyActivity><showButton><Out>");

	}
	private void setListener() {
		Log.d("myasus","<ProductsWhereToBuyActivity><setListener><In>");
		// On ACTION_DOWN it shows the pressed star and dims the label. On ACTION_UP it restores
		// them and, if the user is logged in, toggles the favorite. Returning true consumes every
		// event, so this view still receives the ACTION_UP that follows.
		join_layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					star.setImageDrawable(getResources().getDrawable(
							R.drawable.star_o));
					joinlike.setAlpha((float) 0.3);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					joinlike.setAlpha((float) 1);
					// Restores the star from the file before the toggle. Without this the pressed
					// star image would stay on screen when the user is not logged in.
					showButton();
					if (MyGlobalVars.loginData.containsKey("LoginID") || MyGlobalVars.checkLogin){
						setFavorites();
						// This is already the new state, because setFavorites ends by calling
						// checkFavorites, which resets myLikeStatus.
						if (myLikeStatus) {
							Log.d("selderio", "MyGlobalVars.myLikeStatus = "
									+ String.valueOf(myLikeStatus));
							star.setImageDrawable(getResources().getDrawable(
									R.drawable.star_p));
							AlertDialog.Builder MyAlertDialog1 = new AlertDialog.Builder(mContext);
							MyAlertDialog1.setMessage(
									mContext.getResources().getString(R.string.track_join)
									).setPositiveButton(
									mContext.getResources().getString(R.string.check),
									null).show();

						} else {
							Log.d("selderio", "MyGlobalVars.myLikeStatus = "
									+ String.valueOf(myLikeStatus));
							star.setImageDrawable(getResources().getDrawable(
									R.drawable.star_n));
							AlertDialog.Builder MyAlertDialog1 = new AlertDialog.Builder(mContext);
							MyAlertDialog1.setMessage(
									mContext.getResources().getString(R.string.track_delete)
									).setPositiveButton(
									mContext.getResources().getString(R.string.check),
									null).show();
						}
					}else{
						// When nobody is logged in, clicks the host MainActivity's Login control
						// instead of toggling.
						MyGlobalVars.mMain.Login.performClick();
					}
				}
				return true;
			}
		});
		storeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
				if (isGoogleMap) { // is Google Map


					// All dealer markers are removed and rebuilt so that only the clicked dealer
					// gets the orange pin. For example, with 3 dealers and position 1 the pins are
					// blue, orange, blue. goPoint also centres the camera on dealer 1.
					int changePosition = 0;

					// Only markers held in MarkerArray are removed, so the red searched-location
					// pin stays on the map.
					for (Marker m : MarkerArray)
						m.remove();

					MarkerArray = new ArrayList<Marker>();

					for (int i = 0; i < dealerArray.size(); i++) {
						String lat = dealerArray.get(i).get("Latitude").toString();
						String lon = dealerArray.get(i).get("Longitude").toString();

						if (i != position) {
							MarkerArray.add(setPoint(lat, lon, R.drawable.blue_pin, i));

						} else {
							MarkerArray.add(goPoint(lat, lon, R.drawable.orange_pin, i));
							changePosition = i;
						}

					}
					
					// Zooms to 15 after goPoint has moved the camera to the clicked dealer.
					setMap();
					
					// changePosition equals position, because MarkerArray holds one marker per
					// dealer in order. Showing this window last leaves the clicked dealer's window
					// open, since Google Maps shows one info window at a time and setPoint opens
					// one for every marker.
					MarkerArray.get(changePosition).showInfoWindow();

					
					
				}else{ // is Baidu Map

					// Relies on setMarksBaiDuMap having added dealer i as overlay index i.
					mOverlayManager.ShowPopInformation(position, dealerArray.get(position).get("CompanyName"), dealerArray.get(position).get("Address")); // current
																																									// click
																																									// show
																																									// popInformation

				}
				
			}
		});

		search_sumit.setOnClickListener(new View.OnClickListener() {
			@Override
		public void onClick(View v) {
				// A fresh dataThread is built for every click, because a finished Thread cannot be
				// started again.
				loadingDialog.show();
				threadMother();
				dataThread.start();
				
				
				
		}
		});
		searchEdit.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int arg0) {
			}
		});

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				loadingDialog.show();
				threadMother();
				dataThread.start();
				return false;
			}
		});
		Log.d("myasus","<ProductsWhereToBuyActivity><setListener><Out>");
	}
	/**
	 * Toggles the product in favorites.json. If the product is listed, the array is rebuilt
	 * without it; otherwise {ProductHashedId, model} is appended. The whole array is then written
	 * back. For example, [A, B, C] with product B becomes [A, C].
	 */
	private void setFavorites() {
		Log.d("myasus","<ProductsWhereToBuyActivity><setFavorites><In>");
		Log.d("selderio", "setButton222");
		String favoritesPath = "favorites.json";
		ArrayList<HashMap<String, String>> favoriteData = new ArrayList<HashMap<String, String>>();
		JSONObject data;
		JSONArray JArray = new JSONArray();
		JSONArray tmpJArray = new JSONArray();
		File favoritesFile = new File(mContext.getFilesDir() + "/" + favoritesPath);
		Log.d("selderio", "favoritesFile = " + favoritesFile);
		// A missing file is created empty, and JArray stays an empty array.
		if (!favoritesFile.exists()) {
			try {
				favoritesFile.createNewFile();
				JArray = new JSONArray();
			} catch (IOException e) {
				Log.d("myasus","<ProductsWhereToBuyActivity><setFavorites><IOException><"+e.toString()+"><"+e.getMessage()+">");
				e.printStackTrace();
			}
		} else {
			ReadJSON readJSON = new ReadJSON();
			JArray = readJSON.readArrayJSON(mContext, favoritesPath);
			Log.d("selderio", "elseJArray = " + JArray);
			// An empty array stands in when the file cannot be read as a JSON array.
			if (JArray == null)
				JArray = new JSONArray();
		}
		// The current state decides the direction of the toggle: remove when the product is
		// listed, add when it is not.
		if (checkFavorites()) {
			// An entry without "ProductHashedId" throws JSONException, is logged, and is skipped.
			for (int i = 0; i < JArray.length(); i++) {
				try {
					String Jname = JArray.getJSONObject(i).getString("ProductHashedId");
					if (Jname.equals(productHashedId)) {
						Log.d("selderio", "mModel = " + productHashedId);
						for (int j = 0; j < JArray.length(); j++) {
							// Every entry except the matching one is copied into tmpJArray.
							if (j != i) {
								JSONObject tmpJObject = new JSONObject();
								tmpJObject = JArray.getJSONObject(j);
								tmpJArray.put(tmpJObject);
							}
						}
					}
				} catch (JSONException e) {
					Log.d("myasus","<ProductsWhereToBuyActivity><setFavorites><JSONException0><"+e.toString()+"><"+e.getMessage()+">");
					e.printStackTrace();
				}
			}
			JArray = tmpJArray;
		} 
		else {
			try {
				data = new JSONObject();
				data.put("ProductHashedId", productHashedId);
				data.put("model", BlockImg);
				JArray.put(data);
				Log.d("selderio", "data = " + tmpJArray);
			} catch (JSONException e) {
				Log.d("myasus","<ProductsWhereToBuyActivity><setFavorites><JSONException1><"+e.toString()+"><"+e.getMessage()+">");
				e.printStackTrace();
			}
		}
		Log.d("selderio", "JArray = " + JArray);
		String JString = JArray.toString();
		WriteJSON WJSON = new WriteJSON();
		// Overwrites the file with the full new array rather than editing it in place.
		WJSON.write(mContext, favoritesPath, JString);

		// Re-reads the file so that myLikeStatus matches what was just written.
		checkFavorites();
		Log.d("myasus","<ProductsWhereToBuyActivity><setFavorites><Out>");
	}

	/**
	 * Returns whether productHashedId appears in favorites.json and sets myLikeStatus to the same
	 * value. A missing file is created and counts as false. If creating it throws, the loop runs
	 * over an empty array and the result is still false. A null productHashedId never matches.
	 */
	private boolean checkFavorites() {
		Log.d("myasus","<ProductsWhereToBuyActivity><checkFavorites><In>");
		String favoritesPath = "favorites.json";
		Boolean Bfavorites = false;
		JSONArray JArray = new JSONArray();
		File favoritesFile = new File(mContext.getFilesDir() + "/" + favoritesPath);
		if (!favoritesFile.exists()) {
			try {
				favoritesFile.createNewFile();
				myLikeStatus = false;
				Log.d("myasus","<ProductsWhereToBuyActivity><checkFavorites><Out>");
				Log.d("myasus","<ProductsWhereToBuyActivity><checkFavorites><Return0>");
				return false;
			} catch (IOException e) {
				Log.d("myasus","<ProductsWhereToBuyActivity><checkFavorites><IOException><"+e.toString()+"><"+e.getMessage()+">");
				e.printStackTrace();
			}
		} else {
			ReadJSON readJSON = new ReadJSON();
			JArray = readJSON.readArrayJSON(mContext, favoritesPath);
			if (JArray == null)
				JArray = new JSONArray();
		}
		for (int i = 0; i < JArray.length(); i++) {
			try {
				String Jname = JArray.getJSONObject(i).getString("ProductHashedId");
				// Scans every entry without breaking early. Any match makes the result true.
				if (Jname.equals(productHashedId)) {
					Bfavorites = true;
				}
			} catch (JSONException e) {
				Log.d("myasus","<ProductsWhereToBuyActivity><checkFavorites><JSONException><"+e.toString()+"><"+e.getMessage()+">");
				e.printStackTrace();
			}
		}
		if (Bfavorites) {
			Log.d("selderio", "Bfavorites = true");
			myLikeStatus = true;
			Log.d("myasus","<ProductsWhereToBuyActivity><checkFavorites><Out>");
			Log.d("myasus","<ProductsWhereToBuyActivity><checkFavorites><Return1>");
			return true;
		} else {
			Log.d("selderio", "Bfavorites = false");
			myLikeStatus = false;
			Log.d("myasus","<ProductsWhereToBuyActivity><checkFavorites><Out>");
			Log.d("myasus","<ProductsWhereToBuyActivity><checkFavorites><Return2>");
			return false;
		}
	}
	/**
	 * Only builds dataThread. Each caller starts it after showing loadingDialog.
	 */
	private void threadMother(){
		
		Log.d("myasus","<ProductsWhereToBuyActivity><threadMother><In>");
		
		dataThread = new Thread(new Runnable() {

			@Override
			public void run() {
				Log.d("myasus","<ProductsWhereToBuyActivity><threadMother><dataThread><Runnable><run><In>");
				try{
					// Geocoding and the dealer request block on the network, so both run on this
					// worker thread.
					final HashMap<String,String> loactionInfo = getStoreGridData();
					// The API takes longitude before latitude. When geocoding found nothing, "lon"
					// is missing and toString throws. The catch below then shows the connection
					// Toast.
					final ArrayList<HashMap<String, String>> dealers = MyGlobalVars.Api.getDealer(productHashedId, loactionInfo.get("lon").toString(), loactionInfo.get("lat").toString());
					// Map and list views may be touched only on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.d("myasus","<ProductsWhereToBuyActivity><threadMother><dataThread><Runnable><run><runOnUiThread><run><In>");
							// dealerArray is replaced on the UI thread, so the adapter and click
							// handlers never see new dealers before the matching markers exist.
							dealerArray = dealers;
							if (isGoogleMap){
								// clear() removes every marker, including the previous search's
								// red pin. Index -1 makes goPoint add the searched location's pin
								// with no title.
								googleMap.clear();
								goPoint(loactionInfo.get("lat").toString(), loactionInfo.get("lon").toString(), R.drawable.red_pin, -1);
								setMap();
								
								
								// The old markers were already removed by clear(), so a new list
								// is simply started.
								MarkerArray = new ArrayList<Marker>();
			
							for (int i = 0; i < dealerArray.size(); i++) {
									String lat = dealerArray.get(i).get("Latitude").toString();
									String lon = dealerArray.get(i).get("Longitude").toString();
									MarkerArray.add(setPoint(lat, lon, R.drawable.blue_pin, i));	
								}	
							}else{
								// Clears all overlay items and adds the dealers as indices 0 to
								// n-1. The red location mark is added after them, so dealer
								// indices still match dealerArray.
								setMarksBaiDuMap(); // set location mark
								// Baidu GeoPoint takes integer microdegrees. For example, a
								// latitude of 25.5 becomes 25500000.
								GeoPoint tpoint = new GeoPoint((int)(Double.valueOf(loactionInfo.get("lat").toString())*1E6), (int)(Double.valueOf(loactionInfo.get("lon").toString())*1E6));
								OverlayItem tmark = new OverlayItem(tpoint, "", "");
								Drawable markSpecial = getResources().getDrawable(R.drawable.red_pin);
								tmark.setMarker(markSpecial);
								mOverlayManager.addOverlayItem(tmark); // Add Lcation Mark 
								
								goPointBaiDuMap(loactionInfo.get("lat").toString(), loactionInfo.get("lon").toString()); // setLocation mark
								mMapController.setZoom((float) 16.0); 
								mMapView.refresh(); // update MapView
							}
							// A new adapter is set each time, so the list always reads the current
							// dealerArray.
							storeList.setAdapter(new storeGridAdapter());
							loadingDialog.dismiss();
							Log.d("myasus","<ProductsWhereToBuyActivity><threadMother><dataThread><Runnable><run><runOnUiThread><run><Out>");
						}
					});
				}catch(final Exception e){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
						}
					});
					Log.d("myasus","<ProductsWhereToBuyActivity><threadMother><dataThread><Runnable><run><Exception><"+e.toString()+"><"+e.getMessage()+">");
					loadingDialog.dismiss();
					e.printStackTrace();
				}
				Log.d("myasus","<ProductsWhereToBuyActivity><threadMother><dataThread><Runnable><run><Out>");
			}
		});
		Log.d("myasus","<ProductsWhereToBuyActivity><threadMother><Out>");
	}
	/**
	 * Turns the search text into a map with "lat" and "lon". It tries the Android Geocoder first,
	 * then Baidu MKSearch when the Geocoder returns no match. When the Geocoder throws
	 * IOException, it tries the Google geocoding web API. It returns an empty map when every step
	 * fails.
	 */
	private HashMap<String, String> getStoreGridData() {
		Log.d("myasus","<ProductsWhereToBuyActivity><getStoreGridData><In>");
		HashMap<String, String> loactionInfo = new HashMap<String, String>();
		String address = searchEdit.getText().toString();
		try {
			geoCoder = new Geocoder(mContext);
			// Asks for at most one match and uses only that one.
			List<Address> addresses = geoCoder.getFromLocationName(address, 1);
			if(!addresses.isEmpty()){
				String lat = String.valueOf(addresses.get(0).getLatitude());
				String lon = String.valueOf(addresses.get(0).getLongitude());
				loactionInfo.put("lat", lat);
				loactionInfo.put("lon", lon);
			}else{
				// A return of 0 means the Baidu request was accepted. The coordinates come from
				// whatever MySearchListener has stored in GeoCoderLocation.
				if(mMKSearch.geocode(address, "") == 0){
					loactionInfo.put("lat", String.valueOf(GeoCoderLocation[0]));
					loactionInfo.put("lon", String.valueOf(GeoCoderLocation[1]));
				}
			}
		} catch (IOException e) {
			Log.d("myasus","<ProductsWhereToBuyActivity><getStoreGridData><IOException><"+e.toString()+"><"+e.getMessage()+">");
			// Spaces become '+' for the web request's query string. For example, "Main St 5"
			// becomes "Main+St+5". An empty address skips the web request.
			address = address.replaceAll(" ", "+");
			if (address.length() != 0) {
				HashMap<String, String> newCoordinate = GoogleGeoCodingApi
						.handleJSON(GoogleGeoCodingApi.AddrToCoor(address));
				// The web result is used only if it is non-null and non-empty. Otherwise the empty
				// map is returned.
				if (newCoordinate != null && newCoordinate.size() != 0) {
					loactionInfo = newCoordinate;
					return loactionInfo;
				}
			}
			e.printStackTrace();
		}
		Log.d("myasus","<ProductsWhereToBuyActivity><getStoreGridData><Out>");
		Log.d("myasus","<ProductsWhereToBuyActivity><getStoreGridData><Return>");
		return loactionInfo;
	}
	@Override
	protected void onResume() {
		Log.d("myasus","<ProductsWhereToBuyActivity><onResume><In>");
		super.onResume();
		// Sets the host MainActivity's action_menu flags and title, then invalidateOptionsMenu
		// applies them.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_share] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;

		MyGlobalVars.mMain.action_menu[MainActivity.menu_next] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_browser] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_refresh] = 0;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(getResources().getString(
				R.string.phone_home_products));
		// Refreshes the star in case favorites changed while this screen was paused.
		showButton();
		// Re-adds the map view that onPause removed from mapLin.
		if (isGoogleMap)
			mapLin.addView(googleView);
		else
			mapLin.addView(mMapView);
		if (mMapView != null)
			mMapView.onResume();
		if (mBMapMan != null) {
			mBMapMan.start();
		}

		Log.d("myasus","<ProductsWhereToBuyActivity><onResume><Out>");
	}

	/**
	 * Chooses the map engine from Google Play services availability. If it is not available, this
	 * builds a Baidu MapView with a fixed centre and zoom, a popup overlay and a BaiduOverlay for
	 * the marks. If it is available, it takes the GoogleMap from the myGoogleMap fragment.
	 */
	private void setGoogleMap() {
		Log.d("myasus","<ProductsWhereToBuyActivity><setGoogleMap><In>");
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getBaseContext());
		if (status != ConnectionResult.SUCCESS) {
			Log.d("myasus","<ProductsWhereToBuyActivity><setGoogleMap><Google fail>");
			isGoogleMap = false;
			mMapView = new MapView(this);
			mMapController = mMapView.getController();
			// The centre is given in microdegrees, as Baidu GeoPoint expects.
			GeoPoint point = new GeoPoint(39915000, 116404000);
			mMapController.setCenter(point);
			mMapController.setZoom(17);

			// Show PopUp Menu
			mpopup_view = new PopupOverlay(mMapView, new PopupClickListener() {

				@Override
				public void onClickedPopup(int index) {
					Log.d("onClick", "Clikced PopUP");
				}
			});

			// set marker icon
			Drawable markSpecial = getResources().getDrawable(R.drawable.red_pin);
			Drawable markNormal = getResources().getDrawable(R.drawable.blue_pin);
			Drawable markPress = getResources().getDrawable(R.drawable.orange_pin);
			// Add markers to overlay
			mOverlayManager = new BaiduOverlay(markNormal, mMapView,
					mMapController, mpopup_view, mapContext);
			mOverlayManager.setMarkImage(markNormal, markPress, markSpecial);
			// Clears the overlays so the BaiduOverlay is the only one drawing marks.
			mMapView.getOverlays().clear();
			mMapView.getOverlays().add(mOverlayManager);
		} else {
			Log.d("myasus","<ProductsWhereToBuyActivity><setGoogleMap><Google SUCCESS>");
			isGoogleMap = true;
			com.teltario.ia.asusapp.UIComponent.GoogleMap google = new com.teltario.ia.asusapp.UIComponent.GoogleMap(this);
			googleView = google.getGoogleMap();
			fm = (SupportMapFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.myGoogleMap);
			fm.onLowMemory();
			googleMap = fm.getMap();
			// The built-in my-location layer is off. The searched location gets its own red pin
			// instead.
			googleMap.setMyLocationEnabled(false);
			setMap();
		}
		Log.d("myasus","<ProductsWhereToBuyActivity><setGoogleMap><Out>");
	}

	private void findView() {
		Log.d("myasus","<ProductsWhereToBuyActivity><findView><In>");
		// Dialogs, the file paths and the adapter's inflater all use this shared products context
		// rather than the activity itself.
		mContext = MyGlobalVars.productsContext;
		star = (ImageView) findViewById(R.id.star);
		joinlike = (TextView) findViewById(R.id.joinlik);
		mapLin = (LinearLayout) findViewById(R.id.mapLin);
		productName  = (TextView)findViewById(R.id.productName);
		join_layout = (RelativeLayout) findViewById(R.id.joinlik_layout);
		searchEdit = (EditText) findViewById(R.id.search_store);
		search_sumit = (ImageView) findViewById(R.id.search_sumit);
		storeList = (ListView) findViewById(R.id.storeList);

		loadingDialog = new ProgressDialog(mContext);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setMessage(mContext.getResources().getString(R.string.loading));
		// Left blank until run() writes in the detected address.
		searchEdit.setText(""); // no address bar context
		productName.setText(BlockImg);
		
		
		String openGPS = mContext.getResources().getString(R.string.openGPS);
		// The positive button opens the system location settings. Both buttons clear gpsAlertShow
		// so the alert can appear again.
		gpsAlert = new AlertDialog.Builder(mContext)
				.setMessage(openGPS)
				.setPositiveButton(mContext.getResources().getString(R.string.check), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								gpsAlertShow = false;
								
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								mContext.startActivity(intent);
							}
						}).setNegativeButton("cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								gpsAlertShow = false;
							}
						});

		// Must run after the views are found. It also decides isGoogleMap before any listener or
		// search uses it.
		setGoogleMap(); // check Google player
		
		Log.d("myasus","<ProductsWhereToBuyActivity><findView><Out>");
	}

	private void cheakGPS() {
		Log.d("myasus","<ProductsWhereToBuyActivity><cheakGPS><In>");
		// With GPS off, only the alert is shown and locationThread stays null.
		if (!isGPSEnabled(mContext)) {
			if (!gpsAlertShow) {
				gpsAlert.show();
				gpsAlertShow = true;
			}
		}
		else{
			getLocationInfo();
		}
		Log.d("myasus","<ProductsWhereToBuyActivity><cheakGPS><Out>");
	}

	/**
	 * Google zooms to 15 and Baidu to 16.
	 */
	private void setMap() {
		Log.d("myasus","<ProductsWhereToBuyActivity><setMap><In>");
		if (isGoogleMap)
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
		else
			mMapController.setZoom((float) 16.0);
		Log.d("myasus","<ProductsWhereToBuyActivity><setMap><Out>");

	}

	/**
	 * Adds a marker and moves the camera to it. Index -1 marks the searched location, with no
	 * title or snippet. Any other index takes its title and snippet from that dealerArray entry.
	 */
	private Marker goPoint(String Lat, String Lon, int pinDrawable, int index) {
		Log.d("myasus","<ProductsWhereToBuyActivity><goPoint><In>");
		Marker photoMarker;
		LatLng source = new LatLng(Double.valueOf(Lat), Double.valueOf(Lon));
		if (index == -1) {
			photoMarker = googleMap.addMarker(new MarkerOptions().position(source).icon(BitmapDescriptorFactory.fromResource(pinDrawable)));
		} else {
	
			MarkerOptions markerOp = new MarkerOptions().position(source).icon(BitmapDescriptorFactory.fromResource(pinDrawable));
			photoMarker = googleMap.addMarker(markerOp
					.title(dealerArray.get(index).get("CompanyName")
							.toString())
					.snippet(dealerArray.get(index).get("Address").toString()));
		}
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(source)); // moveMap
		Log.d("myasus","<ProductsWhereToBuyActivity><goPoint><Out>");
		Log.d("myasus","<ProductsWhereToBuyActivity><goPoint><Return>");
		return photoMarker;
	}

	/**
	 * Adds a dealer marker with its info window open, but unlike goPoint it does not move the
	 * camera.
	 */
	private Marker setPoint(String Lat, String Lon, int pinDrawable, int index) {
		Log.d("myasus","<ProductsWhereToBuyActivity><setPoint><In>");
		
		LatLng source = new LatLng(Double.valueOf(Lat), Double.valueOf(Lon));
		MarkerOptions markerOp = new MarkerOptions().position(source).icon(BitmapDescriptorFactory.fromResource(pinDrawable));
		Marker photoMarker = googleMap
				.addMarker(markerOp
						.title(dealerArray.get(index).get("CompanyName")
								.toString())
						.snippet(dealerArray.get(index).get("Address")
								.toString()));
		photoMarker.showInfoWindow();
		Log.d("myasus","<ProductsWhereToBuyActivity><setPoint><Out>");
		Log.d("myasus","<ProductsWhereToBuyActivity><setPoint><Return>");
		return photoMarker;
	}

	/**
	 * Only centres the Baidu map on the point. It adds no mark.
	 */
	private void goPointBaiDuMap(String Lat, String Lon) {
		Log.d("myasus","<ProductsWhereToBuyActivity><goPointBaiDuMap><In>");
		GeoPoint point = new GeoPoint((int)(Double.valueOf(Lat) * 1E6), (int)(Double.valueOf(Lon) * 1E6));
		mMapController.setCenter(point);
		Log.d("myasus","<ProductsWhereToBuyActivity><goPointBaiDuMap><Out>");
	}

	/**
	 * Rebuilds the Baidu dealer marks from dealerArray, passing each dealer's index so that
	 * ShowPopInformation can find it by list position.
	 */
	private void setMarksBaiDuMap() {
		Log.d("myasus","<ProductsWhereToBuyActivity><setMarksBaiDuMap><In>");
		mOverlayManager.removeAllOverlayItem(); // remove all mark
		for (int i = 0; i < dealerArray.size(); i++) {
			GeoPoint tpoint = new GeoPoint((int) (Double.valueOf(dealerArray.get(i).get("Latitude")) * 1E6), (int) (Double.valueOf(dealerArray.get(i).get("Longitude")) * 1E6));
			OverlayItem tmark = new OverlayItem(tpoint,	dealerArray.get(i).get("CompanyName"), dealerArray.get(i).get("Address"));
			mOverlayManager.addOverlayItem(tmark, i);
		}
		Log.d("myasus","<ProductsWhereToBuyActivity><setMarksBaiDuMap><Out>");
	}

	private void ThreadStart() {
		Log.d("myasus","<ProductsWhereToBuyActivity><ThreadStart><In>");
		// Runs this activity's run(), which may block on locationThread.join and so must stay off
		// the UI thread.
		Thread DataThread = new Thread(this);
		DataThread.start();
		Log.d("myasus","<ProductsWhereToBuyActivity><ThreadStart><Out>");
	}

	/**
	 * Reads latitude, longitude and the Location from GetLactionInfo on the calling thread. Only
	 * the address lookup is moved to locationThread.
	 */
	private void getLocationInfo() {
		Log.d("myasus","<ProductsWhereToBuyActivity><getLocationInfo><In>");
		GetLactionInfo getLactionInfo = new GetLactionInfo(mContext);
		final String lat = getLactionInfo.GetLat();
		final String lon = getLactionInfo.GetLon();
		final Location location = getLactionInfo.GetLoctaion();
		// The address lookups block, so they run on locationThread, which run() waits for.
		locationThread = new Thread(new Runnable() {
			@Override
			public void run() {
				myAddress = getAddressByLocation(location, lat, lon);
				// The Google reverse-geocoding web API is the fallback only on the Google engine.
				// Its request joins the coordinates with a comma, such as "25.5,121.5", and gives
				// the R.string.lang language.
				if ((myAddress == null|| myAddress.isEmpty()) && isGoogleMap) { // getAddress fail and useGoogleMap
					myAddress = GoogleGeoCodingApi.handleJSON2(GoogleGeoCodingApi.CoorToAddr(String.valueOf(lat) + "," + lon,
									mContext.getResources().getString(R.string.lang)));
				}
			}
		});
		locationThread.start();
		Log.d("myasus","<ProductsWhereToBuyActivity><getLocationInfo><Out>");
	}

	/**
	 * Returns "" when location is null or any step throws. On Google it uses Traditional Chinese
	 * for a "zh" device language and English otherwise, and returns the first match's first
	 * address line. An empty match list makes get(0) throw, which also yields "".
	 */
	public String getAddressByLocation(Location location, String lat, String lon) {
		Log.d("myasus","<ProductsWhereToBuyActivity><getAddressByLocation><In>");
		if (location != null) {
			try {
				String returnAddress = "";
				Double longitude = Double.valueOf(lon);
				Double latitude = Double.valueOf(lat);
				Locale currentLocale = mContext.getResources().getConfiguration().locale;
				String currentLanguage = currentLocale.getLanguage()
						.toString();
				if (isGoogleMap) {
					Geocoder gc;
					if (currentLanguage.equals("zh")) {
						gc = new Geocoder(this, Locale.TRADITIONAL_CHINESE);
					} else {
						gc = new Geocoder(this, Locale.ENGLISH);
					}
					returnAddress = gc
							.getFromLocation(latitude, longitude, 1).get(0)
							.getAddressLine(0);
				} else { // is Baidu Map
					// A return of 0 means the reverse request was accepted. The address is
					// whatever MySearchListener last stored in reverseAddres.
					if (mMKSearch.reverseGeocode(new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6))) == 0)
						returnAddress = reverseAddres;
				}
				Log.d("myasus","<ProductsWhereToBuyActivity><getAddressByLocation><Out>");
				Log.d("myasus","<ProductsWhereToBuyActivity><getAddressByLocation><Return>");
				return returnAddress;
			} catch (Exception e) {
				Log.d("myasus","<ProductsWhereToBuyActivity><getAddressByLocation><Exception><"+e.toString()+"><"+e.getMessage()+">");
				e.printStackTrace();
				Log.d("myasus","<ProductsWhereToBuyActivity><getAddressByLocation><Out>");
				Log.d("myasus","<ProductsWhereToBuyActivity><getAddressByLocation><Return>");
				return "";
			}
		}else{
			Log.d("myasus","<ProductsWhereToBuyActivity><getAddressByLocation><Out>");
			Log.d("myasus","<ProductsWhereToBuyActivity><getAddressByLocation><Return>");
			return "";
		}
		
	}

	/**
	 * Checks only the GPS provider. Network-based location being on does not count.
	 */
	public static boolean isGPSEnabled(Context context) {
		Log.d("myasus","<ProductsWhereToBuyActivity><isGPSEnabled><In>");
		LocationManager locationManager = ((LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE));
		Log.d("myasus","<ProductsWhereToBuyActivity><isGPSEnabled><Out>");
		Log.d("myasus","<ProductsWhereToBuyActivity><isGPSEnabled><Return>");
		return locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
	}

	@Override
	protected void onPause() {
		Log.d("myasus","<ProductsWhereToBuyActivity><onPause><In>");
		if (mMapView != null)
			mMapView.onPause();
		if (mBMapMan != null)
			mBMapMan.stop();
		if(mMKSearch != null)
			mMKSearch.destory();
		// Removes the map view so onResume can add it again. Adding a view that still has a parent
		// throws IllegalStateException.
		mapLin.removeAllViews();
		super.onPause();
		Log.d("myasus","<ProductsWhereToBuyActivity><onPause><Out>");
	}

	@Override
	protected void onDestroy() {
		if (mMapView != null)
			mMapView.destroy();
		if (mBMapMan != null) {
			mBMapMan.destroy();
			// Nulling the manager makes the later null checks skip it.
			mBMapMan = null;
		}
		if(mMKSearch != null)
			mMKSearch.destory();
		super.onDestroy();
	}

	
	/**
	 * Waits off the UI thread for the GPS address lookup to finish. Then, on the UI thread, it
	 * fills the search box and clicks search, which starts the first dealer search. With GPS off,
	 * myAddress is null, and setText shows it as empty text.
	 */
	@Override
	public void run() {
		Log.d("myasus","<ProductsWhereToBuyActivity><run><In>");
		try {
			
			if (locationThread != null)
				locationThread.join();
			runOnUiThread(new Runnable() {
				public void run() {
					Log.d("myasus","<ProductsWhereToBuyActivity><run><runOnUiThread><run><In>");
					searchEdit.setText(myAddress);
					loadingDialog.dismiss();
					search_sumit.performClick();
					Log.d("myasus","<ProductsWhereToBuyActivity><run><runOnUiThread><run><Out>");
				}
			});

		} catch (Exception e) {
			Log.d("myasus","<ProductsWhereToBuyActivity><run><Exception><"+e.toString()+"><"+e.getMessage()+">");
			loadingDialog.dismiss();
			e.printStackTrace();
		}
		Log.d("myasus","<ProductsWhereToBuyActivity><run><Out>");
		
	}

	
	
	/**
	 * Only address results are handled; the other callbacks do nothing. Type 0 carries
	 * forward-geocode coordinates in microdegrees, and type 1 carries a reverse-geocoded address.
	 * Any non-zero error shows a no-data Toast on the UI thread.
	 */
	public class MySearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
			Log.d("myasus","<MasterServiceCenterActivity><MySearchListener><onGetAddrResult><In>"); 
			if (iError != 0) {
				runOnUiThread(new Runnable() {
					public void run() {

						Toast.makeText(mContext, mapContext.getResources().getString(R.string.support_myRepair_Nodata),
								Toast.LENGTH_SHORT).show();
					}
				});

			} else {
				if (result.type == 0)
				{ // LocationToGeo Info.
					// Converts microdegrees to degrees. For example, 25500000 becomes 25.5.
					GeoCoderLocation[0] = result.geoPt.getLatitudeE6() / 1e6;
					GeoCoderLocation[1] = result.geoPt.getLongitudeE6() / 1e6;
				}
				if (result.type == 1){ // GeoToAddress Info
					reverseAddres = result.strAddr;
				}
				Log.d("myasus","<MasterServiceCenterActivity><MySearchListener><onGetAddrResult><Out>");
			}
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
				int arg1) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0,
				int arg1) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
				int arg1) {
			
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
				int arg2) {
			
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
		
		}

	}

	/**
	 * Shows a no-data Toast for network error codes 2 and 3 and for permission code 300. A
	 * permission code of 0 initialises mMKSearch with MySearchListener, so Baidu geocoding works
	 * only after that callback.
	 */
	class MyGeneralListener implements MKGeneralListener
	{
		@Override
		public void onGetNetworkState(int iError) {
			Log.d("myasus","<MasterServiceCenterActivity><MyGeneralListener><onGetNetworkState><In>");  		
			if (iError == 2) {
				Toast.makeText(mapContext, mapContext.getResources().getString(R.string.support_myRepair_Nodata),
						Toast.LENGTH_LONG).show();
			} else if (iError == 3) {

				Toast.makeText(mapContext, mapContext.getResources().getString(R.string.support_myRepair_Nodata),
						Toast.LENGTH_LONG).show();
			}
			Log.d("myasus","<MasterServiceCenterActivity><MyGeneralListener><onGetNetworkState><Out>");           
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.d("myasus","<MasterServiceCenterActivity><MyGeneralListener><onGetPermissionState><In>"); 
			Log.d("myasus","<MasterServiceCenterActivity><MyGeneralListener><onGetPermissionState>Error: " + iError);
			if (iError == 300) {
				Toast.makeText(mapContext, mapContext.getResources().getString(R.string.support_myRepair_Nodata),
						Toast.LENGTH_LONG).show();
			}
			if(iError == 0){
				mMKSearch.init(mBMapMan, new MySearchListener());
			}
			Log.d("myasus","<MasterServiceCenterActivity><MyGeneralListener><onGetPermissionState><In>");
		}  
		
	}
	

	/**
	 * Lists one row per dealerArray entry, in the same order as the markers, so a row's position
	 * is a valid index for the map handlers. getItem and getItemId return fixed values. The click
	 * handler uses the position instead.
	 */
	class storeGridAdapter extends BaseAdapter {
		@Override
	public int getCount() {
		Log.d("myasus","<ProductsWhereToBuyActivity><storeGridAdapter><getCount><In>");
			Log.d("myasus","<ProductsWhereToBuyActivity><storeGridAdapter><getCount><Out>");
			Log.d("myasus","<ProductsWhereToBuyActivity><storeGridAdapter><getCount><Return>");
			return dealerArray.size();
	}

		@Override
	public Object getItem(int arg0) {
			Log.d("myasus","<ProductsWhereToBuyActivity><storeGridAdapter><getItem><In>");
			Log.d("myasus","<ProductsWhereToBuyActivity><storeGridAdapter><getItem><Out>");
			Log.d("myasus","<ProductsWhereToBuyActivity><storeGridAdapter><getItem><Return>");
		return null;
	}

		@Override
	public long getItemId(int arg0) {
			Log.d("myasus","<ProductsWhereToBuyActivity><storeGridAdapter><getItemId><In>");
			Log.d("myasus","<ProductsWhereToBuyActivity><storeGridAdapter><getItemIdt><Out>");
			Log.d("myasus","<ProductsWhereToBuyActivity><storeGridAdapter><getItemId><Return>");
		return 0;
	}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			Log.d("myasus","<ProductsWhereToBuyActivity><storeGridAdapter><getView><In>");
			LayoutInflater myInflater = LayoutInflater.from(mContext);
			// Reuses the recycled row when there is one and inflates storegriditem only when there
			// is not.
			if (convertView == null) {
				convertView = myInflater.inflate(R.layout.storegriditem, null);
			}
			TextView storeName = (TextView) convertView.findViewById(R.id.storeName);
			TextView storeDistance = (TextView) convertView.findViewById(R.id.storeDistance);

			storeName.setText(dealerArray.get(position).get("CompanyName").toString());
			// Appends " km" to the dealer's "Distance" value. For example, "1.2" shows as "1.2
			// km".
			storeDistance.setText(dealerArray.get(position).get("Distance").toString()+" km");
			Log.d("myasus","<ProductsWhereToBuyActivity><storeGridAdapter><getView><Out>");
			Log.d("myasus","<ProductsWhereToBuyActivity><storeGridAdapter><getView><Return>");
			return convertView;
		}
	}
}
