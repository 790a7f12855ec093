/*
 * Binds a list of string maps to item views. getView inflates a new item view on each call,
 * ignoring convertView, looks up a fixed set of child views by id, and fills only those the layout
 * holds from the row's keys. The row count is fixed at construction and changed only by setCount;
 * setListData swaps the data without changing the count or redrawing. Flags set beforehand decide
 * how the icon is loaded, whether its spinner hides, and the news list's progress bar visibility.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ResourceAsColor")
public class MyListAdapter extends BaseAdapter{
	/**
	 * Rows reported to the list; getView calls mListData.get(position) for each, so it must not
	 * exceed the list's size.
	 */
	private int listCount;
    private Context mContext;
    private ArrayList<HashMap<String, String>> mListData;
    private int mItemLayoutResid;
    private int mSelectedColor;
    /**
     * Scratch fields for the item being built; after getView returns they still point at that
     * item's views.
     */
    private TextView mTitleTextView;
    private TextView mSummaryTextView;
    private LoaderImageView mIconImageView;
    private TextView mContentTextView;
    private CheckBox mCheckBox;
    private ProgressBar mProgressBar;
    private RelativeLayout mUpdateLayout;
    private ImageView mImageViewOnClick;
    private WebView mWebView;
    private TextView mViceTitle;
    private Boolean ImageFromURL = false;
    /**
     * Position fields start at -1, which matches no row; resource fields start at -11.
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
    private int visibility = View.GONE;
    public MyListAdapter(Context context, ArrayList<HashMap<String, String>> listData,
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
	
    public void setListData(ArrayList<HashMap<String, String>> listData) {
        mListData = listData;
    }
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(mItemLayoutResid, parent, false);
		clearViews();	
		findViews(v);
		// Set selected color.
		View selectBgArea = v.findViewById(R.id.list_item_selectedBgArea);
		HashMap<String, String> dataSet = mListData.get(position);
		// Without setImageFromURL the icon value is parsed as a drawable resource id, so it must
		// be a decimal string; a missing or non-numeric value throws NumberFormatException.
		if(mIconImageView != null) {
			if(ImageFromURL == true)
				mIconImageView.setImageDrawable(dataSet.get("icon"), null);
			else
				mIconImageView.setDefaultResource(Integer.valueOf(dataSet.get("icon")));
			if(GoneSpinnerStatus == true)
				mIconImageView.setGoneSpinner();
		}

		if(mWebView != null){
			mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
	        mWebView.loadDataWithBaseURL(null, dataSet.get("web"), "text/html", "UTF-8", null);
		}
		
		if(mImageViewOnClick != null)
			mImageViewOnClick.setTag(position);
		if(mTitleTextView != null)
			mTitleTextView.setText(dataSet.get("title"));
		// The vice title is shown only when the key exists; otherwise the layout's own visibility
		// stays.
		if(mViceTitle != null){
			if(dataSet.get("vicetitle") != null){
				mViceTitle.setVisibility(View.VISIBLE);
				mViceTitle.setText(dataSet.get("vicetitle"));
			}
		}
		if(mSummaryTextView != null)
			mSummaryTextView.setText(dataSet.get("summary"));
		if(mContentTextView != null)
			mContentTextView.setText(dataSet.get("content"));
		if(mCheckBox != null)
			mCheckBox.setText(dataSet.get("checkbox"));
		if(mProgressBar != null){
			// With listCount 10, only position 9 gets the visibility from setVisibility, GONE by
			// default. Other layouts parse percentage, so "75" sets progress 75 and a missing key
			// throws.
			if(mItemLayoutResid == R.layout.news_list){
				// Only the last item of the news list shows the progress bar.
				if(position == listCount-1)
					mProgressBar.setVisibility(visibility);
			}else{
				int Percentage = Integer.valueOf(dataSet.get("percentage"));
				mProgressBar.setProgress(Percentage);
			}
		}
		
		// Highlight the item selected by touch
		if(mSelectedOnTouchPos == position){
			// Needs both the background area and the title view in the layout; the string argument
			// goes to setTextColor as a color value, not a resource id.
			selectBgArea.setBackgroundResource(mSelectedPosOnTouchImage);
			mTitleTextView.setTextColor(mSelectedPosOnTouchString);
		}
		
		return v;
	}
	
	public void setSelectedAll() {
		mSelectedAll = -100;
	}
	
	/**
	 * Stores the position and calls notifyDataSetChanged so the list rebuilds its rows.
	 */
	public void setSelectedPosition(int pos) {
		mSelectedPos = pos;
		notifyDataSetChanged();
	}
	
	//twoStyle - two style in list
	public void setSelectedPositionTwoStyle(int pos, int resource) {
		mSelectedPos = pos;
		mSelectedPosImage = resource;
		notifyDataSetChanged();
	}
	
	//Three style in list
	public void setSelectedPositionThreeStyle(int pos1, int pos2, int resource) {
		mSelectedPos1 = pos1;
		mSelectedPos2 = pos2;
		mSelectedPosImage1 = resource;
		notifyDataSetChanged();
	}
	
	// onTouch style
	public void setOnTouchSelectedPosition(int pos, int resource, int string) {
		mSelectedOnTouchPos = pos;
		mSelectedPosOnTouchImage = resource;
		mSelectedPosOnTouchString = string;
		notifyDataSetChanged();
	}
	
	public int getSelectedPosition() {
		return mSelectedPos;
	}
	
	/** The item layout's views, each optional: a layout holds the ones its list shows. */
	private void findViews(View v) {
		mTitleTextView = (TextView) v.findViewById(R.id.list_item_title);
		mSummaryTextView = (TextView) v.findViewById(R.id.list_item_summary);
		mIconImageView = (LoaderImageView) v.findViewById(R.id.list_item_icon);
		mContentTextView = (TextView) v.findViewById(R.id.list_item_content);
		mCheckBox = (CheckBox) v.findViewById(R.id.list_item_checkbox);
		mProgressBar = (ProgressBar) v.findViewById(R.id.list_item_progress);
		mUpdateLayout = (RelativeLayout) v.findViewById(R.id.list_item_update);
		mImageViewOnClick = (ImageView) v.findViewById(R.id.list_item_image);
		mWebView = (WebView) v.findViewById(R.id.list_item_web);
		mViceTitle = (TextView) v.findViewById(R.id.list_item_vicetitle);
	}

	private void clearViews() {
        mIconImageView = null;
        mTitleTextView = null;
        mSummaryTextView = null;
	}
	
	public void setImageFromURL(){
		ImageFromURL = true;
	}
	
	/**
	 * Lets fewer rows show than the list holds, for example 5 of 20; a value above the list's size
	 * makes getView throw.
	 */
	public void setCount(int showListCount){
		listCount = showListCount;
	}
	
	public void setImageGoneSpinner(){
		GoneSpinnerStatus =  true;
	}
	
	/**
	 * Takes a View visibility constant, VISIBLE, INVISIBLE or GONE, for the news list's last-row
	 * progress bar.
	 */
	public void setVisibility(int input){
		visibility = input;
	}
}
