/*
 * Feeds a three-group expandable search list from two structures: titleList, whose first map holds
 * the group captions under search1, search2 and search3, and childArray, which holds one list of
 * row maps per group. Each child row shows the value of a key chosen by its group. The row last
 * passed to setOnTouchSelectedPosition is drawn black and all others white. setHideGroup swaps
 * chosen group headers to an alternate layout. The group count is fixed at three, so childArray
 * must hold at least three lists before the list view asks for children.
 */
package com.teltario.ia.asusapp.Search;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchExpandableAdapter extends BaseExpandableListAdapter 
{
	
	
	public ArrayList<HashMap<String, String>> titleList = new ArrayList<HashMap<String, String>>();
	/**
	 * The constructor replaces both lists with the caller's own objects rather than copies, so
	 * changes the caller makes to them show up after the next notifyDataSetChanged.
	 */
	public ArrayList<ArrayList<HashMap<String, String>>> childArray = new ArrayList<ArrayList<HashMap<String, String>>>();
	
	/**
	 * Only setHideGroup sets these flags, and nothing in this class clears them; once a flag is
	 * true, its header keeps the alternate layout.
	 */
	public Boolean groupHide0 = false;
	public Boolean groupHide1 = false;
	public Boolean groupHide2 = false;
	
	/**
	 * These hold the group and child of the highlighted row. -1 matches no position, so nothing is
	 * highlighted until setOnTouchSelectedPosition runs.
	 */
	private int mSelectedPos1 = -1;
	private int mSelectedPos2 = -1;
	private int mSelectedPosOnTouchString = -11;
	public  int mGroupCount;
	private Context mContext;
	
	public RelativeLayout childLayout;
	public TextView childText;
	
	public SearchExpandableAdapter(Context context,ArrayList<HashMap<String, String>> arrayTitle,ArrayList<ArrayList<HashMap<String, String>>> controllerItem)
	{
		Log.d("appdemo", "<SearchExpandableAdapter><SearchExpandableAdapter><In>");
        this.titleList = arrayTitle;
        this.childArray = controllerItem;
        mContext = context;
        // The count is fixed at three, however many entries the passed lists hold.
        mGroupCount = 3;
		Log.d("appdemo", "<SearchExpandableAdapter><SearchExpandableAdapter><Out>");
	}
	
	
	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		Log.d("appdemo", "<SearchExpandableAdapter><getChild><In>");
		
			
		Log.d("appdemo", "<SearchExpandableAdapter><getChild><Out>");

		Log.d("appdemo", "<SearchExpandableAdapter><getChild><Return>");
		return childArray.get(groupPosition).get(childPosition);
		
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) 
	{
		Log.d("appdemo", "<SearchExpandableAdapter><getChildId><In>");
		Log.d("appdemo", "<SearchExpandableAdapter><getChildId><Out>");

		Log.d("appdemo", "<SearchExpandableAdapter><getChildId><Return>");
		// Child ids are positions within a group, so rows in different groups share ids;
		// hasStableIds returns false, so the list does not rely on them.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
	{
		Log.d("appdemo", "<SearchExpandableAdapter><getChildView><In>");
		String Key;
		LayoutInflater myInflater = LayoutInflater.from(mContext);
	
        // Recycled rows are reused as they are. That is why both colour branches below set the
        // colour explicitly; otherwise a recycled row that was highlighted would stay black.
        if(convertView == null)
			convertView = myInflater.inflate(R.layout.search_child_item,	null);
		
        // getChildrenCount returns this same size, so the list does not ask for children of an
        // empty group, and this null branch is not reached that way.
        if(childArray.get(groupPosition).size() == 0)
        {
        	Log.d("appdemo", "<SearchExpandableAdapter><getChildView><Out>");

        	Log.d("appdemo", "<SearchExpandableAdapter><getChildView><Return0>");
        	return null;
        }
        else
        {
        	
    		   
			// Group 0 rows show NewsTitle, group 1 rows show ProductMarketName, and group 2 or any
			// higher index shows Title. A row map that lacks its key makes toString throw
			// NullPointerException.
			if(groupPosition==0)
			{
				Key = "NewsTitle";
			}
			else if(groupPosition==1) 
			{
				
				Key = "ProductMarketName";
				
				
			}
			else
			{
				Key = "Title";
			}
			
			Log.d("QS2", "childArray = " + childArray.get(groupPosition));
			
        	String text = childArray.get(groupPosition).get(childPosition).get(Key).toString();
        	
        	childText = (TextView) convertView.findViewById(R.id.search_child_title);
        	childLayout = (RelativeLayout) convertView.findViewById(R.id.search_child_Layout);
        	childText.setText(text);
        	// Both indexes must match. For example, after setOnTouchSelectedPosition(1, 2) only
        	// group 1, child 2 is black, while group 0, child 2 stays white.
        	if(mSelectedPos1 == groupPosition && mSelectedPos2 == childPosition)
			{
				Log.d("Robin","setTextColor");
			
        		
	        	childText.setTextColor(Color.BLACK);
			}
        	else
        	{
        		
	        	childText.setTextColor(Color.WHITE);
        	}
    		Log.d("appdemo", "<SearchExpandableAdapter><getChildView><Out>");

    		Log.d("appdemo", "<SearchExpandableAdapter><getChildView><Return1>");
        	return convertView;
        }
        	
	}
	
	public void setOnTouchSelectedPosition(int groupPosition, int childPosition)
	{
		Log.d("appdemo", "<SearchExpandableAdapter><setOnTouchSelectedPosition><In>");
		mSelectedPos1 = groupPosition;
		mSelectedPos2 = childPosition;
		mSelectedPosOnTouchString = 0xffeb7f00;
		// notifyDataSetChanged makes the list redraw its visible rows, so the new highlight
		// appears and the old one is cleared.
		notifyDataSetChanged();
		Log.d("appdemo", "<SearchExpandableAdapter><setOnTouchSelectedPosition><Out>");
	}
	
	@Override
	public int getChildrenCount(int groupPosition) 
	{
		Log.d("appdemo", "<SearchExpandableAdapter><getChildrenCount><In>");
		Log.d("appdemo", "<SearchExpandableAdapter><getChildrenCount><Out>");

		Log.d("appdemo", "<SearchExpandableAdapter><getChildrenCount><Return>");
		// childArray needs an entry for each of the three groups, or this get throws
		// IndexOutOfBoundsException.
		return childArray.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) 
	{
		Log.d("appdemo", "<SearchExpandableAdapter><getGroup><In>");
		Log.d("appdemo", "<SearchExpandableAdapter><getGroup><Out>");

		Log.d("appdemo", "<SearchExpandableAdapter><getGroup><Return>");
		return titleList.get(groupPosition);
	}

	@Override
	public int getGroupCount() 
	{
		Log.d("appdemo", "<SearchExpandableAdapter><getGroupCount><In>");
		Log.d("appdemo", "<SearchExpandableAdapter><getGroupCount><Out>");

		Log.d("appdemo", "<SearchExpandableAdapter><getGroupCount><Return>");
		return mGroupCount;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		Log.d("appdemo", "<SearchExpandableAdapter><getGroupId><In>");
		Log.d("appdemo", "<SearchExpandableAdapter><getGroupId><Out>");

		Log.d("appdemo", "<SearchExpandableAdapter><getGroupId><Return>");
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,	View convertView, ViewGroup parent) 
	{
		Log.d("appdemo", "<SearchExpandableAdapter><getGroupView><In>");
		TextView groupText;
		String text;
		LayoutInflater myInflater = LayoutInflater.from(mContext);
		
		 // A fresh header is inflated on every call and convertView is ignored. For a hidden
		 // group, the alternate layout replaces it, and that layout must also contain R.id.title
		 // because setText below is called on the lookup.
		 View view = myInflater.inflate(R.layout.controller_group_item, null);
		 
		 if(groupPosition == 0 && groupHide0 == true)
		 {
			 view = myInflater.inflate(R.layout.controller_group_item_null, null);
		 }
		 if(groupPosition == 1 && groupHide1 == true)
		 {
			 view = myInflater.inflate(R.layout.controller_group_item_null, null);
		 }
		 if(groupPosition == 2 && groupHide2 == true)
		 {
			 view = myInflater.inflate(R.layout.controller_group_item_null, null);
		 }
		 
		 Log.d("vendor", "SearchExpandableAdapter_List = " + titleList);
		   
			// Every caption comes from the first map of titleList; groupPosition only selects the
			// key, and group 2 or any higher index uses search3.
			if (groupPosition == 0)
				text = titleList.get(0).get("search1").toString();
			else if (groupPosition== 1)
				text = titleList.get(0).get("search2").toString();
			else
				text = titleList.get(0).get("search3").toString();
		 groupText = (TextView)view.findViewById(R.id.title);
		 
		 groupText.setText(text);
		 
		 Log.d("appdemo", "<SearchExpandableAdapter><getGroupView><Out>");

		 Log.d("appdemo", "<SearchExpandableAdapter><getGroupView><Return>");
		return view;
	}

	@Override
	public boolean hasStableIds()
	{
		Log.d("appdemo", "<SearchExpandableAdapter><hasStableIds><In>");
		Log.d("appdemo", "<SearchExpandableAdapter><hasStableIds><Out>");

		Log.d("appdemo", "<SearchExpandableAdapter><hasStableIds><Return>");
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		Log.d("appdemo", "<SearchExpandableAdapter><isChildSelectable><In>");
		Log.d("appdemo", "<SearchExpandableAdapter><isChildSelectable><Out>");

		Log.d("appdemo", "<SearchExpandableAdapter><isChildSelectable><Return>");
		return true;
	}
	
	public void setHideGroup(int Postion1,int Postion2,int Postion3)
	{
		Log.d("appdemo", "<SearchExpandableAdapter><setHideGroup><In>");
		

		// Only the value 1 hides a group; any other value leaves the flag as it was. So
		// setHideGroup(1, 0, 1) hides groups 0 and 2 and cannot unhide group 1. The new headers
		// appear only when the list next asks for group views.
		if(Postion1 == 1)
		{
			groupHide0 = true;
		}
		if(Postion2 == 1)
		{
			groupHide1 = true;
		}
		if(Postion3 == 1)
		{
			groupHide2 = true;
		}
		
		

		Log.d("appdemo", "<SearchExpandableAdapter><setHideGroup><Out>");

		
		
	}
	
	
}
