/*
 * Static helpers that ask for runtime permissions through ActivityCompat.requestPermissions and
 * log entry and exit around each request. The platform answers in the activity's
 * onRequestPermissionsResult with the request code given here, so the constants below tell the
 * caller which screen asked. Location and the storage, accounts and phone-state set are requested
 * without checking first. Camera is requested only when it is not yet granted.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

public class CheckRuntimePermissionUtils {
	private static final String className = CheckRuntimePermissionUtils.class.getSimpleName();
	
	/**
	 * Request codes echoed back in the permission result: 100 and 101 for location, 102 for the
	 * general set, and 110 to 112 for camera use on three screens. Each code must stay distinct so
	 * results can be routed.
	 */
	public final static int MY_PERMISSIONS_REQUEST_SC_LOCATION = 100;
	public final static int MY_PERMISSIONS_REQUEST_WTB_LOCATION = 101;
	public final static int MY_PERMISSIONS_REQUEST = 102;
	public final static int MY_PERMISSIONS_REQUEST_CAMERA_PRODUCTREGISTER = 110;
	public final static int MY_PERMISSIONS_REQUEST_CAMERA_LIVECHAT = 111;
	public final static int MY_PERMISSIONS_REQUEST_CAMERA_MARKETEVENT = 112;
	
	/**
	 * Fine and coarse location go out in one request under the caller's code. The grant results
	 * come back in that same order.
	 */
	public static void checkLocationPermission(Activity activity, int request) {
		LogTool.FunctionInAndOut(className, "checkLocationPermission", InAndOut.In);
		
		ActivityCompat.requestPermissions(activity,
				new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION},
				request);
		
		LogTool.FunctionInAndOut(className, "checkLocationPermission", InAndOut.Out);
	}
	
	/**
	 * Always uses code 102, so its result cannot be told apart from another request that also
	 * passes MY_PERMISSIONS_REQUEST.
	 */
	public static void checkPermission(Activity activity) {
		LogTool.FunctionInAndOut(className, "checkPermission", InAndOut.In);
		
		ActivityCompat.requestPermissions(activity,
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE
		},MY_PERMISSIONS_REQUEST);
		
		LogTool.FunctionInAndOut(className, "checkPermission", InAndOut.Out);
	}

	public static void checkCameraPermission(Activity activity, int request) {
		LogTool.FunctionInAndOut(className, "checkCameraPermission", InAndOut.In);
		
		// When camera is already granted, no request is made and no permission-result callback
		// will arrive, so the caller must go ahead on its own.
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.
				CAMERA) != PackageManager.PERMISSION_GRANTED) {
			
			ActivityCompat.requestPermissions(activity,
					new String[]{Manifest.permission.CAMERA}, request);
		}
		
		LogTool.FunctionInAndOut(className, "checkCameraPermission", InAndOut.Out);
	}
	
}
