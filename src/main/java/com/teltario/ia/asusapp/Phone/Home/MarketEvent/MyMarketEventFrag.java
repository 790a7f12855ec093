/*
 * Loads a list of market events from the app's API and shows the detail of the tapped event.
 * onCreateView wires the list and loading dialog, then getData fetches the event array on a worker
 * thread and posts the adapter setup to the parent activity's UI thread. A row tap runs
 * getActivityData, which copies that row's fields into shared fields, fetches its detail payload,
 * and hands it to goToMarketEventDetail. In portrait that starts a child activity; otherwise it
 * refreshes a detail fragment in the same layout and highlights the row. An empty list or a
 * non-zero status shows a toast and navigates back.
 */
package com.teltario.ia.asusapp.Phone.Home.MarketEvent;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMarketEventFrag extends Fragment {
	/**
	 * Used as the log tag for every LogTool call in this class, including the adapter's.
	 */
	private final String className = MyMarketEventFrag.class.getSimpleName();
	
	private TabGroupActivity parentActivity; 
	private LoadingProgressDialog loadingDialog;
	
	private ListView lv;
	private EventListAdapter adapter; 
	private JSONArray jArray; 
	/**
	 * Set on the worker thread in getActivityData from the tapped row and read later on the UI
	 * thread by goToMarketEventDetail, so they always describe the most recently fetched row.
	 */
	private String title, SN, ProductName, stateText;
	
	@Override
	public void onAttach(Activity activity) {
		LogTool.FunctionInAndOut(className, "onAttach", LogTool.InAndOut.In);
	    super.onAttach(activity);
	    
		((MyGlobalVars)getActivity().getApplicationContext()).sendEventTracker("MainPage/MemberActivity/Attended");
	    
   	    // The fragment's activity is expected to sit inside a TabGroupActivity; the cast fails
   	    // otherwise. This parent hosts the dialog, the UI-thread posts and the child navigation.
   	    parentActivity = (TabGroupActivity) activity.getParent();
   	    LogTool.FunctionInAndOut(className, "onAttach", LogTool.InAndOut.Out);
	}
	
  @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);
        View v = inflater.inflate( R.layout.market_event_listview, container, false);
        // findView must run before getData, because getData shows loadingDialog, which findView
        // creates.
        findView(v);
        getData();
        LogTool.FunctionReturn(className, "onCreateView");
        return v;
    }

	private void findView(View v) {
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
		lv = (ListView)v.findViewById(R.id.market_event_listview);
		lv.setOnItemClickListener(lv_listener);
		
		// Built with parentActivity, so onAttach must already have run.
		loadingDialog = new LoadingProgressDialog(parentActivity);
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
	}
	
	private void getData(){
		LogTool.FunctionInAndOut(className, "getData", LogTool.InAndOut.In);
		// The network request runs off the main thread; every view change below is posted back
		// through runOnUiThread.
		new Thread(new Runnable(){
			@Override
			public void run() {
				LogTool.FunctionInAndOut(className, "getData><Run", LogTool.InAndOut.In);
				JSONObject jobj;
				try{
					jobj = MyGlobalVars.Api.RegProduct_getCudidActivity();
					LogTool.Message(Log.DEBUG, className, "<JOBJ>"+jobj.toString());
					// Dismissed before the status is read, so the dialog closes on success, on an
					// empty list and on a non-zero status alike.
					loadingDialog.dismiss();
					int statusCode = jobj.getInt("status");
					if(statusCode == 0){
						// Kept in a field because getActivityData later reads the clicked row from
						// it by list position.
						jArray = jobj.getJSONArray("data");
						if(jArray.length() > 0){ 
							// Skips UI work if the fragment was detached while the request was
							// running.
							if(isAdded())
								// UI actions must run on the main thread
								parentActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										adapter = new EventListAdapter(parentActivity, jArray);
								    	lv.setAdapter(adapter);
								    	// Outside portrait, row 0 is clicked in code so the side
								    	// detail pane starts filled; a null view is fine because
								    	// the listener only uses the position.
								    	if(!MyGlobalVars.ifPortrait)
								    		lv.performItemClick(null, 0, 0);
									}
								});
						}else{
							// Both an empty list and a non-zero status end the same way: a toast,
							// then back navigation.
							if(isAdded()){
								parentActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(parentActivity, R.string.mymarketevent_empty, Toast.LENGTH_SHORT).show();
										parentActivity.onBackPressed(); // finish this activity 
									}
								});
								
							}
						}
						
					}else {
						if(isAdded())
							parentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(parentActivity, R.string.mymarketevent_empty, Toast.LENGTH_SHORT).show();
									parentActivity.onBackPressed(); // finish this activity 
								}
							});
					}
				}catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a missing "status" or "data" key, lands here; the
					// screen stays open and only a connection message is shown.
					LogTool.FunctionException(className, "getData", e);
					// dismiss dialog and avoid crash
					loadingDialog.dismiss();
					if(isAdded())
						parentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(parentActivity, R.string.check_connection, Toast.LENGTH_SHORT).show();
							}
						});
				} 
			}
		}).start();
		// Shown on the calling thread while the worker runs; the worker is responsible for
		// dismissing it.
		loadingDialog.show();
		LogTool.FunctionInAndOut(className, "getData", LogTool.InAndOut.Out);
	}
	
	private AdapterView.OnItemClickListener lv_listener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
			LogTool.FunctionInAndOut(className, "OnItemClickListener", LogTool.InAndOut.In);
			// The position maps straight to a jArray index, since the adapter's row count is the
			// array length.
			getActivityData(position);
			LogTool.FunctionInAndOut(className, "OnItemClickListener", LogTool.InAndOut.Out);
		}
	};
	
	private void getActivityData(final int index){
		LogTool.FunctionInAndOut(className, "getActivityData", LogTool.InAndOut.In);
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					LogTool.FunctionInAndOut(className, "getActivityData><run", LogTool.InAndOut.In);
					// Each field is read from the same row; a missing key throws and goes to the
					// catch below.
					final String ActivityId = jArray.getJSONObject(index).getString("id");
					SN = jArray.getJSONObject(index).getString("sn");
					ProductName = jArray.getJSONObject(index).getString("model");
					stateText = jArray.getJSONObject(index).getString("text");
					title = jArray.getJSONObject(index).getString("name");
					JSONObject obj = MyGlobalVars.Api.RegProduct_getActivityData(ActivityId);
					
					LogTool.Message(Log.DEBUG, "Dana", "<getActivityData>"+obj.toString());
					loadingDialog.dismiss();
					int statusCode = obj.getInt("status");
					// "data" is read before the status check because a non-zero status shows it as
					// the toast text. If it is missing, getString throws, and the catch
					// dismisses the dialog and shows a connection message.
					final String data = obj.getString("data");
					if(statusCode == 0){
						if(isAdded())
							parentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									goToMarketEventDetail (index, data , ActivityId); // Go to the real event detail page
								}
							});
					}else{
						parentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(parentActivity, data, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}catch(Exception e){
					loadingDialog.dismiss();
					e.printStackTrace();
					LogTool.FunctionException(className, "getActivityData", e);
					if(isAdded())
						parentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(parentActivity, R.string.check_connection, Toast.LENGTH_SHORT).show();
							}
						});
				}
			}
		}).start();
		loadingDialog.show();
		LogTool.FunctionInAndOut(className, "getActivityData", LogTool.InAndOut.Out);
	}
	
    // Function : Go to Real Event Detail Screen
	private void goToMarketEventDetail (int index, String data, String ActivityId) {
		LogTool.FunctionInAndOut(className, "goToMarketEventDetail", LogTool.InAndOut.In);
		// Portrait opens the detail as a child activity of the tab group, passing the payload and
		// the row fields as extras.
		if(MyGlobalVars.ifPortrait){
			parentActivity.startChildActivity(MyMarketEventDetailActivity.class.toString(), 
					new Intent(parentActivity, MyMarketEventDetailActivity.class)
									.putExtra("data", data)
									.putExtra("title", title)
									.putExtra("SN", SN)
									.putExtra("ProductName", ProductName)
									.putExtra("stateText", stateText));
		}else{
			// Tapping the row that is already selected changes nothing, although the detail
			// request has still run. For example, with row 2 selected, tapping row 2 skips the
			// refresh; tapping row 4 refreshes the pane and moves the selection to 4.
			if(adapter.getSelectedIndex() != index){
				Fragment fragment = ((Fragment)getFragmentManager().findFragmentById(R.id.mymarketevent_detail_frag));
				MyMarketEventDetailFrag mmedf = (MyMarketEventDetailFrag) fragment;
				// The fragment is null when the layout has no detail pane; then only the highlight
				// moves.
				if(mmedf != null)
					mmedf.refreshThisFrag(title, SN, data, ProductName, stateText);
				adapter.setSelectedIndex(index);
			}
		}
		LogTool.FunctionInAndOut(className, "goToMarketEventDetail", LogTool.InAndOut.Out);
	}

	/**
	 * Shows each event's picture and name, and in non-portrait mode tracks which row is
	 * highlighted.
	 */
	public class EventListAdapter extends BaseAdapter {
		private Context mContext;
		private JSONArray EventArray;
		public ImageLoader imageLoader;
		/**
		 * -1 means nothing is selected, so the first real selection always differs and triggers a
		 * refresh.
		 */
		private int onSelectedIndex = -1;
		private ArrayList<HashMap<String, String>> videoArray;
		
		public EventListAdapter(Context mContext , JSONArray _EventArray){
			LogTool.FunctionInAndOut(className, "EventListAdapter", LogTool.InAndOut.In);
			this.mContext = mContext;
			this.EventArray = _EventArray;
			imageLoader = new ImageLoader(this.mContext); 
			LogTool.FunctionInAndOut(className, "EventListAdapter", LogTool.InAndOut.Out);
		}
		
		public int getSelectedIndex() {
			return this.onSelectedIndex;
		}
		
		public void setSelectedIndex(int index) {
			LogTool.FunctionInAndOut(className, "setSelectedIndex", LogTool.InAndOut.In);
			this.onSelectedIndex = index;
			// Redraws the rows so that getView moves the highlight to the new index.
			this.notifyDataSetChanged();
			LogTool.FunctionInAndOut(className, "setSelectedIndex", LogTool.InAndOut.Out);
		}
		
		@Override
		public int getCount() {
			return EventArray.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the JSON object; callers read row data from jArray
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Swaps in a new array and redraws; getCount follows the new length.
		 */
		public void UpdateArray(JSONArray _jAr){
			LogTool.FunctionInAndOut(className, "UpdateArray", LogTool.InAndOut.In);
			EventArray = _jAr;
			notifyDataSetChanged();
			LogTool.FunctionInAndOut(className, "UpdateArray", LogTool.InAndOut.Out);
		}

		/**
		 * Caches a row's child views in its tag, so recycled rows skip findViewById.
		 */
		class ViewHolder {
			RelativeLayout rl;
			View divider;
			ProgressBar pb;
			TextView title;
			ImageView img;
			TextView date;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogTool.FunctionInAndOut(className, "getView", LogTool.InAndOut.In);
			ViewHolder holder;
			// Inflates only when there is no recycled view to reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.my_market_event_listitem, null);

				holder.rl = (RelativeLayout) convertView.findViewById(R.id.marketeventitemlayout);
				holder.divider = convertView.findViewById(R.id.divider);
				holder.pb = (ProgressBar) convertView.findViewById(R.id.market_event_pb);
				holder.title = (TextView) convertView.findViewById(R.id.market_event_text);
				holder.img = (ImageView) convertView.findViewById(R.id.market_event_img);
				holder.date = (TextView) convertView.findViewById(R.id.market_event_date);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			try {
				// On a JSONException the row keeps whatever a recycled view last showed, and the
				// error is only logged.
				imageLoader.DisplayImage(EventArray.getJSONObject(position).getString("pic"), holder.img, holder.pb);
				holder.title.setText(EventArray.getJSONObject(position).getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
				LogTool.FunctionException(className, "getView", e);
			}
			// Reset to visible first because a recycled view may have been the last row. With 5
			// events only position 4 hides its divider.
			holder.divider.setVisibility(View.VISIBLE);
			if(position == EventArray.length() - 1)
				holder.divider.setVisibility(View.GONE);
			
			
			// In portrait the background is never set here, so rows keep the layout's own
			// background.
			if(!MyGlobalVars.ifPortrait) {
				// highlight the selected row
				if (onSelectedIndex == position) {
					holder.rl.setBackgroundResource(R.color.setting_divider_line);
				} else {
					holder.rl.setBackgroundResource(R.color.drawer);
				}
			}
			
			// Needed because the row was inflated with a null parent, so it has no list layout
			// params of its own.
			convertView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT,ListView.LayoutParams.WRAP_CONTENT));
			LogTool.FunctionReturn(className, "getView");
			return convertView;
		}

	}
	
	@Override
	public void onDestroy() {
		LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
		// Clears the image loader's cache only if a list was ever built; adapter stays null when
		// the request failed or returned nothing.
		if (adapter != null) 
			if (adapter.imageLoader != null) 
				adapter.imageLoader.clearCache(); 
        super.onDestroy();
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
      }
}
