/*
 * Shows a paged grid of news items inside a tab group and opens a tapped item in a child web-view
 * screen. On creation it either copies news already held in MyGlobalVars.indexNewsData or starts
 * GetNewsDataTask, which fetches pages behind a loading dialog. Pulling the footer runs
 * NewsPullToRefresh, which fetches the next two pages. Both tasks call getFromApi on a background
 * thread, which advances search_count, and then rebuild newsData from the global list on the UI
 * thread. The grid adapter and this activity share the one newsData list instance.
 */
package com.teltario.ia.asusapp.more.NewNews;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.PullToRefreshView;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.selderio.http.CheckInternet;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsActivity extends TabGroupChildActivity  implements
        PullToRefreshView.OnFooterRefreshListener
{
    /**
     * Host tab group; also used as the Context for the connectivity check, dialog, adapter and
     * toasts, and to push child screens.
     */
    private TabGroupActivity parentActivity;

    private GridView newsGridView;
    private NewsGridAdapter GridAdapter;

    private CheckInternet checkInternet;
    /**
     * Passed by reference to NewsGridAdapter, so clearing or refilling it changes what the grid
     * reads even before the adapter is told.
     */
    private ArrayList<HashMap<String, String>> newsData = new ArrayList<HashMap<String, String>>();

    //page index for API
    private int search_count = 1;

    private PullToRefreshView mPullToRefreshView;
    private LoadingProgressDialog loadingDialog;
    private final String className = NewsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_grid_layout);

        // The activity must be hosted by a TabGroupActivity, or this cast throws
        // ClassCastException.
        parentActivity = (TabGroupActivity)getParent();

        checkInternet=new CheckInternet(parentActivity);
        loadingDialog   =   new LoadingProgressDialog(parentActivity);

        // Views must be looked up first, because setAdapter uses newsGridView and the listener
        // below uses mPullToRefreshView.
        findView();

        //clear data every time
        newsData.clear();

        // The adapter must exist before getNewsData, whose preloaded branch calls
        // GridAdapter.dataUpdate at once.
        setAdapter();

        getNewsData();

        // Footer pulls are only handled once this listener is registered, after the first load has
        // started.
        mPullToRefreshView.setOnFooterRefreshListener(this);

        LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {

        LogTool.FunctionInAndOut(className, "onFooterRefresh", InAndOut.In);
        // Each footer pull starts a new task, which fetches the next two pages from the current
        // search_count.
        new NewsPullToRefresh().execute();
        LogTool.FunctionInAndOut(className, "onFooterRefresh", InAndOut.Out);
    }


    private void getNewsData(){

        LogTool.FunctionInAndOut(className, "getNewsData", InAndOut.In);
        // Nothing is fetched or copied when this check fails, so the grid stays empty until a
        // later footer pull.
        if(checkInternet.checkInternetConnectionShowToast())
        {
            //no data preloaded by MainActivity yet
            if (MyGlobalVars.indexNewsData.size() == 0)
            {
                // Runs only when no news is held globally; its onPostExecute fills newsData from
                // the global list.
                GetNewsDataTask getNewsDataTask = new GetNewsDataTask();
                getNewsDataTask.execute();
            }
            else
            {
                //front page has already preloaded,directly use it
                newsData.clear();
                // Reuses the preloaded global list instead of calling the API again.
                newsData.addAll(MyGlobalVars.indexNewsData);

                GridAdapter.dataUpdate(newsData);

                // Sets the next page to request from the number of items already held, e.g. 20
                // items gives 20 / 10 + 1 = 3, and 25 items also gives 3 through integer division.
                search_count = MyGlobalVars.indexNewsData.size() / 10 + 1;

                LogTool.Message(Log.DEBUG, "Tony",
                        "<NewsActivity><search_count>" + search_count);
                LogTool.Message(Log.DEBUG, "Tony",
                        "<NewsActivity><MyGlobalVars.indexNewsData.size()>" +
                                MyGlobalVars.indexNewsData.size());

            }
        }

        LogTool.FunctionInAndOut(className, "getNewsData", InAndOut.Out);

    }

    private void findView(){

        LogTool.FunctionInAndOut(className, "findView", InAndOut.In);

        // Pull-to-refresh container whose footer pull triggers onFooterRefresh.
        mPullToRefreshView  = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        newsGridView = (GridView)findViewById(R.id.news_grid);

        LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
    }


    private void getFromApi() throws Exception {

        LogTool.FunctionInAndOut(className, "getFromApi", InAndOut.In);

        // Each call requests two consecutive pages, which is why NewsPullToRefresh expects the
        // global list to grow by 20.
        int search_page_count = 2;
        for (int i = 0; i < search_page_count; i++)
        {
            // The API takes the page number as a string under the "index" key.
            String temp = search_count + "";
            HashMap<String, String> _params = new HashMap<String, String>();
            _params.put("index", temp);
            MyGlobalVars.Api.getNewsList(_params);

            // newsData is rebuilt from MyGlobalVars.indexNewsData on the UI thread in onPostExecute.
            LogTool.Message(Log.DEBUG, "Tony", "<NewsActivity><getFromApi><search_count>" + search_count);
            LogTool.Message(Log.DEBUG, "Tony", "<NewsActivity><getFromApi><newsData.size()>" +
                    MyGlobalVars.indexNewsData.size());
            // Advanced only after getNewsList returns, so an exception stops the loop and leaves
            // search_count at the page that failed. For example, from 3 a full run requests pages
            // 3 and 4 and leaves 5.
            search_count++;
        }

        LogTool.FunctionInAndOut(className, "getFromApi", InAndOut.Out);

    }

    private void setAdapter(){

        LogTool.FunctionInAndOut(className, "setAdapter", InAndOut.In);
        // Gives the adapter the same list instance as newsData rather than a copy.
        GridAdapter = new NewsGridAdapter(parentActivity,newsData);
        newsGridView.setAdapter(GridAdapter);
        newsGridView.setOnItemClickListener(news_listener);
        LogTool.FunctionInAndOut(className, "setAdapter", InAndOut.Out);
    }

    private OnItemClickListener news_listener = new OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position,
                                long arg3)
        {
            LogTool.FunctionInAndOut(className, "news_listener", InAndOut.In);
            Intent i = new Intent();
            i.setClass(parentActivity,News_WebView.class);
            // position indexes newsData, the same list the adapter displays, so the extras come
            // from the tapped cell's map.
            i.putExtra("title", newsData.get(position).get("NewsTitle"));
            i.putExtra("date", newsData.get(position).get("NewsDate"));
            i.putExtra("link", newsData.get(position).get("NewsLink"));
            i.putExtra("webContent", newsData.get(position).get("NewsContent_Origin"));
            // Opens the web view as a child of the tab group, keyed by the class string, instead
            // of through startActivity.
            parentActivity.startChildActivity(News_WebView.class.toString(), i);
            LogTool.FunctionInAndOut(className, "news_listener", InAndOut.Out);
        }
    };

    @Override
    public void onResume()
    {
        super.onResume();
        LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);

        // Resets the shared action bar of the main activity each time this screen returns: hides
        // all buttons, marks only search and setting as shown, and rebuilds the options menu.
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        MyGlobalVars.mMain.actionBar.setTitle(getParent().getResources().getString(R.string.phone_home_news));
        MyGlobalVars.mMain.actionBar.setSubtitle(null);
        // Hides the drawer toggle and locks the drawer closed while this screen is visible.
        MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
        MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
    }

    @Override
    public void onDestroy()
    {
        LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.In);
        super.onDestroy();
        if (GridAdapter != null)
        {
            // Frees images cached by the adapter's loader; the null check covers a destroy that
            // happens before setAdapter ran.
            GridAdapter.imageLoader.clearCache();
        }
        LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.Out);

    }

    /////// Refresh data and Get data background
    private class NewsPullToRefresh extends AsyncTask<Void, Void, Integer> {

        /**
         * newsData size recorded before the fetch, used to judge how many items the two pages
         * added.
         */
        private int preNewsDataSize;
        private final String className = NewsPullToRefresh.class.getSimpleName();

        @Override
        protected void onPreExecute() {
            LogTool.FunctionInAndOut(className, "onPreExecute", InAndOut.In);

            // Taken on the UI thread, before doInBackground and before onPostExecute refills
            // newsData.
            preNewsDataSize   = newsData.size();

            super.onPreExecute();
            LogTool.FunctionInAndOut(className, "onPreExecute", InAndOut.Out);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            LogTool.FunctionInAndOut(className, "doInBackground", InAndOut.In);

            try {
                getFromApi();
                // Result 0 means both pages arrived in full, e.g. 20 before and 40 after. Any
                // other count, such as 35, gives 1, taken as the end of the data.
                if( MyGlobalVars.indexNewsData.size() ==  preNewsDataSize +20 ){
                    //no data reduction
                    LogTool.FunctionReturn(className, "doInBackground", 0);
                    return 0;
                }else{
                    //has data reduction
                    LogTool.FunctionReturn(className,"doInBackground",1);
                    return 1;
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogTool.FunctionException(className,"doInBackground",e);
                LogTool.FunctionReturn(className, "doInBackground", 2);
                // Result 2 marks a failed request and leads to the connection toast in
                // onPostExecute.
                return 2;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            LogTool.FunctionInAndOut(className, "onPostExecute", InAndOut.In);

            //clear and add data to avoid news duplicated
            newsData.clear();
            // Replacing the whole list, rather than appending, keeps items that are already shown
            // from appearing twice.
            newsData.addAll(MyGlobalVars.indexNewsData);

            if(result == 0)
            {
                // setNewsData is still needed although the list instance is the same, because it
                // recomputes the row count used for cell padding.
                GridAdapter.setNewsData(newsData);
                GridAdapter.notifyDataSetChanged();
                mPullToRefreshView.onFooterRefreshComplete();
            }
            else if ( result == 1 )
            {
                // Refreshes the grid only when the short fetch added something.
                if (  preNewsDataSize != newsData.size() )
                {
                    GridAdapter.setNewsData(newsData);
                    GridAdapter.notifyDataSetChanged();
                }
                mPullToRefreshView.onFooterRefreshComplete();
                // Called after a short fetch, once the footer refresh is marked complete.
                mPullToRefreshView.refreshLock();
            }
            else
            {
                // The footer refresh is always marked complete, even on failure, before the toast
                // is shown.
                mPullToRefreshView.onFooterRefreshComplete();
                Toast.makeText(parentActivity,parentActivity.getResources().getString(R.string.check_connection),
                        Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
            LogTool.FunctionInAndOut(className, "onPostExecute", InAndOut.Out);
        }
    }

    //initial data loading with a progress dialog
    private class GetNewsDataTask extends AsyncTask<Void, Void, Boolean>
    {
        private final String className = GetNewsDataTask.class.getSimpleName();

        @Override
        protected void onPreExecute()
        {
            LogTool.FunctionInAndOut(className, "onPreExecute", InAndOut.In);
            // The dialog stays up until onPostExecute dismisses it in either branch.
            loadingDialog.show();

            super.onPreExecute();
            LogTool.FunctionInAndOut(className, "onPreExecute", InAndOut.Out);
        }

        // Get Data background thread
        @Override
        protected Boolean doInBackground(Void... params)
        {
            LogTool.FunctionInAndOut(className, "doInBackground", InAndOut.In);

            try
            {
                // Fetches the first two pages starting from search_count, which is 1 on a fresh
                // activity.
                getFromApi();
                LogTool.FunctionReturn(className, "doInBackground", 0);
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LogTool.FunctionReturn(className, "doInBackground", 1);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            LogTool.FunctionInAndOut(className, "onPostExecute", InAndOut.In);

            //clear and add data to avoid news duplicated
            newsData.clear();
            // Copies whatever the global list holds, even after a failed fetch.
            newsData.addAll(MyGlobalVars.indexNewsData);

            if (result)
            {
                if(newsData.size()>0){
                    // The adapter is only updated when at least one item arrived.
                    GridAdapter.dataUpdate(newsData);
                }

                loadingDialog.dismiss();
            }
            else
            {
                // The dialog is dismissed before the failure toast is shown.
                loadingDialog.dismiss();
                Toast.makeText(parentActivity,parentActivity.getResources().getString(R.string.check_connection),
                        Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);

            LogTool.FunctionInAndOut(className, "onPostExecute", InAndOut.Out);
        }
    }

}
