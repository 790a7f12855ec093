/*
 * Runs the service-center screen: the fragment in service_center_frag, when it is a
 * ServiceCenterBaseFrag, receives refreshMap, showList and hideList calls, while this activity
 * owns the toolbar menu, the filter dialog and back handling. During onCreate a background thread
 * downloads the service-center filter entries, turns each JSON object into a string map with an
 * extra state of "0", and hands the list to a ServiceCenterFilter. Confirming the filter dialog
 * copies its selected items into selectedFilters and asks the fragment to refresh its map with
 * them. The refresh, filter and list menu items stay hidden until setActionBarButtonsVisible(true)
 * rebuilds the menu.
 */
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
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceCenterActivity extends BaseActivity2 {
    private final String logTag = "ServiceCenterActivity";
    /**
     * onCreateOptionsMenu reads this flag for all three service-center items. It starts false, so
     * those items are hidden until setActionBarButtonsVisible changes it.
     */
    private boolean actionBarButtonsVisible = false;
    /**
     * This list is rebuilt on each confirm of the filter dialog and passed to the fragment's
     * refreshMap; the menu refresh button reuses the last selection.
     */
    private final ArrayList<String> selectedFilters = new ArrayList<String>();
    private ServiceCenterFilter filterHelper;
    /**
     * The loader thread fills this list, and it stays empty if the request fails, which makes
     * showFilterList show the no-data dialog.
     */
    private ArrayList<HashMap<String, String>> scFilterData = new ArrayList<HashMap<String, String>>();
    private final DialogInterface.OnClickListener filterListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            LogTool.trace(logTag, "checkListener", InAndOut.In);

            // Clearing before addAll makes the list hold exactly the latest dialog selection, with
            // nothing left over from earlier confirmations.
            selectedFilters.clear();
            selectedFilters.addAll(filterHelper.getSelectedItems());
            refreshMap();
            AnalyticsTracker.trackEvent(trackingPath + "/Filter/Submit");

            LogTool.trace(logTag, "checkListener", InAndOut.Out);
        }
    };

    /**
     * Activity life cycle callbacks
     */
    @Override
    public void onBackPressed() {
        LogTool.trace(logTag, "onBackPressed", InAndOut.In);

        // Back is handled in this order: pop the fragment back stack, then close an open list in
        // the service-center fragment, and only then leave the activity.
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            Fragment f = getFragmentManager().findFragmentById(R.id.service_center_frag);
            if (f != null && (f instanceof ServiceCenterBaseFrag)) {
                // A showing list consumes the press: hideList is called and the activity stays
                // open.
                if (((ServiceCenterBaseFrag) f).isListShowing()) {
                    ((ServiceCenterBaseFrag) f).hideList();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }

        LogTool.trace(logTag, "onBackPressed", InAndOut.Out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogTool.trace(logTag, "onCreate", InAndOut.In);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_center_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.phone_home_sc);

        // The filter helper must exist before loadSCFilterData starts, because the loader thread
        // calls setFilterData on it.
        filterHelper = new ServiceCenterFilter(this, filterListener);
        loadSCFilterData();

        trackingPath = AnalyticsTracker.getPath("ServiceCenter");

        LogTool.trace(logTag, "onCreate", InAndOut.Out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogTool.trace(logTag, "onCreateOptionsMenu", InAndOut.In);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);

        if (menu != null) {
            // All three items follow the one flag. For example, after
            // setActionBarButtonsVisible(false), the next menu build hides refresh, filter and
            // list together.
            menu.findItem(R.id.menu_map_refresh).setVisible(actionBarButtonsVisible);
            menu.findItem(R.id.menu_sc_filter).setVisible(actionBarButtonsVisible);
            menu.findItem(R.id.menu_sc_list).setVisible(actionBarButtonsVisible);
        }

        LogTool.traceReturn(logTag, "onCreateOptionsMenu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LogTool.trace(logTag, "onDestroy", InAndOut.In);

        super.onDestroy();

        LogTool.trace(logTag, "onDestroy", InAndOut.Out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogTool.trace(logTag, "onOptionsItemSelected", InAndOut.In);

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

        LogTool.traceReturn(logTag, "onOptionsItemSelected");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        LogTool.trace(logTag, "onStart", InAndOut.In);

        // screenName is set before super.onStart() runs, so any use of it in the base onStart
        // already sees "ServiceLocation".
        screenName = "ServiceLocation";

        super.onStart();

        LogTool.trace(logTag, "onStart", InAndOut.Out);
    }

    @Override
    protected void onStop() {
        LogTool.trace(logTag, "onStop", InAndOut.In);
        super.onStop();
        LogTool.trace(logTag, "onStop", InAndOut.Out);
    }

    /**
     * public methods
     */
    public void setActionBarButtonsVisible(boolean value) {
        LogTool.trace(logTag, "showActionBarBtn", InAndOut.In);

        actionBarButtonsVisible = value;
        // invalidateOptionsMenu makes the system call onCreateOptionsMenu again, which reads the
        // new flag.
        invalidateOptionsMenu();
    }

    /**
     * private methods
     */
    private void loadSCFilterData() {
        LogTool.trace(logTag, "loadSCFilterDataThread", InAndOut.In);

        // The network request runs off the UI thread, and nothing is posted back; results appear
        // only through filterHelper and scFilterData.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServiceCenterRequest scRequest = new ServiceCenterRequest();
                    JSONArray jsonData = ApiClient.requestJsonArray(scRequest);
                    // Each JSON object becomes one map of key to value string. For example,
                    // {"id":5} becomes id -> "5" plus state -> "0".
                    for (int i = 0; i < jsonData.length(); i++) {
                        HashMap<String, String> data = new HashMap<String, String>();
                        JSONObject object = (JSONObject) jsonData.get(i);
                        for (Iterator<String> iter = object.keys(); iter.hasNext(); ) {
                            String key = iter.next();
                            data.put(key, object.get(key).toString());
                        }
                        // state is added after the copy, so it overrides any state key the server
                        // sent, and every entry starts at "0".
                        data.put("state", "0");
                        scFilterData.add(data);
                    }
                    // setFilterData is reached only when the whole array parses. An exception
                    // skips it and is only printed, though entries added before the failure stay
                    // in scFilterData.
                    filterHelper.setFilterData(scFilterData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        LogTool.trace(logTag, "loadSCFilterDataThread", InAndOut.Out);
    }

    private void refreshMap() {
        LogTool.trace(logTag, "map_refresh", InAndOut.In);

        // Nothing happens when service_center_frag holds no fragment or one of another type.
        Fragment f = getFragmentManager().findFragmentById(R.id.service_center_frag);
        if (f != null && (f instanceof ServiceCenterBaseFrag)) {
            ((ServiceCenterBaseFrag) f).refreshMap(selectedFilters);
        }

        LogTool.trace(logTag, "map_refresh", InAndOut.Out);
    }

    private void showFilterList() {
        LogTool.trace(logTag, "showSCFilterList", InAndOut.In);

        AnalyticsTracker.trackScreen(trackingPath + "/Filter");

        // scFilterData is not reassigned in this class, so emptiness is the real test: an empty
        // list means loading has not finished, has failed, or returned no entries.
        if (scFilterData != null && scFilterData.size() > 0) {
            filterHelper.showDialog();
        } else {
            DialogUtil.showNoData(this);
        }

        LogTool.trace(logTag, "showSCFilterList", InAndOut.Out);
    }

    private void showSCList() {
        LogTool.trace(logTag, "showSCList", InAndOut.In);

        AnalyticsTracker.trackScreen(trackingPath + "/List");

        // As with refreshMap, the list is shown only when the slot holds a ServiceCenterBaseFrag.
        Fragment f = getFragmentManager().findFragmentById(R.id.service_center_frag);
        if (f != null && (f instanceof ServiceCenterBaseFrag)) {
            ((ServiceCenterBaseFrag) f).showList();
        }

        LogTool.trace(logTag, "showSCList", InAndOut.Out);
    }
}
