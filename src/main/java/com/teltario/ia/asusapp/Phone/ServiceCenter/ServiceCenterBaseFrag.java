/*
 * Holds what the map fragments share: the location list, the region, the info-panel views with
 * their show and hide animations, and a progress dialog. Subclasses supply the map itself through
 * the abstract methods. applyFilter runs the service-centre query for the region on a worker
 * thread and keeps the rows whose products match the filter keys. Back on the UI thread, it passes
 * them to loadLocations or shows a no-data message. showInfo fills the panel from one entry of
 * locations, chosen by index. The list helpers only forward to the info-panel methods.
 */
package com.teltario.ia.asusapp.Phone.ServiceCenter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import com.teltario.ia.asusapp.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * What the Google and web map fragments of ServiceCenterActivity share: the service centres near
 * the device (filtered by product), the info panel and its animations.
 */
public abstract class ServiceCenterBaseFrag extends Fragment {
    private final String logTag = "ServiceCenterBaseFrag";

    protected ArrayList<ServiceCenterLocation> locations = new ArrayList<ServiceCenterLocation>();
    /** The country of the shown centres when the device location is known; null shows the whole world. */
    protected String currentArea;
    /**
     * Set in onAttach by a cast, so attaching to any other activity throws ClassCastException.
     */
    protected ServiceCenterActivity parentActivity;
    protected String trackingPath;
    protected String screenName;
    /** ISO3 country the centres are asked for. */
    protected String region;
    protected boolean mapReady = false;
    protected LoadingProgressDialog progressDialog;
    protected Animation showInfoAnim;
    protected Animation hideInfoAnim;
    protected RelativeLayout infoTitleLayout;
    protected TextView infoTitle;
    protected TextView infoAddress;
    protected TextView infoHours;
    protected TextView infoProduct;
    protected Button infoPhone;

    protected abstract void loadLocations(ArrayList<HashMap<String, String>> rows);

    public abstract void refreshMap(ArrayList<String> filteredKeys);

    public abstract void hideInfo();

    public abstract boolean isInfoVisible();

    public abstract void openServiceList();

    public boolean isListShowing() {
        return isInfoVisible();
    }

    public void hideList() {
        hideInfo();
    }

    public void showList() {
        openServiceList();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parentActivity = (ServiceCenterActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the default locale's country, not from the device location. For example, a
        // locale with country TW gives "TWN".
        region = Locale.getDefault().getISO3Country();
        // Created here and dismissed in onDestroy, so it exists between those two calls.
        progressDialog = new LoadingProgressDialog(getActivity());
        showInfoAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.sc_info_show);
        hideInfoAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.sc_info_hide);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subclasses set screenName. While it is null, no screen is tracked.
        if (screenName != null) {
            AnalyticsTracker.trackScreen(screenName);
        }
    }

    @Override
    public void onDestroy() {
        // Dismissed before destruction so an open dialog is not left on the closing activity.
        progressDialog.dismiss();
        super.onDestroy();
    }

    /** Puts centre idx into the info title and panel; the phone button dials it. */
    public void showInfo(int idx) {
        LogTool.log(logTag, "showInfo", LogTool.InAndOut.In);
        // idx must be a valid index into locations, such as the position the list fragment sends,
        // or get throws.
        final ServiceCenterLocation location = locations.get(idx);
        // Name and service hours are parsed as HTML, while address, products and phone are shown
        // as plain text.
        infoTitle.setText(Html.fromHtml(location.name));
        infoAddress.setText(location.address);
        infoHours.setText(Html.fromHtml(location.serviceHours));
        infoProduct.setText(location.products);
        infoPhone.setText(location.phone);
        infoPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackEvent("phone", "clicked", trackingPath + "/Call");
                // ACTION_DIAL only opens the dialer with the number filled in. The user still
                // places the call, so no call permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + location.phone)));
            }
        });
        infoTitleLayout.setVisibility(View.VISIBLE);
        LogTool.log(logTag, "showInfo", LogTool.InAndOut.Out);
    }

    /**
     * Asks for the centres of the region nearest the device's last location on a worker thread,
     * keeps those offering one of the filter keys (all when keys is null or empty) and hands them
     * to loadLocations; with none, a no-data message is shown.
     */
    public void applyFilter(final ArrayList<String> keys) {
        LogTool.log(logTag, "applyFilter", LogTool.InAndOut.In);
        // Captured before the thread starts because getActivity can return null once the fragment
        // is detached. Both the worker and the result runnable use this reference.
        final Activity activity = getActivity();
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
                Location fix = AddressResolver.getLastLocation(activity);
                // The area is known only when a last fix exists. Without one, currentArea later
                // becomes null and the query is sent with "0" for both coordinates.
                final String area = (fix != null) ? region : null;
                try {
                    MyGlobalVars.Api.qryServiceCenterInfoByLastUpdate("2011/11/01", region,
                            (fix != null) ? String.valueOf(fix.getLatitude()) : "0",
                            (fix != null) ? String.valueOf(fix.getLongitude()) : "0", "Kilometers");
                    for (HashMap<String, String> row : MyGlobalVars.serviceCenterData) {
                        // Matches the same way as offersAny below: for example, keys ["5"] with
                        // SC_PRODUCT "2,5" keeps the row.
                        if (keys == null || keys.isEmpty() || offersAny(row.get("SC_PRODUCT"), keys)) {
                            rows.add(row);
                        }
                    }
                } catch (Exception e) {
                    // A failure is only logged. Rows gathered before it are still delivered, and
                    // if there are none the no-data message appears.
                    LogTool.logError(logTag, "applyFilter", e);
                }
                final ArrayList<HashMap<String, String>> result = rows;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update if the fragment was removed while the query ran, since
                        // its dialog and views may be gone.
                        if (!isAdded()) {
                            return;
                        }
                        progressDialog.dismiss();
                        if (result.isEmpty()) {
                            DialogUtil.showNoData(activity);
                        } else {
                            // Changed only when rows were found, so an empty result keeps the
                            // previous area and locations.
                            currentArea = area;
                            loadLocations(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Trims the comma-separated ids and compares each exactly with the keys. A null product list
     * never matches.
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
