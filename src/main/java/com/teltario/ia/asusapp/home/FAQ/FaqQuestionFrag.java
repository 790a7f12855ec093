/*
 * Shows FAQ search results as a paged list that loads more rows when the user pulls up, with an
 * optional filter dialog. onCreateView builds the views and starts GetFaqQuestionList, which loads
 * page 1 behind a loading dialog and replaces listData. Each footer pull runs
 * PullToUpdateFaqQuestionList, which appends the page numbered by searchIndex. Both tasks share
 * listData, searchIndex, preDataSize and searchFAQList with the fragment, and they change the
 * views only in their UI-thread callbacks. Choosing filters in FaqFilterDialog reaches
 * checkListener, which reloads from page 1 with the chosen keys, and later pulls keep using those
 * keys.
 */
package com.teltario.ia.asusapp.home.FAQ;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.Search.SearchActivity;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.PullToRefreshView;
import com.teltario.ia.asusapp.UIComponent.PullToRefreshView.OnFooterRefreshListener;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements OnFooterRefreshListener so that the pull-up gesture on mPullToRefreshView loads the
 * next page.
 */
public class FaqQuestionFrag extends Fragment implements OnFooterRefreshListener {
	private final String className = FaqQuestionFrag.class.getSimpleName();
	private TabGroupActivity parentActivity;
	private TextView tv;
    private ListView lv;
    private String searchKey = "";
    private String lastSearchKey = "";
    /**
     * Next page number to request. It is reset to 1 before each fresh load and raised by one after
     * each full page. Example: after page 1 loads it is 2, and a full second page makes it 3.
     */
    private int searchIndex = 1;
    /**
     * Filter keys last applied from the filter dialog. Each task copies them, so a running request
     * is not affected when they change.
     */
    private ArrayList<String> filterKeys = new ArrayList<String>();
    /**
     * Rows shown in the list, each a map with Title, DESC and URL entries. The adapter and the
     * click listener read this field, and GetFaqQuestionList replaces the whole list instead of
     * clearing it.
     */
    private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
    /**
     * Last raw response, read for its SearchResult rows and FilterItem entries. Whichever task ran
     * last overwrites it.
     */
    private HashMap<String, ArrayList<HashMap<String, String>>> searchFAQList = new HashMap<String, ArrayList<HashMap<String, String>>>();
    private FaqQuestionListAdapter mAdapter;
    private LoadingProgressDialog loadDialog;
    private PullToRefreshView mPullToRefreshView;
    /**
     * Row count before the current pull started, used to tell how many rows the new page added.
     */
    private int preDataSize;
    /**
     * Number of rows in a full page. A page with fewer rows is treated as the last one, and footer
     * pulls are locked.
     */
    private int increasedDataNum = 20;
    private FaqFilterDialog faqFilterDialog;
	
	@Override
	public void onAttach(Activity activity) {
		LogTool.FunctionInAndOut(className, "onAttach", InAndOut.In);
		// The host activity sits inside a TabGroupActivity, which serves as the context for the
		// dialogs, toasts and child navigation. The filter dialog reports the user's choice
		// through checkListener.
		parentActivity = (TabGroupActivity) activity.getParent();
		loadDialog = new LoadingProgressDialog(parentActivity);
		faqFilterDialog = new FaqFilterDialog(parentActivity, checkListener);
		// The search key is taken from the fragment arguments only when the host is the search
		// activity; otherwise it keeps its initial value.
		if(activity.getLocalClassName().contains(SearchActivity.class.getSimpleName()))
			setSearchKey(getArguments().getString("searchkey"));
		super.onAttach(activity);
		LogTool.FunctionInAndOut(className, "onAttach", InAndOut.Out);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", InAndOut.In);
		View v = inflater.inflate(R.layout.faq_question_list, container,false);
		findView(v);
		// Starts the first load each time the view is created. This load uses no filter keys,
		// because the no-argument task keeps an empty key list.
		getListData();
		LogTool.FunctionReturn(className, "onCreateView");
		return v;
	}
	
	@Override
	public void onStop() {
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.In);
		if(faqFilterDialog != null)
			faqFilterDialog.dismiss();
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.Out);
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.In);
		super.onDestroy();
		LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.Out);
	}
	
	@Override
	public void onDestroyView() {
		LogTool.FunctionInAndOut(className, "onDestroyView", InAndOut.In);
		super.onDestroyView();
		LogTool.FunctionInAndOut(className, "onDestroyView", InAndOut.Out);
	}

	@Override
	public void onPause() {
		LogTool.FunctionInAndOut(className, "onPause", InAndOut.In);
		// Turns off the filter menu item while this fragment is not in front; onResume sets it
		// again from the current rows.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_faq_filter] = 0;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		super.onPause();
		LogTool.FunctionInAndOut(className, "onPause", InAndOut.Out);
	}
	
	@Override
	public void onResume() {
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);
		super.onResume();
		// The filter item is offered only when there are rows to filter.
		if(listData.size() == 0) {
			MyGlobalVars.mMain.action_menu[MainActivity.menu_faq_filter] = 0;
        	MyGlobalVars.mMain.invalidateOptionsMenu();
		}
		else {
			MyGlobalVars.mMain.action_menu[MainActivity.menu_faq_filter] = 1;
        	MyGlobalVars.mMain.invalidateOptionsMenu();
		}
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
	}
	
	private void findView(View v){
		LogTool.FunctionInAndOut(className, "findView", InAndOut.In);
		tv = (TextView)v.findViewById(R.id.no_search_result);
		
		lv = (ListView)v.findViewById(R.id.faq_question_lv);
		mPullToRefreshView = (PullToRefreshView) v.findViewById(R.id.pull_refresh_view);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        setAdapter();
		LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
	}
	
	private void setAdapter(){
		LogTool.FunctionInAndOut(className, "setAdapter", InAndOut.In);
        mAdapter = new FaqQuestionListAdapter(listData);
		lv.setAdapter(mAdapter);
		// Reads the fragment's listData at click time, so a tap maps to the list last loaded even
		// after GetFaqQuestionList replaced it. The row's URL and the current search key go to the
		// content screen, and the class name string is the key given to startChildActivity.
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogTool.FunctionInAndOut(className, "setAdapter><onItemClick", InAndOut.In);
				Intent intent = new Intent(parentActivity, FaqQuestionContent.class);
				intent.putExtra("URL", listData.get(position).get("URL"));
				intent.putExtra("searchKey", searchKey);
				parentActivity.startChildActivity(FaqQuestionContent.class.toString(), intent);
			}
		});
		LogTool.FunctionInAndOut(className, "setAdapter", InAndOut.Out);
	}
	public void setSearchKey(String searchKey) {
		LogTool.FunctionInAndOut(className, "setLevel", InAndOut.In);
		this.searchKey = searchKey;
		LogTool.Message(Log.DEBUG, "Robin", "<setLevel><searchKey>"+searchKey);
		LogTool.FunctionInAndOut(className, "setLevel", InAndOut.Out);
	}
	
	private void getListData() {
		LogTool.FunctionInAndOut(className, "getListData", InAndOut.In);
		// Paging restarts at page 1; the task's onPreExecute resets it as well.
		searchIndex = 1;
		new GetFaqQuestionList().execute();
		LogTool.FunctionInAndOut(className, "getListData", InAndOut.Out);
	}
	
	public void faqFilterDialogShow() {
		LogTool.FunctionInAndOut(className, "faqFilterDialogShow", InAndOut.In);
		if(faqFilterDialog != null)
			faqFilterDialog.show();
		LogTool.FunctionInAndOut(className, "faqFilterDialogShow", InAndOut.Out);
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		LogTool.FunctionInAndOut(className, "onFooterRefresh", InAndOut.In);
		// Passes the current filter keys so that further pages stay within the applied filter.
		new PullToUpdateFaqQuestionList(filterKeys).execute();
        LogTool.FunctionInAndOut(className, "onFooterRefresh", InAndOut.Out);
    }
	
	private class PullToUpdateFaqQuestionList extends AsyncTask<Void, Void, Boolean> {
		private final String className = PullToUpdateFaqQuestionList.class.getSimpleName();
		private ArrayList<String> filterKeys = new ArrayList<String>();
		private ArrayList<HashMap<String, String>> pageData;
		
		public PullToUpdateFaqQuestionList(ArrayList<String> filterKeys) {
			LogTool.FunctionInAndOut(className, "PullToUpdateFaqQuestionList", InAndOut.In);
			this.filterKeys.clear();
			// Copies the keys so that a later change to the fragment's list does not alter this
			// request.
			this.filterKeys.addAll(filterKeys);
			LogTool.FunctionInAndOut(className, "PullToUpdateFaqQuestionList", InAndOut.Out);
		}
		@Override
		protected void onPreExecute() {
			LogTool.FunctionInAndOut(className, "onPreExecute", InAndOut.In);
			// Taken on the UI thread before the page is appended, so onPostExecute can tell how
			// many rows this page added.
			preDataSize = listData.size();
			super.onPreExecute();
			LogTool.FunctionInAndOut(className, "onPreExecute", InAndOut.Out);
		}
		
		@Override
		protected Boolean doInBackground(Void... voids) {
			LogTool.FunctionInAndOut(className, "doInBackground", InAndOut.In);
			try {
				// Requests the page numbered by searchIndex, using the filtered call when any keys
				// are set.
				if(filterKeys.size() != 0) {
					searchFAQList = MyGlobalVars.Api.getFilterSearchFAQResults(searchKey, ""+searchIndex, filterKeys);
				} 
				else {
					searchFAQList = MyGlobalVars.Api.getSearchFAQ(searchKey, ""+searchIndex);
				}
				// Copied into pageData on the background thread; listData itself changes only in
				// onPostExecute.
				pageData = new ArrayList<HashMap<String, String>>(searchFAQList.get("SearchResult"));
				LogTool.FunctionReturn(className, "doInBackground", 0);
				return true;
			}
			catch (Exception e) {
				e.printStackTrace();	
				LogTool.FunctionException(className, "doInBackground", e);
			}
			LogTool.FunctionReturn(className, "doInBackground", 1);
			return false;
		}
		
		protected void onPostExecute(Boolean result) {
			LogTool.FunctionInAndOut(className, "onPostExecute", InAndOut.In);
			if(result) {
				listData.addAll(pageData);
				// A full page, for example 20 rows before and 40 after, means more may follow, so
				// the new rows are shown and searchIndex moves to the next page.
				if(listData.size() == (preDataSize+increasedDataNum)) {
					mAdapter.listUpdate(listData);
					searchIndex++;
		            mPullToRefreshView.onFooterRefreshComplete();
				}
				else {
					// A short or empty page, for example 20 rows before and 27 after, is the last
					// one. The adapter is refreshed only if rows arrived, and pulls stay locked
					// until GetFaqQuestionList unlocks them.
					if(listData.size() > preDataSize)
						mAdapter.listUpdate(listData);
					mPullToRefreshView.onFooterRefreshComplete();
		            mPullToRefreshView.refreshLock();
				}
	        } else {
	        	// On failure searchIndex is unchanged, so the next pull asks for the same page
	        	// again.
	        	mPullToRefreshView.onFooterRefreshComplete();
	        	Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
	        }
			super.onPostExecute(result);
			LogTool.FunctionInAndOut(className, "onPostExecute", InAndOut.Out);
		}
	}
	
	private class GetFaqQuestionList extends AsyncTask<Void, Void, Boolean> {
		private final String className = GetFaqQuestionList.class.getSimpleName();
		private ArrayList<String> filterKeys = new ArrayList<String>();
		
		public GetFaqQuestionList() {
		}
		
		public GetFaqQuestionList(ArrayList<String> filterKeys) {
			LogTool.FunctionInAndOut(className, "GetFaqQuestionList", InAndOut.In);
			this.filterKeys.clear();
			this.filterKeys.addAll(filterKeys);
			LogTool.FunctionInAndOut(className, "GetFaqQuestionList", InAndOut.Out);
		}
		
		@Override
		protected void onPreExecute() {
			LogTool.FunctionInAndOut(className, "onPreExecute", InAndOut.In);
			loadDialog.show();
			// Resets the paging state and unlocks pulling, which a short last page may have
			// locked.
			preDataSize = 0;
			searchIndex = 1;
			mPullToRefreshView.refreshUnlock();
			super.onPreExecute();
			LogTool.FunctionInAndOut(className, "onPreExecute", InAndOut.Out);
		}
		
		@Override
		protected Boolean doInBackground(Void... voids) {
			LogTool.FunctionInAndOut(className, "doInBackground", InAndOut.In);
			try {
				if(filterKeys.size() != 0) {
					searchFAQList = MyGlobalVars.Api.getFilterSearchFAQResults(searchKey, "1", filterKeys);
				} 
				else {
					searchFAQList = MyGlobalVars.Api.getSearchFAQ(searchKey, "1");
				}
				// Replaces the rows rather than appending, since this always loads page 1. If the
				// call throws, onPostExecute clears the previous rows.
				listData = searchFAQList.get("SearchResult");
				LogTool.FunctionReturn(className, "doInBackground", 0);
				return true;
			}
			catch (Exception e) {
				e.printStackTrace();	
				LogTool.FunctionException(className, "doInBackground", e);
			}
			LogTool.FunctionReturn(className, "doInBackground", 1);
			return false;
		}
		
		protected void onPostExecute(Boolean result) {
			LogTool.FunctionInAndOut(className, "onPostExecute", InAndOut.In);
			loadDialog.dismiss();
			if(result) {
				// With no results, the filter item is turned off and the no-result text replaces
				// the list.
				if(listData.size() == 0) {
					MyGlobalVars.mMain.action_menu[MainActivity.menu_faq_filter] = 0;
        			MyGlobalVars.mMain.invalidateOptionsMenu();
					tv.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
				} 
				else {
					MyGlobalVars.mMain.action_menu[MainActivity.menu_faq_filter] = 1;
					MyGlobalVars.mMain.invalidateOptionsMenu();
					tv.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
					// Fewer than 20 rows means page 1 is also the last page, so pulling is locked
					// at once. searchIndex still moves to 2.
					if(listData.size() < increasedDataNum)
		            	mPullToRefreshView.refreshLock();
					mAdapter.listUpdate(listData);
					searchIndex++;
					updateFaqFilterDialog();
					setListViewToTop();
				}
			} else {
				// On failure the old rows are cleared, since paging starts over for the new search,
				// the filter menu item is turned off and a connection message is shown.
				listData.clear();
				mAdapter.listUpdate(listData);
				MyGlobalVars.mMain.action_menu[MainActivity.menu_faq_filter] = 0;
				MyGlobalVars.mMain.invalidateOptionsMenu();
	        	Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
	        }
			super.onPostExecute(result);
			LogTool.FunctionInAndOut(className, "onPostExecute", InAndOut.Out);
		}
		
		private void updateFaqFilterDialog() {
			LogTool.FunctionInAndOut(className, "updateFaqFilterDialog", InAndOut.In);
			// Filter options are reloaded only when the search key has changed. Reloading with
			// filters for the same key therefore leaves the dialog's options as they were.
			if(!searchKey.equals(lastSearchKey)) {
				faqFilterDialog.setFilterListData(searchFAQList.get("FilterItem"));
			}
			lastSearchKey = searchKey;
			LogTool.FunctionInAndOut(className, "updateFaqFilterDialog", InAndOut.Out);
		}
		
		// Toggling stack-from-bottom resets the list's scroll position to the top.
		private void setListViewToTop() {
			LogTool.FunctionInAndOut(className, "setListViewToTop", InAndOut.In);
			// Sets stack-from-bottom to true first, so the following call to false is always a
			// toggle.
			if(!lv.isStackFromBottom()) {
				lv.setStackFromBottom(true);
	        }
			lv.setStackFromBottom(false);
			LogTool.FunctionInAndOut(className, "setListViewToTop", InAndOut.Out);
		}
	}
	
	private class FaqQuestionListAdapter extends BaseAdapter{
		private final String className = FaqQuestionListAdapter.class.getSimpleName();
		/**
		 * Holds the same list object that was passed in rather than a copy. listUpdate swaps in a
		 * new reference and redraws.
		 */
		private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
		
		public FaqQuestionListAdapter(ArrayList<HashMap<String, String>> listData){
			LogTool.FunctionInAndOut(className, "FaqQuestionListAdapter", InAndOut.In);
			this.listData = listData;
			LogTool.FunctionInAndOut(className, "FaqQuestionListAdapter", InAndOut.Out);
		}
		
		public void listUpdate(ArrayList<HashMap<String, String>> listData) {
			LogTool.FunctionInAndOut(className, "listUpdate", InAndOut.In);
			this.listData = listData;
			notifyDataSetChanged();
			LogTool.FunctionInAndOut(className, "listUpdate", InAndOut.Out);
		}
		
		@Override
		public int getCount() {
			LogTool.FunctionInAndOut(className, "getCount", InAndOut.In);
			LogTool.FunctionReturn(className, "getCount");
			return listData.size();
		}
		
		@Override
		public Object getItem(int position) {
			LogTool.FunctionInAndOut(className, "getItem", InAndOut.In);
			LogTool.FunctionReturn(className, "getItem");
			return listData.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			LogTool.FunctionInAndOut(className, "getItemId", InAndOut.In);
			LogTool.FunctionReturn(className, "getItemId");
			// Every row gets id 0; clicks are resolved by position instead.
			return 0;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent){
			LogTool.FunctionInAndOut(className, "FaqQuestionListAdapter><getView", InAndOut.In);
			ViewHolder holder;
			// Inflates a row only when no recycled view is given. The ViewHolder stored as the
			// view's tag avoids looking up the text views again.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(parentActivity).inflate(R.layout.faq_question_lv_item, null);
				holder.tv = (TextView)view.findViewById(R.id.tv);
				holder.tv_content = (TextView)view.findViewById(R.id.tv_content);
				view.setTag(holder);
			} else
				holder = (ViewHolder)view.getTag();
			
			holder.tv.setText(listData.get(position).get("Title"));
			// DESC is rendered as HTML, while Title is set as plain text.
			holder.tv_content.setText(Html.fromHtml(listData.get(position).get("DESC")));
			
			LogTool.FunctionReturn(className, "getView");
			return view;  
		}

		class ViewHolder {
	        private TextView tv;
	        private TextView tv_content;
	    }
	}
	
	private DialogInterface.OnClickListener checkListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			LogTool.FunctionInAndOut(className, "checkListener", InAndOut.In);
			// Replaces the applied keys with the dialog's selection and reloads from page 1. That
			// task's onPreExecute resets paging and unlocks pulls.
			filterKeys.clear();
			filterKeys.addAll(faqFilterDialog.getFilterKeys());
			new GetFaqQuestionList(filterKeys).execute();
			LogTool.FunctionInAndOut(className, "checkListener", InAndOut.Out);
			return;
		}
    };
}
