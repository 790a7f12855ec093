/*
 * Shows news search results for a key passed in the fragment arguments, as a list whose footer can
 * be pulled to load more. onCreateView binds the views and reads the key. loadapi then does one of
 * three things: it reuses rows already in ListData, shows the empty-text view when a finished load
 * for this same key found nothing, or starts a background thread. That thread fetches the first
 * two pages into loadedData and moves them into ListData on the UI thread. Each footer pull runs
 * PullToRefreshSearchNewsList, which fetches the page numbered by the shared search_count and
 * appends it. Tapping a row opens Search_News_Fragment as a child activity of the hosting
 * TabGroupActivity.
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
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.PullToRefreshView;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsPager extends Fragment implements PullToRefreshView.OnFooterRefreshListener{
	
	private ListView lv; 
    private TextView tv;
	private SearchListAdapter LVAdapter; 
    private PullToRefreshView mPullToRefreshView;
	/**
	 * Rows that back the adapter; each change to it happens on the UI thread, either in
	 * runOnUiThread blocks or in onPostExecute.
	 */
	private ArrayList<HashMap<String, String>> ListData= new ArrayList<HashMap<String, String>>();
    /**
     * Staging list that the background thread fills before its rows are copied into ListData on
     * the UI thread.
     */
    private final ArrayList<HashMap<String, String>> loadedData = new ArrayList<HashMap<String, String>>();
    private LoadingProgressDialog loadingDialog;

    /**
     * Next 1-based page number to request, shared by the initial load and the footer task; each
     * initial load resets it to 1.
     */
    private int search_count = 1;
    private boolean cate_full;
    
    private String Search_key ;
    /**
     * Key of the last initial load that finished without an exception; loadapi compares it to skip
     * a refetch that already came back empty.
     */
    private String lastSearchKey = "" ;
    private TabGroupActivity parentActivity;

    private final String className = NewsPager.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);

        // The fragment's activity runs inside a TabGroupActivity; the dialog, toasts, the adapter
        // and child-activity launches all go through that parent.
        parentActivity = (TabGroupActivity) this.getActivity().getParent();
        loadingDialog = new LoadingProgressDialog(parentActivity);
        ListData.clear();

        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);

        View v = inflater.inflate(R.layout.search_pager, container, false);
        findView(v);
        loadapi();

        LogTool.FunctionReturn(className, "onCreateView");
        return v ;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	LogTool.FunctionInAndOut(className, "onSaveInstanceState", LogTool.InAndOut.In);

        super.onSaveInstanceState(outState);
        // The fragment is marked visible again whenever its state is saved.
        setUserVisibleHint(true);

        LogTool.FunctionInAndOut(className, "onSaveInstanceState", LogTool.InAndOut.Out);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);

        // Resets the shared main-activity action bar: hides its buttons, enables the search menu
        // entry and titles it with the key read in onCreateView, which runs before onResume.
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        MyGlobalVars.mMain.actionBar.setTitle(Search_key);
        MyGlobalVars.mMain.actionBar.setSubtitle(null);

        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        LogTool.FunctionInAndOut(className, "onFooterRefresh", LogTool.InAndOut.In);

        // A new task instance is needed for every pull, since an AsyncTask can be executed only
        // once.
        new PullToRefreshSearchNewsList().execute();

        LogTool.FunctionInAndOut(className, "onFooterRefresh", LogTool.InAndOut.Out);
    }

    @Override
    public void onDestroy() {
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);

        super.onDestroy();

        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
    }

    private void findView(View v){
    	LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);

        mPullToRefreshView = (PullToRefreshView) v.findViewById(R.id.pulltorefresh_layout);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        lv = (ListView) v.findViewById(R.id.searchlistview);
        tv = (TextView) v.findViewById(R.id.searchlisttext);
        // The empty-result text stays hidden until a load decides that there are no rows.
        tv.setVisibility(View.GONE);

        LVAdapter = new SearchListAdapter(parentActivity, ListData,0);
        lv.setAdapter(LVAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// Skips the launch if the fragment has been detached by the time the click
				// arrives.
				if (isAdded()) {
					Intent i = new Intent(parentActivity, Search_News_Fragment.class);
					i.putExtra("title",Search_key);
					// arg2 is the clicked position, so it indexes ListData directly; each row map
					// carries the NewsTitle, NewsPreview and NewsHashedid keys.
					i.putExtra("NewsTitle", ListData.get(arg2).get("NewsTitle"));
					i.putExtra("NewsPreview", ListData.get(arg2).get("NewsPreview"));
					i.putExtra("NewsHashedid", ListData.get(arg2).get("NewsHashedid"));
					parentActivity.startChildActivity(Search_News_Fragment.class.toString(), i);
				}
			}
		});

        // The key must be read before loadapi runs, because loadapi compares it and passes it to
        // the API; the arguments must contain "_Searchkey", which PhoneSearchActivity sets.
        Search_key = this.getArguments().getString("_Searchkey");

        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
    }

    private void loadapi(){
    	LogTool.FunctionInAndOut(className, "loadapi", LogTool.InAndOut.In);

        // With an empty list the code either fetches or, when this key's last finished load was
        // empty, shows the text view; with existing rows it only redisplays them.
        if (ListData.size() == 0) {
            if(!Search_key.equals(lastSearchKey)) {
                loadFaqDataThread();
            } else {
                tv.setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);
            }
        }else{
            tv.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            LVAdapter.notifyDataSetChanged();
        }

        LogTool.FunctionInAndOut(className, "loadapi", LogTool.InAndOut.Out);
    }

    /**
     * Appends to loadedData without clearing it and lets any API exception reach the caller; the
     * caller resets the list and the page counter first.
     */
    private void loadFromApi() throws Exception {
        LogTool.FunctionInAndOut(className, "loadFromApi", LogTool.InAndOut.In);

        // Loads two pages. If page 2 throws, page 1's rows stay in loadedData and search_count stays
        // at 2.
        for(int i=0;i<2;i++) {
            // loadedData is filled on this background thread. The rows are moved into ListData
            // and the adapter notified later on the UI thread.
            loadedData.addAll(MyGlobalVars.Api.getSearchNewsResult(Search_key, "" +search_count));
            search_count++;
        }

        LogTool.FunctionInAndOut(className, "loadFromApi", LogTool.InAndOut.Out);
    }

    private void loadFaqDataThread(){
    	LogTool.FunctionInAndOut(className, "loadFaqDataThread", LogTool.InAndOut.In);
        // Each UI-thread branch below dismisses this dialog, as long as the fragment is still
        // added when the thread finishes.
        loadingDialog.show();

        Thread DataThread = new Thread(new Runnable() {
        	public void run() {
        		try {
        			// Without this reset a reload would request pages after those of the previous
        			// search and would mix in its stale rows.
        			search_count = 1;
                    loadedData.clear();
                    loadFromApi();

                    // No rows at all: show the empty-result text instead of the list.
                    if (loadedData.size() == 0) {
                        if(isAdded()) {
                            parentActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    tv.setVisibility(View.VISIBLE);
                                    lv.setVisibility(View.GONE);
                                    // Recorded so that returning with the same key and an empty
                                    // list shows the text instead of fetching again.
                                    lastSearchKey = Search_key;
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    } else {
                    	if(isAdded()) {
                            parentActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    tv.setVisibility(View.GONE);
                                    lv.setVisibility(View.VISIBLE);
                                    lastSearchKey = Search_key;
                                    // ListData is still empty here, because loadapi starts this
                                    // thread only when its size is 0, so the rows are appended to
                                    // an empty list.
                                    ListData.addAll(loadedData);
                                    LVAdapter.notifyDataSetChanged();
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
        		} catch (Exception e) {
                    if(isAdded()) {
                        parentActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                ListData.addAll(loadedData);
                                // The list is hidden when nothing arrived, but the empty-result
                                // text is left as it was.
                                lv.setVisibility(ListData.size() == 0 ? View.GONE : View.VISIBLE);
                                LVAdapter.notifyDataSetChanged();
                                Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                                loadingDialog.dismiss();
                            }
                        });
                    }

        			e.printStackTrace();
                    LogTool.FunctionException(className, "loadFaqDataThread", e);
        		}
        	}
        });
        DataThread.start();

        LogTool.FunctionInAndOut(className, "loadFaqDataThread", LogTool.InAndOut.Out);
    }

    /**
     * Loads one more page per footer pull. onPreExecute records the list size on the UI thread,
     * doInBackground fetches into its own loaded list, and onPostExecute appends that list and
     * either releases or locks the footer.
     */
    private class PullToRefreshSearchNewsList extends AsyncTask<Void, Void, Boolean> {

        private final String className = PullToRefreshSearchNewsList.class.getSimpleName();
        private int pre_size;
        private int after_size;
        private final ArrayList<HashMap<String, String>> loaded = new ArrayList<HashMap<String, String>>();
        
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
                LogTool.FunctionInAndOut(className, "doInBackground", LogTool.InAndOut.In);

                // The counter advances only after a successful fetch, so a failed pull leaves it
                // unchanged and the next pull asks for the same page again.
                loaded.addAll(MyGlobalVars.Api.getSearchNewsResult(Search_key, "" +search_count));
                search_count++;

                LogTool.FunctionReturn(className, "doInBackground", 0);
                return true;
            } catch (Exception e) {
                // the failure toast is shown on the UI thread in onPostExecute
                e.printStackTrace();
                LogTool.FunctionException(className, "doInBackground", e);

                LogTool.FunctionReturn(className, "doInBackground", 1);
                return false;
            }
		}

		@Override
		protected void onPreExecute() {
            LogTool.FunctionInAndOut(className, "onPreExecute", LogTool.InAndOut.In);

            // Taken on the UI thread before onPostExecute appends.
            pre_size = ListData.size();

            LogTool.FunctionInAndOut(className, "onPreExecute", LogTool.InAndOut.Out);
		}

		@Override
		protected void onPostExecute(Boolean result) {
            LogTool.FunctionInAndOut(className, "onPostExecute", LogTool.InAndOut.In);

			if (result) {
				ListData.addAll(loaded);
				after_size = ListData.size();
                // Growth means the page had rows. An empty page (for example 20 rows before and 20
                // after) locks the footer, so no further pulls are requested.
                if(after_size > pre_size) {
                    LVAdapter.updateData(ListData);
                    mPullToRefreshView.onFooterRefreshComplete();
                    pre_size = after_size;
                } else {
                    mPullToRefreshView.onFooterRefreshComplete();
                    mPullToRefreshView.refreshLock();
                }
			} else {
				// Failure only releases the footer, which lets the user pull again.
				Toast.makeText(parentActivity,parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
				mPullToRefreshView.onFooterRefreshComplete();
			}

            LogTool.FunctionInAndOut(className, "onPostExecute", LogTool.InAndOut.Out);
		}
    }
}
