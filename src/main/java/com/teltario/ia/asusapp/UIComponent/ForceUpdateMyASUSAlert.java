/*
 * Builds a dialog that cannot be cancelled by back or an outside tap, showing an update title and
 * message with one positive button whose null listener only closes it.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.app.AlertDialog;
import android.content.Context;

import com.teltario.ia.asusapp.R;

public class ForceUpdateMyASUSAlert extends AlertDialog.Builder {
	public ForceUpdateMyASUSAlert(Context context){
		super(context);
		this.setCancelable(false);
		this.setTitle(context.getResources().getString(R.string.alert_update_title));
		this.setMessage(context.getResources().getString(R.string.alert_update_msg));
		this.setPositiveButton(context.getResources().getString(R.string.check), null);
	}
}
