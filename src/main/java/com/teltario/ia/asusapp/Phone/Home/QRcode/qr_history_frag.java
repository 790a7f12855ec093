/*
 * Lists QRCodeActivity's History through QRListAdapter. On tap, it asks whether to open the
 * scanned content, then opens it in LiveChatWeb as a child of the enclosing TabGroupActivity.
 * adapter and lv are public, so the activity can reach them after a scan.
 */
package com.teltario.ia.asusapp.Phone.Home.QRcode;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatWeb;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

/**
 * The scanned codes of QRCodeActivity, newest first. The list is the activity's History itself, so
 * the activity refreshes it through adapter after a scan. A tap opens the code's page.
 */
public class qr_history_frag extends Fragment {
	public QRListAdapter adapter;
	public ListView lv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("myasus", "<qr_history_frag><onCreateView><In>");
		// The fragment must be hosted by a QRCodeActivity whose parent is a TabGroupActivity;
		// otherwise these casts throw ClassCastException.
		final QRCodeActivity qr = (QRCodeActivity) getActivity();
		final TabGroupActivity parentActivity = (TabGroupActivity) qr.getParent();
		View v = inflater.inflate(R.layout.qr_history_frag, container, false);
		lv = (ListView) v.findViewById(R.id.qr_history_lv);
		// Gets History itself, so a row's position is also its index in qr.History, as the click
		// handler assumes.
		adapter = new QRListAdapter(parentActivity, qr, qr.History);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Read from the live History at tap time, so the tapped entry's current "content"
				// is what the dialog shows.
				final String url = qr.History.get(position).get("content");
				new AlertDialog.Builder(parentActivity).setMessage(url)
						.setNeutralButton(R.string.cancel, null)
						.setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent i = new Intent(parentActivity, LiveChatWeb.class);
								i.putExtra("url", url);
								// Opens LiveChatWeb inside the tab group rather than with
								// startActivity, passing the class's toString() as the first
								// argument.
								parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);
							}
						}).show();
			}
		});
		Log.d("myasus", "<qr_history_frag><onCreateView><Out>");
		return v;
	}
}
