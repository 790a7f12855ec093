/*
 * Pager adapter that serves fragments by position from a caller-supplied Vector. Positions 0, 1
 * and 2 get news, product and FAQ titles from resources, and any other position gets an empty
 * title.
 */
package com.teltario.ia.asusapp.Phone.Search;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.Vector;

public class TabPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Reference to the caller's vector, so the page count and pages follow any change to it.
	 */
	private Vector<Fragment> fragments;
	private Context mContext;
	private final String className = TabPagerAdapter.class.getSimpleName() ;

	public TabPagerAdapter(Context context, FragmentManager fm,
			Vector<Fragment> _fragments) {
		super(fm);
		LogTool.FunctionInAndOut(className, "TabPagerAdapter", LogTool.InAndOut.In);
		mContext = context;
		fragments = _fragments;
		LogTool.FunctionInAndOut(className, "TabPagerAdapter", LogTool.InAndOut.Out);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		LogTool.FunctionInAndOut(className, "getPageTitle", LogTool.InAndOut.In);
		String title = "";
		switch (position) {
		case 0:
			LogTool.FunctionReturn(className, "getPageTitle", 0);
			title = mContext.getResources().getString(
					R.string.search_category_news);
			break;
		case 1:
			LogTool.FunctionReturn(className, "getPageTitle", 1);
			title = mContext.getResources().getString(
					R.string.search_category_product);
			break;
		case 2:
			LogTool.FunctionReturn(className, "getPageTitle", 2);
			title = mContext.getResources().getString(
					R.string.search_category_faq);
			break;
		// A fourth or later fragment would show a blank tab title.
		default:
			LogTool.FunctionReturn(className, "getPageTitle", 3);
			title = "";
			break;
		}
		return title;
	}

	@Override
	public Fragment getItem(int i) {
		LogTool.FunctionInAndOut(className, "getItem", LogTool.InAndOut.In);
		LogTool.FunctionReturn(className, "getItem");
		// An index outside the vector throws ArrayIndexOutOfBoundsException.
		return fragments.get(i);
	}

	/**
	 * Returns the same instance getItem gives for that index, without recreating it.
	 */
	public Fragment return_Fragment(int index) {
		LogTool.FunctionInAndOut(className, "return_Fragment", LogTool.InAndOut.In);
		LogTool.FunctionReturn(className, "return_Fragment");
		return fragments.get(index);
	}

	@Override
	public int getCount() {
		LogTool.FunctionInAndOut(className, "getCount", LogTool.InAndOut.In);
		LogTool.FunctionReturn(className, "getCount");
		return fragments.size();
	}
}
