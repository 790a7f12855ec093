/*
 * Fills a five-column product grid. Each cell is a caption plus an image that ImageLoader fetches
 * with a progress bar. The constructor derives cell and image sizes in pixels from the global
 * screen size and dpi. The curPage code picks which keys of each row's map supply the caption and
 * the image URL. Cells in the first and last columns get extra outer padding.
 */
package com.teltario.ia.asusapp.Products;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductGridAdapter extends BaseAdapter {

	private final String className = ProductGridAdapter.class.getSimpleName();
	private Context mContext;	
	private ArrayList<HashMap<String, String>> mListData;
	private int gridViewWidth;
	private int gridViewHeigth;
	private int imageWidthHeight;
	private int curPage;
	/**
	 * These page codes select the map keys in getView. Any other curPage value leaves the caption
	 * and image unset.
	 */
	private static final int pCatagoryActivity = 1;
	private static final int pHotActivity= 2;
	private static final int pProductLevel3Activity = 3;
	private static final int pFilterResult = 4;
    public ImageLoader imageLoader; 
	
	public ProductGridAdapter(Context context, ArrayList<HashMap<String, String>> mListData, int curPage) {
		LogTool.FunctionInAndOut(className, "ProductGridAdapter", InAndOut.In);
		this.mContext = context;		
		this.mListData = mListData;
		imageLoader=new ImageLoader(mContext);
		this.curPage = curPage;
		
		// Cell width is the screen width minus 32 dp on each side, split over five columns. Cell
		// height is the screen height minus 48 dp twice, divided by 3.5. The image square is the
		// smaller of the two minus 30 dp on each side. For example, at 1280x800 and 160 dpi: width
		// (1280-64)/5 = 243, height (800-96)/3.5 = 201, image 201-60 = 141 px.
		gridViewWidth = (int) ((MyGlobalVars.screenWidth - 32*2*MyGlobalVars.dpi/160.0)/5);
		gridViewHeigth = (int) ((MyGlobalVars.screenHeight- 48*2*MyGlobalVars.dpi/160.0)/3.5);
		imageWidthHeight = (int) (((gridViewHeigth<gridViewWidth)? gridViewHeigth:gridViewWidth) -30*2*MyGlobalVars.dpi/160.0);
		LogTool.FunctionInAndOut(className, "ProductGridAdapter", InAndOut.Out);
	}

	@Override
	public int getCount() {
		LogTool.FunctionInAndOut(className, "getCount", InAndOut.In);
		LogTool.FunctionReturn(className, "getCount");
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		LogTool.FunctionInAndOut(className, "getItem", InAndOut.In);
		LogTool.FunctionReturn(className, "getItem");
		// getItem always returns null. Callers look rows up in their own list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		LogTool.FunctionInAndOut(className, "getItemId", InAndOut.In);
		LogTool.FunctionReturn(className, "getItemId");
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogTool.FunctionInAndOut(className, "getView", InAndOut.In);
		View view = null;
		LayoutInflater myInflater = LayoutInflater.from(mContext);	
		// A new cell is inflated on every call, and convertView is not used.
		view = myInflater.inflate(R.layout.product_grid_item, null); 
		view.setLayoutParams(new AbsListView.LayoutParams(gridViewWidth, gridViewHeigth)); 
		TextView itemText = null;		
		RelativeLayout layout;
		LinearLayout.LayoutParams params;
		ImageView img = null;
		ProgressBar pb = null;
		  
		// position % 5 gives the column: 0 is the leftmost and 4 the rightmost, which get 24 dp of
		// left or right padding.
		if(position%5 == 0)//最左邊的
			view.setPadding( (int)(24 * MyGlobalVars.dpi)/160, 0, 0, 0);
		else if(position%5 == 4)//最右邊的
			view.setPadding(0, 0, (int)(24 * MyGlobalVars.dpi)/160, 0);	
		else
			view.setPadding( 0, 0, 0, 0);
	    layout = (RelativeLayout)view.findViewById(R.id.products_img); 
        itemText = (TextView) view.findViewById(R.id.ItemText);    	       
        img = (ImageView)view.findViewById(R.id.loadImage_productmain);       
        pb = (ProgressBar)view.findViewById(R.id.pb);
        // The debug log converts the image size back to dp by multiplying by 160 / dpi.
        String str = "imageWidthHeight"+(imageWidthHeight * 160/MyGlobalVars.dpi);
        LogTool.Message(Log.DEBUG, "myasus", str);
        params = new LinearLayout.LayoutParams(imageWidthHeight, imageWidthHeight);	      
        params.gravity = Gravity.CENTER_HORIZONTAL;       
        layout.setLayoutParams(params);	
		switch(curPage){
		case pCatagoryActivity:
			itemText.setText(mListData.get(position)
					.get("ProductLineName"));
			imageLoader.DisplayImage(mListData.get(position).get("ProductLineImg"), img, pb);
			break;
		case pHotActivity:
			itemText.setText(mListData.get(position)
					.get("ProductName"));
			imageLoader.DisplayImage(mListData.get(position).get("Image"), img, pb);
			break;
		case pProductLevel3Activity:
			itemText.setText(mListData.get(position)
					.get("ProductLevel3Name"));
			imageLoader.DisplayImage(mListData.get(position).get("ProductLineImg"), img, pb);
			break;
		case pFilterResult:
			itemText.setText(mListData.get(position)
					.get("ProductName"));
			imageLoader.DisplayImage(mListData.get(position).get("Image"), img, pb);
			break;
		}
    	        	
		LogTool.FunctionReturn(className, "getView");
		return view;
	}
}
