/*
 * Shows an alert with the given message and one positive button labelled from R.string.check,
 * whose null listener only dismisses the dialog.
 */
package com.teltario.ia.asusapp;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

public class MessageDialog {
	
	public static void show(Context mContext, String message) {
		Log.d("myasus","<MessageDialog><show><In>");
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message)
         	   .setPositiveButton(R.string.check, null)
         	   .show();
		Log.d("myasus","<MessageDialog><show><Out>");
	}
}
