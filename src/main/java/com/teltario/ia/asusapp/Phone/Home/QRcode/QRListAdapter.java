/*
 * Shows scan history records as qr_history_item rows, each with the time, the content and a
 * checkbox. The checkbox's visibility follows "actionMode" and its checked state follows
 * "isCheck". The adapter keeps the caller's list itself, not a copy, so after notifyDataSetChanged
 * the rows reflect later changes to that list.
 */
package com.teltario.ia.asusapp.Phone.Home.QRcode;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class QRListAdapter extends BaseAdapter 
{ 
	private ArrayList<HashMap<String, String>> mListData;
	private TabGroupActivity mContext;
	private int listCount;
	public QRListAdapter(TabGroupActivity context, QRCodeActivity QRCA, ArrayList<HashMap<String, String>> listData)
	{
		Log.d("myasus", "<ServiceCenterListAdapter><ServiceCenterListAdapter><In>");
		mContext = context;
		mListData = listData;
		listCount = mListData.size();
		Log.d("myasus", "<ServiceCenterListAdapter><ServiceCenterListAdapter><Out>");
	}
	
	@Override
	public int getCount() 
	{
		Log.d("myasus", "<ServiceCenterListAdapter><getCount><In>");
		Log.d("myasus", "<ServiceCenterListAdapter><getCount><Return>");
		// The count is read from the list each time, so inserted records show up after a refresh.
		return mListData.size();
	}

	@Override
	public Object getItem(int position) 
	{
		Log.d("myasus", "<ServiceCenterListAdapter><getItem><In>");
		Log.d("myasus", "<ServiceCenterListAdapter><getItem><Return>");
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		Log.d("myasus", "<ServiceCenterListAdapter><getItemId><In>");
		Log.d("myasus", "<ServiceCenterListAdapter><getItemId><Return>");
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) 
	{
		Log.d("myasus", "<ServiceCenterListAdapter><getView><In>");
        // New rows get a height of 75 scaled by dpi/160: 150 px at dpi 320, 75 px at dpi 160;
        // recycled rows keep their earlier height.
        if(v == null)
        {
        	v = LayoutInflater.from(mContext).inflate( R.layout.qr_history_item, null);
        	int mheight = 75;
        	double dpi = MyGlobalVars.dpi;
        	mheight = (int) (mheight *(dpi/160));
        	v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mheight));
        }
        v.setTag(position);
        TextView date = (TextView) v.findViewById( R.id.date);
        TextView url = (TextView) v.findViewById( R.id.url );
        CheckBox check = (CheckBox) v.findViewById(R.id.check);
        // Both branches set state because rows are recycled; without the else a reused row would
        // keep the previous record's checkbox state. A record missing "actionMode" or "isCheck"
        // throws NullPointerException here.
        if(mListData.get(position).get("actionMode").equals("1")){
        	check.setVisibility(View.VISIBLE);
        }else{
        	check.setVisibility(View.GONE);
        }
        if(mListData.get(position).get("isCheck").equals("1")){
        	check.setChecked(true);
        }else{
        	check.setChecked(false);
        }
        date.setText(mListData.get(position).get("time"));    
        url.setText(mListData.get(position).get("content"));
        Log.d("myasus", "<ServiceCenterListAdapter><getView><Return>");
        return v;
	}

}
