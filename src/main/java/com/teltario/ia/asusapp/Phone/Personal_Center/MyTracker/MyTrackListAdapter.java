/*
 * Binds each tracked-product map to a row that shows its model name and an image loaded through
 * the adapter's own ImageLoader. Rows are inflated once at a fixed height and keep a ViewHolder in
 * their tag, so recycled rows reuse their child views. resetview swaps in a new list and tells the
 * ListView to rebind. Row data is read from the list by position, not through getItem.
 */
package com.teltario.ia.asusapp.Phone.Personal_Center.MyTracker;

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

public class MyTrackListAdapter extends BaseAdapter {
	private ArrayList<HashMap<String,String>> mListData;
	private Context mContext;
	private final String className = MyTrackListAdapter.class.getSimpleName();;
	/**
	 * Public so the fragment can clear its cache directly in onDestroy.
	 */
	public ImageLoader imageLoader; 
	
	/**
	 * Holds a row's child views in the row's tag so a recycled row skips the findViewById lookups.
	 */
	public class ViewHolder {
		ImageView img;
		TextView title;
		ProgressBar pb;
		View line;
	}

	public MyTrackListAdapter(Context context,ArrayList<HashMap<String, String>> listData) {
		LogTool.FunctionInAndOut(className, "MyTrackListAdapter", LogTool.InAndOut.In);
		this.mContext = context;
		this.mListData = listData;
		// Each adapter instance creates its own loader, so its cache lives as long as the adapter
		// does.
		imageLoader = new ImageLoader(mContext);
		LogTool.FunctionInAndOut(className, "MyTrackListAdapter", LogTool.InAndOut.Out);
	}

	public int getCount() {
		LogTool.FunctionInAndOut(className, "getCount", LogTool.InAndOut.In);
		LogTool.FunctionReturn(className, "getCount");
		return mListData.size();
	}
	
	public Object getItem(int position) {
		LogTool.FunctionInAndOut(className, "getItem", LogTool.InAndOut.In);
		LogTool.FunctionReturn(className, "getItem");
		// Always returns null; callers read rows straight from the list by position.
		return null;
	}
	
	public long getItemId(int position) {
		LogTool.FunctionInAndOut(className, "getItemId", LogTool.InAndOut.In);
		LogTool.FunctionReturn(className, "getItemId");
		return position;
	}

	public View getView(int position, View v, ViewGroup parent) {
		LogTool.FunctionInAndOut(className, "getView", LogTool.InAndOut.In);
		final ViewHolder holder;
		// A null v means no recycled row is available, so a new one is inflated and its holder
		// attached.
		if (v == null) {
			holder = new ViewHolder();
			v = LayoutInflater.from(mContext).inflate(R.layout.mytrack_item,null);
			// row height of 118dp converted to pixels
			v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (118.0 * MyGlobalVars.dpi / 160.0)));
			
			holder.img = (ImageView) v.findViewById(R.id.loadImage_productmain);
			holder.title = (TextView) v.findViewById(R.id.title);
			holder.pb = (ProgressBar) v.findViewById(R.id.pb);
			holder.line = v.findViewById(R.id.bottom_line);
			v.setTag(holder);
		} else holder = (ViewHolder)v.getTag();
		
		// Hides the bottom divider only on the last row; the else branch restores it, because a
		// recycled view may have been the last row before. Example: with 3 items, only position 2
		// hides the line.
		if(position==mListData.size()-1) holder.line.setVisibility(View.GONE);
		else holder.line.setVisibility(View.VISIBLE);
			
		holder.title.setText(mListData.get(position).get("model"));
		// The progress bar is handed to the loader along with the target view while the image for
		// this row loads.
		imageLoader.DisplayImage(mListData.get(position).get("image"), holder.img, holder.pb);
		LogTool.FunctionReturn(className, "getView");
		return v;
	}
	
	public void resetview(ArrayList<HashMap<String,String>> ListData)
	{
		LogTool.FunctionInAndOut(className, "resetview", LogTool.InAndOut.In);
		// Swaps the list reference; notifyDataSetChanged makes the ListView query getCount and
		// getView again against the new list.
		this.mListData = ListData;
		notifyDataSetChanged();
		LogTool.FunctionInAndOut(className, "resetview", LogTool.InAndOut.Out);
	}
	
	/**
	 * Does the same cache clear that MyTrack performs directly through the public imageLoader
	 * field.
	 */
	public void clearImageCache()
	{
		LogTool.FunctionInAndOut(className, "clearImageCache", LogTool.InAndOut.In);
		imageLoader.clearCache();
		LogTool.FunctionInAndOut(className, "clearImageCache", LogTool.InAndOut.Out);
	}
}
