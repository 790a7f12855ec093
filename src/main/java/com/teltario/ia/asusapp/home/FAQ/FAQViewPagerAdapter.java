/*
 * Supplies the FAQ pager's pages from the fragment vector the activity passes in, with the page
 * count equal to the vector's size. Page 0 is titled with the question string, page 1 with the
 * video string, and any other position gets an empty title.
 */
package com.teltario.ia.asusapp.home.FAQ;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.Vector;

public class FAQViewPagerAdapter extends FragmentPagerAdapter {
	/*********************/
	// Tool
	/*********************/
	private final String className = FAQViewPagerAdapter.class.getSimpleName();
	
	/*********************/
	// Value
	/*********************/
	private Vector<Fragment> fragVectors;
	
	/*********************/
	// UI
	/*********************/
	private Context mContext;
	
	public FAQViewPagerAdapter(FragmentManager fm, Context context, Vector<Fragment> fmVector) {
		super(fm);
		LogTool.FunctionInAndOut(this.className, "FAQViewPagerAdapter", LogTool.InAndOut.In);
		mContext = context;
		// Keeps the activity's vector by reference, so the activity's clear and add calls change
		// what this adapter returns.
		fragVectors = fmVector;
		LogTool.FunctionInAndOut(this.className, "FAQViewPagerAdapter", LogTool.InAndOut.Out);
	}
	
	@Override
	public Fragment getItem(int position) {
		LogTool.FunctionInAndOut(this.className, "getItem", LogTool.InAndOut.In);
		LogTool.FunctionReturn(this.className, "getItem");
		// The position must be a valid index into the vector.
		return fragVectors.get(position);
	}

	@Override
	public int getCount() {
		LogTool.FunctionInAndOut(this.className, "getCount", LogTool.InAndOut.In);
		LogTool.FunctionReturn(this.className, "getCount");
		return fragVectors.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		LogTool.FunctionInAndOut(this.className, "getPageTitle", LogTool.InAndOut.In);
		CharSequence title;
		// Titles follow the vector order set by the activity: index 0 questions, index 1 videos.
		switch(position) {
		case 0 :
			LogTool.FunctionReturn(this.className, "getPageTitle", 0);
			title = mContext.getResources().getString(R.string.faq_question);
			break;
		case 1 :
			LogTool.FunctionReturn(this.className, "getPageTitle", 1);
			title = mContext.getResources().getString(R.string.faq_video);
			break;
		default :
			LogTool.FunctionReturn(this.className, "getPageTitle", 2);
			title = "";
			break;		
		}
		return title;
	}

}
