/*
 * Runs two kinds of lookup on short-lived background threads and posts their results to the main
 * looper, where the attached view receives them. start reads the product list from the
 * service-centre request and turns each row into a filter option with an id and a name.
 * searchNearbyWithFilters gathers the ids of the selected options, asks the API for centres near a
 * location in the current locale's country, and keeps the rows whose product list shares an id
 * with those keys. A view must be attached before a search, and results that arrive after
 * detachView are dropped.
 */
package com.teltario.ia.asusapp.Phone.RepairCenter;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teltario.api.ApiClient;
import com.teltario.api.servicecenter.ServiceCenterRequest;
import com.teltario.ia.asusapp.MyGlobalVars;

import lib.common.core.data.model.RepairCenterFilterOption;
import lib.common.core.data.model.RepairCenterItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import core.base.app.settings.AppSettings;

/**
 * Finds the service centres of the device's country nearest a location, optionally only those
 * offering one of the chosen products, and loads the product filter. Work runs off the main
 * thread; results reach the view on it.
 */
public class RepairCenterLocator {
    /**
     * Bound to the main looper, so the posted result callbacks reach the view on the UI thread
     * while the work runs elsewhere.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each posted callback checks this for null, so results that arrive after detachView are
     * dropped.
     */
    private RepairCenterMapCallback view;

    public void attachView(RepairCenterMapCallback view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    /** Loads the product filter options. */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<RepairCenterFilterOption> options = new ArrayList<>();
                try {
                    JSONArray rows = ApiClient.requestJsonArray(new ServiceCenterRequest());
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        options.add(new RepairCenterFilterOption(row.optString("id"), row.optString("name")));
                    }
                } catch (Exception e) {
                    Log.d("myasus", "<RepairCenterLocator><start> " + e);
                }
                // Posted even after a failure, so the view gets whatever options were parsed
                // before it (possibly none) and no error callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.onRepairCentersUpdated(options);
                        }
                    }
                });
            }
        }).start();
    }

    public void searchNearby(Location location) {
        searchNearbyWithFilters(location, null);
    }

    /** Centres nearest the location; with options, only those offering a selected one. */
    public void searchNearbyWithFilters(final Location location, final ArrayList<RepairCenterFilterOption> options) {
        // Called with no null check on view, so attachView must come first.
        view.showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<RepairCenterItem> centers = new ArrayList<>();
                // Empty keys mean no filtering, so null options and an all-unticked list both keep
                // every centre.
                ArrayList<String> keys = new ArrayList<>();
                if (options != null) {
                    for (RepairCenterFilterOption option : options) {
                        if (option.selected) {
                            keys.add(option.id);
                        }
                    }
                }
                boolean loaded = true;
                try {
                    MyGlobalVars.Api.qryServiceCenterInfoByLastUpdate("2011/11/01", AppSettings.getCurrentLocale().getISO3Country(),
                            String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), "Kilometers");
                    // The API call's return value is unused. The rows come from the shared
                    // MyGlobalVars.serviceCenterData list, read right after the call.
                    for (HashMap<String, String> row : MyGlobalVars.serviceCenterData) {
                        // Example: with keys [3, 7], a row whose SC_PRODUCT is "1, 7" is kept and
                        // one with "1,2" is skipped.
                        if (keys.isEmpty() || offersAny(row.get("SC_PRODUCT"), keys)) {
                            centers.add(new RepairCenterItem(row));
                        }
                    }
                } catch (Exception e) {
                    Log.d("myasus", "<RepairCenterLocator><searchNearby> " + e);
                    // Any exception, even after some centres were added, makes the view get a
                    // location error instead of the partial list.
                    loaded = false;
                }
                // Copied into a final local because loaded is reassigned and the posted Runnable
                // can only capture effectively final values.
                final boolean ok = loaded;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null) {
                            return;
                        }
                        view.dismissLoadingView();
                        // An empty result is reported the same way as a failure, as a location
                        // error.
                        if (!ok || centers.isEmpty()) {
                            view.showLocationError();
                        } else {
                            view.onRepairCentersLoaded(centers);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Splits the comma-separated ids and trims each, so " 7" matches key "7". The comparison is
     * exact and case-sensitive, and a row without SC_PRODUCT never matches.
     */
    private static boolean offersAny(String productIds, ArrayList<String> keys) {
        if (productIds == null) {
            return false;
        }
        for (String id : productIds.split(",")) {
            if (keys.contains(id.trim())) {
                return true;
            }
        }
        return false;
    }
}
