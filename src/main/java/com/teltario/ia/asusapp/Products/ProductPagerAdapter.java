/*
 * Supplies a ViewPager with pages taken from a caller-given list of fragments. The first two pages
 * get titles from string resources, and any later page gets an empty title. Each override logs its
 * entry and return through LogTool before it answers.
 */
package com.teltario.ia.asusapp.Products;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

import java.util.ArrayList;

public class ProductPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragmentsList;
	private final String className = ProductPagerAdapter.class.getSimpleName();
	private Context context;
	/**
	 * Sets neither the fragment list nor the context, so getItem, getCount and getPageTitle need
	 * the three-argument constructor to have run before the pager asks for pages.
	 */
	public ProductPagerAdapter(FragmentManager fm) {
		super(fm);

		LogTool.FunctionInAndOut(className, "ProductPagerAdapter", InAndOut.In);

		LogTool.FunctionInAndOut(className, "ProductPagerAdapter", InAndOut.Out);
		
	}
	

	/**
	 * The list is kept by reference, so its order decides the page order, and the context is used
	 * only to resolve title strings.
	 */
	public ProductPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, Context context) {
		super(fm);

		LogTool.FunctionInAndOut(className, "ProductPagerAdapter", InAndOut.In);
		
		fragmentsList = fragments;
		this.context = context;
		
		LogTool.FunctionInAndOut(className, "ProductPagerAdapter", InAndOut.Out);
	}

	@Override
	public Fragment getItem(int position) {
		LogTool.FunctionInAndOut(className, "getItem", InAndOut.In);
		LogTool.FunctionReturn(className, "getItem");
		return fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		LogTool.FunctionInAndOut(className, "getCount", InAndOut.In);
		LogTool.FunctionReturn(className, "getCount");
		return fragmentsList.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		LogTool.FunctionInAndOut(className, "getPageTitle", InAndOut.In);

		// Position 0 yields the category title and 1 the hot title. Any other position, such as 2
		// or 5, returns an empty title and logs 2.
		switch (position) {
		case 0:
			LogTool.FunctionReturn(className, "getPageTitle", 0);
			return context.getResources().getString(R.string.product_tab_cate);
		case 1:
			LogTool.FunctionReturn(className, "getPageTitle", 1);
			return context.getResources().getString(R.string.product_tab_hot);
		default:
			LogTool.FunctionReturn(className, "getPageTitle", 2);
			return "";
		}
	}

}
