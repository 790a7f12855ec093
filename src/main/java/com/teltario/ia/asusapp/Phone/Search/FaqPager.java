/*
 * A fragment that lists FAQ search results for a search key passed in its arguments, and pages
 * through more results when the list footer is pulled. A fresh search runs the first page on a
 * plain thread and replaces the list. Each footer pull runs an AsyncTask that fetches the page
 * numbered by searchIndex and appends it. Both paths share faqQuestList, which the adapter
 * displays, along with searchIndex and preDataSize. Choosing filters in the filter dialog restarts
 * the search from page 1, and the fragment switches the main activity's FAQ filter menu entry on
 * or off to match the result. Tapping a row opens its URL in a child activity of the tab group.
 */
package com.teltario.ia.asusapp.Phone.Search;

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
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatWeb;
import com.teltario.ia.asusapp.Phone.Home.Support.FAQ.FAQQuestListAdapter;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.PullToRefreshView;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.home.FAQ.FaqFilterDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives footer pull events from the PullToRefreshView so it can append the next page of
 * results.
 */
public class FaqPager extends Fragment implements PullToRefreshView.OnFooterRefreshListener{
    /**
     * Filter keys chosen in the dialog; an empty list means the unfiltered search API is used.
     * checkListener replaces the contents, and each paging task takes its own copy.
     */
    private ArrayList<String> filterKeys = new ArrayList<String>();
    private FAQQuestListAdapter adapter;
    private FaqFilterDialog faqFilterDialog;
    private Context mContext;
    private LoadingProgressDialog loadingDialog;
    private TabGroupActivity parentActivity;
    /**
     * Backing rows for the adapter, which is built on this same list object; a fresh search clears
     * it and paging appends to it.
     */
    private ArrayList<HashMap<String, String>> faqQuestList = new ArrayList<HashMap<String, String>>();
    /**
     * Last API response, read by its "SearchResult" and "FilterItem" keys.
     */
    private HashMap<String, ArrayList<HashMap<String, String>>> searchFAQList = new HashMap<String, ArrayList<HashMap<String, String>>>();
    private String searchKey = "";
    /**
     * Key of the last completed search, used by loadApi and updateFaqFilterDialog to tell a new
     * key from a repeated one.
     */
    private String lastSearchKey = "";
    private final String className = FaqPager.class.getSimpleName();
    /**
     * List size recorded before a paging request, so onPostExecute can count the rows that request
     * added.
     */
    private int preDataSize = 0;
    /**
     * Next page number to request; it is sent to the API as a string.
     */
    private int searchIndex = 1;
    private ListView lv;
    private PullToRefreshView mPullToRefreshView;
    private TextView tv;
    /**
     * Set from outside; while true, a non-empty result turns the filter menu entry on, both in
     * onResume and after loading.
     */
    public boolean isFagPager = false;

    @Override
    public void onAttach(Activity activity) {
        LogTool.FunctionInAndOut(className, "onAttach", LogTool.InAndOut.In);
        mContext = getActivity();
        // The host activity must have a TabGroupActivity parent; the dialogs, toasts, UI-thread
        // posts and child navigation all go through it.
        parentActivity = (TabGroupActivity) activity.getParent();
        faqFilterDialog = new FaqFilterDialog(parentActivity, checkListener);
        super.onAttach(activity);
        // The search key must arrive in the "_Searchkey" argument and is stored here, before
        // onCreateView calls loadApi.
        setSearchKey(getArguments().getString("_Searchkey"));
        LogTool.FunctionInAndOut(className, "onAttach", LogTool.InAndOut.Out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
        super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);
        View v = inflater.inflate(R.layout.faq_detail_quest, container, false);
        tv = (TextView) v.findViewById(R.id.searchlisttext);
        loadingDialog = new LoadingProgressDialog(parentActivity);
        lv = (ListView) v.findViewById(R.id.faq_quest_lv);
        mPullToRefreshView = (PullToRefreshView)v.findViewById(R.id.pull_refresh_view);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // The adapter shares faqQuestList, so rows already loaded show again if the view is
        // recreated.
        adapter = new FAQQuestListAdapter(mContext, faqQuestList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(lv_listener);
        // Runs on every view creation; loadApi decides whether a network request is needed.
        loadApi();
        LogTool.FunctionReturn(className, "onCreateView");
        return v;
    }

    @Override
    public void onResume() {
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
        super.onResume();
        // Either branch rewrites the same menu flag and invalidates the menu so the options menu
        // is rebuilt.
        if (isFagPager) {
            MyGlobalVars.mMain.action_menu[MainActivity.menu_faq_filter] = 1;
            MyGlobalVars.mMain.invalidateOptionsMenu();
        } else {
            MyGlobalVars.mMain.action_menu[MainActivity.menu_faq_filter] = 0;
            MyGlobalVars.mMain.invalidateOptionsMenu();
        }
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
    }

    @Override
    public void onPause() {
        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
        // The filter entry is always hidden while this page is not in the foreground.
        MyGlobalVars.mMain.action_menu[MainActivity.menu_faq_filter] = 0;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
        super.onPause();
    }

    @Override
    public void onStop() {
        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);
        // Closes the filter dialog so it does not stay open over whatever screen comes next.
        if (faqFilterDialog != null) {
            faqFilterDialog.dismiss();
        }
        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        LogTool.FunctionInAndOut(className, "onDestroyView", LogTool.InAndOut.In);
        super.onDestroyView();
        LogTool.FunctionInAndOut(className, "onDestroyView", LogTool.InAndOut.Out);
    }

    @Override
    public void onDestroy() {
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
        super.onDestroy();
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        LogTool.FunctionInAndOut(className, "onFooterRefresh", LogTool.InAndOut.In);
        // The task copies filterKeys, so the page it requests uses the filters that were active at
        // the moment of the pull.
        new PullToUpdateFaqQuestionList(filterKeys).execute();
        LogTool.FunctionInAndOut(className, "onFooterRefresh", LogTool.InAndOut.Out);
    }

    private void setSearchKey(String searchKey){
        LogTool.FunctionInAndOut(className, "setLevel", LogTool.InAndOut.In);
        this.searchKey = searchKey;
        LogTool.FunctionInAndOut(className, "setLevel", LogTool.InAndOut.Out);
    }

    private void loadApi() {
        LogTool.FunctionInAndOut(className, "loadApi", LogTool.InAndOut.In);
        // Three cases: rows already loaded are redisplayed; an empty list with a new key fetches
        // page 1; an empty list whose key matches lastSearchKey shows the empty text without a
        // request. Example: a search for "abc" that returned nothing set lastSearchKey to "abc",
        // so reopening the view shows the text at once.
        if (faqQuestList.size()==0) {
            if(!searchKey.equals(lastSearchKey)){
                loadFaqDataThread();
            }else{
                lv.setVisibility(View.GONE);
                tv.setVisibility(View.VISIBLE);
            }
        } else {
            // Skips the adapter update when the fragment is no longer attached.
            if(isAdded()){
                LogTool.Message(Log.DEBUG, "ysc", "FAQList=" + faqQuestList.toString());
                adapter.listUpdate(faqQuestList);
                setListViewToTop();
            }
        }
        LogTool.FunctionInAndOut(className, "loadApi", LogTool.InAndOut.Out);
    }


    /**
     * Starts a fresh search from page 1, resetting paging state and lifting a footer lock left by
     * an earlier last page before the request. After a non-empty result, searchIndex becomes 2, so
     * the first footer refresh asks for page 2.
     */
    private void loadFaqDataThread(){
        LogTool.FunctionInAndOut(className, "loadFaqDataThread", LogTool.InAndOut.In);
        searchIndex = 1;
        preDataSize = 0;
        mPullToRefreshView.refreshUnlock();
        loadingDialog.show();
        // The API call runs off the UI thread; every view change is posted back through
        // parentActivity.runOnUiThread.
        Thread DataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    searchFAQList.clear();
                    // Page "1" from the filtered or the unfiltered API, depending on whether
                    // filter keys are set.
                    searchFAQList.putAll(filterKeys.size() == 0 ?
                            MyGlobalVars.Api.getSearchFAQ(searchKey, "1") :
                            MyGlobalVars.Api.getFilterSearchFAQResults(searchKey, "1", filterKeys));

                    // Copies the rows before posting them to the UI thread. If "SearchResult" is
                    // missing, the copy constructor throws NullPointerException and the catch
                    // block shows the connection toast.
                    final ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>(searchFAQList.get("SearchResult"));

                    // The result is applied only while the fragment is still added.
                    if(isAdded()){
                        parentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                faqQuestList.clear();
                                faqQuestList.addAll(result);
                                // Empty result: records the key so loadApi will not fetch again
                                // for it, and hides the filter entry because there is nothing to
                                // filter.
                                if(faqQuestList.size()==0){
                                    lv.setVisibility(View.GONE);
                                    tv.setVisibility(View.VISIBLE);
                                    lastSearchKey = searchKey;
                                    MyGlobalVars.mMain.action_menu[MainActivity.menu_faq_filter] = 0;
                                    MyGlobalVars.mMain.invalidateOptionsMenu();
                                }else {
                                    if(isFagPager) {
                                        MyGlobalVars.mMain.action_menu[MainActivity.menu_faq_filter] = 1;
                                        MyGlobalVars.mMain.invalidateOptionsMenu();
                                    }
                                    lv.setVisibility(View.VISIBLE);
                                    tv.setVisibility(View.GONE);
                                    LogTool.Message(Log.DEBUG, "ysc", "FAQList=" + faqQuestList.toString());
                                    adapter.listUpdate(faqQuestList);
                                    // Runs before lastSearchKey changes, because the dialog only
                                    // gets new filter items when the key differs.
                                    updateFaqFilterDialog();
                                    setListViewToTop();
                                    // After the first page this becomes 2, the page the next
                                    // footer pull requests.
                                    searchIndex++;
                                }
                            }
                        });
                    }
                }catch (Exception e){
                    // On any failure (network error or missing key) the spinner is closed, the
                    // filter entry hidden and a connection toast shown, if the fragment is still
                    // added.
                    if(isAdded()) {
                        parentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                MyGlobalVars.mMain.action_menu[MainActivity.menu_faq_filter] = 0;
                                MyGlobalVars.mMain.invalidateOptionsMenu();
                                Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    e.printStackTrace();
                    LogTool.FunctionException(className,"loadFaqDataThread", e);
                }
            }
        });
        DataThread.start();
        LogTool.FunctionInAndOut(className, "loadFaqDataThread", LogTool.InAndOut.Out);
    }

    public int GetFaqListCount(){
        LogTool.FunctionInAndOut(className, "GetFaqListCount", LogTool.InAndOut.In);
        LogTool.FunctionReturn(className, "GetFaqListCount");
        return faqQuestList.size();
    }

    private void updateFaqFilterDialog(){
        LogTool.FunctionInAndOut(className, "updateFaqFilterDialog", LogTool.InAndOut.In);
        // Applying a filter keeps the same key, so the dialog keeps its filter items and the
        // current choices. Only a new search key reloads them from "FilterItem".
        if(!searchKey.equals(lastSearchKey)) {
            faqFilterDialog.setFilterListData(searchFAQList.get("FilterItem"));
        }
        lastSearchKey = searchKey;
        LogTool.FunctionInAndOut(className, "updateFaqFilterDialog", LogTool.InAndOut.Out);
    }

    /**
     * Replaces the filter keys with the dialog's current choices and restarts the search from page
     * 1 with them.
     */
    private DialogInterface.OnClickListener checkListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            LogTool.FunctionInAndOut(className, "checkListener", LogTool.InAndOut.In);
            filterKeys.clear();
            filterKeys.addAll(faqFilterDialog.getFilterKeys());
            loadFaqDataThread();
            LogTool.FunctionInAndOut(className, "checkListener", LogTool.InAndOut.Out);
        }
    };

    /**
     * Shows the filter dialog; it relies on onAttach having created it.
     */
    public void faqFilterDialogShow() {
        LogTool.FunctionInAndOut(className, "faqFilterDialogShow", LogTool.InAndOut.In);
        faqFilterDialog.show();
        LogTool.FunctionInAndOut(className, "faqFilterDialogShow", LogTool.InAndOut.Out);
    }

    private void setListViewToTop(){
        LogTool.FunctionInAndOut(className, "setListViewToTop", LogTool.InAndOut.In);
        // Switching to bottom stacking and back again changes the layout mode, so the list is laid
        // out again starting from its first row. The check makes sure the switch to true is an
        // actual change.
        if(!lv.isStackFromBottom())
            lv.setStackFromBottom(true);
        lv.setStackFromBottom(false);
        LogTool.FunctionInAndOut(className, "setListViewToTop", LogTool.InAndOut.Out);
    }

    /**
     *  Faq listview item click listener
     */
    private AdapterView.OnItemClickListener lv_listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogTool.FunctionInAndOut(className, "lv_listener", LogTool.InAndOut.In);
            try {
                Intent intent = new Intent();
                intent.setClass(parentActivity, LiveChatWeb.class);
                // Passes the row's "URL" value and the current search key, then opens the page as
                // a child of the tab group activity instead of a separate task.
                intent.putExtra("url", faqQuestList.get(position).get("URL"));
                intent.putExtra("searchKey", searchKey);
                parentActivity.startChildActivity(LiveChatWeb.class.toString(), intent);
            } catch (ActivityNotFoundException e){
                e.printStackTrace();
                LogTool.FunctionException(className,"lv_listener", e);
            }
            LogTool.FunctionInAndOut(className, "lv_listener", LogTool.InAndOut.In);

        }
    };

    /**
     * Fetches the page numbered by searchIndex in the background and appends it to faqQuestList on
     * the UI thread.
     */
    private class PullToUpdateFaqQuestionList extends AsyncTask<Void, Void, Boolean> {
        /**
         * Holds the task's own copy of the filter keys, so changes made in the dialog do not
         * affect a request already running.
         */
        private ArrayList<String> filterKeys = new ArrayList<String>();
        /**
         * Rows fetched in doInBackground, held here until onPostExecute adds them on the UI
         * thread.
         */
        private final ArrayList<HashMap<String, String>> loaded = new ArrayList<HashMap<String, String>>();
        private final String className = PullToUpdateFaqQuestionList.class.getSimpleName();

        public PullToUpdateFaqQuestionList(ArrayList<String> keys) {
            LogTool.FunctionInAndOut(className, "PullToUpdateFaqQuestionList", LogTool.InAndOut.In);
            filterKeys.clear();
            filterKeys.addAll(keys);
            LogTool.FunctionInAndOut(className, "PullToUpdateFaqQuestionList", LogTool.InAndOut.Out);
        }

        @Override
        protected void onPreExecute() {
            LogTool.FunctionInAndOut(className, "onPreExecute", LogTool.InAndOut.In);
            // The list size is recorded on the UI thread before onPostExecute appends, so it can
            // count how many rows were added.
            preDataSize = faqQuestList.size();
            super.onPreExecute();
            LogTool.FunctionInAndOut(className, "onPreExecute", LogTool.InAndOut.Out);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            LogTool.FunctionInAndOut(className, "doInBackground", LogTool.InAndOut.In);
            try {
                if(filterKeys.size() != 0){
                    searchFAQList = MyGlobalVars.Api.getFilterSearchFAQResults(searchKey, "" + searchIndex, filterKeys);
                }else{
                    searchFAQList = MyGlobalVars.Api.getSearchFAQ(searchKey, "" + searchIndex);
                }
                // A response without "SearchResult" throws here, and the task reports false.
                loaded.addAll(searchFAQList.get("SearchResult"));
                LogTool.FunctionReturn(className, "doInBackground", 0);
            } catch (Exception e) {
                e.printStackTrace();
                LogTool.FunctionException(className,"doInBackground", e);
                LogTool.FunctionReturn(className, "doInBackground", 1);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            LogTool.FunctionInAndOut(className, "onPostExecute", LogTool.InAndOut.In);
            if (result) {
                faqQuestList.addAll(loaded);
                // A full page is 20 rows and may be followed by more. Example: with preDataSize 20
                // and 20 new rows the size is 40, so searchIndex advances to 3. With 7 new rows
                // the size is 27, so the rows are shown and the footer is locked.
                if(faqQuestList.size()==(preDataSize+20)) {
                    adapter.listUpdate(faqQuestList);
                    searchIndex++;
                    mPullToRefreshView.onFooterRefreshComplete();
                }else {
                    // A short or empty page ends paging; the adapter is refreshed only if at least
                    // one row arrived, and refreshLock stops further footer pulls until a new
                    // search unlocks them.
                    if(faqQuestList.size() > preDataSize) {
                        adapter.listUpdate(faqQuestList);
                    }
                    mPullToRefreshView.onFooterRefreshComplete();
                    mPullToRefreshView.refreshLock();
                }
            } else {
                // On failure the footer is released but not locked, and searchIndex is unchanged,
                // so the next pull asks for the same page again.
                mPullToRefreshView.onFooterRefreshComplete();
                Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
            LogTool.FunctionInAndOut(className, "onPostExecute", LogTool.InAndOut.Out);
        }
    }
}
