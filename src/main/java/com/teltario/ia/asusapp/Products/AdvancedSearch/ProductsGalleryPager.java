/*
 * Renders a single gallery page for the product image at the index stored in its arguments.
 * newInstance records the index, and onCreateView looks up that entry in
 * MyGlobalVars.productInformationArray and loads its "Image" URL into the ImageView through
 * ImageLoader, with a progress bar passed along. The shared array must still hold that index when
 * the page view is created.
 */
package com.teltario.ia.asusapp.Products.AdvancedSearch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

public class ProductsGalleryPager extends Fragment{
	
	private static final String className = ProductsGalleryPager.class.getSimpleName();
	private Context mContext;
	
	/**
	 * Passing the index through arguments rather than a field lets the framework restore it when
	 * it recreates the fragment.
	 */
	public static ProductsGalleryPager newInstance(int i)
	{
		LogTool.FunctionInAndOut(className, "newInstance", LogTool.InAndOut.In);
		
	    ProductsGalleryPager fragment = new ProductsGalleryPager();
	    Bundle args = new Bundle();
	    args.putInt("imageIndex", i);
	    fragment.setArguments(args);
	    
	    LogTool.FunctionReturn(className, "newInstance");
	    return fragment;
	  }
	
	@Override
	public void onAttach(Activity activity) {
		// As in the gallery fragment, the context is the host activity's parent; it is stored
		// before super.onAttach, and onCreate needs it for the ImageLoader.
		mContext = activity.getParent();
		super.onAttach(activity);
	}
	
	private ImageLoader imageLoader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
		super.onCreate(savedInstanceState);
		
		imageLoader = new ImageLoader(mContext);
		
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);
		
		View v = inflater.inflate(
		        R.layout.products_gallery_grid, container, false);
		    
		int index = getArguments().getInt("imageIndex");
		ImageView image = (ImageView) v.findViewById(R.id.productimg);
		ProgressBar pb = (ProgressBar)v.findViewById(R.id.pb); 

		// replace swaps every "_215" in the URL for "_350", so ".../p_215.jpg" becomes
		// ".../p_350.jpg"; a URL without "_215" is used unchanged.
		imageLoader.DisplayImage(MyGlobalVars.productInformationArray.get(index).get("Image").replace("_215", "_350"), image, pb);
		
		LogTool.FunctionReturn(className, "onCreateView");
		return v;
	}

	@Override
	public void onPause() {
		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
		
		super.onPause();
		
		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
	}

	@Override
	public void onResume() {
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
		
		super.onResume();
		
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
	}

	@Override
	public void onDestroyView() {
		LogTool.FunctionInAndOut(className, "onDestroyView", LogTool.InAndOut.In);
		
		// Each page clears the loader cache when its view is destroyed and again when the fragment
		// is destroyed.
		imageLoader.clearCache();
		
		super.onDestroyView();
		
		LogTool.FunctionInAndOut(className, "onDestroyView", LogTool.InAndOut.Out);
	}

	@Override
	public void onDestroy() {
		LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
		
		imageLoader.clearCache();
		
		super.onDestroy();
		
		LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
	}
	
}
