/*
 * Runs the one-button device registration step of the tutorial. onCreate binds the views, then
 * looks up this device's serial number on the server in the background. If the lookup returns
 * ownership data, the model card with register and skip buttons is shown. Otherwise the user goes
 * home if logged in, or to TutorialLoginActivity in mode 0. Register either sends the registration
 * at once or first goes through login in mode 1, while skip goes through login in mode 2.
 * registerState records which login was started, and onActivityResult for request 9764 uses it to
 * choose between registering and going home.
 */
package com.teltario.ia.asusapp.Phone.TutorialPage;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltario.api.ApiClient;
import com.teltario.api.request.DeviceOwnershipRequest;
import com.teltario.api.request.DeviceRegisterRequest;
import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginManager;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.NewAccountNotifier;
import com.teltario.ia.asusapp.UIComponent.LayoutUtil;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import com.teltario.ia.asusapp.BaseActivity2;
import com.teltario.ia.asusapp.Phone.Init.handler.BackPressHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class TutorialProductsRegisterActivity extends BaseActivity2 {
  private final String tag = "TutorialProductsRegisterActivity";
  private BackPressHandler backHandler;

  private TextView modelNameView;
  private TextView serialNumberView;
  private View deviceInfoLayout;
  /**
   * Read once when the activity is constructed and sent in both the ownership lookup and the
   * registration request.
   */
  private String serialNumber = Build.SERIAL;
  // 0: login only, 1: register the device after login, 2: registration skipped
  private int registerState;

  /**
   * Must run before findMyDeviceName, whose result callback writes into the views bound here.
   */
  private void bindViews() {
    deviceInfoLayout = findViewById(R.id.layout);
    LayoutUtil.setWidth(findViewById(R.id.rl), (int) (MyGlobalVars.screenWidth * 0.7222222222222222));
    FrameLayout dontRegister = (FrameLayout) findViewById(R.id.dont_register);
    Button register = (Button) findViewById(R.id.register);
    modelNameView = (TextView) findViewById(R.id.model_name);
    serialNumberView = (TextView) findViewById(R.id.sn);
    register.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        AnalyticsTracker.trackEvent("Tutorial/QuickRegister/OneBtnRegister/Register");
        // A logged-in user registers straight away; otherwise login comes first and registration
        // follows from onActivityResult.
        if (LoginManager.isLoggedIn()) {
          registerMyDevice();
        } else {
          startLoginToRegister();
        }
      }
    });
    dontRegister.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        AnalyticsTracker.trackEvent("Tutorial/QuickRegister/OneBtnRegister/Pass");
        // Skip always goes through login in mode 2, even for a logged-in user; after a successful
        // login, onActivityResult just sends the user home.
        startLoginToSkip();
      }
    });
  }

  private void startLoginToRegister() {
    Intent intent2 = new Intent(activity, TutorialLoginActivity.class);
    intent2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    intent2.putExtra("registerMyDevice", 1);
    activity.startActivityForResult(intent2, 9764);
    // Setting the state after starting the login still works, because the result can only arrive
    // later on this same UI thread.
    registerState = 1;
  }

  private void startLoginToSkip() {
    Intent intent2 = new Intent(activity, TutorialLoginActivity.class);
    intent2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    intent2.putExtra("registerMyDevice", 2);
    activity.startActivityForResult(intent2, 9764);
    registerState = 2;
  }

  /**
   * Shared exit: saves the tutorial flag, opens home, then finishes this screen so it is not left
   * beneath home.
   */
  private void finishToHome() {
    markTutorialShown();
    HomeActivity.launch(activity);
    finish();
  }

  private void markTutorialShown() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        // The one tutorial-shown flag of every generation.
        MyGlobalVars.getEditor().putBoolean("HAS_SHOWN_TUTORIAL", true);
        MyGlobalVars.getEditor().apply();
      }
    }).start();
  }

  private void findMyDeviceName() {
    LogTool.log(tag, "findMyDeviceName", LogTool.InAndOut.In);
    new AsyncTask<Void, Void, JSONObject>() {
      @Override
      protected JSONObject doInBackground(final Void[] params) {
        // Any exception leaves the result null, which showDeviceInfo treats the same as a lookup
        // that found nothing.
        JSONObject result = null;
        try {
          result = ApiClient.send(new DeviceOwnershipRequest(serialNumber));
        } catch (final Exception e) {
          e.printStackTrace();
        }
        return result;
      }

      @Override
      protected void onPreExecute() {
        progressDialog.show();
      }

      @Override
      protected void onPostExecute(final JSONObject result) {
        showDeviceInfo(result);
      }

      protected void showDeviceInfo(final JSONObject result) {
        progressDialog.dismiss();
        if (result != null) {
          try {
            // Only StatusCode 6 with at least one OwnerShip_List entry shows the card; for
            // example, Type X and Model Y display as "X (Y)". An empty list makes getJSONObject(0)
            // throw JSONException, which is logged and then handled like a null result or any
            // other code.
            if (result.getInt("StatusCode") == 6) {
            JSONObject obj = result.getJSONArray("OwnerShip_List").getJSONObject(0);
            serialNumberView.setText(serialNumber);
            modelNameView.setText(obj.getString("Type") + " (" + obj.getString("Model") + ")");
            deviceInfoLayout.setVisibility(View.VISIBLE);
            screenName = "OneBtnRegister-Tutorial";
            AnalyticsTracker.trackScreen(screenName);
            LogTool.logStep(tag, "findMyDeviceName", 0);
            return;
            }
          } catch (JSONException e) {
            e.printStackTrace();
            LogTool.logError(tag, "findMyDeviceName", e);
          }
        }
        // With no device card to show, a logged-in user goes straight home and anyone else is sent
        // to plain login. Setting registerState to 0 makes a successful login end in finishToHome
        // too.
        if (LoginManager.isLoggedIn()) {
          finishToHome();
        } else {
          Intent intent = new Intent(activity, TutorialLoginActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
          intent.putExtra("registerMyDevice", 0);
          registerState = 0;
          activity.startActivityForResult(intent, 9764);
          LogTool.logStep(tag, "findMyDeviceName", 1);
        }
      }
    }.execute();
    LogTool.log(tag, "findMyDeviceName", LogTool.InAndOut.Out);
  }

  private void registerMyDevice() {
    LogTool.log(tag, "startRegisterMyDevice", LogTool.InAndOut.In);
    new AsyncTask<Void, Void, Integer>() {
      protected Integer doInBackground(final Void... params) {
        // Starts at 0, so a failed or throwing request, including a null response, lands in the
        // generic failure message below. statusCode is therefore never null when unboxed.
        Integer result = 0;
        try {
          result = ApiClient.send(new DeviceRegisterRequest(serialNumber)).getInt("StatusCode");
        } catch (Exception e) {
          e.printStackTrace();
          LogTool.logError(tag, "startRegisterMyDevice", e);
        }
        return result;
      }

      protected void onPreExecute() {
        progressDialog.show();
      }

      protected void onPostExecute(Integer result) {
        showRegisterResult(result);
      }

      private void showRegisterResult(final Integer statusCode) {
        progressDialog.dismiss();
        // Statuses 3 and 6 each have their own failure text, status 1 gets the success text, and
        // every other value, 0 included, gets the generic failure text. finishToHome runs after
        // any of them, so the user always ends up on home.
        if (statusCode == 3) {
          DialogUtil.showMessage(activity,
              R.string.myproduct_reg_9,
              "Tutorial/QuickRegister/OneBtnRegister/Fail");
        } else if (statusCode == 1) {
          DialogUtil.showMessage(activity,
              R.string.myproduct_reg_11,
              "Tutorial/QuickRegister/OneBtnRegister/Success");
        } else if (statusCode == 6) {
          DialogUtil.showMessage(activity,
              R.string.invalidSN,
              "Tutorial/QuickRegister/OneBtnRegister/Fail");
        } else {
          DialogUtil.showMessage(activity,
              R.string.myproduct_reg_10,
              "Tutorial/QuickRegister/OneBtnRegister/Fail");
        }
        finishToHome();
      }
    }.execute();
    LogTool.log(tag, "startRegisterMyDevice", LogTool.InAndOut.Out);
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
    LogTool.log(tag, "onActivityResult", LogTool.InAndOut.In);
    // Only a successful result for the login request is acted on; a cancelled login leaves the
    // user on this screen. A null intent goes home without checking registerState, so even mode 1
    // skips registration in that case.
    if (requestCode == 9764) {
      if (resultCode == Activity.RESULT_OK) {
        if (intent != null) {
          // A new account created during login is announced through the home screen, but only when
          // HomeActivity.instance is set.
          if (intent.getBooleanExtra("newAccountRegistered", false)) {
            if (HomeActivity.instance != null) {
              new NewAccountNotifier(HomeActivity.instance).notifyRegistered();
            }
          }
          if (registerState == 1) {
            registerMyDevice();
          } else {
            finishToHome();
          }
        } else {
          finishToHome();
        }
      }
    }

    // super runs for every request code and result code, after the handling above.
    super.onActivityResult(requestCode, resultCode, intent);
    LogTool.log(tag, "onActivityResult", LogTool.InAndOut.Out);
  }

  @Override
  public void onBackPressed() {
    backHandler.handleBackPress();
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    LogTool.log(tag, "onCreate", LogTool.InAndOut.In);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tutorial_product_register);
    backHandler = new BackPressHandler(this);
    bindViews();
    findMyDeviceName();
    LogTool.log(tag, "onCreate", LogTool.InAndOut.Out);
  }
}
