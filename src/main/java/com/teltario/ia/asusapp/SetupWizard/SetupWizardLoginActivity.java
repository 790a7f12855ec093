/*
 * Setup-wizard step that shows a login or register fragment and finishes with RESULT_OK once the
 * member is logged in. onCreate obtains the LoginHelper singleton, and the sign-up result and the
 * account-permission result are both routed to it, so loginController must be set before those
 * callbacks can act. The registerMyDevice extra picks which fragment is shown and whether leaving
 * animates. Back presses pop the fragment back stack first and only leave the activity when it is
 * empty.
 */
package com.teltario.ia.asusapp.SetupWizard;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginHelper;
import com.teltario.ia.asusapp.Phone.TutorialPage.LoginFragment;
import com.teltario.ia.asusapp.Phone.TutorialPage.RegisterFragment;
import com.teltario.ia.asusapp.R;
import com.teltario.setupwizard.BaseSetupWizardActivity;

import core.base.app.api.member.LoginState;
import com.teltario.ia.asusapp.UIComponent.LogTool;

public class SetupWizardLoginActivity extends BaseSetupWizardActivity
{
  private final String tag = SetupWizardLoginActivity.class.getSimpleName();
  private LoginHelper loginController;
  /**
   * Read from the "registerMyDevice" extra in onCreate and false when absent; true selects
   * LoginFragment and a back exit with no animation, false selects RegisterFragment and the
   * slide-back animation.
   */
  private boolean registerMyDevice;

  // An empty result counts as not granted.
  private boolean allPermissionsGranted(int[] grantResults)
  {
    // Stays false for an empty array; for {GRANTED, DENIED} the loop returns false at index 1, and
    // only when every entry is GRANTED does it reach true.
    boolean granted = false;
    if (grantResults.length != 0)
    {
      for (int i = 0; i < grantResults.length; i++)
        if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
          return granted;
      granted = true;
    }
    return granted;
  }

  private void finishWithOk()
  {
    // API 24 and above go through finishWithResult; older versions set RESULT_OK and finish
    // directly.
    if (this.sdkInt >= Build.VERSION_CODES.N)
    {
      finishWithResult(RESULT_OK);
      finish();
    }
    else
    {
      setResult(RESULT_OK);
      finish();
    }
  }

  /**
   * Result code 102; on API 24 and above only finishWithResult is called here, with no separate
   * finish call.
   */
  public void finishWithCode102()
  {
    if (this.sdkInt >= Build.VERSION_CODES.N)
    {
      finishWithResult(102);
      return;
    }
    setResult(102);
    finish();
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    LogTool.log("SetupWizardLoginActivity", "onActivityResult", LogTool.InAndOut.In);
    // The sign-up screen returning RESULT_OK has logged the member in; every other result is handed
    // to the login helper's resultHandler.
    if ((requestCode == LoginHelper.SIGN_UP_REQUEST) && (resultCode == RESULT_OK))
    {
      this.loginController.handleRequestOk();
      return;
    }
    try
    {
      // Any result other than a successful sign-up, including other request codes, is left to the
      // helper's handler.
      this.loginController.resultHandler.onActivityResult(requestCode, resultCode, data);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      LogTool.log("SetupWizardLoginActivity", "onActivityResult", e);
      // When the handler throws, this returns early and super.onActivityResult is not called.
      return;
    }
    super.onActivityResult(requestCode, resultCode, data);
    LogTool.log("SetupWizardLoginActivity", "onActivityResult", LogTool.InAndOut.Out);
  }

  public void onBackPressed()
  {
    LogTool.log("SetupWizardLoginActivity", "onBackPressed", LogTool.InAndOut.In);
    LogTool.log("SetupWizardLoginActivity", "onBackPressed: " + getFragmentManager().getBackStackEntryCount(), LogTool.InAndOut.In);
    // Each back press removes one fragment transaction while any remain on the stack.
    if (getFragmentManager().getBackStackEntryCount() > 0)
    {
      getFragmentManager().popBackStack();
    }
    else
    {
      super.onBackPressed();
      if (!this.registerMyDevice)
        overridePendingTransition(R.anim.sud_slide_back_in, R.anim.sud_slide_back_out);
      else
        overridePendingTransition(0, 0);
    }
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    LogTool.log("SetupWizardLoginActivity", "onCreate", LogTool.InAndOut.In);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.setupwizard_login);
    // A member who is already logged in is sent straight back with RESULT_OK.
    if (LoginState.isLoggedIn())
      finishWithOk();
    if (getIntent() != null)
      this.registerMyDevice = getIntent().getBooleanExtra("registerMyDevice", false);
    // rotatable is inherited from the base activity; when false the screen is locked to portrait.
    if (this.rotatable)
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    else
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    // The same helper instance is used later by onActivityResult and onRequestPermissionsResult.
    this.loginController = LoginHelper.getInstance(this);
    // On recreation the fragment manager restores the existing fragment, so the fragment is only
    // added on a fresh start to avoid stacking a second one.
    if (savedInstanceState == null)
    {
      if (this.registerMyDevice)
        getFragmentManager().beginTransaction().replace(R.id.login_frag, new LoginFragment()).commit();
      else
        getFragmentManager().beginTransaction().replace(R.id.login_frag, new RegisterFragment()).commit();
    }
    LogTool.log("SetupWizardLoginActivity", "onCreate", LogTool.InAndOut.Out);
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Login goes on only for the account permission request when every permission was granted, and
    // the email check runs only in that case.
    if ((requestCode == EmailValidator.PERMISSION_REQUEST) && (allPermissionsGranted(grantResults)) && (EmailValidator.validate(this.activity)))
      this.loginController.handleRequestOk();
    // The base class sees every permission result, whether or not login went on.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
}
