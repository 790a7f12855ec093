/*
 * Shows product search results for one search key in a pull-to-refresh list. The first two result
 * pages are fetched on a background thread, but only when the list is empty. Each footer pull then
 * fetches one more page through an AsyncTask. ListData is shared by both loaders and the adapter,
 * and is only appended to on the UI thread. search_count holds the next page number to request,
 * and pre_size/after_size detect a page that added nothing, which locks further footer refreshes.
 * Tapping a row opens the product view inside the parent tab group.
 */
package com.teltario.ia.asusapp.Phone.Search;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.Products.ProductView.PhoneProductView;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.PullToRefreshView;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductPager extends Fragment implements
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Read from the "_Searchkey" argument in findView; used as the query for every page request
	 * and as the action bar title.
	 */
	private String Search_key;
	private ListView lv;
	private SearchListAdapter LVAdapter;
	/**
	 * The adapter keeps a reference to this same list, so appending here and notifying the adapter
	 * is enough to show new rows.
	 */
	private ArrayList<HashMap<String, String>> ListData = new ArrayList<HashMap<String, String>>();
	/**
	 * Page number of the next request; it moves forward only after a page has loaded successfully.
	 */
	private int search_count = 1;
	private TabGroupActivity parentActivity;
	private LoadingProgressDialog loadingDialog;
	/**
	 * Compared with pre_size, the list size after the last successful growth, to detect an empty
	 * page.
	 */
	private int after_size;
	private int pre_size;
	private PullToRefreshView mPullToRefreshView;
	private TextView tv;
	private final String className = ProductPager.class.getSimpleName() ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
		// The hosting activity's parent must be a TabGroupActivity or this cast throws; the
		// dialog, the adapter and child launches all use it. onCreate runs before onCreateView, so
		// it is set before findView needs it.
		parentActivity = (TabGroupActivity) getActivity().getParent();
		loadingDialog = new LoadingProgressDialog(
				parentActivity);
		ListData.clear();
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		LogTool.FunctionInAndOut(className, "onSaveInstanceState", LogTool.InAndOut.In);
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
		LogTool.FunctionInAndOut(className, "onSaveInstanceState", LogTool.InAndOut.Out);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);
		// 宣告與指定Layout
		View v = inflater.inflate(R.layout.search_pager, container, false);
		// findView must run first because loadapi uses tv, lv, LVAdapter and Search_key, which
		// findView assigns.
		findView(v);
		loadapi();
		LogTool.FunctionReturn(className, "onCreateView");
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		// Marks only the search button as shown in the shared menu flags; invalidateOptionsMenu
		// rebuilds the menu from them.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(Search_key);
		MyGlobalVars.mMain.actionBar.setSubtitle(null);
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		LogTool.FunctionInAndOut(className, "onFooterRefresh", LogTool.InAndOut.In);
		// Each footer pull starts a task that requests page search_count.
		new PullToRefreshSearchProductsList().execute();
		LogTool.FunctionInAndOut(className, "onFooterRefresh", LogTool.InAndOut.Out);
	}

	private void findView(View v) {
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
		mPullToRefreshView = (PullToRefreshView) v
				.findViewById(R.id.pulltorefresh_layout);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		lv = (ListView) v.findViewById(R.id.searchlistview);
		tv = (TextView) v.findViewById(R.id.searchlisttext);
		tv.setVisibility(View.GONE);
		// Type 1 makes the adapter render ProductMarketName in each row.
		LVAdapter = new SearchListAdapter(parentActivity, ListData, 1);
		lv.setAdapter(LVAdapter);
		// getArguments() must not be null here, or this line throws.
		Search_key = getArguments().getString("_Searchkey");

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores clicks that arrive after the fragment has been detached.
				if (isAdded()) {
					Intent intent = new Intent();
					intent.setClass(parentActivity, PhoneProductView.class);
					intent.putExtra("from", "MyProduct");
					intent.putExtra("BlockImg", ListData.get(position)
							.get("ProductMarketName"));
					intent.putExtra("toView", "overview");
					intent.putExtra("productHashedId", ListData.get(
							position).get("ProductHashedid"));
					String newUrl = "";
					String url = ListData.get(position).get(
							"ProductImg");
					// Swaps the thumbnail suffix for the larger image, e.g. "x_48.jpg" becomes
					// "x_215.jpg"; replaceAll treats the pattern as a regex, so '.' matches any
					// character.
					newUrl = url.replaceAll("_48.jpg", "_215.jpg");
					newUrl = newUrl.replaceAll("_48.png", "_215.png");
					intent.putExtra("image", newUrl);
					parentActivity.startChildActivity(
							PhoneProductView.class.toString(), intent);
				}
			}
		});
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
	}

	private void loadapi() {
		LogTool.FunctionInAndOut(className, "loadapi", LogTool.InAndOut.In);
		// On a recreated view that already has data, no request is made; the existing rows are
		// shown again instead.
		if (ListData.size() == 0) {
			loadingDialog.show();
			Thread DataThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Results are gathered in a local list and handed to the UI thread, so this
					// thread never touches ListData.
					final ArrayList<HashMap<String, String>> fetched = new ArrayList<HashMap<String, String>>();
					try {
						int temp_size = 0;
						pre_size = 0;
						// Paging restarts at page 1 for every initial load.
						search_count = 1;

						fetched.addAll(MyGlobalVars.Api.getSearchProductResult(
								Search_key, "" + search_count));
						temp_size = fetched.size();
						search_count += 1;
						fetched.addAll(MyGlobalVars.Api.getSearchProductResult(
								Search_key, "" + search_count));
						after_size = fetched.size();

						// If page 2 added nothing, further pulls are locked, e.g. page 1 gives 10
						// items and page 2 gives 0, so temp_size 10 equals after_size 10.
						if (after_size == temp_size) {
							mPullToRefreshView.refreshLock();
						}
						// Baseline that onPostExecute compares against to decide whether a pulled
						// page grew the list.
						pre_size = after_size;
						// No results at all: the text view replaces the list.
						if (fetched.size() == 0) {
							if (isAdded())
								parentActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										tv.setVisibility(View.VISIBLE);
										lv.setVisibility(View.GONE);
										loadingDialog.dismiss();
									}
								});
						} else {
							if (isAdded())
								parentActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ListData.addAll(fetched);
										LVAdapter.notifyDataSetChanged();
										loadingDialog.dismiss();
									}
								});
							// search_count is 2 after the two fetches; it becomes 3 so the first
							// pull asks for page 3.
							search_count++;
						}
					} catch (Exception e) {
						// On any failure, whatever was fetched so far (e.g. page 1 when page 2
						// failed) is still shown. search_count stays on the failed page, so the
						// next pull retries it.
						if (isAdded())
							parentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ListData.addAll(fetched);
									LVAdapter.notifyDataSetChanged();
									Toast.makeText(
											parentActivity,
											parentActivity.getResources()
													.getString(R.string.check_connection),
											Toast.LENGTH_SHORT).show();
									loadingDialog.dismiss();
								}
							});
						e.printStackTrace();
						LogTool.FunctionException(className, "loadapi", e);
					}
				}
			});
			DataThread.start();
		} else {
			// Makes the list visible again in case the empty-result text was showing earlier.
			tv.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			LVAdapter.updateData(ListData);
		}
		LogTool.FunctionInAndOut(className, "loadapi", LogTool.InAndOut.Out);
	}

	private class PullToRefreshSearchProductsList extends
			AsyncTask<Void, Void, Boolean> {
		private final String className = PullToRefreshSearchProductsList.class.getSimpleName();
		/**
		 * Per-task buffer filled off the UI thread and merged into ListData only in onPostExecute.
		 */
		private final ArrayList<HashMap<String, String>> loaded = new ArrayList<HashMap<String, String>>();

		@Override
		protected Boolean doInBackground(Void... params) {
			LogTool.FunctionInAndOut(className, "doInBackground", LogTool.InAndOut.In);
			try {
				loaded.addAll(MyGlobalVars.Api.getSearchProductResult(Search_key,
						"" + search_count));
				LogTool.FunctionReturn(className, "doInBackground", 0);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				LogTool.FunctionException(className, "doInBackground", e);
				LogTool.FunctionReturn(className, "doInBackground", 1);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			LogTool.FunctionInAndOut(className, "onPostExecute", LogTool.InAndOut.In);
			if (result) {
				ListData.addAll(loaded);
				after_size = ListData.size();
				// Example: pre_size 20 and a page that adds 0 items gives after_size 20, which
				// locks the footer; 35 would update the list and become the new baseline.
				if (after_size > pre_size) {
					LVAdapter.updateData(ListData);
					mPullToRefreshView.onFooterRefreshComplete();
					pre_size = after_size;
				} else {
					mPullToRefreshView.onFooterRefreshComplete();
					mPullToRefreshView.refreshLock();
				}
				// The page counter moves forward only on success, so a failed page is requested
				// again on the next pull.
				search_count++;
			} else {
				// The footer spinner must still be stopped on failure, otherwise the view stays in
				// its refreshing state.
				mPullToRefreshView.onFooterRefreshComplete();
				Toast.makeText(
						parentActivity,
						parentActivity.getResources().getString(
								R.string.check_connection), Toast.LENGTH_SHORT)
						.show();
			}
			super.onPostExecute(result);
			LogTool.FunctionInAndOut(className, "onPostExecute", LogTool.InAndOut.Out);
		}
	}
}
