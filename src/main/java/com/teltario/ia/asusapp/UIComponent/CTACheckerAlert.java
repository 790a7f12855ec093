/*
 * Builds a dialog that no back press or outside tap can close, listing the cta_agreement string
 * array above a remember-me check box. The positive button calls LaunchAPP on MyGlobalVars.mMain,
 * then, if the box is ticked, runs saveCTAcheck on a new thread. The negative button finishes the
 * activity that was passed in as the context.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;

public class CTACheckerAlert extends AlertDialog.Builder {
	public CTACheckerAlert(final Context _context){
		super(_context);
		this.setCancelable(false);
		View cta_dialog_v = LayoutInflater.from(_context).inflate(R.layout.cta_dialog_content,null);
		this.setView(cta_dialog_v);
		final ListView lv = (ListView)cta_dialog_v.findViewById(R.id.cta_agreement_lv);
		// Kept final so the click handler reads the box's state at the moment the positive button
		// is pressed, not when the dialog is built.
		final CheckBox cv = (CheckBox)cta_dialog_v.findViewById(R.id.remember_me);
		String[] cta_agree_table = _context.getResources().getStringArray(R.array.cta_agreement);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(_context,android.R.layout.simple_list_item_1,cta_agree_table);
		lv.setAdapter(adapter);
		this.setTitle(_context.getResources().getString(R.string.CTA_dialog_title))
		.setPositiveButton(_context.getResources().getString(R.string.CTA_dialog_allow), new DialogInterface.OnClickListener() {

			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MyGlobalVars.mMain.LaunchAPP();
				if(cv.isChecked())
					new Thread(new Runnable(){
						@Override
						public void run() {
							MyGlobalVars.mMain.saveCTAcheck();
						}
					}).start(); 
			}
		})
		.setNegativeButton(_context.getResources().getString(R.string.btn_lc_decline), new DialogInterface.OnClickListener() {
			
			
			// Casts the constructor's context, so this builder must be created with an Activity;
			// any other Context throws ClassCastException when the negative button is pressed.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((Activity) _context).finish();
			}
		});
		
		
	}
}
