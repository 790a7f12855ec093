/*
 * List adapter for knowledge search results, where each row shows a record's SUBJECT and
 * UPDATE_DATE. The row count comes from the constructor rather than from the list, which lets one
 * extra row past the data show a "more" label.
 */
package com.teltario.ia.asusapp.support.Knowledge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class KnowledgeAdapter extends BaseAdapter {
	public ArrayList<HashMap<String, String>> listArray = new ArrayList<HashMap<String, String>>();
	private LayoutInflater myInflater;
	private Context mContext;
	public int mCount;

	public KnowledgeAdapter(Context context, ArrayList<HashMap<String, String>> _listArray, int Count) {
		mContext = context;
		listArray = _listArray;
		myInflater = LayoutInflater.from(mContext);
		mCount = Count;
	}

	/**
	 * With 10 records and Count 11, positions 0 to 9 are records and position 10 is the "more"
	 * row.
	 */
	public int getCount() {
		return mCount;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		String text;
		String time;
		// Rows are inflated only when there is no recycled view, so both text fields are rewritten
		// on every call, including clearing the time on the "more" row.
		if (convertView == null)
			convertView = myInflater.inflate(R.layout.knowledgelistbar, null);
		TextView kmtext = (TextView) convertView.findViewById(R.id.kmtext);
		TextView kmtime = (TextView) convertView.findViewById(R.id.kmtime);
		if (position == listArray.size()) {
			text = mContext.getResources().getString(R.string.morekm);
			kmtext.setText(text);
			kmtime.setText("");
		} else {
			// Each record map must hold both SUBJECT and UPDATE_DATE, because a missing key
			// returns null and toString then throws.
			text = listArray.get(position).get("SUBJECT").toString();
			time = listArray.get(position).get("UPDATE_DATE").toString();
			kmtext.setText(text);
			kmtime.setText(time);
		}
		return convertView;
	}
}
