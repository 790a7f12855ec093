/*
 * Shows the user's tracked products as a list inside a tab-group child activity and opens a
 * product page when a row is tapped. onCreateView inflates the layout, and findView wires up the
 * list, the empty-state text and the click handler. onResume then reads the stored track list on a
 * background thread, parses the JSON array into maps keyed model, ProductHashedId and image, and
 * hands the result to the UI thread. The listData field is shared between that UI-thread update
 * and the click handler, which indexes it by row position.
 */
package com.teltario.ia.asusapp.Phone.Personal_Center.MyTracker;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.Products.ProductView.PhoneProductView;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class MyTrack extends Fragment {
	
	/**
	 * Replaced as a whole on the UI thread in onResume and never changed in place; the click
	 * handler indexes into whichever list was assigned last.
	 */
	private ArrayList<HashMap<String,String>> listData = new ArrayList<HashMap<String,String>>();
	private final String className = MyTrack.class.getSimpleName();
	/**
	 * Stays null until a load yields at least one entry, so onDestroy checks for null before
	 * clearing its image cache.
	 */
	private MyTrackListAdapter mtla;
	private ListView lv;
	/**
	 * Set in findView, and both onResume and the click handler use it, so onCreateView must run
	 * before either.
	 */
	private TabGroupActivity parentActivity;
	private TextView no_info;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.mytrack, container, false);
        try {
			findView(v);
		} catch (JSONException e) {
			e.printStackTrace();
			LogTool.FunctionException(className, "onCreateView", e);
		}
		LogTool.FunctionReturn(className, "onCreateView");
		return v;
	}
	
	@Override
	public void onAttach(Activity activity) {
		LogTool.FunctionInAndOut(className, "onAttach", LogTool.InAndOut.In);
		super.onAttach(activity);
		LogTool.FunctionInAndOut(className, "onAttach", LogTool.InAndOut.Out);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		LogTool.FunctionInAndOut(className, "<onStart>", LogTool.InAndOut.In);
		
		((MyGlobalVars) getActivity().getApplicationContext()).setGATrack("MyFavorite");
	    
		LogTool.FunctionInAndOut(className, "<onStart>", LogTool.InAndOut.Out);
	}
	
	@Override
	public void onStop() {
		LogTool.FunctionInAndOut(className, "<onStop>", LogTool.InAndOut.In);
		LogTool.FunctionInAndOut(className, "<onStop>", LogTool.InAndOut.Out);
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
		if(mtla != null) mtla.imageLoader.clearCache();
		LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
		// Re-enables the shared main activity's drawer toggle and unlocks the drawer each time
		// this screen comes to the foreground.
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(true);
		MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		
		// Hides every action-bar button, then flags only the settings entry as shown;
		// invalidateOptionsMenu rebuilds the menu so the flag takes effect.
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.invalidateOptionsMenu();

		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources()
				.getString(R.string.fav_title));

		// Parsing runs off the UI thread, and every resume starts a new thread.
		Thread th = new Thread(new Runnable() {
			public void run() {
				// Each resume builds a fresh list and replaces the field on the UI thread, so the
				// click handler reads the latest data.
				final ArrayList<HashMap<String, String>> newData = new ArrayList<HashMap<String, String>>();

				String trackList = MyGlobalVars.mMain.getTrackList();
				JSONArray JArray = null;
				// If the stored string is not a valid JSON array, JArray stays null and newData
				// stays empty, so the empty-state text is shown.
				try {
					JArray = new JSONArray(trackList);
				} catch (JSONException e1) {
					e1.printStackTrace();
					LogTool.FunctionException(className, "onResume", e1, 0);
				}

				if (JArray != null) {
					for (int i = 0; i < JArray.length(); i++) {
						HashMap<String, String> _params = new HashMap<String, String>();
						// A missing key stops filling this map, but the partial map is still
						// added, so the row keeps its position and the absent fields read as null.
						try {
							_params.put("model", JArray.getJSONObject(i).getString("model"));
							_params.put("ProductHashedId", JArray.getJSONObject(i).getString("ProductHashedId"));
							_params.put("image", JArray.getJSONObject(i).getString("image"));
						} catch (JSONException e) {
							e.printStackTrace();
							LogTool.FunctionException(className, "onResume", e, 1);
						}
						newData.add(_params);
					}
				}
				// Skips the UI update if the fragment was detached while parsing ran.
				if (isAdded() ) {
					parentActivity.runOnUiThread(new Runnable() {
						public void run() {
							listData = newData;
							if (listData.size() > 0) {
								// Example: a first resume with 2 entries builds the adapter, and a
								// later resume with 3 entries reuses it through resetview.
								if (mtla == null) {
									mtla = new MyTrackListAdapter(parentActivity, listData);
									lv.setAdapter(mtla);
								} else mtla.resetview(listData);
								lv.setVisibility(View.VISIBLE);
								no_info.setVisibility(View.GONE);
							} else {
								lv.setVisibility(View.GONE);
								no_info.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}
		});
		th.start();
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
	}
				
	private void findView(View v) throws JSONException {
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
		
		// The cast requires the hosting activity's parent to be a TabGroupActivity.
		parentActivity = (TabGroupActivity) getActivity().getParent();
		no_info = (TextView)v.findViewById(R.id.no_fav_info);
		
		lv = (ListView) v.findViewById(R.id.trackistview);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent(parentActivity, PhoneProductView.class);
				intent.putExtra("toView", "overview");
				// The position maps straight into listData, which matches the adapter's rows
				// because both were set from the same newData.
				intent.putExtra("productHashedId", listData.get(position).get("ProductHashedId"));
				intent.putExtra("BlockImg", listData.get(position).get("model"));
				intent.putExtra("image", listData.get(position).get("image"));
				// Opens the product overview as a child activity within the tab group.
				parentActivity.startChildActivity(PhoneProductView.class.toString(), intent);
			}
		});
			
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
	}
}
