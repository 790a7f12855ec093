/*
 * Feeds a list view from a list of string maps, one map per row, and inflates a new row layout on
 * every getView call. Each row view and its message view are tagged with their position so
 * listeners can recover which row they belong to. The row's selection area gets a background
 * picked by the same precedence as before: selected position, then the pair of positions, then
 * select-all, with the touch position applied last.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyListAdapter4 extends BaseAdapter {

	/**
	 * Fixed at construction from the list size and replaced only by setCount, so it can drift from
	 * the live list.
	 */
	private int listCount;

	private Context mContext;
	private int mItemLayoutResid;
	private int mSelectedColor;
	
	private TextView mNickName;
	private TextView mTitleTextView;
	private TextView mDate;

	private TextView mContentTextView;
	private TextView mSummaryTextView;
	/**
	 * A TextView that holds the row's "Message" text.
	 */
	private TextView mWebView;
	private TextView mContent;
	private TextView mGotoWeb;
	private ImageView mImageViewOnClick;
	private Boolean ImageFromURL=false;
	
	private ArrayList<HashMap<String, String>> mListData;
	/**
	 * -111 means off, and getView tests only for -100.
	 */
	private int mSelectedAll = -111;
	private int mSelectedPos = -1;
	private int mSelectedPos1 = -1;
	private int mSelectedPos2 = -1;
	private int mSelectedOnTouchPos=-1;
	/**
	 * -11 means no image was given, so getView uses mSelectedColor instead.
	 */
	private int mSelectedPosImage=-11;
	private int mSelectedPosImage1=-11;
	private int mSelectedPosOnTouchImage=-11;
	private int mSelectedPosOnTouchString=-11;

	private Boolean GoneSpinnerStatus=false;
	
	public MyListAdapter4(Context context, 
			ArrayList<HashMap<String, String>> listData, int itemLayoutResid, int selectedColorResid) {
		mContext = context;
		mListData = listData;
		mItemLayoutResid = itemLayoutResid;
		mSelectedColor = selectedColorResid;
		
		listCount = mListData.size();
		Log.d("selderio", "listCount = " + listCount);
	}

	@Override
	public int getCount() {
		return listCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns no item, so callers must read row data from the list they passed in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(mContext);
		// convertView is ignored, so each call builds a new row with its own views.
		View v = inflater.inflate(mItemLayoutResid, parent, false);

    	clearViews();
		findViews(v);
		// The position tag lets a listener attached elsewhere map the clicked row back to its
		// index in the data list.
		v.setTag(position);
		// Must exist in the row layout, because its background is set without a null check.
		final View selectBgArea = v.findViewById(R.id.list_item_selectedBgArea);
		// Throws IndexOutOfBoundsException if setCount made the count larger than the list.
		HashMap<String, String> dataSet = mListData.get(position);
		Log.d("wendy", "dataSet="+dataSet);
		

	    
	    mNickName.setText(dataSet.get("nick_name"));
	    mNickName.setVisibility(TextView.VISIBLE);
	    
	    if (mWebView != null) {
	  	    mWebView.setTag(position);
	  	    mWebView.setText(dataSet.get("Message"));
	  	    Log.d("wendy", "title="+dataSet.get("Message"));  	    
		}
	    
	    // CreateTime is shown exactly as stored, with no date formatting.
	    if (mDate != null) {	 	    
	  	    mDate.setText(dataSet.get("CreateTime"));	  	
	    }
	    mContent.setVisibility(TextView.GONE);
	    mGotoWeb.setVisibility(TextView.GONE);
	    if(mImageViewOnClick != null) {
	    	mImageViewOnClick.setTag(position);
	    }
	    

		// Example: if mSelectedPos is 2 and mSelectedPosImage is still -11, row 2 gets
		// mSelectedColor. Row 4, matching only mSelectedPos2, is handled by the next branch.
		if (mSelectedPos == position) {
			if (mSelectedPosImage==-11){
			selectBgArea.setBackgroundResource(mSelectedColor);
			}
			else{
			selectBgArea.setBackgroundResource(mSelectedPosImage);				
			}
		}
		else if (mSelectedPos1 == position || mSelectedPos2 == position ) {
			if (mSelectedPosImage1==-11){
			selectBgArea.setBackgroundResource(mSelectedColor);
			}else{
				selectBgArea.setBackgroundResource(mSelectedPosImage1);	
			}
		}
		else if(mSelectedAll == -100) {
			selectBgArea.setBackgroundResource(mSelectedColor);
		}
		if (mSelectedOnTouchPos == position) {
			selectBgArea.setBackgroundResource(mSelectedPosOnTouchImage);
			mTitleTextView.setTextColor(mSelectedPosOnTouchString);
		}

		// Returning false leaves the touch unconsumed, so the list's own click and scroll handling
		// still receives it.
		v.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch is not consumed here
                return false;
            }
        });
  
        return v;
	}
	

	private void clearViews() {

		mTitleTextView = null;
		mSummaryTextView = null;

	}
	
	public void setImageFromURL() {
		ImageFromURL = true;
	}

	/**
	 * Does not notify the list, and values above the list size make getView throw.
	 */
	public void setCount(int showListCount) {
		listCount = showListCount;
	}
	public void setImageGoneSpinner() {
		GoneSpinnerStatus = true;
	}
	
	
	
	private void findViews(View convertView) {
	}

}
