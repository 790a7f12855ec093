/*
 * Keeps one case's text, number and title from setTextView and uses them to build the detail pane:
 * setDetailView puts a new TechSupport form into the container for tag -1 and a
 * TechSupportItemActivity for any other tag. setTextView must run before setDetailView with a tag
 * other than -1, or the case view gets null strings.
 */
package com.teltario.ia.asusapp.support.TechSupport;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.teltario.ia.asusapp.R;

public class MasterTechData {
	public TechSupport _TechSupport;
	public TechSupportItemActivity _TechSupportItem;
	private String mText;
	private String mNumber;
	private String mTitle;
	private int    mTag;
	public MasterTechData(int tag, int itemLayoutID) {
		mTag = tag;
	}
	/**
	 * Returns content_feed whatever tag is passed.
	 */
	public int getDetailLayout(int tag) {
		Log.d("myasus", "<MasterTechData><getDetailLayout><In>");
			Log.d("myasus", "<MasterTechData><getDetailLayout><Out>");
			Log.d("myasus", "<MasterTechData><getDetailLayout><Return1>");
			return R.layout.content_feed;
		}
	
	/**
	 * Fills the detail pane: the new tech-support request form for tag -1, else the case whose text,
	 * number and title setTextView stored.
	 */
	public void setDetailView(final Context context, ViewGroup topViewGroup, int tag) {
		Log.d("myasus", "<MasterTechData><setDetailView><In>");
		if (tag == -1) {
			_TechSupport = new TechSupport(context);
			_TechSupport.onCreate(topViewGroup);
		} else {
			// A new item view is made on each call and replaces the previous reference in
			// _TechSupportItem.
			_TechSupportItem = new TechSupportItemActivity(context);
			_TechSupportItem.onCreate(topViewGroup, mText, mNumber, mTitle);
		}
			Log.d("myasus", "<MasterTechData><setDetailView><Out>");
	}
	
	public void setTextView(String text, String number, String title) {
		Log.d("myasus", "<MasterTechData><setTextView><In>");
		mText = text;
		mNumber = number;
		mTitle = title;
		Log.d("myasus", "<MasterTechData><setTextView><Out>");
	}
}
