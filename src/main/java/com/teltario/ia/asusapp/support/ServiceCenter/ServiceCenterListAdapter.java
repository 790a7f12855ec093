/*
 * Shows a list of maps in a ListView, putting each row's "title" and "summary" into two text views
 * and using a highlighted layout for the single selected position. The adapter keeps the list
 * reference it was given, and updateListData empties and refills that same list before notifying
 * observers, so the caller's list changes too. The selection is a plain index starting at -1,
 * meaning none; setSelectedIndex does not notify, so the caller must trigger a redraw.
 */
package com.teltario.ia.asusapp.support.ServiceCenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

import java.util.ArrayList;
import java.util.HashMap;

public class ServiceCenterListAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<HashMap<String, String>> data;
    /**
     * -1 means no row is highlighted; the value is not checked against the list size.
     */
    private int onSelectedIndex = -1;
    
    private final String className = ServiceCenterListAdapter.class.getSimpleName();
    
    
    public ServiceCenterListAdapter(Context c, ArrayList<HashMap<String, String>> listData) {
    	LogTool.FunctionInAndOut(className, "ServiceCenterListAdapter", InAndOut.In);
    	
		mContext = c;
		data = listData;
    	
		LogTool.FunctionInAndOut(className, "ServiceCenterListAdapter", InAndOut.Out);
	}
    
    public void setSelectedIndex(int ind) {
    	LogTool.FunctionInAndOut(className, "setSelectedIndex", InAndOut.In);
    	
        onSelectedIndex = ind;
        
        LogTool.FunctionInAndOut(className, "setSelectedIndex", InAndOut.Out);
    }

    public int getSelectedIndex() {
    	LogTool.FunctionInAndOut(className, "getSelectedIndex", InAndOut.In);
    	
        LogTool.FunctionReturn(className, "getSelectedIndex");
        
    	return onSelectedIndex;
    }

    public void updateListData(ArrayList<HashMap<String, String>> listData) {
    	LogTool.FunctionInAndOut(className, "updateListData", InAndOut.In);
    	
    	// The argument must be a different list from the held one, because clearing first would
    	// also empty it and leave the adapter with nothing.
    	data.clear();
    	data.addAll(listData);
    	notifyDataSetChanged();
    	
    	LogTool.FunctionInAndOut(className, "updateListData", InAndOut.Out);
    }
    
	@Override
	public int getCount() {
		LogTool.FunctionInAndOut(className, "getCount", InAndOut.In);
		
		LogTool.FunctionReturn(className, "getCount");
		
		return data.size();
	}
    
	@Override
	public Object getItem(int position) {
		LogTool.FunctionInAndOut(className, "getItem", InAndOut.In);
		
		LogTool.FunctionReturn(className, "getItem");
		
		return data.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		LogTool.FunctionInAndOut(className, "getItemId", InAndOut.In);
		
		LogTool.FunctionReturn(className, "getItemId");
		
		// Every row reports id 0, so ids cannot tell rows apart and callers must use positions.
		return 0;
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogTool.FunctionInAndOut(className, "getView", InAndOut.In);
		
		LayoutInflater Inflater = LayoutInflater.from(mContext);
		View v;	
		
        // A new row view is inflated on every call; only the position equal to onSelectedIndex
        // gets the highlight layout.
        if (position!=onSelectedIndex){
        	v = Inflater.inflate(R.layout.servicecenter_list, null);
        }	
        else { 
        	v = Inflater.inflate(R.layout.servicecenter_list_highlight, null);
		}
		
		// Both layouts must provide text1 and text2, or the setText calls below throw
		// NullPointerException.
		TextView tv1 = (TextView) v.findViewById(R.id.text1);
		TextView tv2 = (TextView) v.findViewById(R.id.text2);
		
		tv1.setText(data.get(position).get("title"));
		tv2.setText(data.get(position).get("summary")); 

		LogTool.FunctionReturn(className, "getView");
		
		return v;
	}
		

}
