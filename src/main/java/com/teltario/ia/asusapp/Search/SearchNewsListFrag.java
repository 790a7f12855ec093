/*
 * Shows news search results as a paged list inside a tab group, fetching pages off the main thread
 * and loading the next page when the user pulls the list footer. onCreateView reads the search
 * key, binds the views, then starts the first fetch. That fetch appends page 1 to the shared
 * listData and chooses between the list and a no-result message. Each footer pull raises
 * searchIndex, fetches into a separate list and merges it on the main thread, locking the footer
 * once a short page arrives. Tapping a row opens SearchNewsContentActivity through the parent
 * TabGroupActivity, passing that row's fields.
 */
package com.teltario.ia.asusapp.Search;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.PullToRefreshView;
import com.teltario.ia.asusapp.UIComponent.PullToRefreshView.OnFooterRefreshListener;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchNewsListFrag extends Fragment implements OnFooterRefreshListener
{
	private final String className = SearchNewsListFrag.class.getSimpleName();
	private Context mContext;
	private ListView lv;
	private TabGroupActivity parentActivity;
	/**
	 * Rows shared by both fetch tasks, the adapter and the click listener; setAdapter hands this
	 * same list to the adapter, so rows appended here show after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
	private SearchNewsListAdapter adapter;
	private String searchKey;
	private LoadingProgressDialog loadingDialog;
	private TextView noSearchResult;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * One-based page number sent to the API as a string; each footer pull raises it before
	 * fetching and lowers it again on failure, so the next pull retries the same page.
	 */
	private int searchIndex = 1;
	/**
	 * Expected page size; a fetch returning fewer rows than this is treated as the last page.
	 */
	private int increasedDataNum = 10;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
		super.onCreate(savedInstanceState);
		// Context and parent activity both come from the hosting activity's parent, so the
		// fragment must sit in an activity whose parent is a TabGroupActivity, or the cast fails.
		mContext =  this.getActivity().getParent();
		parentActivity = (TabGroupActivity) this.getActivity().getParent();
		// Starts each creation with no rows, so page 1 is not appended after rows from an earlier
		// search.
		listData.clear();
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LogTool.FunctionInAndOut(className, "onCreateView", InAndOut.In);
		View v = inflater.inflate(R.layout.search_news_list, container, false);
		// Order matters: searchKey must be set and loadingDialog created in findView before
		// loadData runs, because the task's onPreExecute shows the dialog and its background step
		// reads searchKey.
		getBundle();
		findView(v);
		loadData();
		mPullToRefreshView.setOnFooterRefreshListener(this);
		LogTool.FunctionReturn(className, "onCreateView");
		return v;
	}

	private void getBundle()
	{
		LogTool.FunctionInAndOut(className, "getBundle", InAndOut.In);
		// Arguments must be present; if the "searchkey" entry is absent, searchKey stays null and
		// null is what the API call receives.
		searchKey = getArguments().getString("searchkey");
		LogTool.Message(Log.DEBUG, "myasus", "<Search_title_frag><onCreateView><_Searchkey>" + searchKey);
		LogTool.FunctionInAndOut(className, "getBundle", InAndOut.Out);
	}

	private void findView(View v)
	{
		LogTool.FunctionInAndOut(className, "findView", InAndOut.In);
		mPullToRefreshView = (PullToRefreshView) v.findViewById(R.id.searchnews_pulltorefresh_layout);
		lv = (ListView) v.findViewById(R.id.search_news_listview);
		noSearchResult = (TextView) v.findViewById(R.id.no_search_result);
		
		// Built on the parent activity context so the dialog shows over the tab group.
		loadingDialog = new LoadingProgressDialog(mContext);
		LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
	}

	private void setAdapter()
	{
		LogTool.FunctionInAndOut(className, "setAdapter", InAndOut.In);
		// A new adapter is built on each call and replaces any earlier one on the ListView.
		adapter = new SearchNewsListAdapter(listData);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new ListView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position and four text fields of the tapped row travel as extras, and the
				// child activity is started inside the tab group keyed by the class name string.
				Intent intent = new Intent(parentActivity, SearchNewsContentActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("NewsPreview", listData.get(position).get("NewsPreview"));
				intent.putExtra("NewsHashedid", listData.get(position).get("NewsHashedid"));
				intent.putExtra("NewsTitle", listData.get(position).get("NewsTitle"));
				intent.putExtra("NewsDate", listData.get(position).get("NewsDate"));
				parentActivity.startChildActivity(SearchNewsContentActivity.class.toString(), intent); 
			}
		});
		LogTool.FunctionInAndOut(className, "setAdapter", InAndOut.Out);
	}

	private void loadData()
	{
		LogTool.FunctionInAndOut(className, "loadData", InAndOut.In);
		GetSearchNewsData getSearchNewsData = new GetSearchNewsData();
		getSearchNewsData.execute();
		LogTool.FunctionInAndOut(className, "loadData", InAndOut.Out);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{
		LogTool.FunctionInAndOut(className, "onFooterRefresh", InAndOut.In);
		// Each footer pull starts a fresh task, since an AsyncTask instance can run only once.
		new SearchNewsPullToRefresh().execute();
		LogTool.FunctionInAndOut(className, "onFooterRefresh", InAndOut.Out);
	}

	class SearchNewsListAdapter extends BaseAdapter
	{
		private final String className = SearchNewsListAdapter.class.getSimpleName();
		private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();

		public SearchNewsListAdapter(ArrayList<HashMap<String, String>> listData)
		{
			LogTool.FunctionInAndOut(className, "SearchNewsListAdapter", InAndOut.In);
			// Keeps a reference to the caller's list rather than a copy, so later appends to it
			// are visible here.
			this.listData = listData;
			LogTool.FunctionInAndOut(className, "SearchNewsListAdapter", InAndOut.Out);
		}

		public void setSearchNewsData(ArrayList<HashMap<String, String>> listData)
		{
			LogTool.FunctionInAndOut(className, "setSearchNewsData", InAndOut.In);
			this.listData = listData;
			LogTool.FunctionInAndOut(className, "setSearchNewsData", InAndOut.Out);
		}

		@Override
		public int getCount()
		{
			LogTool.FunctionInAndOut(className, "getCount", InAndOut.In);
			LogTool.FunctionReturn(className, "getCount");
			return listData.size();
		}

		@Override
		public Object getItem(int position)
		{
			LogTool.FunctionInAndOut(className, "getItem", InAndOut.In);
			LogTool.FunctionReturn(className, "getItem");
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			LogTool.FunctionInAndOut(className, "getItemId", InAndOut.In);
			LogTool.FunctionReturn(className, "getItemId");
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LogTool.FunctionInAndOut(className, "getView", InAndOut.In);
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.search_news_list_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			LogTool.Message(Log.DEBUG, "Marlo", "NewsTitle: " + listData.get(position).get("NewsTitle"));
			LogTool.Message(Log.DEBUG, "Marlo", "NewsTitle: " + listData.get(position).get("NewsPreview"));
			// Title, date and preview are read straight from the row map by position; a missing
			// key yields a null text.
			holder.title.setText(listData.get(position).get("NewsTitle"));
			holder.date.setText(listData.get(position).get("NewsDate"));
			holder.content.setText(listData.get(position).get("NewsPreview"));
			LogTool.FunctionReturn(className, "getView");
			return convertView;
		}

		public class ViewHolder
		{
			TextView title, date, content;
		}
	}

	private class GetSearchNewsData extends AsyncTask<Void, Void, Boolean>
	{
		private final String className = GetSearchNewsData.class.getSimpleName();
		@Override
		protected void onPreExecute()
		{
			LogTool.FunctionInAndOut(className, "onPreExecute", InAndOut.In);
			loadingDialog.show();
			LogTool.FunctionInAndOut(className, "onPreExecute", InAndOut.Out);
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			LogTool.FunctionInAndOut(className, "doInBackground", InAndOut.In);
			try
			{
				// Page 1 rows go directly into listData; any exception, such as a network or parse
				// failure, leads to a false result.
				listData.addAll(MyGlobalVars.Api.getSearchNewsResult(searchKey, searchIndex + ""));
				LogTool.Message(Log.DEBUG, "Marlo", "data" + listData.size());
				LogTool.FunctionReturn(className, "doInBackground", 0);
				return true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				LogTool.FunctionException(className, "doInBackground", e);
				LogTool.FunctionReturn(className, "doInBackground", 1);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			LogTool.FunctionInAndOut(className, "onPostExecute", InAndOut.In);
			if(result)
			{
				// Three outcomes: 10 or more rows show the list with the footer still active; 4
				// rows show the list and lock the footer because no further page exists; 0 rows
				// hide the list and show the no-result text.
				if (listData.size() >= increasedDataNum)
				{
					setAdapter();
					loadingDialog.dismiss();
				}
				else if (listData.size() < increasedDataNum && listData.size() > 0)
				{
					setAdapter();
					loadingDialog.dismiss();
					mPullToRefreshView.refreshLock();
				}
				else
				{
					loadingDialog.dismiss();
					mPullToRefreshView.refreshLock();
					lv.setVisibility(View.GONE);
					noSearchResult.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				// On failure only a toast appears; no adapter is set and the footer stays
				// unlocked, so a later pull can still load.
				loadingDialog.dismiss();
				Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
			}
			LogTool.FunctionInAndOut(className, "onPostExecute", InAndOut.Out);
		}
	}

	
	private class SearchNewsPullToRefresh extends AsyncTask<Void, Void, Integer> 
	{
		private final String className = SearchNewsPullToRefresh.class.getSimpleName();
		/**
		 * Row count before this pull, used after a short last page to tell whether it added
		 * anything.
		 */
		private int preSearchNewsDataSize;
		/**
		 * Rows of this pull only, kept apart from listData while fetching and merged on the main
		 * thread in onPostExecute.
		 */
		private ArrayList<HashMap<String, String>> page = new ArrayList<HashMap<String, String>>();
		@Override
		protected void onPreExecute()
		{
			LogTool.FunctionInAndOut(className, "onPreExecute", InAndOut.In);
			preSearchNewsDataSize = listData.size();
			// Raised here, before doInBackground reads it, so the request asks for the next page.
			searchIndex++;
			LogTool.FunctionInAndOut(className, "onPreExecute", InAndOut.Out);
		}

		// 0: a full page was added, 1: last page reached, 2: loading failed
		@Override
		protected Integer doInBackground(Void... params)
		{
			LogTool.FunctionInAndOut(className, "doInBackground", InAndOut.In);
			try
			{
				// Any exception, including a failed API call, returns 2.
				page.addAll(MyGlobalVars.Api.getSearchNewsResult(searchKey, searchIndex + ""));
				// For example, a fetch of 10 rows returns 0 and one of 5 rows returns 1.
				if (page.size() == increasedDataNum) 
				{ 
					LogTool.FunctionReturn(className, "doInBackground", 0);
					return 0;
				}
				else
				{
					LogTool.FunctionReturn(className, "doInBackground", 1);
					return 1;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				LogTool.FunctionException(className, "doInBackground", e);
				LogTool.FunctionReturn(className, "doInBackground", 2);
				return 2;
			}
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			LogTool.FunctionInAndOut(className, "SearchNewsPullToRefresh><onPostExecute", InAndOut.In);
			if (result == 0)
			{
				listData.addAll(page);
				// The adapter is still null if the first load failed, so the first successful pull
				// creates it here.
				if (adapter == null)
				{
					setAdapter();
				}
				adapter.setSearchNewsData(listData);
				adapter.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete();
			}
			else if (result == 1)
			{
				listData.addAll(page);
				// The adapter is refreshed only if the last page added rows; for example, 20 rows
				// before and an empty page leaves 20, so nothing is redrawn.
				if (preSearchNewsDataSize != listData.size())
				{
					if (adapter == null)
					{
						setAdapter();
					}
					adapter.setSearchNewsData(listData);
					adapter.notifyDataSetChanged();
				}
				mPullToRefreshView.onFooterRefreshComplete();
				// Locking after completing the refresh stops further footer loads once the last
				// page is in.
				mPullToRefreshView.refreshLock();
			}
			else
			{
				// Undoes the increment from onPreExecute so the failed page is requested again on
				// the next pull.
				searchIndex--;
				mPullToRefreshView.onFooterRefreshComplete();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
			}
			LogTool.FunctionInAndOut(className, "SearchNewsPullToRefresh><onPostExecute", InAndOut.Out);
		}
	}
}
