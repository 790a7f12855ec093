/*
 * Backs a ViewPager with a fixed list of fragment instances supplied by the caller, so page i is
 * always the i-th element of that vector. Titles come from string resources for pages 0 and 1, and
 * return_Fragment lets the owning activity reach the same instances, for example to clean them up
 * in onDestroy. As a FragmentStatePagerAdapter it lets the pager remove and re-add page fragments,
 * but getItem always returns the stored instances rather than creating new ones.
 */
package com.teltario.ia.asusapp.Phone.Home.Products;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.Vector;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
	private Context mContext;
	/**
	 * The constructor stores the caller's vector reference; the page count follows its size.
	 */
	private Vector<Fragment> fragments;
	private final String className = TabPagerAdapter.class.getSimpleName();
	public TabPagerAdapter(Context context,FragmentManager fm,Vector<Fragment> _fragments) {
		super(fm);
		LogTool.FunctionInAndOut(className, "TabPagerAdapter",LogTool.InAndOut.In);
			mContext = context;
			fragments = _fragments;
		LogTool.FunctionInAndOut(className, "TabPagerAdapter",LogTool.InAndOut.Out);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		LogTool.FunctionInAndOut(className, "getPageTitle",LogTool.InAndOut.In);
			String method = "getPageTitle";
			// Positions beyond 1 get an empty title.
			switch (position) {
				case 0:
					LogTool.FunctionReturn(className, method,0);
					return mContext.getResources().getString(R.string.product_tab_cate);
				case 1: 
					LogTool.FunctionReturn(className, method,1);
					return mContext.getResources().getString(R.string.product_tab_hot);
				default: 
					LogTool.FunctionReturn(className, method,2);
					return "";
			}
	}

	@Override  
	public Fragment getItem(int i) {
		LogTool.FunctionInAndOut(className, "getItem",LogTool.InAndOut.In);
			LogTool.FunctionReturn(className, "getItem");
			// An index outside the vector makes Vector.get throw ArrayIndexOutOfBoundsException.
			return fragments.get(i);
	}
	
	  public Fragment return_Fragment(int index){
		  LogTool.FunctionInAndOut(className, "return_Fragment",LogTool.InAndOut.In);
		  		LogTool.FunctionReturn(className, "return_Fragment");
	    	return fragments.get(index);
	  }

	@Override  
	public int getCount() {
		LogTool.FunctionInAndOut(className, "getCount",LogTool.InAndOut.In);
			LogTool.FunctionReturn(className, "getCount");
			return fragments.size();
	}	
}
