/*
 * Fetches the event list on a background thread, shows it in a list, and on a tap fetches that
 * event's detail. In portrait the detail opens as a child activity of the tab group; in landscape
 * it refreshes a detail fragment beside the list. onCreateView reads SN and ProductName from the
 * host intent, wires the views in findView, then calls getData. The array that getData stores in
 * jArray is shared by three users: the adapter, the click path and getActivityData, which looks up
 * items by list position. Worker threads post view changes through parentActivity.runOnUiThread,
 * and a failed list load sends the user back with a toast.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketEventFrag extends Fragment {
	
	/**
	 * Created on the UI thread once the list arrives, so it stays null if loading fails; onDestroy
	 * checks for that.
	 */
	private EventListAdapter adapter;
	private ListView lv;
	private Activity activity;
	private TabGroupActivity parentActivity;
	private LoadingProgressDialog loadingDialog;
	private String SN, ProductName;
	/**
	 * Written by the getData worker and then read on the UI thread by the adapter and by
	 * getActivityData, which uses a list position as an index into it.
	 */
	private JSONArray jArray;

	private final String className = MarketEventFrag.class.getSimpleName();

	/**
	 * The hosting activity must have a TabGroupActivity as its parent, or the cast throws.
	 * Dialogs, toasts and UI-thread posts all go through that parent, not through the child
	 * activity.
	 */
	public void onAttach(Activity activity) {
	    LogTool.FunctionInAndOut(className, "onAttach", InAndOut.In);
		super.onAttach(activity);
		this.activity = activity;
		parentActivity = (TabGroupActivity)activity.getParent();
	    LogTool.FunctionInAndOut(className, "onAttach", InAndOut.Out);
	}

	/**
	 * SN and ProductName stay null when the intent lacks them; a null SN makes getData use the
	 * request form without a serial number.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    LogTool.FunctionInAndOut(className, "onCreateView", InAndOut.In);
		View v = inflater.inflate(R.layout.market_event_listview, container, false);
		SN = activity.getIntent().getStringExtra("SN");
		ProductName = activity.getIntent().getStringExtra("ProductName");
		
		// findView must run first because getData shows the loading dialog that findView creates.
		findView(v);
		getData();

	    LogTool.FunctionReturn(className, "onCreateView");
		return v;
	}
	
	private void findView(View v) {
	    LogTool.FunctionInAndOut(className, "findView", InAndOut.In);
		lv = (ListView) v.findViewById(R.id.market_event_listview);
		lv.setOnItemClickListener(lv_listener);
		loadingDialog = new LoadingProgressDialog(parentActivity);
		LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
	}
	
	/**
	 * Status 0 with a non-empty data array fills the list. A non-zero status toasts the server's
	 * data string and goes back. A null or empty array, or any exception, toasts the connection
	 * message and goes back.
	 */
	private void getData() {
	    LogTool.FunctionInAndOut(className, "getData", InAndOut.In);
		loadingDialog.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject jobj;
					// The two requests differ only in whether SN is passed as a third argument.
					if (SN == null)
						jobj = MyGlobalVars.Api.RegProduct_getActivity("-1", "1");
					else 
						jobj = MyGlobalVars.Api.RegProduct_getActivity("-1", "1", SN);
					
					loadingDialog.dismiss();
					LogTool.Message(Log.DEBUG, "Milo", "jobj: " + jobj);
					
					int statusCode = jobj.getInt("status");
					if(statusCode != 0) {
						final String status = jobj.getString("data");
				        // The fragment may have been detached while the request ran, so the UI
				        // post is skipped in that case.
				        if(isAdded()) {
					    	parentActivity.runOnUiThread( new Runnable() {
					        	public void run() {
					        		parentActivity.onBackPressed();
					        		Toast.makeText(parentActivity, status, Toast.LENGTH_SHORT).show();
					        	}
					    	});
				        }
					} else {
						// The null check below shows this helper can return null, which is handled
						// the same as an empty array.
						jArray = MyGlobalVars.Api.tryGetJArrayInJSONObj(jobj, "data");
						
						LogTool.Message(Log.DEBUG, "Milo", "<getData><jobj>" + jobj.toString());
				        if(isAdded()) {
					        if(jArray == null || jArray.length() == 0) {
						    	parentActivity.runOnUiThread( new Runnable() {
						        	public void run() {
						            	parentActivity.onBackPressed();
						        		Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
						            }
						    	});
						    	
						    } else {
						    	parentActivity.runOnUiThread(new Runnable() {
						        	public void run() {
						    			adapter = new EventListAdapter(parentActivity, jArray);
						    			lv.setAdapter(adapter);
						    			// In landscape, a simulated click on row 0 runs the normal
						    			// click path, so the side pane is filled without a tap.
						    			// The first load has selected index -1, which differs from
						    			// 0, so the pane refreshes.
						    			if (!MyGlobalVars.ifPortrait) {
						    				lv.performItemClick(
						                            null, // view is not used within the click listener
						                            0, // select the first item
						                            0);
						    			}
						            }
						    	});
						    }
				        }
					}
				} catch (Exception e) {
					loadingDialog.dismiss();
					e.printStackTrace();
			        if(isAdded()) {
				    	parentActivity.runOnUiThread( new Runnable() {
				        	public void run() {
				        		parentActivity.onBackPressed();
				        		Toast.makeText(parentActivity, R.string.check_connection, Toast.LENGTH_SHORT).show();
				        	}
				    	});
			        }
					LogTool.FunctionException(className, "getData", e);
				}
			}
		}).start();
		LogTool.FunctionInAndOut(className, "getData", InAndOut.Out);
	}
	
	/**
	 * Requests the detail for the event at list position index by its id. On status 0 it hands
	 * data, id and menu to goToMarketEventDetail on the UI thread; otherwise it toasts the
	 * server's message. The worker dismisses the dialog that the calling thread shows after
	 * starting it.
	 */
	private void getActivityData(final int index) {
	    LogTool.FunctionInAndOut(className, "getActivityData", InAndOut.In);
		new Thread( new Runnable() {
			public void run() {
				try {
					final JSONObject obj = MyGlobalVars.Api.RegProduct_getActivityData(
							jArray.getJSONObject(index).getString("id") );
					
					LogTool.Message(Log.DEBUG, "Milo", "<getActivityData>" + obj.toString());
					loadingDialog.dismiss();
					if ( obj.getInt("status") == 0 ) {
						
						final String data = obj.getString("data");
						// The id and menu are read from the list entry, not from the detail
						// response.
						final String ActivityId = jArray.getJSONObject(index).getString("id");
						final String menu = jArray.getJSONObject(index).getString("menu");
				        if(isAdded()) {
					    	parentActivity.runOnUiThread( new Runnable() {
					        	public void run() {
						            goToMarketEventDetail(index, data, ActivityId, menu);
					            }
					    	});
				        }
					} else if( obj.getInt("status") != 0 ) {
						parentActivity.runOnUiThread( new Runnable() {
				        	public void run() {
				        		try {
				        			Toast.makeText( parentActivity, 
				        					obj.getString("data"), 
				        					Toast.LENGTH_SHORT ).show();
				        		} catch (JSONException e) {
				        			e.printStackTrace();
				        			LogTool.FunctionException(className, "getActivityData", e, 0);
				        		}
				            }
				    	});
					}
				} catch (Exception e) {
					loadingDialog.dismiss();
					e.printStackTrace();
					LogTool.FunctionException(className, "getActivityData", e, 1);
				}
			}
		}).start();
		loadingDialog.show();
		LogTool.FunctionInAndOut(className, "getActivityData", InAndOut.Out);
	}
	
	/**
	 * Portrait pushes MarketEventDetailActivity with the detail passed as extras. Landscape
	 * refreshes the side fragment only when index differs from the current selection, so tapping
	 * row 2 twice refreshes once. The highlight moves even when no detail fragment is found.
	 */
	private void goToMarketEventDetail(int index, String data, String ActivityId, String menu) {
	    LogTool.FunctionInAndOut(className, "goToMarketEventDetail", InAndOut.In);

		if (MyGlobalVars.ifPortrait) {
	        parentActivity.startChildActivity(
	        		MarketEventDetailActivity.class.toString(),
	                new Intent(parentActivity, MarketEventDetailActivity.class).putExtra("data", data)
	                                                                           .putExtra("activityID", ActivityId)
	                                                                           .putExtra("SN", SN)
	                                                                           .putExtra("ProductName", ProductName)
	                                                                           .putExtra("menu", menu));
			
		} else if (adapter.getSelectedIndex() != index){
			
			// The detail pane is a fragment in the same layout as this list.
			Fragment fragment = getFragmentManager().findFragmentById(R.id.market_event_detail_frag);
			MarketEventDetailFrag medf = (MarketEventDetailFrag)fragment;
			if (medf != null)
				medf.refreshThisFrag(ActivityId, SN, data, ProductName, menu);

			adapter.setSelectedIndex(index);
		}
	    LogTool.FunctionInAndOut(className, "goToMarketEventDetail", InAndOut.Out);
	}
	
	/**
	 * Binds each array element's img, title and action_date to one row. Item and id are both just
	 * the position. onSelectedIndex starts at -1, so no row is highlighted until the first
	 * selection.
	 */
	public class EventListAdapter extends BaseAdapter {
		Context mContext;
		private JSONArray EventArray;
		ArrayList<HashMap<String, String>> videoArray;
		private int onSelectedIndex = -1;
		public ImageLoader imageLoader;

		
		public EventListAdapter (Context mContext, JSONArray _EventArray) {
			this.mContext = mContext;
			this.EventArray = _EventArray;
			imageLoader = new ImageLoader (mContext);
		}
		
		class ViewHolder {
			RelativeLayout rl;
			TextView date;
			View divider;
			ProgressBar pb;
			TextView title;
			ImageView img;
		}
		
		public int getSelectedIndex() {
			return onSelectedIndex;
		}
		
		/**
		 * Notifying the adapter redraws the rows so the highlight follows the new index.
		 */
		public void setSelectedIndex(int index) {
			onSelectedIndex = index;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return EventArray.length();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void UpdateArray (JSONArray _jAr) {
			this.EventArray = _jAr;
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view; a recycled row reuses the
			// lookups cached in its tag.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.market_event_listitem, null);
				holder.rl = (RelativeLayout)convertView.findViewById(R.id.marketeventitemlayout);
				holder.divider = convertView.findViewById(R.id.divider);
				holder.pb = (ProgressBar)convertView.findViewById(R.id.market_event_pb);
				holder.title = (TextView)convertView.findViewById(R.id.market_event_text);
				holder.img = (ImageView)convertView.findViewById(R.id.market_event_img);
				holder.date = (TextView)convertView.findViewById(R.id.market_event_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// If a key is missing, binding stops at that field and the exception is only printed.
			try {
				imageLoader.DisplayImage(EventArray.getJSONObject(position).getString("img"), holder.img, holder.pb);
				holder.title.setText(EventArray.getJSONObject(position).getString("title"));
				holder.date.setText(EventArray.getJSONObject(position).getString("action_date"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Visibility is reset on every bind because rows are recycled. Only the last row hides
			// its divider; with 5 events, that is position 4.
			holder.divider.setVisibility(View.VISIBLE);
			if (position == EventArray.length()-1)
				holder.divider.setVisibility(View.GONE);
			
			// Rows are highlighted only in landscape, where the list sits beside the detail pane.
			if (!MyGlobalVars.ifPortrait) {
				if (onSelectedIndex == position)
					holder.rl.setBackgroundResource(R.color.setting_divider_line);
				else 
					holder.rl.setBackgroundResource(R.color.drawer);
			}

			// The row was inflated with a null parent, so list-compatible layout params are set
			// here.
			convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			return convertView;
		}
	}
	
	/**
	 * The adapter's image cache is cleared only if the list ever loaded.
	 */
	public void onDestroy () {
	    LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.In);
		if(adapter != null)
			adapter.imageLoader.clearCache();
		super.onDestroy();
	    LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.Out);
	}
	
	/**
	 * Each tap sends a tracking event and then loads the detail for the tapped position.
	 */
	private OnItemClickListener lv_listener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
		    LogTool.FunctionInAndOut(className, "lv_listener", InAndOut.In);
            ((MyGlobalVars)getActivity().getApplicationContext()).sendEventTracker("MainPage/MemberActivity/Click");
			getActivityData(position);
		    LogTool.FunctionInAndOut(className, "lv_listener", InAndOut.Out);
		}
	};
}
