/*
 * Feeds a list view from a list of string maps, one map per row, and inflates a new row layout on
 * every getView call instead of reusing convertView. Each row's selection area gets its background
 * from adapter state: one selected position, a pair of positions, a select-all flag and a touch
 * position. These are set through the setters, and the position setters call notifyDataSetChanged
 * so the list redraws. The row count is captured at construction and can be replaced by setCount.
 */
package com.teltario.ia.asusapp.UIComponent;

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
import android.widget.TextView;

import com.teltario.ia.asusapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyListAdapter3 extends BaseAdapter {

	/**
	 * Count reported to the list. Later changes to the list's size are not seen unless setCount is
	 * called.
	 */
	private int listCount;
	private Context mContext;
	/**
	 * Every row inflates this layout, and it must contain list_item_selectedBgArea, because
	 * getView sets that view's background without a null check.
	 */
	private int mItemLayoutResid;
	/**
	 * Background resource for a selected row when no image was given, and for every unselected row
	 * once select-all is on.
	 */
	private int mSelectedColor;
	
	private LoaderImageView mIconImageView;
	private TextView mTitleTextView;
	private TextView mSummaryTextView;
	
	private TextView mViceTitle;
	private TextView mContentTextView;
	private CheckBox mCheckBox;
	private ProgressBar mProgressBar;
	private WebView mWebView;
	
	private ImageView mImageViewOnClick;
	private Boolean ImageFromURL=false;
	
	private ArrayList<HashMap<String, String>> mListData;
	/**
	 * -111 means off. Only -100, set by setSelectedAll, is tested, and nothing here turns it back
	 * off.
	 */
	private int mSelectedAll = -111;
	/**
	 * -1 matches no row, since positions start at 0.
	 */
	private int mSelectedPos = -1;
	private int mSelectedPos1 = -1;
	private int mSelectedPos2 = -1;
	private int mSelectedOnTouchPos=-1;
	/**
	 * -11 means no image was given, and getView then falls back to mSelectedColor.
	 */
	private int mSelectedPosImage=-11;
	private int mSelectedPosImage1=-11;
	private int mSelectedPosOnTouchImage=-11;
	private int mSelectedPosOnTouchString=-11;
	
	private Boolean GoneSpinnerStatus=false;
	
	public MyListAdapter3(Context context, 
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
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are stable only while rows keep their order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Passing the parent with attachToRoot false lets the row take its layout params without
		// being added to the parent here.
		View v = inflater.inflate(mItemLayoutResid, parent, false);
		Log.d("MyListAdapter", "MyListAdapter = "+position);

    	clearViews();
		findViews(v);
		final View selectBgArea = v.findViewById(R.id.list_item_selectedBgArea);
		// Throws IndexOutOfBoundsException if setCount raised the count past the list size.
		HashMap<String, String> dataSet = mListData.get(position);
		
	    if (mIconImageView != null) {
	    	if (ImageFromURL){
	    		mIconImageView.setImageDrawable(dataSet.get("icon"), null);
	    	}
	    	else{
	    		// The icon value must be a numeric resource id string here, or Integer.valueOf
	    		// throws NumberFormatException.
	    		mIconImageView.setDefaultResource(Integer.valueOf(dataSet.get("icon")));
	    		
	    	}
	    	if (GoneSpinnerStatus){
	    		mIconImageView.setGoneSpinner();
	    	}	
	    }
	    
	    if (mWebView != null) {
	  	    mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
	  	    // The markup is passed as-is with a base URL, so "#" and "%" are not read as URL
	  	    // escapes. UTF-8 is set both as the default encoding and as the data's encoding.
	  	    mWebView.loadDataWithBaseURL(null, dataSet.get("web"), "text/html", "UTF-8", null);
		}
	    if(mImageViewOnClick != null) {
	    	mImageViewOnClick.setTag(position);
	    }
	    if (mTitleTextView != null) {
	        mTitleTextView.setText(dataSet.get("title"));
	    }
	    
	    // Shown only when the row has a vicetitle entry; otherwise the view keeps the visibility
	    // given in the layout.
	    if (mViceTitle != null && dataSet.get("vicetitle") != null){
	    	mViceTitle.setVisibility(TextView.VISIBLE);
	    	mViceTitle.setText(dataSet.get("vicetitle"));
	    }

	    if (mSummaryTextView != null) {
		    mSummaryTextView.setText(dataSet.get("summary"));
	    }
	    if (mContentTextView != null) {
	    	mContentTextView.setText(dataSet.get("content"));
		}
	    if (mCheckBox != null) {
	    	mCheckBox.setText(dataSet.get("checkbox"));
	    }
	    if (mProgressBar != null) {
	    	int Percentage=Integer.valueOf(dataSet.get("percentage"));
	    	mProgressBar.setProgress(Percentage);  //進度條原始進度    
		}
		
		// The selected position first, then the pos1/pos2 pair, then select-all. An image of -11
		// means none was given, so the selected colour is used.
		if (mSelectedPos == position) {
			// Example: after setSelectedPositionTwoStyle(3, img), row 3 gets img. A later
			// setSelectedPosition(5) moves the highlight to row 5 but still uses img, because the
			// image is not reset.
			selectBgArea.setBackgroundResource(mSelectedPosImage == -11 ? mSelectedColor : mSelectedPosImage);
		} else if (mSelectedPos1 == position || mSelectedPos2 == position) {
			selectBgArea.setBackgroundResource(mSelectedPosImage1 == -11 ? mSelectedColor : mSelectedPosImage1);
		} else if (mSelectedAll == -100) {
			selectBgArea.setBackgroundResource(mSelectedColor);
		}
		
		// Runs after the other checks, so a touched row's image and title colour override any
		// selection background. Its image is used without the -11 fallback.
		if (mSelectedOnTouchPos == position) {
			selectBgArea.setBackgroundResource(mSelectedPosOnTouchImage);
			if (mTitleTextView != null) {
				mTitleTextView.setTextColor(mSelectedPosOnTouchString);
			}
		} 

  
        return v;
	}
	
	/**
	 * Does not call notifyDataSetChanged, so rows already shown keep their old background until
	 * the list redraws.
	 */
	public void setSelectedAll() {
		mSelectedAll = -100;
	}
	
	public void setSelectedPosition(int pos) {
		mSelectedPos = pos;
		notifyDataSetChanged();
	}
	public void setSelectedPositionTwoStyle(int pos,int Image) {
		mSelectedPos = pos;
		mSelectedPosImage=Image;
		notifyDataSetChanged();
	}
	/**
	 * Both positions share one image, and a single position can be cleared by passing -1.
	 */
	public void setSelectedPositionThreeStyle(int pos1,int pos2,int Image) {
		mSelectedPos1 = pos1;
		mSelectedPos2 = pos2;
		mSelectedPosImage1=Image;
		notifyDataSetChanged();
	}
	public void setOnTouchSelectedPosition(int pos1,int PosImage,int PosString) {
		mSelectedOnTouchPos = pos1;
		mSelectedPosOnTouchImage=PosImage;
		mSelectedPosOnTouchString=PosString;
		notifyDataSetChanged();
	}
	public int getSelectedPosition() {
		return mSelectedPos;
	}
	

	private void findViews(View convertView) {
	}

	private void clearViews() {
		mIconImageView = null;
		mTitleTextView = null;
		mSummaryTextView = null;

	}
	
	public void setImageFromURL() {
		ImageFromURL = true;
	}

	/**
	 * Does not notify the list. It must not exceed the list size.
	 */
	public void setCount(int showListCount) {
		listCount = showListCount;
	}
	public void setImageGoneSpinner() {
		GoneSpinnerStatus = true;
	}
	
}
