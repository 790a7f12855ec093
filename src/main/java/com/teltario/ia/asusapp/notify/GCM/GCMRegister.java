package com.teltario.ia.asusapp.notify.GCM;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.teltario.api.asusMsgApi.AMServerUtil;
import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.GetCountryParameter;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.RegistGCMService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Obtains a GCM registration id and registers it with AMServerUtil. The id is kept in
 * MyASUS_Notify_Pref together with the app versionCode it was obtained under.
 */
public class GCMRegister {
	private final String NOTIFY_PREFERENCES = "MyASUS_Notify_Pref";
	private final String NOTIFY_GCM_REG_ID = "Notify_GCM_RegID";
	private final String APP_VERSION = "appVersion";
	private final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	private final String TAG="myasus";
	private final String FileTitle = "<GCMRegister>";
	private GoogleCloudMessaging gcm;
	private String regid;
	private Context mContext;
	private String lang;
	
	public void Register(Activity act, Context mContext) {
		Log.d(TAG,FileTitle+"<GCMRegister><In>");
		// mContext must be set before checkPlayServices, which reads the field rather than its
		// argument.
		this.mContext = mContext;
		
		// Check device for Play Services APK. If check succeeds, proceed with
		//  GCM registration.
		if (checkPlayServices(act)) {
			gcm = GoogleCloudMessaging.getInstance(mContext);
			// An empty id means none is stored, or it was stored under another app version. Only
			// then is a new registration started.
			regid = getRegistrationId(mContext);
			
			//set GCM language
			lang = MyGlobalVars.Api.getAsusMessageLocale();  
					
			//register for GCM
			if (regid.isEmpty()) {
				Log.i("ysc","no previous stored regid");
				registerInBackground();
			}
			Log.i("ysc","regid="+regid);
		} else {
			Log.i(TAG, FileTitle+" No valid Google Play Services APK found.");
		}
		Log.d(TAG,FileTitle+"<GCMRegister><Out>");
	}
	
	public void Register(Context mContext) {
		Log.d(TAG,FileTitle+"<GCMRegister><In>");
		// Service entry point: it always registers anew without reusing a stored id. It stops
		// RegistGCMService when Play Services is unavailable or registration fails.
		this.mContext = mContext;
		
		// Check device for Play Services APK. If check succeeds, proceed with
		//  GCM registration.
		if (checkPlayServices()) {
			GetCountryParameter cp = new GetCountryParameter();
			// Here the language comes from the device locale, while the activity path uses the
			// API's message locale.
			gcm = GoogleCloudMessaging.getInstance(mContext);
			// Set push noti language on the basis of locale
			lang = (String) cp.getParemeter(CountryUtility.returnLocaleIndex(Locale.getDefault().getCountry(),Locale.getDefault().getLanguage())).get("ASUSMessage");			
			Log.d("JSP", "HAS GCM");
			Log.d("JSP", lang);
			registerInBackgroundFromService();
				
			Log.i("ysc","regid="+regid);
		} else {
			Log.i(TAG, FileTitle+" No valid Google Play Services APK found.");
			Log.d("JSP", "NO GOOGLE PLAY SERVICE");
			// Stop the registration service
			StopRegisterService();
		}
		Log.d(TAG,FileTitle+"<GCMRegister><Out>");
	}
	
	private void StopRegisterService(){
		if (isServiceRunning()){
			mContext.stopService(new Intent(mContext, RegistGCMService.class));
		}
	}
	
	public void Unregister(Context mContext) {
		Log.d(TAG,FileTitle+"<GCMUnregister><In>");
		this.mContext = mContext;
		gcm = GoogleCloudMessaging.getInstance(mContext);
		regid = getRegistrationId(mContext);
		Log.i("ysc","regid="+regid);
			
		//unregister from backend
		if (regid.isEmpty()) {
			Log.i("ysc","no previous stored regid");
		} else {
			Log.i("ysc","11 regid="+regid);
			unregisterInBackground();
		}
			
		Log.d(TAG,FileTitle+"<GCMUnregister><Out>");
	}
	
	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	public boolean checkPlayServices(Activity act) {
	    // Returns false for any code other than SUCCESS. Recoverable errors also show the Play
	    // Services dialog on act, whose result returns with PLAY_SERVICES_RESOLUTION_REQUEST.
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
	    
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            GooglePlayServicesUtil.getErrorDialog(resultCode, act,
	            		PLAY_SERVICES_RESOLUTION_REQUEST).show();
	        } else {
	            Log.i(TAG, "This device is not supported.");
	        }
	        return false;
	    }
	    return true;
	}
	
	public boolean checkPlayServices() {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
	    
	    if (resultCode != ConnectionResult.SUCCESS) {
	        // Without an activity no dialog is shown, so recoverable errors just return false.
	        if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            Log.i(TAG, "This device is not supported.");
	        }
	        return false;
	    }
	    return true;
	}
	
	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context application's context.
	 * @param regId registration ID
	 */
	public void storeRegistrationId(Context context, String regId) {
	    // Saving the versionCode alongside the id lets getRegistrationId discard the id once the
	    // version differs.
	    final SharedPreferences prefs = getGcmPreferences(context);
	    int appVersion = getAppVersion(context);
	    Log.i(TAG, FileTitle+" Saving regId on app version " + appVersion);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(NOTIFY_GCM_REG_ID, regId);
	    editor.putInt(APP_VERSION, appVersion);
	    editor.commit();
	    // keep a global copy
	    MyGlobalVars.gcm_reg_id=regId;
	}
	
	/**
	 * Removes the stored registration ID from the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context application's context.
	 * @param regId registration ID
	 */
	private void delRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGcmPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(NOTIFY_GCM_REG_ID);
		editor.commit();
		// clear the global copy
		MyGlobalVars.gcm_reg_id=null;
	}
	
	public String getGCMRegId(Context context) {
		return getRegistrationId(context);
	}
	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * <p>
	 * If result is empty, the app needs to register.
	 *
	 * @return registration ID, or empty string if there is no existing
	 * registration ID.
	 */
	private String getRegistrationId(Context context) {
	    final SharedPreferences prefs = getGcmPreferences(context);
	    String registrationId = prefs.getString(NOTIFY_GCM_REG_ID, "");
	    if (registrationId.isEmpty()) {
	        Log.i(TAG, "Registration not found.");
	        return "";
	    }
	    // Check if app was updated; if so, it must clear the registration ID
	    // since the existing regID is not guaranteed to work with the new
	    // app version.
	    int registeredVersion = prefs.getInt(APP_VERSION, Integer.MIN_VALUE);
	    // The Integer.MIN_VALUE default means an id saved without a version never matches. A
	    // mismatch returns "" but leaves the old entry in place until it is overwritten.
	    int currentVersion = getAppVersion(context);
	    if (registeredVersion != currentVersion) {
	        Log.i(TAG, FileTitle+" App version changed.");
	        return "";
	    } else {
	        // When the id is valid, the global copy is refreshed as a side effect.
	        MyGlobalVars.gcm_reg_id = registrationId;
	        Log.i(TAG, FileTitle+"MyGlobalVars.device_id  = " + registrationId);
	    }
	    return registrationId;
	}
	
	/**
	 * Registers the application with GCM servers asynchronously and
	 * registers the ID with the message backend.
	 */
	private void registerInBackgroundFromService() {
	    // gcm.register blocks on the network, so it runs off the main thread. There is no retry
	    // after an IOException.
	    new AsyncTask<Void, Void, String>() {
	        @Override
	        protected String doInBackground(Void... params) {
	            String msg = "";
	            try {
	                if (gcm == null) {
	                    gcm = GoogleCloudMessaging.getInstance(mContext);
	                }
	                regid = gcm.register(SENDER_ID);
	                msg = "Device registered, registration ID=" + regid;
	                Log.d("ysc","get regid="+regid);
	                Log.d("JSP", "get regid=" + regid);
	                // RegistAM stops the service whether or not the backend accepts the id, so one
	                // service start makes one attempt.
	                RegistAM();
	            } catch (IOException ex) {
	                msg = "Error :" + ex.getMessage();
	                StopRegisterService();
	            }
	            return msg;
	        }

	        @Override
	        protected void onPostExecute(String msg) {
	        	Log.d("ysc","msg="+msg);
	        }
	    }.execute(null, null, null);
	}
	
	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {
	    new AsyncTask<Void, Void, String>() {
	        @Override
	        protected String doInBackground(Void... params) {
	            String msg = "";
	            try {
	                if (gcm == null) {
	                    gcm = GoogleCloudMessaging.getInstance(mContext);
	                }
	                regid = gcm.register(SENDER_ID);
	                msg = "Device registered, registration ID=" + regid;
	                Log.d("ysc","get regid="+regid);
	                Log.d("JSP", "get regid=" + regid);
	                sendRegistrationIdToBackend();
	            } catch (IOException ex) {
	                msg = "Error :" + ex.getMessage();
	            }
	            return msg;
	        }

	        @Override
	        protected void onPostExecute(String msg) {
	        	Log.d("ysc","msg="+msg);
	        }
	    }.execute(null, null, null);
	}
	
	/**
	 * Unregisters the stored registration ID from the message backend asynchronously.
	 */
	private void unregisterInBackground() {
	    // The id is read again on the background thread rather than taken from the caller.
	    new AsyncTask<Void, Void, String>() {
	        @Override
	        protected String doInBackground(Void... params) {
	            String msg = "";
    		    regid = getRegistrationId(mContext);
                msg = "Device unregistered, registration ID=" + regid;
                sendUnregistrationToBackend();
	            return msg;
	        }
	
	        @Override
	        protected void onPostExecute(String msg) {
	        	Log.d("ysc","msg = " + msg);
	        }
	    }.execute(null, null, null);
	}
	
	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        // should never happen
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	
	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGcmPreferences(Context context) {
	    return context.getSharedPreferences(NOTIFY_PREFERENCES, Context.MODE_PRIVATE);
	}
	
	
	private void RegistAM(){
		// Only an id the backend accepted is stored.
		Log.i("ysc", "sendRegistrationIdToBackend regid="+regid);
		Log.d("JSP", "sendRegistrationIdToBackend regid=" + regid);
		//register AM
		if (AMServerUtil.register(mContext,"01",regid,"",lang,"")){
			storeRegistrationId(mContext, regid);
		}
		StopRegisterService();
	}
	
	private boolean isServiceRunning(){
	    ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
	    for (ActivityManager.RunningServiceInfo service : services) {
	        // The comparison uses a literal class name, so it must track RegistGCMService if that
	        // class is renamed or moved.
	        if ("com.teltario.ia.asusapp.RegistGCMService".equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
		

	private void sendRegistrationIdToBackend() {
		// Unlike RegistAM, this passes the logged-in user's Cus_id and Ticket, so
		// MyGlobalVars.loginData must hold both. On failure the global id becomes "", whereas
		// delRegistrationId sets it to null; readers must treat both as no id.
		Log.i("ysc", "sendRegistrationIdToBackend regid="+regid);
		//register AM
		if (AMServerUtil.register("01",regid,MyGlobalVars.loginData.get("Cus_id"),lang,MyGlobalVars.loginData.get("Ticket"))){
			storeRegistrationId(mContext, regid);
			if (isServiceRunning()){
				mContext.stopService(new Intent(mContext, RegistGCMService.class));
			}
		}
		else // registration failed: clear the global id
			MyGlobalVars.gcm_reg_id ="";
	}
	

	private void sendUnregistrationToBackend() {
		//unregister AM
		if (AMServerUtil.unregister("01",regid)){
			// Only the id is removed and the stored appVersion stays, but getRegistrationId
			// returns "" for the missing id anyway.
			delRegistrationId(mContext, regid);
		}
	}
}
