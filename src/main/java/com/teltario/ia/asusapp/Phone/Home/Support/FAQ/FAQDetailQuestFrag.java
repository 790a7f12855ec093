/*
 * Shows a paged list of FAQ questions for a search key taken from the fragment arguments, inside a
 * tab group whose parent activity hosts dialogs, toasts and child screens. A fresh load runs on a
 * plain thread that fetches page 1, replaces the shared list and hands it to the adapter on the UI
 * thread. Pulling the footer starts an AsyncTask that appends the page named by searchIndex.
 * Confirming the filter dialog stores its keys and starts a fresh load, and those keys decide
 * which API call each load uses. Tapping a row opens its URL in a web screen started in the tab
 * group.
 */
package com.teltario.ia.asusapp.Phone.Home.Support.FAQ;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatWeb;
import com.teltario.ia.asusapp.Phone.Search.PhoneSearchActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.PullToRefreshView;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.home.FAQ.FaqFilterDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class FAQDetailQuestFrag extends Fragment implements PullToRefreshView.OnFooterRefreshListener {

	private Context mContext;
	private ListView lv;
	private LoadingProgressDialog loadingDialog;
	private PullToRefreshView mPullToRefreshView;

	/**
	 * Filter keys last confirmed in the filter dialog; while empty, loads use the unfiltered
	 * search call.
	 */
	private ArrayList<String> filterKeys = new ArrayList<String>();
	private FAQQuestListAdapter adapter;
	private ArrayList<HashMap<String, String>> faqQuestList = new ArrayList<HashMap<String, String>>();
	/**
	 * Last API response, keyed by section; only its SearchResult and FilterItem entries are read
	 * here, and both the load thread and the paging task write it.
	 */
	private HashMap<String, ArrayList<HashMap<String, String>>> searchFAQList = new HashMap<String, ArrayList<HashMap<String, String>>>();
	private TabGroupActivity parentActivity;
	private FaqFilterDialog faqFilterDialog;

	private String searchKey = "";
	private String lastSearchKey = "";
	private final String className = FAQDetailQuestFrag.class.getSimpleName();
	/**
	 * List size before a footer page is appended, used to tell a full page from the last one.
	 */
	private int preDataSize = 0;
	/**
	 * Next page for the footer to request.
	 */
	private int searchIndex = 1;

	/**
	 * Copies the dialog's keys into filterKeys before reloading, so the load thread picks the
	 * filtered call; the search key stays the same, so the dialog's own item list is not reset.
	 */
	private DialogInterface.OnClickListener checkListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			LogTool.FunctionInAndOut(className, "checkListener", InAndOut.In);
			filterKeys.clear();
			filterKeys.addAll(faqFilterDialog.getFilterKeys());
			loadingDialog.show();
			loadFaqDataThread();
			LogTool.FunctionInAndOut(className, "checkListener", InAndOut.Out);
		}

	};

	private AdapterView.OnItemClickListener lv_listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			LogTool.FunctionInAndOut(className, "lv_listener", InAndOut.In);
			try {
				Intent intent = new Intent();
				intent.setClass(parentActivity, LiveChatWeb.class);
				// arg2 is the clicked row's position, so it indexes faqQuestList directly, and
				// that row's URL entry becomes the url extra for the web screen.
				intent.putExtra("url", faqQuestList.get(arg2).get("URL"));
				parentActivity.startChildActivity(LiveChatWeb.class.toString(), intent);

				final MyGlobalVars mGV = (MyGlobalVars) getActivity().getApplicationContext();
				mGV.sendEventTracker("Mainpage/QuickService/" + searchKey + "/FAQ/Click");
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				LogTool.FunctionException(className, "lv_listener", e);
			}
			LogTool.FunctionInAndOut(className, "lv_listener", InAndOut.Out);
		}

	};

	@Override
	public void onAttach(Activity activity) {
		LogTool.FunctionInAndOut(className, "onAttach", InAndOut.In);
		mContext = getActivity();
		// Dialogs, toasts and child screens all attach to the parent TabGroupActivity rather than
		// to the hosting activity itself.
		parentActivity = (TabGroupActivity) activity.getParent();
		faqFilterDialog = new FaqFilterDialog(parentActivity, checkListener);

		super.onAttach(activity);

		// The argument name depends on the host: under the phone search activity the key is read
		// from _Searchkey, elsewhere from searchKey.
		if (activity.getLocalClassName().contains(PhoneSearchActivity.class.getSimpleName())) {
			setSearchKey(getArguments().getString("_Searchkey"));
		} else {
			searchKey = getArguments().getString("searchKey");
		}
		Log.d("ysc", "quest searchKey=" + searchKey);
		LogTool.FunctionInAndOut(className, "onAttach", InAndOut.Out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", InAndOut.In);
		View v = inflater.inflate(R.layout.faq_detail_quest, container, false);
		// The loading dialog must exist before loadApi below shows it.
		loadingDialog = new LoadingProgressDialog(parentActivity);

		lv = (ListView) v.findViewById(R.id.faq_quest_lv);

		mPullToRefreshView = (PullToRefreshView) v.findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		adapter = new FAQQuestListAdapter(mContext, faqQuestList);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(lv_listener);

		// Every newly created view starts its own load from page 1.
		loadApi();

		LogTool.FunctionReturn(className, "onCreateView");
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		LogTool.FunctionInAndOut(className, "<onStart>", InAndOut.In);
		LogTool.FunctionInAndOut(className, "<onStart>", InAndOut.Out);
	}

	@Override
	public void onResume() {
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);
		// Sets the flag at menu_faq_filter and invalidates the options menu so the main activity
		// rebuilds it; onDestroyView sets it back to 0.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_faq_filter] = 1;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
	}

	@Override
	public void onStop() {
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.In);
		if (faqFilterDialog != null) {
			// Closes the filter dialog so it is not left open once the fragment stops.
			faqFilterDialog.dismiss();
		}
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.Out);
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		LogTool.FunctionInAndOut(className, "onDestroyView", InAndOut.In);
		MyGlobalVars.mMain.action_menu[MainActivity.menu_faq_filter] = 0;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		LogTool.FunctionInAndOut(className, "onDestroyView", InAndOut.Out);
		super.onDestroyView();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		LogTool.FunctionInAndOut(className, "onFooterRefresh", InAndOut.In);
		// The task copies filterKeys when constructed, so a filter change while it runs does not
		// alter its request.
		new PullToUpdateFaqQuestionList(filterKeys).execute();
		LogTool.FunctionInAndOut(className, "onFooterRefresh", InAndOut.Out);
	}

	private void setSearchKey(String searchKey) {
		LogTool.FunctionInAndOut(className, "setLevel", InAndOut.In);
		this.searchKey = searchKey;
		LogTool.FunctionInAndOut(className, "setLevel", InAndOut.Out);
	}

	private void loadApi() {
		LogTool.FunctionInAndOut(className, "loadApi", InAndOut.In);
		loadingDialog.show();
		loadFaqDataThread();
		LogTool.FunctionInAndOut(className, "loadApi", InAndOut.Out);
	}

	private void loadFaqDataThread() { // get FAQ data
		LogTool.FunctionInAndOut(className, "loadFaqDataThread", InAndOut.In);
		// A fresh load always restarts at page 1 and lifts a footer lock left by an earlier last
		// page. After that page is shown on the UI thread, searchIndex becomes 2, so the footer
		// refresh asks for the next page.
		searchIndex = 1;
		preDataSize = 0;
		mPullToRefreshView.refreshUnlock();
		Thread dataThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					searchFAQList.clear();
					// Page 1 is always requested here, and the filtered call is used only when at
					// least one filter key is set.
					searchFAQList
							.putAll(filterKeys.size() == 0
									? MyGlobalVars.Api.getSearchFAQ(searchKey, "1")
									: MyGlobalVars.Api.getFilterSearchFAQResults(
											searchKey, "1", filterKeys));

					// Copying SearchResult keeps the list handed to the UI thread apart from the
					// shared map; if that entry is missing the copy throws and the catch below
					// shows the connection toast.
					final ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>(searchFAQList.get("SearchResult"));
					if (isAdded()) { // to make sure this fragment is added on activity
						parentActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Replacing rather than appending is what separates a fresh load
								// from a footer page.
								faqQuestList.clear();
								faqQuestList.addAll(result);
								LogTool.Message(Log.DEBUG, "ysc", "FAQList="
										+ faqQuestList.toString());
								adapter.listUpdate(faqQuestList);
								updateFaqFilterDialog();
								setListViewToTop();
								searchIndex++;
								loadingDialog.dismiss();
							}

						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogTool.FunctionException(className, "loadFaqDataThread", e);
					loadingDialog.dismiss();

					// The toast is posted to the UI thread because this catch runs on the load
					// thread.
					parentActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(
									parentActivity,
									parentActivity.getResources().getString(R.string.check_connection),
									Toast.LENGTH_SHORT).show();
						}

					});
				}
			}

		});
		dataThread.start();
		LogTool.FunctionInAndOut(className, "loadFaqDataThread", InAndOut.Out);
	}

	private void updateFaqFilterDialog() {
		LogTool.FunctionInAndOut(className, "updateFaqFilterDialog", InAndOut.In);
		// reload the filter items only when the search key changed
		if (!searchKey.equals(lastSearchKey)) {
			// The dialog's items come from the FilterItem section of the same response, so a
			// reload that only changes filters keeps the dialog's current item list.
			faqFilterDialog.setFilterListData(searchFAQList.get("FilterItem"));
		}
		lastSearchKey = searchKey;
		LogTool.FunctionInAndOut(className, "updateFaqFilterDialog", InAndOut.Out);
	}

	public void faqFilterDialogShow() {
		LogTool.FunctionInAndOut(className, "faqFilterDialogShow", InAndOut.In);
		// Does nothing before onAttach has built the dialog.
		if (faqFilterDialog != null)
			faqFilterDialog.show();
		LogTool.FunctionInAndOut(className, "faqFilterDialogShow", InAndOut.Out);
	}

	private void setListViewToTop() { // listview move to top
		LogTool.FunctionInAndOut(className, "setListViewToTop", InAndOut.In);
		// Turning stackFromBottom on and then off makes the ListView lay out again from its first
		// row, which brings the view back to the top after the list was replaced.
		if (!lv.isStackFromBottom()) {
			lv.setStackFromBottom(true);
		}

		lv.setStackFromBottom(false);
		LogTool.FunctionInAndOut(className, "setListViewToTop", InAndOut.Out);
	}

	/**
	 * Fetches the next page for a footer pull: onPreExecute records the current size on the UI
	 * thread, doInBackground calls the API for page searchIndex, and onPostExecute appends the
	 * rows and decides whether more pages may follow.
	 */
	private class PullToUpdateFaqQuestionList extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Own copy of the filter keys, shadowing the fragment's field of the same name.
		 */
		private ArrayList<String> filterKeys = new ArrayList<String>();
		private ArrayList<HashMap<String, String>> page;
		private final String className = PullToUpdateFaqQuestionList.class.getSimpleName();

		public PullToUpdateFaqQuestionList(ArrayList<String> filterKeys) {
			LogTool.FunctionInAndOut(className, "PullToUpdateFaqQuestionList", InAndOut.In);
			this.filterKeys.clear();
			this.filterKeys.addAll(filterKeys);
			LogTool.FunctionInAndOut(className, "PullToUpdateFaqQuestionList", InAndOut.Out);
		}

		@Override
		protected void onPreExecute() {
			LogTool.FunctionInAndOut(className, "onPreExecute", InAndOut.In);
			preDataSize = faqQuestList.size();
			super.onPreExecute();
			LogTool.FunctionInAndOut(className, "onPreExecute", InAndOut.Out);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			LogTool.FunctionInAndOut(className, "doInBackground", InAndOut.In);
			try {
				if (filterKeys.size() != 0) {
					// Assigning here swaps the fragment's shared response map for the returned one
					// instead of filling it in place.
					searchFAQList = MyGlobalVars.Api.getFilterSearchFAQResults(searchKey, searchIndex + "", filterKeys);
				} else {
					searchFAQList = MyGlobalVars.Api.getSearchFAQ(searchKey, searchIndex + "");
				}
				// New results are appended to the existing list on the UI thread; this task never
				// clears it.
				page = new ArrayList<HashMap<String, String>>(searchFAQList.get("SearchResult"));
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
			LogTool.FunctionInAndOut(className, "onPostExecute", InAndOut.In);
			if (result) { // download API success
				// Rows are appended before the size check, so the check compares the grown list
				// with preDataSize.
				faqQuestList.addAll(page);
				// if list data size add 20 is new list data size, then add new
				// list data to list view
				if (faqQuestList.size() == (preDataSize + 20)) {
					adapter.listUpdate(faqQuestList);
					searchIndex++;
					mPullToRefreshView.onFooterRefreshComplete();
				} else {
					// no more data to show
					if ((faqQuestList.size() > preDataSize)) {
						adapter.listUpdate(faqQuestList);
					}
					mPullToRefreshView.onFooterRefreshComplete();
					mPullToRefreshView.refreshLock();
				}
			} else {
				// On failure searchIndex is not advanced and the footer stays unlocked, so the
				// next pull retries the same page.
				mPullToRefreshView.onFooterRefreshComplete();
				Toast.makeText(parentActivity,
						parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT)
						.show();
			}
			super.onPostExecute(result);
			LogTool.FunctionInAndOut(className, "onPostExecute", InAndOut.Out);
		}

	}

}
