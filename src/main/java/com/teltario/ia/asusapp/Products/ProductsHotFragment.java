/*
 * Shows hot products in a grid and opens a product's detail screen when one is tapped. findView
 * binds a ProductGridAdapter to productsHot. getHotProductsGrid then fills that list directly from
 * MyGlobalVars.HotProduct when it has entries, or otherwise after calling
 * MyGlobalVars.Api.getPhoneHotProduct on a worker thread. Adapter refreshes are posted to the
 * parent TabGroupActivity's UI thread and skipped once the fragment is no longer added. onResume
 * restores the action bar's search, list and setting buttons and its title each time the fragment
 * returns.
 */
package com.teltario.ia.asusapp.Products;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Products.AdvancedSearch.ProductsAdvancedDetailActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductsHotFragment extends Fragment
{	
	private ProductGridAdapter ProductAdapter;
	public GridView gv;
	/**
	 * This is the backing list of the grid adapter; findView replaces it with a new instance
	 * before building the adapter, and later loads add to it in place.
	 */
	private ArrayList<HashMap<String, String>> productsHot = new ArrayList<HashMap<String, String>>();
	/**
	 * The hosting activity, used here only to check whether it is finishing before a detail screen
	 * is launched.
	 */
	private ProductsActivity ppa;
	/**
	 * The tab group that hosts this fragment's activity, used for UI-thread posting, resources and
	 * starting child activities.
	 */
	private TabGroupActivity parentActivity;
	
	private final String className = ProductsHotFragment.class.getSimpleName();
	
	@Override
	public void onCreate (Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className,"onCreate", LogTool.InAndOut.In);
		// The cast throws ClassCastException if the fragment is placed in any other kind of
		// activity.
		ppa = (ProductsActivity) getActivity();
		LogTool.FunctionInAndOut(className,"onCreate", LogTool.InAndOut.Out);
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{	
		LogTool.FunctionInAndOut(className,"onCreateView", LogTool.InAndOut.In);
		View v = inflater.inflate(R.layout.product_grid_layout, container, false);
		
		// findView must run first, because it sets parentActivity and creates the adapter that the
		// rest of this method and getHotProductsGrid use.
		findView(v);
		
		productsHot.clear();		
		
		if(isAdded())
		{   // 用新的Adapter重置
		 	parentActivity.runOnUiThread(new Runnable() {					
				 @Override
				 public void run() 
				 {			
					 ProductAdapter.notifyDataSetChanged();
				 }
			});
		}
		
		getHotProductsGrid();

		LogTool.FunctionReturn(className,"onCreateView");
		return v;
	}
	
	private void getHotProductsGrid() 
	{	 
		LogTool.FunctionInAndOut(className,"getHotProductsGrid", LogTool.InAndOut.In);
		
		// An empty global cache triggers the API call; otherwise the cached entries are reused
		// without another request.
		if(MyGlobalVars.HotProduct.size() == 0)
		{
			// 取得HOT Product的JSONArray
			Thread HotThread = new Thread(new Runnable()
	        {	         	            	
				@Override
				public void run()
				{
					try 
					{
						// When this call returns, whatever MyGlobalVars.HotProduct then holds is
						// copied into the grid's list on the UI thread.
						MyGlobalVars.Api.getPhoneHotProduct();
						
						/*** 新增產品清單 ***/
						if(isAdded())
						{
							parentActivity.runOnUiThread(new Runnable()
							{				
								@Override
								public void run()
								{		 	     	
									// Adding on the UI thread keeps the change to the adapter's
									// data on the same thread as its notify.
									productsHot.addAll(MyGlobalVars.HotProduct);
									if (productsHot != null)
									{	    											
										ProductAdapter.notifyDataSetChanged();
									}
								}
							});
						}									
					} 
					catch (Exception e) 
					{
						if(isAdded())
						{
							parentActivity.runOnUiThread(new Runnable() {					
								 @Override
								 public void run() 
								 {
								 }
							});
						}
						e.printStackTrace();
						LogTool.FunctionException(className,"getHotProductsGrid", e);
					}						
				}
			});	
			HotThread.start();
		}
		else
		{
			// On the cached path the copy happens at once, and only the adapter refresh is posted.
			productsHot.addAll(MyGlobalVars.HotProduct);	
			if(isAdded())
			{
				// 新增產品清單
			    parentActivity.runOnUiThread(new Runnable()
				{				
				    @Override
				    public void run()
				    {					     	
					    ProductAdapter.notifyDataSetChanged();
				    }
			    });					
			}
		}
		LogTool.FunctionInAndOut(className,"getHotProductsGrid", LogTool.InAndOut.Out);
	}	
	
	@Override 
	public void onSaveInstanceState(Bundle outState){ 
		LogTool.FunctionInAndOut(className,"onSaveInstanceState", LogTool.InAndOut.In);
		super.onSaveInstanceState(outState);
		// Marks the fragment as visible to the user each time its state is saved.
		setUserVisibleHint(true);
		LogTool.FunctionInAndOut(className,"onSaveInstanceState", LogTool.InAndOut.Out);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		LogTool.FunctionInAndOut(className,"onResume", LogTool.InAndOut.In);
		
		// action bar上本來就有的三個按鈕也要隱藏
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		
	    // 將搜尋、List、Setting放回Action bar上
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
        // These flags, like the search flag above, are set before invalidateOptionsMenu so the
        // menu rebuilt by that call reflects them.
        MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        
        // update actionBar
        MyGlobalVars.mMain.invalidateOptionsMenu();
        
		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_products));
		
		LogTool.FunctionInAndOut(className,"onResume", LogTool.InAndOut.Out);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		LogTool.FunctionInAndOut(className,"onPause", LogTool.InAndOut.In);
		LogTool.FunctionInAndOut(className,"onPause", LogTool.InAndOut.Out);
	}
		
	private void findView(View v)
	{		
		LogTool.FunctionInAndOut(className,"findView", LogTool.InAndOut.In);
		// getParent() is cast to TabGroupActivity, so this fragment's activity must be a child of
		// a tab group, or the cast throws.
		parentActivity = (TabGroupActivity) getActivity().getParent();

		productsHot = new ArrayList<HashMap<String, String>>();
		ProductAdapter = new ProductGridAdapter (parentActivity,productsHot, 2);
		gv = (GridView)v.findViewById(R.id.phone_product_grid);
		gv.setAdapter(ProductAdapter);
		gv.setOnItemClickListener(gv_listener);
		LogTool.FunctionInAndOut(className,"findView", LogTool.InAndOut.Out);
	}
	
	/**
	 * The tapped row is read from productsHot by grid position, which lines up because that list
	 * backs the adapter.
	 */
	private AdapterView.OnItemClickListener gv_listener = new AdapterView.OnItemClickListener()
	{	
		@Override
		public void onItemClick(AdapterView<?> arg0, View v,
				int position, long arg3) 
		{
			LogTool.FunctionInAndOut(className,"gv_listener", LogTool.InAndOut.In);
			// No detail screen is started while the hosting activity is finishing.
			if(!ppa.isFinishing())
			{
				Intent intent = new Intent(parentActivity, ProductsAdvancedDetailActivity.class);
	 			// The row's ProductHashedId, ProductName and Image values are passed as the extras
	 			// productHashedId, BlockImg and image.
	 			intent.putExtra("toView", "overview");	 			
	 			intent.putExtra("productHashedId",productsHot.get(position).get("ProductHashedId"));	 			
	 			intent.putExtra("BlockImg", productsHot.get(position).get("ProductName"));
	 			intent.putExtra("image",productsHot.get(position).get("Image"));	 			
	            // The detail screen starts as a child of the tab group, keyed by the class's
	            // toString() text, rather than through startActivity.
	            parentActivity.startChildActivity(ProductsAdvancedDetailActivity.class.toString(), intent);				
			}
			LogTool.FunctionInAndOut(className,"gv_listener", LogTool.InAndOut.Out);
		}
	};
}
