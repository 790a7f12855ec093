/*
 * Callbacks for the map screen. The locator uses them to bracket a search with the loading view,
 * to deliver the centres or a location error, and to pass the product filter options.
 */
package com.teltario.ia.asusapp.Phone.RepairCenter;

import java.util.ArrayList;

import lib.common.core.data.model.RepairCenterFilterOption;
import lib.common.core.data.model.RepairCenterItem;

/** What RepairCenterLocator reports to the map screen. */
public interface RepairCenterMapCallback {
    void showLocationError();

    void showLocationSettings();

    void showLoadingView();

    void dismissLoadingView();

    void onRepairCentersLoaded(ArrayList<RepairCenterItem> repairCenters);

    /** The product filter options. */
    void onRepairCentersUpdated(ArrayList<RepairCenterFilterOption> options);

    void showListItems(ArrayList<RepairCenterFilterOption> options);
}
