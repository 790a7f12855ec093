/*
 * Shows the filter options as a multi-choice dialog, with each box starting from that option's
 * selected flag. Taps change only a local tick array. OK copies the ticks back into the same
 * option objects and posts the list to the handler with what 0. Cancel leaves the options
 * untouched. The list last passed in is kept in a field, so getFilterOptions can read it later.
 */
package com.teltario.ia.asusapp.Phone.RepairCenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;

import com.teltario.ia.asusapp.R;

import lib.common.core.data.model.RepairCenterFilterOption;

import java.util.ArrayList;

/**
 * The product filter of the service-centre map: ticks the products to look for; OK sends the
 * options (with their ticks) to the handler as Message.obj.
 */
public class RepairCenterFilterDialog {
    private final Activity activity;
    private final Handler handler;
    /**
     * Starts as an empty list, so getFilterOptions has a list to return before any is set.
     */
    private ArrayList<RepairCenterFilterOption> options = new ArrayList<>();

    public RepairCenterFilterDialog(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void setFilterOptions(ArrayList<RepairCenterFilterOption> options) {
        this.options = options;
    }

    public ArrayList<RepairCenterFilterOption> getFilterOptions() {
        return options;
    }

    public void showFilterOptions(final ArrayList<RepairCenterFilterOption> options) {
        this.options = options;
        String[] names = new String[options.size()];
        // Shares its indexes with names and options, and the dialog's which value indexes all
        // three.
        final boolean[] ticks = new boolean[options.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = options.get(i).name;
            ticks[i] = options.get(i).selected;
        }
        new AlertDialog.Builder(activity).setTitle(R.string.faq_filter_title)
                .setMultiChoiceItems(names, ticks, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Only records the tap. Nothing reaches the options until OK, so Cancel
                        // throws these changes away.
                        ticks[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < ticks.length; i++) {
                            options.get(i).selected = ticks[i];
                        }
                        // The receiver gets the same list object it passed in, with its selected
                        // flags changed in place, not a copy.
                        handler.sendMessage(Message.obtain(handler, 0, options));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
