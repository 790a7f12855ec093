/*
 * Checks whether Google Play services and device location are usable, shows dialogs that can open
 * the system location settings, fetches service-center data through the shared MyGlobalVars.Api,
 * and turns it into title/vicetitle/summary maps for a list. The location checks branch on API
 * level: from KitKat they read the secure LOCATION_MODE setting, and below it they query the GPS
 * and network providers one by one. Both list builders read MyGlobalVars.serviceCenterData right
 * after an Api query call instead of using a return value. The China path needs qryChinaArea
 * before getListViewInfoFromCnCity, because the latter indexes the area list the former stores.
 */
package com.teltario.ia.asusapp.support.ServiceCenter;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;

import com.teltario.api.newApi.GoogleGeoCodingApi;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.GetLactionInfo;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ServiceCenterDataLoader {

	// for log trace
	@SuppressWarnings("unused")
	private static final String className = ServiceCenterDataLoader.class.getSimpleName();

	/**
	 * Used as the context for every dialog, the settings intent and the location-provider checks.
	 */
	private TabGroupActivity parentActivity;
	/**
	 * Holds only the most recent dialog built by either location check; each check replaces it, so
	 * dismiss can close only that one.
	 */
	private AlertDialog dialog;
	// Use for Cn_dialog.
	private ArrayList<HashMap<String, String>> Cn_area = new ArrayList<HashMap<String, String>>();
	/**
	 * Set true only when the settings screen was actually launched; nothing here sets it back to
	 * false, so a reader must clear it itself.
	 */
	public boolean gpsSetting = false;

	/**
	 * Shared positive-button action for every dialog this class builds; it sends the user to the
	 * system location settings.
	 */
	private android.content.DialogInterface.OnClickListener settingListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				parentActivity.startActivity(intent);
				gpsSetting = true;
			} catch (ActivityNotFoundException ex) {
				// If no activity handles the settings intent, gpsSetting stays false and only a
				// stack trace is printed.
				ex.printStackTrace();
			}
		}
	};

	public ServiceCenterDataLoader(TabGroupActivity parentActivity) {
		LogTool.FunctionInAndOut(className, "ServiceCenterDataLoader", InAndOut.In);

		this.parentActivity = parentActivity;

		LogTool.FunctionInAndOut(className, "ServiceCenterDataLoader", InAndOut.Out);
	}

	// Check if google_play_service is enabled. 
	public static boolean checkGooglePlayService() {
		LogTool.FunctionInAndOut(className, "checkGooglePlayService", InAndOut.In);

		boolean result = false;
		// Uses MyGlobalVars.mMain rather than parentActivity, which lets the method be static;
		// this call sits outside the try, so its exceptions reach the caller.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MyGlobalVars.mMain);
		try {
			if (status != ConnectionResult.SUCCESS) { // Google Play Services 不可用
				// When the status is not SUCCESS, the library's error dialog is shown with request
				// code 10 and the result stays false.
				GooglePlayServicesUtil.getErrorDialog(status, MyGlobalVars.mMain, 10).show();

				LogTool.FunctionReturn(className, "ServiceCenterDataLoader", 0);
			} else {
				LogTool.FunctionReturn(className, "ServiceCenterDataLoader", 1);

				result = true;
			}
		} catch (Exception e) {
			// An exception while building or showing the error dialog also leaves the result
			// false.
			e.printStackTrace();
			LogTool.FunctionException(className, "ServiceCenterDataLoader", e);

			LogTool.FunctionReturn(className, "ServiceCenterDataLoader", 2);
		}

		return result;
	}

	/**
	 * Does nothing when no dialog was built yet or it is already closed.
	 */
	public void dismiss() {
		if (this.dialog != null && this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
	}

	/**
	 * Check android api version & location status to dialog
	 * 
	 * @return 
	 */
	public boolean cheakIfLocateEnable() {
		LogTool.FunctionInAndOut(className, "cheakIfLocateEnable", InAndOut.In);
		boolean result = false;

		// From KitKat the single LOCATION_MODE setting decides; a -1 from getLocationMode is not
		// OFF, so it counts as enabled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			if (getLocationMode(parentActivity) == Settings.Secure.LOCATION_MODE_OFF) {

				dialog = new AlertDialog.Builder(parentActivity)
						.setTitle(R.string.loc_dialog_title_disable)
						.setMessage(R.string.loc_dialog_message_disable)
						.setNegativeButton(R.string.loc_dialog_ignore, null)
						.setPositiveButton(R.string.phone_maintab_setting, settingListener)
						.create();
				dialog.show();

				LogTool.FunctionReturn(className, "cheakIfLocateEnable", 0);
			} else {
				LogTool.FunctionReturn(className, "cheakIfLocateEnable", 1);

				result = true;
			}
		} else {
			// Below KitKat the dialog appears only when both providers are off; either one alone
			// is enough to return true.
			if (!isGPSEnabled(parentActivity) && !isNetWorkLocationEnabled(parentActivity)) {

				dialog = new AlertDialog.Builder(parentActivity)
						.setTitle(R.string.loc_dialog_title_disable)
						.setMessage(R.string.loc_dialog_message_disable)
						.setNegativeButton(R.string.loc_dialog_ignore, null)
						.setPositiveButton(R.string.phone_maintab_setting, settingListener)
						.create();

				LogTool.FunctionReturn(className, "cheakIfLocateEnable", 2);

				dialog.show();
			} else {
				LogTool.FunctionReturn(className, "cheakIfLocateEnable", 3);

				result = true;
			}
		}

		return result;
	}

	/**
	 * Check location level.
	 * 
	 * @return
	 */
	public boolean cheakLocateLevel() {
		LogTool.FunctionInAndOut(className, "cheakLocateLevel", InAndOut.In);
		// Starts true and is cleared only on the branches that show the accuracy dialog.
		boolean result = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Any mode other than high accuracy, such as battery saving, device only, or the -1
			// returned for a missing setting, shows the dialog.
			if (getLocationMode(parentActivity) != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {

				dialog = new AlertDialog.Builder(parentActivity)
						.setTitle(R.string.loc_dialog_title_accuracy)
						.setMessage(R.string.loc_dialog_message_accuracy)
						.setNegativeButton(R.string.loc_dialog_ignore, null)
						.setPositiveButton(R.string.phone_maintab_setting, settingListener)
						.create();
				dialog.show();

				LogTool.FunctionReturn(className, "cheakLocateLevel", 1);

				result = false;
			} else {
				LogTool.FunctionReturn(className, "cheakLocateLevel", 0);
			}
		} else {

			// Below KitKat high accuracy is taken to mean both GPS and network providers on, which
			// is stricter than cheakIfLocateEnable.
			if (isNetWorkLocationEnabled(parentActivity) && isGPSEnabled(parentActivity)) {

				LogTool.FunctionReturn(className, "cheakLocateLevel", 2);
			} else {

				dialog = new AlertDialog.Builder(parentActivity)
						.setTitle(R.string.loc_dialog_title_accuracy)
						.setMessage(R.string.loc_dialog_message_accuracy_under_KK)
						.setNegativeButton(R.string.loc_dialog_ignore, null)
						.setPositiveButton(R.string.phone_maintab_setting, settingListener)
						.create();
				dialog.show();

				LogTool.FunctionReturn(className, "cheakLocateLevel", 3);

				result = false;
			}
		}

		return result;
	}

	public GetLactionInfo getNewLocationInfo() {
		LogTool.FunctionInAndOut(className, "getNewLocationInfo", InAndOut.In);

		// A new GetLactionInfo is built on every call; if setLocation throws, null is returned, so
		// callers must check for it.
		GetLactionInfo getLocation = new GetLactionInfo(parentActivity);
		try {
			getLocation.setLocation();

			LogTool.FunctionReturn(className, "getNewLocationInfo", 0);
		} catch (Exception e) {
			e.printStackTrace();
			LogTool.FunctionException(className, "getNewLocationInfo", e);

			LogTool.FunctionReturn(className, "getNewLocationInfo", 1);
			getLocation = null;
		}

		return getLocation;
	}

	public boolean isGPSEnabled(Context context) {
		LogTool.FunctionInAndOut(className, "isGPSEnabled", InAndOut.In);

		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		LogTool.FunctionReturn(className, "isGPSEnabled");

		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean isNetWorkLocationEnabled(Context context) {
		LogTool.FunctionInAndOut(className, "isNetWorkLocationEnabled", InAndOut.In);

		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		LogTool.FunctionReturn(className, "isNetWorkLocationEnabled");

		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public int getLocationMode(Context context) {
		// Returns -1 when the setting is missing, a value that matches none of the Settings.Secure
		// mode constants.
		int locationMode = -1;
		try {
			locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

			LogTool.FunctionReturn(className, "getLocationMode", 0);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
			LogTool.FunctionException(className, "getLocationMode", e);

			LogTool.FunctionReturn(className, "getLocationMode", 1);
		}

		return locationMode;
	}

	/**
	 * return the list of all service centers.
	 * 
	 * @param lat
	 * 	Latitude.
	 * @param lon
	 *	Longitude.
	 * @return
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, String>> getServiceCenterListFromApi(String lat, String lon) throws Exception {
		LogTool.FunctionInAndOut(className, "getServiceCenterListFromApi", InAndOut.In);

		ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();

		// Passes a fixed last-update argument, the locale's three-letter ISO country code (for
		// example "TWN"), the coordinates as given, and kilometers as the distance unit; the
		// call's return value is not used.
		MyGlobalVars.Api.qryServiceCenterInfoByLastUpdate("2011/11/01", Locale.getDefault().getISO3Country(), lat,
				lon, "Kilometers");

		// An empty result set returns an empty list, never null.
		if (MyGlobalVars.serviceCenterData.size() != 0) {
			for (int i = 0; i < MyGlobalVars.serviceCenterData.size(); i++) {
				HashMap<String, String> data = new HashMap<String, String>();
				// Each row maps "title" to the name before any bracket or '<', "vicetitle" to the
				// bracketed rest or null, and "summary" to the address.
				data.put("title", parseTitle(MyGlobalVars.serviceCenterData.get(i).get("SC_NAME")));
				data.put("vicetitle", parseViceTitle(MyGlobalVars.serviceCenterData.get(i).get("SC_NAME")));
				data.put("summary", MyGlobalVars.serviceCenterData.get(i).get("ADDRESS"));

				listData.add(data);
			}
		}

		LogTool.FunctionReturn(className, "getServiceCenterListFromApi");

		return listData;
	}

	//google map utils
	/**
	 * Use Google Geocoding Api to reverse geocoding.
	 * 
	 * @param location
	 * 	The location to look up.
	 */
	public String locationToAddress(LatLng location) {
		LogTool.FunctionInAndOut(className, "locationToAddress", InAndOut.In);

		// Builds the "lat,lon" query string; for example 25.03 and 121.56 become "25.03,121.56".
		String Coordinate = location.latitude + "," + location.longitude;
		// The reply is localised using the language code from getLangFour.
		String address = GoogleGeoCodingApi.handleJSON2(GoogleGeoCodingApi.CoorToAddr(Coordinate,
				MyGlobalVars.Api.getLangFour()));

		LogTool.FunctionReturn(className, "locationToAddress");

		return address;
	}

	//google map utils
	/**
	 * To geocoding the given address to geologic coordinate.
	 * 
	 * @param address
	 * 	The given location address.
	 * @return
	 * 	The LatLng.
	 */
	public LatLng addressToLocation(String address) {
		LogTool.FunctionInAndOut(className, "setLoc", InAndOut.In);

		// A null address throws NullPointerException here; an empty one falls through and returns
		// null.
		if (!address.isEmpty()) {

			// Spaces become '+' for the query, so "1 Main St" is sent as "1+Main+St".
			String s = address.replaceAll(" ", "+");

			if (s.length() != 0) {
				// Geocoding Api get response.
				HashMap<String, String> newCoordinate = GoogleGeoCodingApi.handleJSON(GoogleGeoCodingApi.AddrToCoor(s));

				// A null or empty reply skips to the final null return.
				if (newCoordinate != null && newCoordinate.size() != 0) {
					try {
						LogTool.FunctionReturn(className, "addressToLocation", 0);

						return new LatLng(Double.parseDouble(newCoordinate.get("lat")),
								Double.parseDouble(newCoordinate.get("lon")));
					} catch (NumberFormatException e) {
						e.printStackTrace();
						LogTool.FunctionException(className, "addressToLocation", e);

						LogTool.FunctionReturn(className, "addressToLocation", 1);

						return null;
					}
				}
			}
		}

		LogTool.FunctionReturn(className, "addressToLocation", 2);

		return null;
	}

	public ArrayList<HashMap<String, String>> qryChinaArea() throws Exception {
		LogTool.FunctionInAndOut(className, "qryChinaArea", InAndOut.In);

		// Stores the area list that getListViewInfoFromCnCity indexes into; until this runs
		// Cn_area is empty, and any index there throws IndexOutOfBoundsException.
		Cn_area = MyGlobalVars.Api.qryAreaCode("CHN", "zh-cn");

		LogTool.FunctionReturn(className, "qryChinaArea");

		return Cn_area;
	}

	/**
	 * Return service center data.
	 * 
	 * @param Cn_region_seleciton
	 * @return
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, String>> getListViewInfoFromCnCity(int Cn_region_seleciton) throws Exception {
		LogTool.FunctionInAndOut(className, "getListViewInfoFromCnCity", InAndOut.In);

		// The selection is a position in Cn_area; for example 2 sends the AREA_ID of the third
		// area.
		MyGlobalVars.Api.qryResellerFromAreaID("CHN", Cn_area.get(Cn_region_seleciton).get("AREA_ID"));

		ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < MyGlobalVars.serviceCenterData.size(); i++) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("title", parseTitle(MyGlobalVars.serviceCenterData.get(i).get("SC_NAME")));
			data.put("vicetitle", parseViceTitle(MyGlobalVars.serviceCenterData.get(i).get("SC_NAME")));
			data.put("summary", MyGlobalVars.serviceCenterData.get(i).get("ADDRESS"));
			listData.add(data);
		}

		LogTool.FunctionReturn(className, "getListViewInfoFromCnCity");

		return listData;
	}

	public String parseTitle(String ori) {
		LogTool.FunctionInAndOut(className, "parseTitle", InAndOut.In);

		// Cuts at the first "(", then at the first full-width "（", then at the first "<";
		// "Centre（East）" gives "Centre", and a name that starts with "(" gives "".
		String tmp[] = ori.split("\\(");
		tmp = tmp[0].split("\\（")[0].split("\\<");

		LogTool.FunctionReturn(className, "parseTitle");

		return tmp[0];
	}

	public String parseViceTitle(String ori) {
		LogTool.FunctionInAndOut(className, "parseViceTitle", InAndOut.In);

		// Stays null when the name has no bracket of either kind, so "vicetitle" entries can be
		// null.
		String result = null;
		String tmp[];
		if (ori.contains("(")) {
			// Limit 2 keeps later brackets inside tmp[1]; every "</span>" is then removed, so
			// "A(B</span>)" gives "(B)".
			tmp = ori.split("\\(", 2);

			// replace tmp[1] if it contains "/span".
			if (tmp[1].contains("</span>"))
				tmp[1] = tmp[1].replace("</span>", "");

			LogTool.FunctionReturn(className, "parseViceTitle", 0);

			// Everything from the first "(" on is kept. For example, "A(B)" gives "(B)" and
			// "A(B)(C)" gives "(B)(C)". The half-width bracket is checked before the full-width
			// one.
			result = "(" + tmp[1];

		} else if (ori.contains("（")) {
			// Reached only when no half-width "(" appears anywhere in the name.
			tmp = ori.split("\\（", 2);

			if (tmp[1].contains("</span>"))
				tmp[1] = tmp[1].replace("</span>", "");

			LogTool.FunctionReturn(className, "parseViceTitle", 1);

			result = "（" + tmp[1];
		} else {
			LogTool.FunctionReturn(className, "parseViceTitle", 2);
		}

		return result;
	}
	
	/**
	 * Each "<br />" becomes " ,", so "9-12<br />13-18" gives "9-12 ,13-18"; a null argument throws
	 * NullPointerException.
	 */
	public String parseBusinessHours(String ori) {
		if (ori.contains("<br />")){
			LogTool.FunctionReturn(className, "parseBusinessHours", 0);
			ori = ori.replace("<br />", " ,");
		} else {
			LogTool.FunctionReturn(className, "parseBusinessHours", 1);	
		}
		
		return ori;
	}
}
