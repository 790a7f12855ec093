/*
 * Turns the list of category maps into list rows showing each map's "Name" value, and tracks one
 * selected row. The activity sets the selected index and calls notifyDataSetChanged, and getView
 * then inflates the selected row with a highlight layout and every other row with the plain
 * layout.
 */
package com.teltario.ia.asusapp.home.FAQ;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.ArrayList;
import java.util.HashMap;

public class FAQListAdapter extends BaseAdapter{
	/*********************/
	// Tool
	/*********************/
	private final String className = FAQListAdapter.class.getSimpleName();
	
	/*********************/
	// Value
	/*********************/
	private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
	/**
	 * -1 means no row is selected, so no position matches and the first click on any row,
	 * including 0, counts as a change.
	 */
	private int onSelectedIndex = -1;
	
	/*********************/
	// UI
	/*********************/
	private Context mContext;
	
	public FAQListAdapter(Context context, ArrayList<HashMap<String, String>> list){
		LogTool.FunctionInAndOut(className, "FAQListAdapter", LogTool.InAndOut.In);
		mContext = context;
		// Stores the list reference the caller passed in.
		listData = list;
		LogTool.FunctionInAndOut(className, "FAQListAdapter", LogTool.InAndOut.Out);
	}

	@Override
	public int getCount() {
		LogTool.FunctionInAndOut(className, "getCount", LogTool.InAndOut.In);
		LogTool.FunctionReturn(className, "getCount");
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		LogTool.FunctionInAndOut(className, "getItem", LogTool.InAndOut.In);
		LogTool.FunctionReturn(className, "getItem");
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		LogTool.FunctionInAndOut(className, "getItemId", LogTool.InAndOut.In);
		LogTool.FunctionReturn(className, "getItemId");
		// Every row reports the id 0.
		return 0;
	}
	
	public void setSelectedIndex(int ind){
		LogTool.FunctionInAndOut(className, "setSelectedIndex", LogTool.InAndOut.In);
		onSelectedIndex = ind;
		LogTool.FunctionInAndOut(className, "setSelectedIndex", LogTool.InAndOut.Out);
	}
	
	public int getSelectedIndex(){
		LogTool.FunctionInAndOut(className, "getSelectedIndex", LogTool.InAndOut.In);
		LogTool.FunctionReturn(className, "getSelectedIndex");
		return onSelectedIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogTool.FunctionInAndOut(className, "getView", LogTool.InAndOut.In);
		View v = null;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		
		// A new view is inflated on every call and convertView is ignored, so each row's layout
		// always matches the current selection.
		if(position != onSelectedIndex){
			v = inflater.inflate(R.layout.product_fraglist_adapter, null);			
		}else{
			v = inflater.inflate(R.layout.product_fraglist_adapter_highlight, null);			
		}
		TextView tv = (TextView) v.findViewById(R.id.text1);
		// The row text is the map's "Name" value at that position.
		tv.setText(listData.get(position).get("Name"));
		LogTool.FunctionReturn(className, "getView");
		return v;
	}
}
