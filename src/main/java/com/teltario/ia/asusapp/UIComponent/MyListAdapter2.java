/*
 * A second list adapter over string maps, for rows with a nickname, time, content and link.
 * getView inflates a new item view per call, tags it with its position, fills each view field that
 * is non-null from the row's keys, and then picks the row background from the selection fields.
 * The row count is fixed at construction and changed only through setCount. Each touch listener it
 * attaches returns false, so touches still reach the views' normal click handling.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyListAdapter2 extends BaseAdapter{
	/**
	 * Count reported to the list; getView indexes mListData by position, so it must not exceed the
	 * list's size.
	 */
	private int listCount;
    private Context mContext;
    private ArrayList<HashMap<String, String>> mListData;
    private int mItemLayoutResid;
    private int mSelectedColor;
    private TextView mTitleTextView;
    private TextView mSummaryTextView;
    private TextView mContentTextView;
    private CheckBox mCheckBox;
    private ProgressBar mProgressBar;
    private ImageView mImageViewOnClick;
    /**
     * A TextView that getView fills with the row's title.
     */
    private TextView mWebView;
	private TextView mNickName;
	private TextView mDate;
	private TextView mContent;
	private TextView mGotoWeb;
    private Boolean ImageFromURL = false;
    /**
     * -100 marks every row selected; position fields start at -1, which matches no row, and
     * resource fields at -11, meaning none chosen, so the branches fall back to mSelectedColor.
     */
    private int mSelectedAll = -111;
    private int mSelectedPos = -1;
    private int mSelectedPos1 = -1;
    private int mSelectedPos2 = -1;
    private int mSelectedOnTouchPos = -1;
    private int mSelectedPosImage = -11;
    private int mSelectedPosImage1 = -11;
    private int mSelectedPosOnTouchImage = -11;
    private int mSelectedPosOnTouchString = -11;
    private Boolean GoneSpinnerStatus = false;
    public MyListAdapter2(Context context, ArrayList<HashMap<String, String>> listData,
            int itemLayoutResid, int selectedColorResid) {
        mContext = context;
        mListData = listData;
        mItemLayoutResid = itemLayoutResid;
        mSelectedColor = selectedColorResid;
        listCount = mListData.size();
        Log.d("kestrel","listCount = "+listCount);
    }

	@Override
	public int getCount() {
        return listCount;
	}

	@Override
	public Object getItem(int position) {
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
        View v = inflater.inflate(mItemLayoutResid, parent, false);
        clearViews();
        findViews(v);
		// The row's tag is its position, so a handler given the view can find its row.
		v.setTag(position);
        // Set selected color.
        View selectBgArea = v.findViewById(R.id.list_item_selectedBgArea);
        HashMap<String, String> dataSet = mListData.get(position);
        Log.d("mira","dataSet="+dataSet);
        if(mNickName != null){
        	// The literal string NULL hides the nickname; a row without the key throws
        	// NullPointerException.
        	if(dataSet.get("nickname").equals("NULL"))
        		mNickName.setVisibility(View.GONE);
        	else{
        		mNickName.setText(dataSet.get("nickname"));
        		mNickName.setVisibility(View.VISIBLE);
        	}
        }
        if(mWebView != null){
        	mWebView.setTag(position);
	        mWebView.setText(dataSet.get("title"));
	        Log.d("mira","title="+dataSet.get("title"));
        }
        if(mDate != null)
        	mDate.setText(dataSet.get("time"));
        if(mContent != null){
        	mContent.setText(dataSet.get("content"));
        	// Content text is forced to gray2, and the view is hidden when the row has no url.
        	mContent.setTextColor(mContext.getResources().getColor(R.color.gray2));
        	if(dataSet.get("url") == null)
        		mContent.setVisibility(View.GONE);
        }
        if(mGotoWeb != null){
        	mGotoWeb.setTag(position);
        	// Underlines the link while pressed: ACTION_DOWN ORs the flag in and ACTION_UP masks
        	// it out. Returning false leaves the event for the view's click handling.
        	mGotoWeb.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Underline the link while it is pressed
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((TextView) v).setPaintFlags(((TextView) v).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			    		Log.d("tamsin","mGotoWeb_underline");
			        }
					if (event.getAction() == MotionEvent.ACTION_UP) {
			    		((TextView) v).setPaintFlags(((TextView) v).getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
			    		Log.d("tamsin","mGotoWeb_underline_remove");
			        }
					return false;
				}
			});
        	if(dataSet.get("url") == null)
        		mGotoWeb.setVisibility(View.GONE);
        }
		if(mImageViewOnClick != null)
			mImageViewOnClick.setTag(position);
		if(mTitleTextView != null)
			mTitleTextView.setText(dataSet.get("title"));
		if(mSummaryTextView != null)
			mSummaryTextView.setText(dataSet.get("summary"));
		if(mContentTextView != null)
			mContentTextView.setText(dataSet.get("content"));
		if(mCheckBox != null)
			mCheckBox.setText(dataSet.get("checkbox"));
		if(mProgressBar != null){
			int Percentage = Integer.valueOf(dataSet.get("percentage"));
			mProgressBar.setProgress(Percentage);
		}
        
        // mSelectedPos wins, then mSelectedPos1 or mSelectedPos2, then the select-all mark. With
        // mSelectedPos1 2, mSelectedPos2 5 and mSelectedPosImage1 set, rows 2 and 5 get that
        // resource and the others keep the layout's background.
        if(mSelectedPos == position) {
        	if(mSelectedPosImage == -11)
    			selectBgArea.setBackgroundResource(mSelectedColor);
    		else
    			selectBgArea.setBackgroundResource(mSelectedPosImage);
        }else if(mSelectedPos1 == position || mSelectedPos2 == position){
        	if(mSelectedPosImage1 == -11)
        		selectBgArea.setBackgroundResource(mSelectedColor);
        	else
        		selectBgArea.setBackgroundResource(mSelectedPosImage1);
        }else{
        	if(mSelectedAll == -100)
    			selectBgArea.setBackgroundResource(mSelectedColor);
        }
		
		// Highlight the item selected by touch
		if(mSelectedOnTouchPos == position){
			selectBgArea.setBackgroundResource(mSelectedPosOnTouchImage);
			mTitleTextView.setTextColor(mSelectedPosOnTouchString);
		}
		
		// Returns false for every action, so the list still handles taps on the row.
		v.setOnTouchListener(new View.OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {
            	int action = event.getAction();
                if(action == MotionEvent.ACTION_DOWN) {
                	// Nothing to do on press.
                }
                else if(action == MotionEvent.ACTION_UP) {
                	// Nothing to do on release.
                }
                return false;  
            }  
  
        });
        return v;
    }
    
    private void clearViews() {
        mTitleTextView = null;
        mSummaryTextView = null;
    }
    
    private void findViews(View v) {
	}
	
	public void setImageFromURL(){
		ImageFromURL = true;
	}
	
	/**
	 * Caps the rows shown; 5 with a list of 20 shows the first five, and a value above the list's
	 * size makes getView throw.
	 */
	public void setCount(int showListCount){
		listCount = showListCount;
	}
	
	public void setImageGoneSpinner(){
		GoneSpinnerStatus =  true;
	}
}
