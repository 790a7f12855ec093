package com.teltario.ia.asusapp.SetupWizard;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The wizard's steps read the device's account e-mail (GET_ACCOUNTS) before they log in or register
 * the device: with the permission granted a step goes on; without it the permission is asked for
 * (request 11) and the step waits for the answer.
 */
public class EmailValidator
{
  public static final int PERMISSION_REQUEST = 11;

  public static boolean validate(Activity activity)
  {
    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED)
      return true;
    Log.d("myasus", "<EmailValidator><validate> asking for GET_ACCOUNTS");
    ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.GET_ACCOUNTS }, PERMISSION_REQUEST);
    return false;
  }
}
