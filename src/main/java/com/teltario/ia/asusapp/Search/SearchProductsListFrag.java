/*
 * Shows product search results for one search key in a list that loads further pages when the user
 * pulls at the footer. onCreateView reads the key from the arguments, binds the views, attaches an
 * adapter that shares the fragment's listData, and starts GetSearchProductsData for page 1 unless
 * listData already holds items. Each footer pull runs a new SearchProductsPullToRefresh, which
 * advances searchIndex before its request and steps it back on failure. Both tasks append results
 * to listData in onPostExecute on the UI thread. Tapping a row opens the product detail activity
 * as a child of the hosting TabGroupActivity.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Products.AdvancedSearch.ProductsAdvancedDetailActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.PullToRefreshView;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registered with the pull-to-refresh layout in onCreateView, so onFooterRefresh is called on each
 * footer pull.
 */
public class SearchProductsListFrag extends Fragment implements PullToRefreshView.OnFooterRefreshListener {

    private final String className = SearchProductsListFrag.class.getSimpleName();
    private String searchKey;
    private Context mContext;
    private TabGroupActivity parentActivity;

    private ListView lv;
    /**
     * The one list the adapter reads; it only grows, by appends from the two tasks, and row
     * positions index straight into it.
     */
    private ArrayList<HashMap<String, String>> listData = new ArrayList<>();
    /**
     * Holds the first page's result between the background call and onPostExecute; it is replaced
     * as a whole, not appended to.
     */
    private ArrayList<HashMap<String, String>> loadedData = new ArrayList<>();
    private SearchProductsListAdapter adapter;
    /**
     * Page number sent to the API, starting at 1 for the first load; footer refreshes raise it to
     * 2, 3 and so on.
     */
    private  int searchIndex = 1;
    private TextView noSearchResult;
    private PullToRefreshView mPullToRefreshView;
    private LoadingProgressDialog loadingDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogTool.FunctionInAndOut(className,"onCreate", LogTool.InAndOut.In);
        super.onCreate(savedInstanceState);
        // Both the context and the activity come from getParent(), so this fragment expects its
        // activity to be hosted inside a TabGroupActivity; otherwise the cast below throws
        // ClassCastException.
        mContext = this.getActivity().getParent();
        parentActivity = (TabGroupActivity) this.getActivity().getParent();

        // An empty list here makes loadData fetch page 1 instead of rebinding old rows.
        listData.clear();
        LogTool.FunctionInAndOut(className,"onCreate", LogTool.InAndOut.Out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogTool.FunctionInAndOut(className,"onCreateView", LogTool.InAndOut.In);
        View v =  inflater.inflate(R.layout.search_products_list, container, false);

        // Order matters: searchKey must be set before the request, lv must exist before
        // setAdapter, and the adapter must exist before loadData can rebind rows.
        getBundle();
        findView(v);
        setAdapter();
        loadData();

        mPullToRefreshView.setOnFooterRefreshListener(this);

        LogTool.FunctionReturn(className,"onCreateView");
        return v;
    }

    @Override
    public void onDestroy() {
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
        if (adapter != null) {
            // Frees cached images held by the adapter's loader when the fragment goes away.
            adapter.imageLoader.clearCache();
        }
        super.onDestroy();
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
    }

    private void getBundle() {
        LogTool.FunctionInAndOut(className,"getBundle", LogTool.InAndOut.In);
        // The fragment must be created with an arguments Bundle; with none, getArguments() returns
        // null and this line throws.
        searchKey = getArguments().getString("searchkey");
        LogTool.Message(Log.DEBUG,"myasus", "Searchkey"+searchKey);
        LogTool.FunctionInAndOut(className,"getBundle", LogTool.InAndOut.Out);
    }

    private void findView(View v) {
        LogTool.FunctionInAndOut(className,"findView", LogTool.InAndOut.In);
        mPullToRefreshView = (PullToRefreshView) v.findViewById(R.id.searchproducts_pulltorefresh_layout);
        lv = (ListView)v.findViewById(R.id.search_products_listview);
        noSearchResult = (TextView)v.findViewById(R.id.no_search_result);
        // The dialog is built on the parent activity context taken in onCreate.
        loadingDialog = new LoadingProgressDialog(mContext);
        LogTool.FunctionInAndOut(className,"findView", LogTool.InAndOut.Out);
    }

    private void loadData() {
        LogTool.FunctionInAndOut(className,"loadData", LogTool.InAndOut.In);
        // onCreateView can run again on the same fragment instance, so rows already loaded are
        // rebound instead of being fetched again.
        if(listData.size()==0){
            GetSearchProductsData getSearchProductsData = new GetSearchProductsData();
            getSearchProductsData.execute();
        }else{
            adapter.setSearchNewsData(listData);
        }
        LogTool.FunctionInAndOut(className,"loadData", LogTool.InAndOut.Out);
    }

    private void setAdapter() {
        LogTool.FunctionInAndOut(className,"setAdapter", LogTool.InAndOut.In);
        // The adapter keeps this same list instance, so items appended when the background tasks
        // finish become visible once the adapter is notified.
        adapter = new SearchProductsListAdapter(listData);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogTool.FunctionInAndOut(className, "OnItemClickListener", LogTool.InAndOut.In);
                Intent intent = new Intent(parentActivity, ProductsAdvancedDetailActivity.class);
                // Extras are read from the tapped row's map by position, using the same keys the
                // API result carries.
                intent.putExtra("BlockImg", listData.get(position).get("ProductMarketName"));
                intent.putExtra("toView", "overview");
                intent.putExtra("productHashedId", listData.get(position).get("ProductHashedid"));
                // replaceAll takes a regex, but this pattern has no special characters, so
                // "x_end_48.jpg" becomes "x_end_150.jpg"; this assumes each row has a ProductImg
                // entry.
                intent.putExtra("image", listData.get(position).get("ProductImg").replaceAll("end_48", "end_150"));


                // The class name string serves as the child id in the tab group's stack.
                parentActivity.startChildActivity(ProductsAdvancedDetailActivity.class.toString(), intent);
                LogTool.FunctionInAndOut(className, "OnItemClickListener", LogTool.InAndOut.Out);
            }
        });
        LogTool.FunctionInAndOut(className,"setAdapter", LogTool.InAndOut.Out);
    }

    private void loadDataFromApi() throws Exception {
        LogTool.FunctionInAndOut(className,"loadDataFromApi", LogTool.InAndOut.In);
        // Runs on the background thread and keeps the page in loadedData for the UI thread to
        // append. The page number is sent as text, so searchIndex 3 becomes "3".
        ArrayList<HashMap<String, String>> page = new ArrayList<>();
        // Any exception from the API call propagates to doInBackground, which then reports
        // failure.
        page.addAll(MyGlobalVars.Api.getSearchProductResult(searchKey,"" +searchIndex));
        loadedData = page;
        LogTool.FunctionInAndOut(className,"loadDataFromApi", LogTool.InAndOut.Out);

    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        LogTool.FunctionInAndOut(className,"onFooterRefresh", LogTool.InAndOut.In);

        // An AsyncTask instance can execute only once, so each pull creates a fresh task.
        SearchProductsPullToRefresh pulltorefresh = new SearchProductsPullToRefresh();
        pulltorefresh.execute();

        LogTool.FunctionInAndOut(className,"onFooterRefresh", LogTool.InAndOut.Out);
    }

    class SearchProductsListAdapter extends BaseAdapter {

        /**
         * The initial list is discarded by the constructor, which stores the fragment's own list
         * reference.
         */
        private ArrayList<HashMap<String,String>> listData = new ArrayList<HashMap<String,String>>();
        public ImageLoader imageLoader ;
        private final String className = SearchProductsListAdapter.class.getSimpleName();

        public SearchProductsListAdapter(ArrayList<HashMap<String,String>> listData){
            LogTool.FunctionInAndOut(className,"SearchProductsListAdapter", LogTool.InAndOut.In);
            this.listData = listData;
            // The fragment's onDestroy clears this loader's cache.
            imageLoader=new ImageLoader(mContext);
            LogTool.FunctionInAndOut(className,"SearchProductsListAdapter", LogTool.InAndOut.Out);
        }

        public void setSearchNewsData(ArrayList<HashMap<String,String>> listData){
            LogTool.FunctionInAndOut(className,"setSearchNewsData", LogTool.InAndOut.In);
            // Within this fragment it is always passed the same listData instance, so in effect it
            // only notifies the ListView.
            this.listData = listData;
            this.notifyDataSetChanged();
            LogTool.FunctionInAndOut(className,"setSearchNewsData", LogTool.InAndOut.Out);
        }

        @Override
        public int getCount() {
            LogTool.FunctionInAndOut(className,"getCount", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getCount");
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            LogTool.FunctionInAndOut(className,"getItem", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getItem");
            // Unused by this fragment: the click handler reads listData by position directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            LogTool.FunctionInAndOut(className,"getItemId", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getItemId");
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LogTool.FunctionInAndOut(className,"getView", LogTool.InAndOut.In);
            ViewHolder holder;
            // Row views are recycled: a new view is inflated and its children cached in a
            // ViewHolder only when none is passed in.
            if(convertView == null){
                holder = new ViewHolder();
                // Inflated with a null parent, so the item layout's own root layout parameters are
                // not applied.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.search_products_list_item,null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.imageView = (ImageView) convertView.findViewById(R.id.productimg);
                holder.pb = (ProgressBar) convertView.findViewById(R.id.pb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(listData.get(position).get("ProductMarketName"));
            // Same URL swap as the click handler, turning the "end_48" image into "end_150"; the
            // progress bar is passed so the loader can handle it while the image loads.
            imageLoader.DisplayImage(listData.get(position).get("ProductImg").replace("end_48","end_150"),holder.imageView, holder.pb);
            LogTool.FunctionReturn(className, "getView");
            return convertView;
        }

        public class ViewHolder{
            TextView title;
            ImageView imageView;
            ProgressBar pb;
        }
    }

    private  class GetSearchProductsData extends AsyncTask<Void, Void, Boolean> {
        private final String className = GetSearchProductsData.class.getSimpleName();
        @Override
        protected void onPreExecute() {
            LogTool.FunctionInAndOut(className, "onPreExecute", LogTool.InAndOut.In);
            // Shown before the background work starts; every branch of onPostExecute dismisses it.
            loadingDialog.show();
            super.onPreExecute();
            LogTool.FunctionInAndOut(className, "onPreExecute", LogTool.InAndOut.Out);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            LogTool.FunctionInAndOut(className,"doInBackground", LogTool.InAndOut.In);
            try {
                loadDataFromApi();
                LogTool.FunctionReturn(className, "doInBackground", 0);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                LogTool.FunctionException(className,"doInBackground",e);
                LogTool.FunctionReturn(className, "doInBackground", 1);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean integer) {
            LogTool.FunctionInAndOut(className,"GetSearchNewsData><onPostExecute", LogTool.InAndOut.In);
            // True means the API call returned without an exception, even if it returned no rows.
            if(integer) {
                listData.addAll(loadedData);
                // An empty first page hides the list, shows the no-result text and locks footer
                // refresh so no further pages are requested.
                if (listData.size() > 0) {
                    adapter.setSearchNewsData(listData);
                    loadingDialog.dismiss();
                }else{
                    loadingDialog.dismiss();
                    mPullToRefreshView.refreshLock();
                    lv.setVisibility(View.GONE);
                    noSearchResult.setVisibility(View.VISIBLE);

                }
            }else{
                loadingDialog.dismiss();
                // On failure the list stays empty and nothing retries; the user only sees the
                // connection message.
                Toast.makeText(parentActivity,parentActivity.getResources().getString(R.string.check_connection) , Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(integer);
            LogTool.FunctionInAndOut(className,"GetSearchNewsData><onPostExecute", LogTool.InAndOut.Out);
        }
    }

    private class SearchProductsPullToRefresh extends AsyncTask<Void, Void, Integer> {
        private final String className = SearchProductsPullToRefresh.class.getSimpleName();

        private int preSearchProductsDataSize;
        /**
         * Each task keeps its own page, so results of one pull never mix with another's.
         */
        private final ArrayList<HashMap<String, String>> pageData = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            LogTool.FunctionInAndOut(className, "onPreExecute", LogTool.InAndOut.In);
            // The size is taken on the UI thread before the request, so onPostExecute can tell
            // whether this page added anything.
            preSearchProductsDataSize = listData.size();
            // Raised before the request, so a list at page 1 asks for page 2.
            searchIndex++;
            super.onPreExecute();
            LogTool.FunctionInAndOut(className, "onPreExecute", LogTool.InAndOut.Out);
        }

        // 0: new items loaded, 1: no more items, 2: request failed
        @Override
        protected Integer doInBackground(Void... params) {
            LogTool.FunctionInAndOut(className, "doInBackground", LogTool.InAndOut.In);

            try {

                // If the API call throws, addAll never runs and pageData stays empty for
                // onPostExecute.
                pageData.addAll(MyGlobalVars.Api.getSearchProductResult(searchKey, "" + searchIndex));

                if(pageData.size() > 0){

                    LogTool.FunctionReturn(className,"doInBackground", 0);
                    return 0;
                }else{

                    LogTool.FunctionReturn(className,"doInBackground", 1);
                    return 1;
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogTool.FunctionException(className,"doInBackground",e);
                LogTool.FunctionReturn(className,"doInBackground", 2);
                return 2;
            }


        }

        @Override
        protected void onPostExecute(Integer integer) {
            LogTool.FunctionInAndOut(className, "onPostExecute", LogTool.InAndOut.In);

            // Appended before branching; in the failure and empty cases pageData is empty, so this
            // adds nothing.
            listData.addAll(pageData);
            if (integer == 0) {

                adapter.setSearchNewsData(listData);
                adapter.notifyDataSetChanged();
                mPullToRefreshView.onFooterRefreshComplete();

            } else if (integer == 1) {

                // Refreshes the list only if it grew since onPreExecute recorded its size, then
                // locks the footer because the API returned an empty page.
                if (preSearchProductsDataSize != listData.size()) {
                    adapter.setSearchNewsData(listData);
                    adapter.notifyDataSetChanged();
                }
                mPullToRefreshView.onFooterRefreshComplete();
                mPullToRefreshView.refreshLock();

            } else {
                mPullToRefreshView.onFooterRefreshComplete();
                // Rolls the page back, for example from 3 to 2, so the next pull asks for page 3
                // again.
                searchIndex--;
                Toast.makeText(mContext,mContext.getResources().getString(R.string.check_connection) , Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(integer);
            LogTool.FunctionInAndOut(className, "onPostExecute", LogTool.InAndOut.Out);
        }
    }
}
