/*
 * Setup-wizard step that shows the device serial number and registers the device to the member's
 * account, finishing with a result code for the outcome: 100 registered, 101 Next pressed while
 * logged in, 102 Next pressed while logged out, 103 already registered. Pressing Register
 * validates the email, then a query on the serial decides the path: already registered, register
 * at once if logged in, or open the login activity and register when it returns RESULT_OK with
 * data. Both network calls run in AsyncTasks that show the inherited progress dialog before and
 * dismiss it after. A successful registration stores the hasRegistered flag in MyGlobalVars, so a
 * later onCreate finishes this step at once.
 */
package com.teltario.ia.asusapp.SetupWizard;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltario.api.ApiClient;
import com.teltario.api.request.QueryRequest;
import com.teltario.api.request.RegisterRequest;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.setupwizard.BaseSetupWizardActivity;

import core.base.app.api.member.LoginState;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.util.ToastUtil;

public class SetupWizardProductsRegisterActivity extends BaseSetupWizardActivity
{
  private final String tag = SetupWizardProductsRegisterActivity.class.getSimpleName();
  /**
   * Read once when the activity is built; the same value is shown in the sn view and sent in both
   * the query and the register request.
   */
  private String serialNumber = Build.SERIAL;
  private TextView serialNumberView;

  /**
   * Runs after each setContentView in onCreate and onConfigurationChanged, because a new layout
   * brings new views whose text and listeners must be set again.
   */
  private void initViews()
  {
    findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        SetupWizardProductsRegisterActivity.this.onBackPressed();
      }
    });
    FrameLayout nextButton = (FrameLayout)findViewById(R.id.next_btn);
    Button registerButton = (Button)findViewById(R.id.register);
    this.serialNumberView = ((TextView)findViewById(R.id.sn));
    this.serialNumberView.setText(this.serialNumber);
    registerButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Nothing happens unless the email check passes; the query result then chooses between
        // finishing, registering and logging in.
        if (EmailValidator.validate(SetupWizardProductsRegisterActivity.this.activity))
          SetupWizardProductsRegisterActivity.this.queryDeviceRegistration();
      }
    });
    nextButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Next never registers anything; it only reports 101 or 102 depending on the login state.
        if (LoginState.isLoggedIn())
        {
          SetupWizardProductsRegisterActivity.this.onLoginSuccess();
          return;
        }
        SetupWizardProductsRegisterActivity.this.skipPage();
      }
    });
  }

  /**
   * 9764 is the request code matched in onActivityResult; the registerMyDevice extra makes the
   * login step show LoginFragment and leave without animation.
   */
  private void startLoginActivity()
  {
    Intent intent = new Intent(this.activity, SetupWizardLoginActivity.class);
    intent.putExtra("registerMyDevice", true);
    startActivityForResult(intent, 9764);
    overridePendingTransition(0, 0);
  }

  /**
   * Result code 102; only the pre-API-24 path plays the slide-next transition after finishing.
   */
  private void skipPage()
  {
    LogTool.log("SetupWizardProductsRegisterActivity", "skipThisPage", LogTool.InAndOut.In);
    if (this.sdkInt >= Build.VERSION_CODES.N)
    {
      finishWithResult(102);
    }
    else
    {
      setResult(102);
      finish();
      overridePendingTransition(R.anim.suw_slide_next_in, R.anim.suw_slide_next_out);
    }
    LogTool.log("SetupWizardProductsRegisterActivity", "skipThisPage", LogTool.InAndOut.Out);
  }

  /**
   * Result code 101, reached only from Next while logged in.
   */
  private void onLoginSuccess()
  {
    LogTool.log("SetupWizardProductsRegisterActivity", "loginSuccess", LogTool.InAndOut.In);
    if (this.sdkInt >= Build.VERSION_CODES.N)
    {
      finishWithResult(101);
    }
    else
    {
      setResult(101);
      finish();
    }
    LogTool.log("SetupWizardProductsRegisterActivity", "loginSuccess", LogTool.InAndOut.Out);
  }

  /**
   * Result code 103, reached when the query reports status 0.
   */
  private void finishAlreadyRegistered()
  {
    LogTool.log("SetupWizardProductsRegisterActivity", "hasRegistered", LogTool.InAndOut.In);
    if (this.sdkInt >= Build.VERSION_CODES.N)
    {
      finishWithResult(103);
      finish();
    }
    else
    {
      setResult(103);
      finish();
    }
    LogTool.log("SetupWizardProductsRegisterActivity", "hasRegistered", LogTool.InAndOut.Out);
  }

  /**
   * Result code 100, reached after a registration with status 1 or from onCreate when the
   * hasRegistered flag is set.
   */
  private void finishRegisterSuccess()
  {
    LogTool.log("SetupWizardProductsRegisterActivity", "registerSuccess", LogTool.InAndOut.In);
    if (this.sdkInt >= Build.VERSION_CODES.N)
    {
      finishWithResult(100);
      finish();
    }
    else
    {
      setResult(100);
      finish();
    }
    LogTool.log("SetupWizardProductsRegisterActivity", "registerSuccess", LogTool.InAndOut.Out);
  }

  /**
   * Sends a RegisterRequest for serialNumber off the main thread and reads StatusCode from the
   * reply.
   */
  private void registerDevice()
  {
    LogTool.log("SetupWizardProductsRegisterActivity", "startRegisterMyDevice", LogTool.InAndOut.In);
    new AsyncTask<Void, Void, Integer>()
    {
      protected Integer registerInBackground(Void[] params)
      {
        Integer statusCode;
        try
        {
          statusCode = ApiClient.send(new RegisterRequest(SetupWizardProductsRegisterActivity.this.serialNumber)).getInt("StatusCode");
        }
        catch (Exception e)
        {
          e.printStackTrace();
          LogTool.log("SetupWizardProductsRegisterActivity", "startRegisterMyDevice", e);
          // A failed call maps to 0, which is neither 1 nor 3, so it ends in the generic failure
          // toast.
          statusCode = 0;
        }
        return statusCode;
      }

      protected Integer doInBackground(Void... params)
      {
        return registerInBackground(params);
      }

      // Status 3 and 1 are the known outcomes; anything else is shown as a failure.
      protected void onPostExecute(Integer statusCode)
      {
        SetupWizardProductsRegisterActivity.this.progressDialog.dismiss();
        // Status 3 shows its message and leaves the user on this page.
        if (statusCode.intValue() == 3)
        {
          ToastUtil.showToast(SetupWizardProductsRegisterActivity.this.activity, R.string.myproduct_reg_9);
        }
        else if (statusCode.intValue() == 1)
        {
          // On status 1 the step finishes with 100 and the flag is stored so a later launch skips
          // the page.
          ToastUtil.showToast(SetupWizardProductsRegisterActivity.this.activity, R.string.myproduct_reg_11);
          SetupWizardProductsRegisterActivity.this.finishRegisterSuccess();
          MyGlobalVars.putBoolean("hasRegistered", true);
        }
        else
        {
          // Any other code, including 0 from a failed call, shows the failure message and stays on
          // the page.
          ToastUtil.showToast(SetupWizardProductsRegisterActivity.this.activity, R.string.myproduct_reg_10);
        }
      }

      protected void onPreExecute()
      {
        SetupWizardProductsRegisterActivity.this.progressDialog.show();
      }
    }
    .execute(new Void[0]);
    LogTool.log("SetupWizardProductsRegisterActivity", "startRegisterMyDevice", LogTool.InAndOut.Out);
  }

  /**
   * Sends a QueryRequest for serialNumber off the main thread and returns its StatusCode.
   */
  private void queryDeviceRegistration()
  {
    LogTool.log("SetupWizardProductsRegisterActivity", "findMyDeviceName", LogTool.InAndOut.In);
    new AsyncTask<Void, Void, Integer>()
    {
      protected Integer queryInBackground(Void[] params)
      {
        try
        {
          return Integer.valueOf(ApiClient.send(new QueryRequest(SetupWizardProductsRegisterActivity.this.serialNumber)).getInt("StatusCode"));
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        // A failed query returns -1, which is not 0, so onPostExecute goes on to register when
        // logged in or to the login screen otherwise.
        return Integer.valueOf(-1);
      }

      protected Integer doInBackground(Void... params)
      {
        return queryInBackground(params);
      }

      // Status 0 means this serial number is already registered.
      protected void onPostExecute(Integer statusCode)
      {
        SetupWizardProductsRegisterActivity.this.progressDialog.dismiss();
        // Status 0 means the serial is already registered; the page finishes with 103 and no
        // registration is sent.
        if (statusCode.intValue() == 0)
        {
          ToastUtil.showToast(SetupWizardProductsRegisterActivity.this.activity, R.string.asus_product_has_registered);
          SetupWizardProductsRegisterActivity.this.finishAlreadyRegistered();
        }
        else if (LoginState.isLoggedIn())
        {
          SetupWizardProductsRegisterActivity.this.registerDevice();
        }
        else
        {
          // Registration continues in onActivityResult once the login step returns.
          SetupWizardProductsRegisterActivity.this.startLoginActivity();
        }
        LogTool.log("SetupWizardProductsRegisterActivity", "findMyDeviceName", 1);
      }

      protected void onPreExecute()
      {
        SetupWizardProductsRegisterActivity.this.progressDialog.show();
      }
    }
    .execute(new Void[0]);
    LogTool.log("SetupWizardProductsRegisterActivity", "findMyDeviceName", LogTool.InAndOut.Out);
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    LogTool.log("SetupWizardProductsRegisterActivity", "onActivityResult", LogTool.InAndOut.In);
    // Only a RESULT_OK login result that carries data starts registration; a cancelled or
    // data-less return leaves the page open for another try.
    if ((requestCode == 9764) && (resultCode == RESULT_OK) && (data != null))
      registerDevice();
    super.onActivityResult(requestCode, resultCode, data);
    LogTool.log("SetupWizardProductsRegisterActivity", "onActivityResult", LogTool.InAndOut.Out);
  }

  public void onBackPressed()
  {
    super.onBackPressed();
    // Leaving this page always plays the slide-back animation.
    overridePendingTransition(R.anim.sud_slide_back_in, R.anim.sud_slide_back_out);
  }

  /**
   * The layout is inflated again on a configuration change, and initViews then rebinds the buttons
   * and serial text.
   */
  public void onConfigurationChanged(Configuration newConfig)
  {
    setContentView(R.layout.setupwizard_product_register);
    initViews();
    super.onConfigurationChanged(newConfig);
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    LogTool.log("SetupWizardProductsRegisterActivity", "onCreate", LogTool.InAndOut.In);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.setupwizard_product_register);
    // A registration stored earlier finishes the step with 100 right away.
    if (MyGlobalVars.getBoolean("hasRegistered", false))
      finishRegisterSuccess();
    // The ROTATABLE extra, false when absent, sets both the orientation and the inherited
    // rotatable field.
    if ((getIntent() != null) && (getIntent().getBooleanExtra("ROTATABLE", false)))
    {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
      this.rotatable = true;
    }
    else
    {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      this.rotatable = false;
    }
    initViews();
    LogTool.log("SetupWizardProductsRegisterActivity", "onCreate", LogTool.InAndOut.Out);
  }
}
