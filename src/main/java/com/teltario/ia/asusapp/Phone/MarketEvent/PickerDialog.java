/*
 * Shows a two-item dialog titled with the image-choice text, then hands the tapped item's index to
 * the caller's listener: 0 for the gallery entry, 1 for the camera entry. The listener decides
 * what to open.
 */
package com.teltario.ia.asusapp.Phone.MarketEvent;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.teltario.ia.asusapp.R;

/** Asks where an image comes from: item 0 the gallery, item 1 the camera. */
public class PickerDialog {
    private final Activity activity;
    /**
     * Gets the dialog and the tapped index; a tap on an items list also closes the dialog.
     */
    private final DialogInterface.OnClickListener listener;

    public PickerDialog(Activity activity, DialogInterface.OnClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(activity).setTitle(R.string.chooseimage_title)
                .setItems(new String[]{activity.getString(R.string.pick_from_gallery),
                        activity.getString(R.string.pick_from_camera)}, listener)
                .show();
    }
}
