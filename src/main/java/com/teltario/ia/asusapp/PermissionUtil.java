/*
 * Gathers the app's runtime-permission handling in static helpers. isGranted reads the result
 * array passed to a permission callback. check tests the storage, account and phone grants, and
 * asks for them through CheckRuntimePermissionUtils when any is missing. The request methods start
 * the camera, location, video and audio prompts, and showPermissionDenied puts up the refusal
 * message. A caller's result callback must match the request codes passed in or fixed here.
 */
package com.teltario.ia.asusapp;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.teltario.ia.asusapp.UIComponent.CheckRuntimePermissionUtils;
import com.teltario.ia.asusapp.util.DialogUtil;

/**
 * Runtime permissions: asking for them, reading the answer, and telling the user when refused.
 * Request codes of capture: 111 photo, 112 video, 114 audio.
 */
public final class PermissionUtil {

    /**
     * Private constructor, so the class holds only static helpers and is never instantiated.
     */
    private PermissionUtil() {
    }

    /** True when every requested permission was granted; an empty answer (interrupted) is not. */
    public static boolean isGranted(int[] grantResults) {
        // A null or empty array counts as refused, so an interrupted request never reads as
        // granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        // One refused entry is enough: for [GRANTED, DENIED] the loop returns false at the second
        // element.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Alternate names that give the same answer as isGranted.
     */
    public static boolean isAllGranted(int[] grantResults) { return isGranted(grantResults); }
    public static boolean allGranted(int[] grantResults) { return isGranted(grantResults); }

    /** True when the app holds the storage, account and phone permissions; else asks for them. */
    public static boolean check(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Hands the request to CheckRuntimePermissionUtils and returns false at once; the user's
        // answer arrives later in the activity's permission callback, not in this return value.
        CheckRuntimePermissionUtils.checkPermission(activity);
        return false;
    }

    /**
     * requestPermission is another name for the camera request, and the caller's code is passed
     * through unchanged.
     */
    public static void requestPermission(Activity activity, int requestCode) { requestCameraPermission(activity, requestCode); }
    public static void requestCameraPermission(Activity activity, int requestCode) { CheckRuntimePermissionUtils.checkCameraPermission(activity, requestCode); }
    public static void requestLocationPermission(Activity activity, int requestCode) { CheckRuntimePermissionUtils.checkLocationPermission(activity, requestCode); }

    public static void requestVideoPermissions(Activity activity) {
        // Video needs both camera and microphone, so both are asked for together under code 112.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 112);
    }

    public static void requestAudioPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 114);
    }

    public static void showPermissionDenied(Activity activity) { DialogUtil.showMessage(activity, R.string.permission_denied); }
    public static void showDeniedMessage(Activity activity) { showPermissionDenied(activity); }
}
