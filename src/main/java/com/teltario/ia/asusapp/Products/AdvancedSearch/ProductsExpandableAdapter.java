/*
 * Drives a two-level checkbox list of advanced-search filters: each group row is one map from
 * AOList, and each child row is one map in the matching inner list of deviceArray. Ticking or
 * clearing a child writes "YES" or "NO" into that child's map, rebuilds the combined filter string
 * through checkValueId, shows the loading dialog and sends the filter to the search API on a new
 * thread. The child maps are the only record of selection, so recycled rows always redraw their
 * check state from them. The group count is fixed when the adapter is built.
 */
package com.teltario.ia.asusapp.Products.AdvancedSearch;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductsExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Group maps, one per group row; getGroupView reads its "AdvanceSearchName" value and the
	 * check listener reads "isCategory".
	 */
	public ArrayList<HashMap<String, String>>          AOList = new ArrayList<HashMap<String, String>>();
	/**
	 * Child maps per group, indexed in step with AOList; each child map is expected to hold
	 * "Toggle", "AdvancedSearchValueId" and "AdvancedSearchValueName".
	 */
	public ArrayList<ArrayList<HashMap<String, String>>>  deviceArray = new ArrayList<ArrayList<HashMap<String, String>>>();	
	
    private Context              mContext;
    /**
     * Snapshot of AOList's size taken by the constructor; getGroupCount returns this value even if
     * AOList later grows or shrinks.
     */
    public int                   mGroupCount;
    private String               ProductLevel2Id;
    /**
     * Last filter string from checkValueId, written on the UI thread before the worker thread that
     * reads it is started.
     */
    private String               multValueId;
    private LoadingProgressDialog loadingDialog;
    private ArrayList<HashMap<String, String>> searchResult;
    
	private final String              className = ProductsExpandableAdapter.class.getSimpleName();
	
    public ProductsExpandableAdapter (final Context context, ArrayList<HashMap<String, String>> AOList, final ArrayList<ArrayList<HashMap<String, String>>> controllerItem, String ProductLevel2Id) {
    	LogTool.FunctionInAndOut(className, "ProductsExpandableAdapter", LogTool.InAndOut.In);

    	this.AOList = AOList;
        // The caller's list is kept by reference, so the Toggle values this adapter writes are
        // visible to whoever passed it in.
        deviceArray = controllerItem;
        mContext = context;
        mGroupCount = AOList.size();
        this.ProductLevel2Id = ProductLevel2Id;
        // One dialog is shared by every check change; each change shows it and its worker thread
        // dismisses it.
        loadingDialog         = new LoadingProgressDialog(mContext);
        
        LogTool.FunctionInAndOut(className, "ProductsExpandableAdapter", LogTool.InAndOut.Out);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
    	LogTool.FunctionInAndOut(className, "getChild", LogTool.InAndOut.In);
    	LogTool.FunctionReturn(className, "getChild");
        return deviceArray.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
    	LogTool.FunctionInAndOut(className, "getChildId", LogTool.InAndOut.In);
    	LogTool.FunctionReturn(className, "getChildId");
        // Child ids are only positions, which is consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, final ViewGroup parent) {
    	LogTool.FunctionInAndOut(className, "getChildView", LogTool.InAndOut.In);

    	final LayoutInflater      myInflater              = LayoutInflater.from(mContext);
        if (convertView == null)
            convertView = myInflater.inflate(R.layout.controller_child_item, null);

        // An empty group returns null here without binding the row, which skips the checkbox and
        // label setup below.
        if (deviceArray.get(groupPosition).size() == 0)
        {
        	LogTool.FunctionInAndOut(className, "getChildView", LogTool.InAndOut.Out);
        	LogTool.FunctionReturn(className, "getChildView", 0);
        	return null;
        }
        else
        {

	    	final CompoundButton tglbtn = (CompoundButton) convertView.findViewById(R.id.checkbox);
	        // The listener is cleared first because a recycled row still carries the previous
	        // row's listener; calling setChecked with it attached would write that row's Toggle
	        // and start a search.
	        tglbtn.setOnCheckedChangeListener(null);
	        // Only the exact string "YES" shows as checked; "NO" or any other value shows as
	        // unchecked, and a missing Toggle throws NullPointerException.
	        tglbtn.setChecked(deviceArray.get(groupPosition).get(childPosition).get("Toggle").equals("YES")? true: false);
	        // The positions captured here are those of the row being bound, so a change always
	        // updates that row's own map.
	        tglbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView,
	                    boolean isChecked) {
	            	// isCategory is only logged and does not affect which branch runs.
	            	String isCategory = AOList.get(groupPosition).get("isCategory");
	            	LogTool.Message(Log.DEBUG, "selderio", "isCategory = " + isCategory);
	            	
						if(isChecked){
		            		deviceArray.get(groupPosition).get(childPosition).put("Toggle", "YES");
		            		// The string is rebuilt from all groups, not just this one, so it
		            		// always reflects every ticked child at this moment.
		            		multValueId = checkValueId();	     
		            		LogTool.Message(Log.DEBUG, "selderio", "multValueId = " + multValueId);
		            	}else{
		            		deviceArray.get(groupPosition).get(childPosition).put("Toggle", "NO");
		            		multValueId = checkValueId();
		            		LogTool.Message(Log.DEBUG, "selderio", "multValueId = " + multValueId);
		            	}
						Thread ApiThread = new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									// Sends the level-2 product id and the joined value ids; the
									// other two arguments are fixed strings.
									searchResult = MyGlobalVars.Api.getFilterAdvancedSearchResult(
											ProductLevel2Id, "1", multValueId, "1");
									
									LogTool.Message(Log.DEBUG, "selderio", "searchResult = " + String.valueOf (searchResult));
									((Activity) mContext).runOnUiThread(new Runnable()
									{

										public void run()
										{
											loadingDialog.dismiss();
										}
									});
									
									
								}
								catch (Exception e)
								{
									loadingDialog.dismiss();
									e.printStackTrace();
								}
							}
							
						});	
		                
		        		
						// The dialog is shown before the thread starts, so the later dismiss
						// cannot run ahead of show.
						loadingDialog.show();	
						ApiThread.start();  	
	            }
	        });
	        
	        final String text = deviceArray.get(groupPosition).get(childPosition).get("AdvancedSearchValueName");
	        final TextView  AOText = (TextView) convertView.findViewById(R.id.title);
	        AOText.setText(text);
	        
	        LogTool.FunctionReturn(className, "getChildView", 1);
		}
        return convertView;
    }


    // 將已勾選項目的 AdvancedSearchValueId 以逗號串接，群組之間以分號分隔
    private String checkValueId()
    {
    	// Example with three groups: group 0 ticks ids 5 and 7, group 1 ticks nothing, group 2
    	// ticks 9. Group 0 gives "5,7", and no ";" is added because group 1 has no ticks. Group 2
    	// adds ";" before its ids, and the result is "5,7;9". With group 0 empty and group 1
    	// ticking 3, the result is ";3".
    	LogTool.FunctionInAndOut(className, "checkValueId", LogTool.InAndOut.In);
    	String multValueId = "";
    	
    	for (int groupItem = 0 ; groupItem < deviceArray.size() ; groupItem++){
    		
    		// j counts this group's ticked children, so the first id goes in without a leading
    		// comma.
    		int j = 0;
    		
    		for (int childItem = 0 ; childItem < deviceArray.get(groupItem).size() ; childItem++){
    			
    			if(deviceArray.get(groupItem).get(childItem).get("Toggle").equals( "YES")){
    				
    				String AdvancedSearchValueId = deviceArray.get(groupItem).get(childItem).get("AdvancedSearchValueId");
        			if(j == 0){
        				multValueId = multValueId + AdvancedSearchValueId; 
        			}else{
        				multValueId = multValueId + "," + AdvancedSearchValueId;    
        			}
        			j = j + 1;
    			}			
    		}
    		// The separator depends only on whether the next group has any tick, not on whether
    		// this group contributed ids; the last group never gets a trailing ";".
    		if(groupItem < deviceArray.size()-1)
        	{
    			int k = 0;
    			for (int childItem = 0 ; childItem < deviceArray.get(groupItem + 1).size() ; childItem++){
    				
        			if(deviceArray.get(groupItem + 1).get(childItem).get("Toggle").equals( "YES")){
        				k = k + 1;
        			}
    			}
    			
    			if(k > 0){
    				multValueId = multValueId + ";";
    			}
        	}
    	}
    	LogTool.FunctionReturn(className, "checkValueId");
    	return multValueId;
    	
    }
    
    
    @Override
    public int getChildrenCount(int groupPosition) {
    	LogTool.FunctionInAndOut(className, "getChildrenCount", LogTool.InAndOut.In);
    	LogTool.Message(Log.DEBUG, "selderio", "getChildrenCount = " + deviceArray.get(groupPosition).size());
    	LogTool.FunctionReturn(className, "getChildrenCount");

    	return deviceArray.get(groupPosition).size();
       
    }

    @Override
    public Object getGroup(int groupPosition) {
    	LogTool.FunctionInAndOut(className, "getGroup", LogTool.InAndOut.In);
    	LogTool.FunctionReturn(className, "getGroup");
    	
        return AOList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
    	LogTool.FunctionInAndOut(className, "getGroupCount", LogTool.InAndOut.In);
    	LogTool.FunctionReturn(className, "getGroupCount");
    	
    	return mGroupCount;
    }

    @Override
    public long getGroupId(int groupPosition) {
    	LogTool.FunctionInAndOut(className, "getGroupId", LogTool.InAndOut.In);
    	LogTool.FunctionReturn(className, "getGroupId");
    	
    	return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
    	LogTool.FunctionInAndOut(className, "getGroupView", LogTool.InAndOut.In);

        final LayoutInflater      myInflater              = LayoutInflater.from(mContext);
        if (convertView == null)
            convertView = myInflater.inflate(R.layout.controller_group_item, null);
        LogTool.Message(Log.DEBUG, "selderio", "getGroupView.groupPosition = " + groupPosition);
        final String text =  AOList.get(groupPosition).get("AdvanceSearchName");
        
        final TextView  AOText = (TextView) convertView.findViewById(R.id.title);
        AOText.setText(text);
        
        LogTool.FunctionReturn(className, "getGroupView");
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
    	LogTool.FunctionInAndOut(className, "hasStableIds", LogTool.InAndOut.In);
    	LogTool.FunctionReturn(className, "hasStableIds");
    	
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
    	LogTool.FunctionInAndOut(className, "isChildSelectable", LogTool.InAndOut.In);
    	LogTool.FunctionReturn(className, "isChildSelectable");
    	
        // Rows are never selectable, so selection changes come only through each row's checkbox
        // listener.
        return false;
    }

}
