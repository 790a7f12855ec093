/*
 * Shows the signed-in user's appointments from the past week in a list. onCreate attaches the view
 * to the presenter before setContentView, because setContentView triggers onContentChanged, which
 * wires the RecyclerView and the no-data text and then sends the request built by
 * buildRequestJson. The presenter reports back through the AppointmentView callbacks:
 * showLoadingView and dismissLoadingView around the request, then onDataLoaded with the response.
 * That response's data array is filtered and handed to a new adapter. A broadcast receiver for the
 * appointment action stays registered from onCreate to onDestroy.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.Appointment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teltario.ia.asusapp.Phone.StoreManager.ChatView.BaseWebActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.Phone.StoreManager.StoreConstants;
import com.teltario.ia.asusapp.Phone.StoreManager.adapter.AppointmentAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import core.base.app.api.member.LoginState;

public class AppointmentListActivity extends BaseWebActivity implements AppointmentView {
    private final String TAG = AppointmentListActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    AppointmentPresenter presenter = new AppointmentPresenter();
    private RecyclerView recyclerView;
    private AppointmentAdapter adapter;
    private TextView noDataText;

    // Keeps only the entries whose status field is non-zero.
    private JsonArray filterActive(JsonArray data){
        // Each element must be a JSON object carrying the status key. The matching objects go into
        // a new array, and the input array is not modified.
        JsonArray arr = new JsonArray();
        for (int i = 0; i < data.size(); i++) {
            JsonObject json = data.get(i).getAsJsonObject();
            if (json.get(StoreConstants.KEY_STATUS).getAsInt() != 0)
                arr.add(json);
        }
        return arr;
    }

    public static void launch(Activity activity){
        activity.startActivity(new Intent(activity, AppointmentListActivity.class));
    }

    /**
     * The start date is today minus seven days in local time, formatted as yyyyMMdd, so a request
     * made on the 10th of a month asks from the 3rd onward. The type is fixed at 6.
     */
    public JsonObject buildRequestJson(){
        Calendar prevPeriod = Calendar.getInstance();
        prevPeriod.setTime(new Date());
        prevPeriod.add(Calendar.DATE, -7);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String dateAfter = sdf.format(prevPeriod.getTime());

        JsonObject req = new JsonObject();
        req.addProperty(StoreConstants.KEY_USER_ID, LoginState.getInstance().getUserId());
        req.addProperty(StoreConstants.KEY_START_DATE, dateAfter);
        req.addProperty(StoreConstants.KEY_TYPE, 6);
        return req;


    }

    @Override
    public void onDataLoaded(JsonObject data) {
        if (data != null) {
            if (data.get(StoreConstants.KEY_STATUS).getAsInt() == 0) {
                noDataText.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                JsonArray arr = filterActive(data.getAsJsonArray("data"));
                adapter = new AppointmentAdapter(arr);
                recyclerView.setAdapter(adapter);
            }
        }else{
            recyclerView.setVisibility(View.INVISIBLE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismissLoadingView() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onContentChanged() {
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        noDataText = (TextView) findViewById(R.id.no_data_tx);
        presenter.requestAppointments(buildRequestJson());
    }

    @Override
    protected int getTitleResId() {
        return R.string.stroe_Appointment_list_txt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.attachView(this);
        setContentView(R.layout.stroe_appointment_list);
        LogTool.log(TAG, "onCreate", "onCreate test");
        registerReceiver(receiver, new IntentFilter(StoreConstants.ACTION_APPOINTMENT));
    }

    @Override
    protected void onResume(){
        super.onResume();
        AnalyticsTracker.trackScreen(this, "ServiceTab-Dealersales-BookingList");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registerReceiver in onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    public void showLoadingView() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(getResources().getString(R.string.stroe_booking_progress));
        progressDialog.show();
    }

    /**
     * Field initializers run before onCreate, so the receiver is already set when registerReceiver
     * uses it, even though it is declared last.
     */
    BroadcastReceiver receiver = new AppointmentReceiver(this);
}
