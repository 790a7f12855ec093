package com.teltario.ia.asusapp.SetupWizard;

import android.content.Intent;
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
  private boolean registerMyDevice;

  // An empty result counts as not granted.
  private boolean allPermissionsGranted(int[] paramArrayOfInt)
  {
    boolean bool = false;
    if (paramArrayOfInt.length != 0)
    {
      for (int i = 0; i < paramArrayOfInt.length; i++)
        if (paramArrayOfInt[i] != 0)
          return bool;
      bool = true;
    }
    return bool;
  }

  private void finishWithOk()
  {
    // API 24 and above go through finishWithResult; older versions set RESULT_OK (-1) and finish
    // directly.
    if (this.sdkInt >= 24)
    {
      finishWithResult(-1);
      finish();
    }
    else
    {
      setResult(-1);
      finish();
    }
  }

  /**
   * 102 is the same code SetupWizardProductsRegisterActivity sends when its page is skipped.
   */
  public void finishWithCode102()
  {
    if (this.sdkInt >= 24)
    {
      finishWithResult(102);
      return;
    }
    setResult(102);
    finish();
  }

  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    LogTool.log("SetupWizardLoginActivity", "onActivityResult", LogTool.InAndOut.In);
    // Request 10 returning RESULT_OK restarts the login; every other result is handed to the login
    // fragment.
    if ((paramInt1 == 10) && (paramInt2 == -1))
    {
      this.loginController.handleRequestOk();
      return;
    }
    try
    {
      this.loginController.resultHandler.onActivityResult(paramInt1, paramInt2, paramIntent);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      LogTool.log("SetupWizardLoginActivity", "onActivityResult", localException);
      // When the fragment throws, this returns early and super.onActivityResult is not called.
      return;
    }
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    LogTool.log("SetupWizardLoginActivity", "onActivityResult", LogTool.InAndOut.Out);
  }

  public void onBackPressed()
  {
    LogTool.log("SetupWizardLoginActivity", "onBackPressed", LogTool.InAndOut.In);
    LogTool.log("SetupWizardLoginActivity", "onBackPressed: " + getFragmentManager().getBackStackEntryCount(), LogTool.InAndOut.In);
    // Fragments on the back stack are popped one at a time before the activity itself closes.
    if (getFragmentManager().getBackStackEntryCount() > 0)
    {
      getFragmentManager().popBackStack();
    }
    else
    {
      super.onBackPressed();
      // The registration caller opens this screen with no transition, so closing it also uses
      // none.
      if (!this.registerMyDevice)
        overridePendingTransition(R.anim.sud_slide_back_in, R.anim.sud_slide_back_out);
      else
        overridePendingTransition(0, 0);
    }
  }

  protected void onCreate(Bundle paramBundle)
  {
    LogTool.log("SetupWizardLoginActivity", "onCreate", LogTool.InAndOut.In);
    super.onCreate(paramBundle);
    setContentView(R.layout.setupwizard_login);
    if (LoginState.isLoggedIn())
      finishWithOk();
    if (getIntent() != null)
      this.registerMyDevice = getIntent().getBooleanExtra("registerMyDevice", false);
    // 4 lets the sensor choose the orientation; 1 locks the screen to portrait.
    if (this.rotatable)
      setRequestedOrientation(4);
    else
      setRequestedOrientation(1);
    this.loginController = LoginHelper.getInstance(this);
    // Only on first creation; after recreation the fragment manager restores the existing
    // fragment, and replacing it would drop its state.
    if (paramBundle == null)
    {
      if (this.registerMyDevice)
        getFragmentManager().beginTransaction().replace(R.id.login_frag, new LoginFragment()).commit();
      else
        getFragmentManager().beginTransaction().replace(R.id.login_frag, new RegisterFragment()).commit();
    }
    LogTool.log("SetupWizardLoginActivity", "onCreate", LogTool.InAndOut.Out);
  }

  public void onRequestPermissionsResult(int paramInt, String[] paramArrayOfString, int[] paramArrayOfInt)
  {
    // Login starts only for request 11 when every permission was granted, and the email check runs
    // only in that case.
    if ((paramInt == 11) && (allPermissionsGranted(paramArrayOfInt)) && (EmailValidator.validate(this.activity)))
      this.loginController.handleRequestOk();
    super.onRequestPermissionsResult(paramInt, paramArrayOfString, paramArrayOfInt);
  }
}
