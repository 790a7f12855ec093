/*
 * Supplies the gallery ViewPager with one ProductsGalleryPager per entry in
 * MyGlobalVars.productInformationArray, creating each page fragment on demand through newInstance
 * with its position.
 */
package com.teltario.ia.asusapp.Products.AdvancedSearch;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.UIComponent.LogTool;

public class ProductsGalleryViewPagerAdapter extends FragmentStatePagerAdapter {
	
	/**
	 * The size is read once when the adapter is built, so getCount does not follow later changes
	 * to the shared array.
	 */
	private int num = MyGlobalVars.productInformationArray.size();
	
	private final String className = ProductsGalleryViewPagerAdapter.class.getSimpleName();

	public ProductsGalleryViewPagerAdapter(FragmentManager fm){

		super(fm);
		
		LogTool.FunctionInAndOut(className, "ProductsGalleryViewPagerAdapter", LogTool.InAndOut.In);
		LogTool.FunctionInAndOut(className, "ProductsGalleryViewPagerAdapter", LogTool.InAndOut.Out);
	}

	@Override
	public Fragment getItem(int i) {
		LogTool.FunctionInAndOut(className, "getItem", LogTool.InAndOut.In);
		LogTool.FunctionReturn(className, "getItem");
		
	    // A fresh fragment is built for each position the pager requests, and its index is carried
	    // in the fragment's arguments.
	    return ProductsGalleryPager.newInstance(i);
	}

	@Override
	public int getCount() {
		LogTool.FunctionInAndOut(className, "getCount", LogTool.InAndOut.In);
		LogTool.FunctionReturn(className, "getCount");
		
		return num;
	}
	
}
