/*
 * Drives one-button registration of the phone the app is running on. onCreate first checks a
 * "DeviceRegistered" preference; when it is set, the activity goes straight to MyProductActivity
 * and finishes. Otherwise findMyDevice sends an ownership request for Build.SERIAL. Status 6 fills
 * in the serial and "Type (Model)" views and shows the layout. Any other outcome goes to My
 * Product, and a valid non-6 status also stores the preference so later launches skip the lookup.
 * Pressing register sends a RegisterDeviceRequest on a plain thread and maps the returned
 * StatusCode to a tracked message, and only status 1 moves on to My Product.
 */
package com.teltario.ia.asusapp.Phone.ProductRegist;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltario.api.ApiClient;
import com.teltario.api.registration.OwnershipRequest;
import com.teltario.api.registration.RegisterDeviceRequest;
import com.teltario.ia.asusapp.BaseActivity2;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct.MyProductActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.UIComponent.LayoutUtil;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterThisDeviceActivity extends BaseActivity2 {

    private final String tag = "RegisterThisDeviceActivity";

    /**
     * Filled only by findMyDevice on status 6; the register button reads its text as the serial to
     * register.
     */
    private TextView snView;
    private TextView modelNameView;
    private View layoutView;

    /**
     * Runs the network call on a new thread and switches back to the UI thread for the dialogs,
     * because DialogUtil shows views.
     */
    private void registerDevice(final String sn) {
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RegisterDeviceRequest ma = new RegisterDeviceRequest(sn);
                    // Throws when the response has no integer StatusCode, which falls through to
                    // the catch below and shows the generic failure message.
                    final int statusCode = ApiClient.requestJson(ma).getInt("StatusCode");
                    progressDialog.dismiss();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Status codes map to messages: 1 shows success and leaves for My
                            // Product, 3 and 6 have their own failure texts, and any other value
                            // shows the generic failure text.
                            if(statusCode == 3){
                                DialogUtil.showTrackedMessage(context, R.string.myproduct_reg_9, "ServiceMain/QuickRegister/OneBtnRegister/Fail");
                            }else if(statusCode == 1){
                                DialogUtil.showTrackedMessage(context, R.string.myproduct_reg_11, "ServiceMain/QuickRegister/OneBtnRegister/Success");
                                goToMyProduct();
                            }else if(statusCode == 6){
                                DialogUtil.showTrackedMessage(context, R.string.invalidSN, "ServiceMain/QuickRegister/OneBtnRegister/Fail");
                            }else{
                                DialogUtil.showTrackedMessage(context, R.string.myproduct_reg_10, "ServiceMain/QuickRegister/OneBtnRegister/Fail");
                            }
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                    LogTool.logError(tag, "findView", e, 2);
                    progressDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.showMessage(context, R.string.myproduct_reg_10);
                        }
                    });
                }
            }
        }).start();
    }

    private void findViews(){

        LogTool.trace(tag, "onViewCreated", LogTool.InAndOut.In);

        layoutView = findViewById(R.id.layout);
        // The layout height is set to 13/18 of the screen width; for example, a 1080 px wide
        // screen gives 1080 × 0.7222… = 780 px.
        LayoutUtil.setHeight(layoutView, (int) (MyGlobalVars.screenWidth * 0.7222222222222222));

        FrameLayout registerOtherDevice = (FrameLayout) findViewById(R.id.register_otherdevice);
        Button register = (Button) findViewById(R.id.register);

        modelNameView = (TextView) findViewById(R.id.model_name);
        snView = (TextView) findViewById(R.id.sn);

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackClick("ServiceMain/QuickRegister/OneBtnRegister/Register");
                // Sends whatever the serial view holds at click time, which is the Build.SERIAL
                // value written on status 6.
                registerDevice(snView.getText().toString());
            }
        });

        registerOtherDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackClick("ServiceMain/QuickRegister/OneBtnRegister/More");
                goToMyProduct();
            }

        });

        LogTool.trace(tag, "onViewCreated", LogTool.InAndOut.Out);
    }

    private boolean isDeviceRegistered(){
        // True only when the key exists and holds true; a missing key or a stored false both lead
        // to a new lookup.
        return MyGlobalVars.getPreferences().contains("DeviceRegistered")&&MyGlobalVars.getPreferences().getBoolean("DeviceRegistered", false);
    }

    /**
     * apply() writes to disk asynchronously, so the only work done on this extra thread is filling
     * the editor.
     */
    private void saveRegisteredFlag(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyGlobalVars.getEditor().putBoolean("DeviceRegistered", true);
                MyGlobalVars.getEditor().apply();
            }
        }).start();
    }

    private void findMyDevice(){
        LogTool.trace(tag, "findMyDeviceName", LogTool.InAndOut.In);

        new AsyncTask<Void, Void, JSONObject>() {

            // Read once when the task is created, so the value shown in snView is exactly the
            // serial that was sent in the request.
            private String serailNumber = Build.SERIAL;

            @Override
            protected JSONObject doInBackground(Void... voids) {

                JSONObject jsonObject = null;

                try {
                    OwnershipRequest obj = new OwnershipRequest(serailNumber);
                    jsonObject = ApiClient.requestJson(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returns null on any request failure, and onPostExecute treats null like a status
                // other than 6, except that the device is not marked as registered.
                return jsonObject;
            }

            @Override
            protected void onPreExecute() {
                progressDialog.show();

            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                progressDialog.dismiss();

                if(jsonObject != null) {
                    try {
                        int statusCode = jsonObject.getInt("StatusCode");

                        // Status 6 means an ownership list came back, and only its first entry is
                        // shown; an empty array makes getJSONObject(0) throw a JSONException,
                        // which leads to My Product without setting the flag.
                        if(statusCode == 6) {
                            JSONArray jsonArray = jsonObject.getJSONArray("OwnerShip_List");

                            JSONObject productInfo = jsonArray.getJSONObject(0);

                            snView.setText(serailNumber);
                            modelNameView.setText(productInfo.getString("Type") + " (" + productInfo.getString("Model") +")");

                            layoutView.setVisibility(View.VISIBLE);

                            LogTool.logResult(tag, "findMyDeviceName", 0);
                            return;
                        }
                        // Reached for every valid status except 6, so the stored flag makes the
                        // next onCreate skip the lookup.
                        saveRegisteredFlag();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogTool.logException(tag, "findMyDeviceName", e);
                    }
                }

                // A null response, any other status, or a JSON error all leave for My Product; only
                // a valid status other than 6 marks the device as registered.
                goToMyProduct();
                LogTool.logResult(tag, "findMyDeviceName", 1);
            }
        }.execute();

        LogTool.trace(tag, "findMyDeviceName", LogTool.InAndOut.Out);
    }

    /**
     * FLAG_ACTIVITY_NO_ANIMATION and overridePendingTransition(0, 0) remove both transitions, and
     * finish() keeps this screen from coming back when the user presses back.
     */
    private void goToMyProduct(){
        Intent myProductIntent = new Intent(context, MyProductActivity.class);
        myProductIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(myProductIntent);
        overridePendingTransition(0, 0);
        context.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.registerthisdevice_activity);

        // Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.registermydevice));

        // Views are found before the lookup begins, because onPostExecute writes to snView,
        // modelNameView and layoutView.
        findViews();
        if(!isDeviceRegistered()){
            findMyDevice();
            // The screen is only tracked when the registration screen will actually stay open; the
            // registered branch leaves without tracking.
            actionName = "OneBtnRegister";
            AnalyticsTracker.trackScreen(actionName);
        }else{
            goToMyProduct();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set again each time the activity becomes visible, on top of the title set
        // in onCreate.
        getSupportActionBar().setTitle(getResources().getString(R.string.registermydevice));
    }
}
