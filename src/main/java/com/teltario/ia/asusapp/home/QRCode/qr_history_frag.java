/*
 * When its view is created, it inflates the layout, finds the list and binds it to a new adapter
 * built from the host activity, that activity's parent and its History. Both public fields stay
 * null until then.
 */
package com.teltario.ia.asusapp.home.QRCode;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

/**
 * The scanned codes of the pad QRCodeActivity, newest first. Its rows open or delete a code through
 * the activity (QRListAdapter.OnQRAListener).
 */
public class qr_history_frag extends Fragment {
	public QRListAdapter adapter;
	public ListView lv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("myasus", "<qr_history_frag><onCreateView><In>");
		// Throws ClassCastException unless the host is a QRCodeActivity.
		QRCodeActivity qr = (QRCodeActivity) getActivity();
		View v = inflater.inflate(R.layout.qr_history_frag, container, false);
		lv = (ListView) v.findViewById(R.id.qr_history_lv);
		// The host's parent must be a TabGroupActivity, or this cast throws.
		adapter = new QRListAdapter((TabGroupActivity) qr.getParent(), qr, qr.History);
		lv.setAdapter(adapter);
		Log.d("myasus", "<qr_history_frag><onCreateView><Out>");
		return v;
	}
}
