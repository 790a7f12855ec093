/*
 * Shows the user's tracked products as an image grid, or a no-info message when there are none.
 * Each onResume reads the track list JSON from the main activity on a background thread into a
 * list of maps with model, ProductHashedId and image. It then posts showMyTrack to the parent
 * activity's UI thread, which builds a fresh adapter over that list. Tapping a cell opens the
 * product detail screen in the parent tab group. The adapter sizes cells from screen metrics and
 * loads images through an ImageLoader whose cache is cleared when the view or fragment is
 * destroyed.
 */
package com.teltario.ia.asusapp.support.TrackProduct;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Products.AdvancedSearch.ProductsAdvancedDetailActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class TrackProductsFragment extends Fragment {
	private final String className = TrackProductsFragment.class.getSimpleName(); 
	private Context mContext;
	private Activity activity;
	private myTrackProductsAdapter adapter;
	private GridView gv;
	/**
	 * getMyTrackData replaces this list with a new one rather than changing it in place, so an
	 * adapter built earlier keeps its old list until showMyTrack builds a new one.
	 */
	private ArrayList<HashMap<String , String>> listData = new ArrayList<HashMap<String , String>>(); 
	private TextView no_info;
	private TabGroupActivity parentActivity;
	
	@Override
	public void onAttach(final Activity activity) {
		LogTool.FunctionInAndOut(className,"onAttach",LogTool.InAndOut.In);
		super.onAttach(activity);
		// Both parentActivity and mContext are the host activity's parent, while activity is the
		// direct host; the adapter inflates rows with the parent context.
		parentActivity = (TabGroupActivity) activity.getParent();
		this.activity = activity;
		mContext = activity.getParent();
		LogTool.FunctionInAndOut(className,"onAttach",LogTool.InAndOut.Out);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className,"onCreateView",LogTool.InAndOut.In);
		View v = LayoutInflater.from(activity).inflate(R.layout.mytrack, container, false);
		findView(v);
		LogTool.FunctionReturn(className,"onCreateView");
		return v;
	}
	
	private void findView(View v) {
		LogTool.FunctionInAndOut(className,"findView",LogTool.InAndOut.In);
		gv = (GridView)v.findViewById(R.id.trackproducts_grid);
		no_info = (TextView)v.findViewById(R.id.no_fav_info);
		LogTool.FunctionInAndOut(className,"findView",LogTool.InAndOut.Out);
	}
	
	/**
	 * Parses the JSON array from getTrackList() into one map per element. If parsing fails, JArray
	 * stays null, the loop does not run and the list ends up empty, so showMyTrack shows the
	 * no-info text.
	 */
	private void getMyTrackData() {
		LogTool.FunctionInAndOut(className,"getMyTrackData",LogTool.InAndOut.In);
		ArrayList<HashMap<String , String>> data = new ArrayList<HashMap<String , String>>();
		String trackList = MyGlobalVars.mMain.getTrackList();
		JSONArray JArray = null;
		try {
			JArray = new JSONArray(trackList);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}		
		for(int i = 0 ; JArray != null && i < JArray.length() ; i++) {
			HashMap<String , String> _params = new HashMap<String , String>();
			try {
				_params.put("model", JArray.getJSONObject(i).getString("model"));				
				_params.put("ProductHashedId", JArray.getJSONObject(i).getString("ProductHashedId"));
				_params.put("image", JArray.getJSONObject(i).getString("image"));
			} catch (JSONException e) {
				e.printStackTrace();
				LogTool.FunctionException(className,"getMyTrackData",e);
			}
			data.add(_params);
		}
		listData = data;
		LogTool.FunctionInAndOut(className,"getMyTrackData",LogTool.InAndOut.Out);
	}
	private void showMyTrack() {
		LogTool.FunctionInAndOut(className,"showMyTrack",LogTool.InAndOut.In);
		// A new adapter is created on every non-empty refresh. The old one's image cache is not
		// cleared here, only in onDestroy and onDestroyView.
		if(listData.size() > 0) {
			setGridViewAdapter();
			adapter.notifyDataSetChanged();
			gv.setVisibility(View.VISIBLE);
			no_info.setVisibility(View.GONE);
		} else {
			gv.setVisibility(View.GONE);
			no_info.setVisibility(View.VISIBLE);
		}
		LogTool.FunctionInAndOut(className,"showMyTrack",LogTool.InAndOut.Out);
	}
	
	private void setGridViewAdapter() {
		LogTool.FunctionInAndOut(className,"setGridViewAdapter",LogTool.InAndOut.In);
		adapter = new myTrackProductsAdapter(mContext , listData);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				Intent intent = new Intent(parentActivity , ProductsAdvancedDetailActivity.class);
				intent.putExtra("toView" , "overview");
				@SuppressWarnings("unchecked")
				HashMap<String , String> item = (HashMap<String , String>) parent.getItemAtPosition(position);
				intent.putExtra("productHashedId", item.get("ProductHashedId"));
				intent.putExtra("BlockImg", item.get("model"));
				intent.putExtra("image", item.get("image"));
				parentActivity.startChildActivity(ProductsAdvancedDetailActivity.class.toString(), intent);
			}
		});
		LogTool.FunctionInAndOut(className,"setGridViewAdapter",LogTool.InAndOut.Out);
	}
	@Override
	public void onDestroy() {
		LogTool.FunctionInAndOut(className,"onDestroy",LogTool.InAndOut.In);
		// adapter is null if no non-empty list was ever shown, so the check skips the cache clear
		// in that case.
		if ( adapter != null ){
			adapter.clearImageCache();
		}
		super.onDestroy();
		LogTool.FunctionInAndOut(className,"onDestroy",LogTool.InAndOut.Out);
	}
	@Override
	public void onDestroyView ()
	{
		LogTool.FunctionInAndOut(className,"onDestroyView",LogTool.InAndOut.In);
		if ( adapter != null ){
			adapter.clearImageCache();
		}
		super.onDestroyView();
		LogTool.FunctionInAndOut(className,"onDestroyView",LogTool.InAndOut.Out);
	}
	@Override
    public void onResume() {
		LogTool.FunctionInAndOut(className,"onResume",LogTool.InAndOut.In);
		super.onResume(); 
		// Unlike the support screens, this unlocks the drawer and shows its indicator.
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(true);
		MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting]=1;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.fav_title));
		Thread th = new Thread(new Runnable (){ 
			public void run(){	
				getMyTrackData();
				// isAdded() is checked on the worker thread before posting, so showMyTrack is not
				// queued once the fragment has left its activity.
				if(isAdded()) parentActivity.runOnUiThread(new Runnable(){ @Override public void run() {showMyTrack();}});
		}});
		th.start();
		LogTool.FunctionInAndOut(className,"onResume",LogTool.InAndOut.Out);
    }
	
	class myTrackProductsAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<HashMap<String , String>> mListData = new ArrayList<HashMap<String , String>>();
		private ImageLoader imageLoader ;
		private int gvWidth;
		private int gvHeight;
		private int imgWidthHeight;
		private final String className = myTrackProductsAdapter.class.getSimpleName(); 
		class ViewHolder {
            ImageView img;
            ProgressBar pb;
            TextView title;
            RelativeLayout layout;
        }
		
		public myTrackProductsAdapter (Context mContext , ArrayList<HashMap<String , String>> info) {
			LogTool.FunctionInAndOut(className,"myTrackProductsAdapter",LogTool.InAndOut.In);
			mListData = info;
			this.mContext = mContext;
			// Cell size is one fifth of the screen width by screen height / 3.8. The image box is
			// the smaller of the two minus 60 dp. For example, at 1080x1920 and dpi 320: 216 and
			// 505, minus 120 px, gives 96 px.
			gvWidth = (int)(MyGlobalVars.screenWidth/(5d)); 
			gvHeight = (int)(MyGlobalVars.screenHeight/(3.8d)); 
			int temp = gvWidth<gvHeight?gvWidth:gvHeight;
			imgWidthHeight = temp - dpToPixel(60);
			imageLoader = new ImageLoader(mContext);
			LogTool.FunctionInAndOut(className,"myTrackProductsAdapter",LogTool.InAndOut.Out);
		}

		private int dpToPixel(int dp) { 
			LogTool.FunctionInAndOut(className,"dpToPixel",LogTool.InAndOut.In);
		 	LogTool.FunctionReturn(className,"dpToPixel");
			// Converts using 160 as the baseline density: for example, 60 dp at dpi 240 gives 90
			// px, with the fraction cut off by the int cast.
			return (int) (dp * MyGlobalVars.dpi / 160.0);
		}
		@Override
		public int getCount() {
			LogTool.FunctionInAndOut(className,"getCount",LogTool.InAndOut.In);
			LogTool.FunctionReturn(className,"getCount");
			return mListData.size();
		}
		@Override
		public Object getItem(int position) {
			LogTool.FunctionInAndOut(className,"getItem",LogTool.InAndOut.In);
			LogTool.FunctionReturn(className,"getItem");
			return mListData.get(position);
		}
		@Override
		public long getItemId(int position) {
			LogTool.FunctionInAndOut(className,"getItemId",LogTool.InAndOut.In);
			LogTool.FunctionReturn(className,"getItemId");
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogTool.FunctionInAndOut(className,"getView",LogTool.InAndOut.In);
			ViewHolder holder;
			// New rows are inflated and sized once, and their holder is stored in the tag.
			// Recycled rows reuse the holder and only get new text and a new image request.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.trackproducts_item, null); 
				//findView
				holder.img = (ImageView)convertView.findViewById(R.id.loadImage);
				holder.pb = (ProgressBar)convertView.findViewById(R.id.pb);
				holder.title = (TextView)convertView.findViewById(R.id.ItemText);
				holder.layout = (RelativeLayout)convertView.findViewById(R.id.trackproducts_img);
				holder.layout.setLayoutParams(new LinearLayout.LayoutParams(imgWidthHeight,imgWidthHeight));
				holder.layout.setGravity(Gravity.CENTER_HORIZONTAL);
				convertView.setLayoutParams(new AbsListView.LayoutParams(gvWidth, gvHeight));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.title.setText(mListData.get(position).get("model"));
			// The image URL is passed with the row's ImageView and ProgressBar, so a recycled row
			// is handed the current position's image each time.
			imageLoader.DisplayImage(mListData.get(position).get("image"), holder.img, holder.pb);
			LogTool.FunctionReturn(className,"getView");
			return convertView;
		}
		
		public void clearImageCache()
		{
			LogTool.FunctionInAndOut(className,"clearImageCache",LogTool.InAndOut.In);
			imageLoader.clearCache();
			LogTool.FunctionInAndOut(className,"clearImageCache",LogTool.InAndOut.Out);
		}
	}
}
