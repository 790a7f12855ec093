/*
 * Shows search results split into categories: a side list of News, Products and, where the current
 * language allows, FAQ, with the chosen category's results fragment shown beside it. onCreate
 * reads the search key and the originating section from shared preferences, builds the category
 * rows, wires the adapter and click listener, then simulates a click to open the matching
 * category. Each click swaps a new fragment into the search_frag container and passes it the row
 * position, the row title and the search key. While resumed, the activity reconfigures the main
 * activity's action bar and drawer through the global MyGlobalVars.mMain reference.
 */
package com.teltario.ia.asusapp.Search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.home.FAQ.FaqQuestionFrag;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchActivity extends FragmentActivity {

	private Context mContext;
	public ListView searchListview;
	private SearchListAdapter adapter;
	/**
	 * Row models, one map per category holding only a "title" entry; the adapter keeps a reference
	 * to this list, so it must be rebuilt before setAdapter runs.
	 */
	private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
	/**
	 * Fragment arguments for the latest selection; setbundle replaces this field on each accepted
	 * click.
	 */
	private Bundle args = null;
	/**
	 * Search text read from preferences; it becomes the action bar title and is passed to every
	 * results fragment.
	 */
	private String _Searchkey = "";

	private final String className = SearchActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
		super.onCreate(savedInstanceState);
		LogTool.Message(Log.DEBUG,"ysc","in search...");
		setContentView(R.layout.search_main);
		mContext = this;
		// Publishes this instance through the global holder so other code can reach the search
		// screen.
		MyGlobalVars.Search = this;

		findview();

		// Both values fall back to defaults when absent; any search_from value other than Products
		// or FAQ opens News.
		SharedPreferences sharedata = getSharedPreferences("tao", Context.MODE_PRIVATE);
		_Searchkey = sharedata.getString("search_key", "asus");
		String _SearchFrom = sharedata.getString("search_from", "News");

		// Order matters: the list must exist before the adapter wraps it, and the listener must be
		// set before the simulated click below, or that click would have no effect.
		setArrayList();
		setAdapter();
		setListener();

		// Example: search_from Products clicks position 1, which loads SearchProductsListFrag with
		// pos 1 and the product category title as arguments.
		if (_SearchFrom.equals("Products")) {
			searchListview.performItemClick(null, 1, 0);
		} else if (_SearchFrom.equals("FAQ")) {
			searchListview.performItemClick(null, 2, 0);
		} else {
			searchListview.performItemClick(null, 0, 0);
		}
		
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
	}

	private void setArrayList() {
		LogTool.FunctionInAndOut(className, "setArrayList", InAndOut.In);
		// Starts from a fresh list on each call, so category rows are never duplicated.
		listData = new ArrayList<HashMap<String, String>>();

		ArrayList<String> listItem = new ArrayList<String>();
		listItem.add(0, mContext.getResources().getString(R.string.search_category_news));
		listItem.add(1, mContext.getResources().getString(R.string.search_category_product));
		// The FAQ row exists only when CountryUtility.ifFAQ accepts the current language;
		// otherwise the list has two rows.
		if(CountryUtility.ifFAQ(MyGlobalVars.language))
		{
			listItem.add(2, mContext.getResources().getString(R.string.search_category_faq));
		}
		

		for (int i = 0; i < listItem.size(); i++) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("title", listItem.get(i));
			listData.add(data);
		}
		
		LogTool.FunctionInAndOut(className, "setArrayList", LogTool.InAndOut.Out);
	}

	/**
	 * Fills args with the row position, that row's title and the search key; arg2 must be a valid
	 * index into listData.
	 */
	private void setbundle(int arg2) {
		LogTool.FunctionInAndOut(className, "setbundle", InAndOut.In);
		args = new Bundle();
		args.putInt("pos", arg2);
		args.putString("title",listData.get(arg2).get("title") );
		args.putString("searchkey", _Searchkey);
		LogTool.FunctionInAndOut(className, "setbundle", LogTool.InAndOut.Out);
	}

	private void setListener() {
		LogTool.FunctionInAndOut(className, "setListener",InAndOut.In);
		searchListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 避免重複點選同一個項目
				if (position != adapter.getSelectedIndex()) {
					Fragment newFragment;
					// Any position beyond 1 falls through to the FAQ fragment.
					if (position == 0) {
						newFragment = new SearchNewsListFrag();
					} else if (position == 1) {
						newFragment = new SearchProductsListFrag();
					} else {
						newFragment = new FaqQuestionFrag();
					}

					// The selection is recorded before the redraw so that getView highlights the
					// new row.
					adapter.setSelectedIndex(position);
					adapter.notifyDataSetChanged();

					// The bundle is built into the shared args field and then handed to the
					// fragment; replace removes whichever category fragment was showing.
					setbundle(position);
					newFragment.setArguments(args);
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					ft.replace(R.id.search_frag, newFragment);
					ft.commit();

				}
			}
		});
		LogTool.FunctionInAndOut(className, "setListener", LogTool.InAndOut.Out);
	}

	private void setAdapter() {
		LogTool.FunctionInAndOut(className, "setAdapter", InAndOut.In);
		adapter = new SearchListAdapter(mContext, listData);
		searchListview.setAdapter(adapter);
		LogTool.FunctionInAndOut(className, "setAdapter", LogTool.InAndOut.Out);
	}

	private void findview() {
		LogTool.FunctionInAndOut(className, "findview", InAndOut.In);
		searchListview = (ListView) findViewById(R.id.searchlistvew);
		LogTool.FunctionInAndOut(className, "findview", LogTool.InAndOut.Out);
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogTool.FunctionInAndOut(className, "onActivityResult", InAndOut.In);
		super.onActivityResult(requestCode, resultCode, data);
		LogTool.FunctionInAndOut(className, "onActivityResult", InAndOut.Out);
	}

	@Override
	protected void onResume() {
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);
		
		// While this screen is visible, the shared main activity hides the drawer toggle and other
		// action buttons, shows only the search menu entry, titles the bar with the search key and
		// locks the drawer closed.
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
		
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search]=1;
		MyGlobalVars.mMain.invalidateOptionsMenu();

		MyGlobalVars.mMain.actionBar.setTitle(_Searchkey);
		MyGlobalVars.mMain.actionBar.setSubtitle(null);
		
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
		MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
	}
	
	@Override
	public void onBackPressed() {
		LogTool.FunctionInAndOut(className, "onBackPressed", InAndOut.In);
		// Back is handled by switching the main tab host to its first tab.
		MyGlobalVars.mMain.MainTabHost.setCurrentTab(0);
		LogTool.FunctionInAndOut(className, "onBackPressed", LogTool.InAndOut.Out);
	}

	/**
	 * Adapter for the category rows that remembers one selected position and draws that row with a
	 * highlighted layout.
	 */
	class SearchListAdapter extends BaseAdapter {

		private ArrayList<HashMap<String, String>> data;

		private Context mContext;

		/**
		 * A value of -1 means nothing is selected yet, so the first click, including the simulated
		 * one in onCreate, always passes the listener's guard.
		 */
		private int onSelectedIndex = -1;
		
		public SearchListAdapter(Context mContext,
				ArrayList<HashMap<String, String>> data) {
			LogTool.FunctionInAndOut(className, "SearchListAdapter", InAndOut.In);
			this.mContext = mContext;
			this.data = data;
			LogTool.FunctionInAndOut(className, "SearchListAdapter", LogTool.InAndOut.Out);
		}

		// by position change the background color of selected listitem
		public void setSelectedIndex(int index) {
			LogTool.FunctionInAndOut(className, "setSelectedIndex", InAndOut.In);
			onSelectedIndex = index;
			LogTool.FunctionInAndOut(className, "setSelectedIndex", LogTool.InAndOut.Out);
		}

		public int getSelectedIndex() {
			LogTool.FunctionInAndOut(className, "getSelectedIndex", InAndOut.In);
			LogTool.FunctionReturn(className, "getSelectedIndex");
			return onSelectedIndex;
		}

		@Override
		public int getCount() {
			LogTool.FunctionInAndOut(className, "getCount", InAndOut.In);
			LogTool.FunctionReturn(className, "getCount");
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			LogTool.FunctionInAndOut(className, "getItem", InAndOut.In);
			LogTool.FunctionReturn(className, "getItem");
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			LogTool.FunctionInAndOut(className, "getItemId", InAndOut.In);
			LogTool.FunctionReturn(className, "getItemId");
			// Every row reports id 0; the click listener works from position, not from id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogTool.FunctionInAndOut(className, "getView", InAndOut.In);
			LayoutInflater inflater = LayoutInflater.from(mContext);

			View v;
			// A new view is inflated on every call, and convertView is not reused; the highlighted
			// layout is chosen only for the selected row.
			if (position != onSelectedIndex) {
				v = inflater.inflate(R.layout.product_fraglist_adapter, null);
			} else {
				v = inflater.inflate(R.layout.product_fraglist_adapter_highlight, null);
			}

			TextView tv = (TextView) v.findViewById(R.id.text1);
			tv.setText(data.get(position).get("title"));
			LogTool.FunctionReturn(className, "getView");
			return v;
		}
	}

}
