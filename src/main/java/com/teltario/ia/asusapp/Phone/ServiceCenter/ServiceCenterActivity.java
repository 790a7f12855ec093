package com.teltario.ia.asusapp.Phone.ServiceCenter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.teltario.api.ApiClient;
import com.teltario.api.servicecenter.ServiceCenterRequest;
import com.teltario.ia.asusapp.BaseActivity2;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.DialogUtils;
import com.teltario.ia.asusapp.UIComponent.Logger;
import com.teltario.ia.asusapp.UIComponent.Logger.LogPhase;
import com.teltario.ia.asusapp.analytics.AnalyticsPath;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service-center map screen; its refresh, filter and list toolbar actions stay hidden until
 * setActionBarButtonsVisible(true) is called.
 */
public class ServiceCenterActivity extends BaseActivity2 {
    private final String logTag = "ServiceCenterActivity";
    private boolean actionBarButtonsVisible = false;
    private final ArrayList<String> selectedFilters = new ArrayList<String>();
    private ServiceCenterFilter filterHelper;
    private ArrayList<HashMap<String, String>> scFilterData = new ArrayList<HashMap<String, String>>();
    /**
     * On dialog confirm, selectedFilters is replaced with the dialog's current selection, the map
     * is redrawn with it, and the submit is tracked.
     */
    private final DialogInterface.OnClickListener filterListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Logger.trace(logTag, "checkListener", LogPhase.In);

            selectedFilters.clear();
            selectedFilters.addAll(filterHelper.getSelectedItems());
            refreshMap();
            AnalyticsTracker.trackEvent(trackingPath + "/Filter/Submit");

            Logger.trace(logTag, "checkListener", LogPhase.Out);
        }
    };

    /**
     * Activity life cycle callbacks
     */
    @Override
    public void onBackPressed() {
        Logger.trace(logTag, "onBackPressed", LogPhase.In);

        FragmentManager fm = getFragmentManager();
        // Back order: pop a fragment back-stack entry first, then close an open list in the
        // service-center fragment, and only then finish the activity.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            Fragment f = getFragmentManager().findFragmentById(R.id.service_center_frag);
            if (f != null && (f instanceof ServiceCenterBaseFrag)) {
                if (((ServiceCenterBaseFrag) f).isListShowing()) {
                    ((ServiceCenterBaseFrag) f).hideList();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }

        Logger.trace(logTag, "onBackPressed", LogPhase.Out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.trace(logTag, "onCreate", LogPhase.In);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_center_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        b().a(R.string.phone_home_sc);

        // filterHelper must exist before loadSCFilterData starts, because the background thread
        // hands it the loaded rows.
        filterHelper = new ServiceCenterFilter(this, filterListener);
        loadSCFilterData();

        // The filter listener and the menu actions build their analytics paths by appending
        // "/Filter", "/List" or "/Filter/Submit" to this value.
        trackingPath = AnalyticsPath.getPath("ServiceCenter");

        Logger.trace(logTag, "onCreate", LogPhase.Out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.trace(logTag, "onCreateOptionsMenu", LogPhase.In);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);

        if (menu != null) {
            menu.findItem(R.id.menu_map_refresh).setVisible(actionBarButtonsVisible);
            menu.findItem(R.id.menu_sc_filter).setVisible(actionBarButtonsVisible);
            menu.findItem(R.id.menu_sc_list).setVisible(actionBarButtonsVisible);
        }

        Logger.traceReturn(logTag, "onCreateOptionsMenu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        Logger.trace(logTag, "onDestroy", LogPhase.In);

        super.onDestroy();

        Logger.trace(logTag, "onDestroy", LogPhase.Out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.trace(logTag, "onOptionsItemSelected", LogPhase.In);

        switch (item.getItemId()) {
            case R.id.menu_map_refresh:
                refreshMap();
                break;
            case R.id.menu_sc_filter:
                showFilterList();
                break;
            case R.id.menu_sc_list:
                showSCList();
                break;
            default:
                break;
        }

        Logger.traceReturn(logTag, "onOptionsItemSelected");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        Logger.trace(logTag, "onStart", LogPhase.In);

        // Assigned before super.onStart() so the value is already set when the base onStart runs.
        screenName = "ServiceLocation";

        super.onStart();

        Logger.trace(logTag, "onStart", LogPhase.Out);
    }

    @Override
    protected void onStop() {
        Logger.trace(logTag, "onStop", LogPhase.In);
        super.onStop();
        Logger.trace(logTag, "onStop", LogPhase.Out);
    }

    /**
     * public methods
     */
    public void setActionBarButtonsVisible(boolean value) {
        Logger.trace(logTag, "showActionBarBtn", LogPhase.In);

        actionBarButtonsVisible = value;
        // Forces onCreateOptionsMenu to run again, which applies the new visibility to all three
        // items.
        invalidateOptionsMenu();
    }

    /**
     * private methods
     */
    private void loadSCFilterData() {
        Logger.trace(logTag, "loadSCFilterDataThread", LogPhase.In);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServiceCenterRequest scRequest = new ServiceCenterRequest();
                    JSONArray jsonData = ApiClient.requestJsonArray(scRequest);
                    for (int i = 0; i < jsonData.length(); i++) {
                        HashMap<String, String> data = new HashMap<String, String>();
                        JSONObject object = (JSONObject) jsonData.get(i);
                        for (Iterator<String> iter = object.keys(); iter.hasNext(); ) {
                            String key = iter.next();
                            // Every value is stored via toString(), so numbers and nested JSON
                            // become strings.
                            data.put(key, object.get(key).toString());
                        }
                        // Each row gets "state" = "0", overwriting any server field of the same
                        // name.
                        data.put("state", "0");
                        scFilterData.add(data);
                    }
                    filterHelper.setFilterData(scFilterData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        Logger.trace(logTag, "loadSCFilterDataThread", LogPhase.Out);
    }

    private void refreshMap() {
        Logger.trace(logTag, "map_refresh", LogPhase.In);

        Fragment f = getFragmentManager().findFragmentById(R.id.service_center_frag);
        // Refresh, list and back handling all act only when the fragment in service_center_frag is
        // a ServiceCenterBaseFrag; otherwise refresh and list do nothing.
        if (f != null && (f instanceof ServiceCenterBaseFrag)) {
            ((ServiceCenterBaseFrag) f).refreshMap(selectedFilters);
        }

        Logger.trace(logTag, "map_refresh", LogPhase.Out);
    }

    private void showFilterList() {
        Logger.trace(logTag, "showSCFilterList", LogPhase.In);

        AnalyticsTracker.trackScreen(trackingPath + "/Filter");

        if (scFilterData != null && scFilterData.size() > 0) {
            filterHelper.showDialog();
        } else {
            DialogUtils.showNoData(this);
        }

        Logger.trace(logTag, "showSCFilterList", LogPhase.Out);
    }

    private void showSCList() {
        Logger.trace(logTag, "showSCList", LogPhase.In);

        AnalyticsTracker.trackScreen(trackingPath + "/List");

        Fragment f = getFragmentManager().findFragmentById(R.id.service_center_frag);
        if (f != null && (f instanceof ServiceCenterBaseFrag)) {
            ((ServiceCenterBaseFrag) f).showList();
        }

        Logger.trace(logTag, "showSCList", LogPhase.Out);
    }
}
