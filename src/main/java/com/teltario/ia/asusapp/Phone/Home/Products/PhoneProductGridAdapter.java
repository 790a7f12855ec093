/*
 * Supplies grid cells for product listings held as a list of string maps, where each row maps
 * field keys to captions and image URLs. The page code passed to the constructor decides which
 * keys getView reads for the caption and the picture. getView inflates a fresh cell on every call,
 * sizes it from the screen metrics in MyGlobalVars, and hands the image URL and a progress bar to
 * the adapter's ImageLoader. The owning screen reaches imageLoader directly to clear its cache
 * when it is destroyed.
 */
package com.teltario.ia.asusapp.Phone.Home.Products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.ArrayList;
import java.util.HashMap;

public class PhoneProductGridAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The constructor stores the caller's list reference, so later changes the caller makes to
	 * that list show up in getCount and getView once the grid redraws.
	 */
	private ArrayList<HashMap<String, String>> mListData;
	private final String className = PhoneProductGridAdapter.class.getSimpleName();
	/**
	 * Selects the row keys read in getView by matching one of the four constants below; a value
	 * matching none leaves the caption and image unset.
	 */
	private int curPage;
	private static final int pCatagoryActivity = 1;		
	private static final int pHotActivity = 2;
	private static final int pProductLevel3Activity = 3;
	private static final int pFilterResult = 4;
	/**
	 * Public so an owning activity can call clearCache on it during teardown, as
	 * PhoneProductLevel3Activity does in onDestroy.
	 */
	public ImageLoader imageLoader;
	
	public PhoneProductGridAdapter(Context context,ArrayList<HashMap<String, String>> listData,int page){
		LogTool.FunctionInAndOut(className, "PhoneProductGridAdapter", LogTool.InAndOut.In);
			mContext = context;
			mListData = listData;
			imageLoader=new ImageLoader(mContext);
		    curPage = page;
		LogTool.FunctionInAndOut(className, "PhoneProductGridAdapter", LogTool.InAndOut.Out);
	}
	
	@Override
	public int getCount() {
		LogTool.FunctionInAndOut(className, "getCount",LogTool.InAndOut.In);
			LogTool.FunctionReturn(className, "getCount");
			return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		LogTool.FunctionInAndOut(className, "getItem",LogTool.InAndOut.In);
			LogTool.FunctionReturn(className, "getItem");
			// Returns null instead of the row map, so click handlers must look rows up by position
			// in their own list.
			return null;
	}

	@Override
	public long getItemId(int position) {
		LogTool.FunctionInAndOut(className, "getItemId",LogTool.InAndOut.In);
			LogTool.FunctionReturn(className, "getItemId");
			return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		LogTool.FunctionInAndOut(className, "getView",LogTool.InAndOut.In);
			View view;
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			// The recycled view argument is ignored, so every call inflates a new cell; with a
			// null parent the XML root's layout params are dropped, which is why they are set
			// explicitly next.
			view = mInflater.inflate(R.layout.product_grid_item, null);	
			// Width is a third of the screen width, and height is 3.5/10 of the screen height
			// minus 210 dp in pixels; for example, at dpi 320 and height 1920 that is (1920 - 420)
			// / 10 * 3.5 = 525 px.
			view.setLayoutParams(new AbsListView.LayoutParams(MyGlobalVars.screenWidth/3,(int)((MyGlobalVars.screenHeight - 210.0* MyGlobalVars.dpi /160.0)/10.0*3.5)));
			// Horizontal padding of 5 dp converted to pixels, for example 10 px at dpi 320.
			view.setPadding((int) (5 * MyGlobalVars.dpi) / 160, 0,
							(int) (5 * MyGlobalVars.dpi) / 160, 0);
			
			TextView ItemText = (TextView) view.findViewById(R.id.ItemText);
			ImageView img = (ImageView)view.findViewById(R.id.loadImage_productmain);
	        ProgressBar pb = (ProgressBar)view.findViewById(R.id.pb);
	        img.setVisibility(View.VISIBLE);
	        pb.setVisibility(View.VISIBLE);
	        
			switch(curPage){
			case pCatagoryActivity:
				ItemText.setText(mListData.get(position).get("ProductLineName"));
				imageLoader.DisplayImage(mListData.get(position).get("ProductLineImg"), img,pb);
				break;
				
			case pHotActivity:
			// Hot-product and filter-result rows share the ProductName and Image keys.
			case pFilterResult:	
				ItemText.setText(mListData.get(position).get("ProductName"));
				imageLoader.DisplayImage(mListData.get(position).get("Image"), img,pb);
				break;
				
			// Level 3 rows take the caption from ProductLevel3Name but reuse the ProductLineImg
			// key for the picture.
			case pProductLevel3Activity:
				ItemText.setText(mListData.get(position).get("ProductLevel3Name"));
				imageLoader.DisplayImage(mListData.get(position).get("ProductLineImg"), img,pb);
				break;
			}
			
		LogTool.FunctionReturn(className, "getView");
		return view;
	}

}
