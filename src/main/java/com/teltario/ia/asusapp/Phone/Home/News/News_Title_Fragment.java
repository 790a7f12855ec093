/*
 * Shows a paged news list in which the first row is a large headline with an image and every other
 * row shows a title and a date. onCreateView binds the adapter to listViewData, then either copies
 * the news already held in MyGlobalVars.indexNewsData or starts LoadNewsListTask. A footer pull
 * starts NewsPullToRefresh instead. Both tasks call getFromApi on a background thread, which
 * requests page search_count and advances it; back on the UI thread they refill listViewData from
 * the shared list. Tapping a row packs that row's fields into an Intent and opens the detail
 * screen through the parent TabGroupActivity, so onAttach must run first to set parentActivity and
 * the dialog.
 */
package com.teltario.ia.asusapp.Phone.Home.News;

import static com.teltario.ia.asusapp.UIComponent.LogTool.FunctionException;
import static com.teltario.ia.asusapp.UIComponent.LogTool.FunctionInAndOut;
import static com.teltario.ia.asusapp.UIComponent.LogTool.FunctionReturn;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MainActivity;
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

public class News_Title_Fragment extends Fragment implements OnFooterRefreshListener{
    /**
     * Footer pull view whose refresh callback is this fragment; it is completed after every page
     * request and refreshLock is called on it after a short page.
     */
    private PullToRefreshView mPullToRefreshView;

    /**
     * The adapter holds this same instance, so it is always cleared and refilled in place;
     * reassigning the field would leave the adapter showing the old list.
     */
    private ArrayList<HashMap<String,String>> listViewData = new ArrayList<HashMap<String,String>>();

    /**
     * Parent of the hosting activity, used as the context for the dialog, toasts, resources and
     * the adapter, and to start the detail screen as a child activity.
     */
    private TabGroupActivity parentActivity;
    /**
     * Activity the fragment is attached to, checked for finishing before navigation.
     */
    private NewsActivity na;
    private LoadingProgressDialog loadingDialog;

    // Next page index to request from the news API
    private int search_count = 1;
    private ListView lv;
    private NewsAdapter adapter;

    /**
     * Log tag passed to LogTool; each inner class declares its own className that shadows this
     * one.
     */
    private final String className = News_Title_Fragment.class.getSimpleName();

    @Override
    public void onAttach(Activity activity) {
        FunctionInAndOut(className, "onAttach", InAndOut.In);
        // Casts without checking, so the hosting activity must have a TabGroupActivity parent or
        // attaching throws ClassCastException.
        parentActivity = (TabGroupActivity)activity.getParent();
        na = (NewsActivity)activity;
        // Built once per attach and shown only by LoadNewsListTask during the first load.
        loadingDialog = new LoadingProgressDialog(parentActivity);
        super.onAttach(activity);
        FunctionInAndOut(className, "onAttach", InAndOut.Out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FunctionInAndOut(className, "onCreateView", InAndOut.In);
        View v = inflater.inflate(R.layout.cio_new_title_frag, container, false);

        // Order matters: findView sets lv, setAdapter needs lv, and loadNewsData may call
        // adapter.notifyDataSetChanged, so the adapter must exist before data is loaded.
        listViewData.clear();
        findView(v);
        setAdapter();
        loadNewsData();

        mPullToRefreshView.setOnFooterRefreshListener(this);

        FunctionReturn(className, "onCreateView");
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        FunctionInAndOut(className, "onResume", InAndOut.In);
        // The action bar is shared through MyGlobalVars.mMain, so each resume hides every button,
        // marks only search and setting as shown, and invalidateOptionsMenu rebuilds the menu from
        // action_menu.
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();

        MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_news));
        MyGlobalVars.mMain.actionBar.setSubtitle(null);
        FunctionInAndOut(className, "onResume", InAndOut.Out);
    }

    @Override
    public void onStart() {
        super.onStart();
        FunctionInAndOut(className, "<onStart>", InAndOut.In);
        ((MyGlobalVars)getActivity().getApplicationContext())
        .setGATrack("News List");
        FunctionInAndOut(className, "<onStart>", InAndOut.Out);
    }

    @Override
    public void onStop() {
        FunctionInAndOut(className, "<onStop>", InAndOut.In);
        FunctionInAndOut(className, "<onStop>", InAndOut.Out);
        super.onStop();
    }


    /**
     * Opens the detail screen for the tapped row, using position directly as the index into
     * listViewData since the headline is also item 0.
     */
    private OnItemClickListener lv_listener = new OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            FunctionInAndOut(className, "lv_listener", InAndOut.Out);
            // A click delivered after the fragment is removed returns here, before parentActivity
            // or na is used.
            if ( !isAdded() ) {
                LogTool.Message(Log.DEBUG, "myasus", "News_Title_Fragment not added");
                FunctionReturn(className, "lv_listener");
                return;
            }

            // Copies each field of the row's map into extras; note NewsContent_Origin travels
            // under the key WebContent.
            Intent i = new Intent();
            i.setClass(parentActivity, News_Detail_Fragment.class);
            i.putExtra("Title",listViewData.get(position).get("NewsTitle"));
            i.putExtra("date",listViewData.get(position).get("NewsDate"));
            i.putExtra("content",listViewData.get(position).get("NewsContent"));
            i.putExtra("Image",listViewData.get(position).get("NewsImage"));
            i.putExtra("Link",listViewData.get(position).get("NewsLink"));
            i.putExtra("WebContent",listViewData.get(position).get("NewsContent_Origin"));

            // Skips navigation while the hosting activity is finishing.
            if(!na.isFinishing())
                parentActivity.startChildActivity(News_Detail_Fragment.class.toString(), i);

            FunctionInAndOut(className, "lv_listener", InAndOut.Out);
        }
    };

    @Override
    public void onDestroy() {
        FunctionInAndOut(className, "onDestroy", InAndOut.In);
        // Empties the list and the adapter's image cache; adapter can be null if no view was ever
        // created.
        listViewData.clear();

        if(adapter != null){
           adapter.imageLoader.clearCache();
        }

        FunctionInAndOut(className, "onDestroy", InAndOut.Out);
        super.onDestroy();
    }

    private void loadNewsData() {
        FunctionInAndOut(className, "loadNewsData", InAndOut.In);
        // With no shared news yet, the first page is fetched; otherwise the cached items are shown
        // and paging resumes after them, assuming ten per page. For example, 20 cached items give
        // search_count 3, and 25 also give 3 because integer division drops the remainder.
        if(MyGlobalVars.indexNewsData.size() == 0){
            new LoadNewsListTask().execute();
        }else{
            search_count = MyGlobalVars.indexNewsData.size()/10+1;
            listViewData.clear();
            listViewData.addAll(MyGlobalVars.indexNewsData);
            adapter.notifyDataSetChanged();
        }
        FunctionInAndOut(className, "loadNewsData", InAndOut.Out);
    }

    private void getFromApi() throws Exception{
        FunctionInAndOut(className, "getFromApi", InAndOut.In);
        HashMap<String, String> _params = new HashMap<String, String>();
        // The page number is sent as a string under the key index.
        _params.put("index", "" + search_count);
        MyGlobalVars.Api.getNewsList(_params);
        // The list is rebuilt from MyGlobalVars.indexNewsData in onPostExecute on the UI thread,
        // rather than appended to, so it mirrors the shared list after each call.

        Log.d("Mira", "<News_Title_Fragment><getFromApi><search_count>" + search_count);
        Log.d("Mira", "<News_Title_Fragment><getFromApi><newsData.size()>" + MyGlobalVars.indexNewsData.size());

        // Reached only if getNewsList did not throw, so a failed page keeps the same number and is
        // requested again on the next pull.
        search_count ++;
        FunctionInAndOut(className, "getFromApi", InAndOut.Out);
    }

    /**
     * Loads the first page behind the loading dialog and reports true on success or false on any
     * exception.
     */
    private class LoadNewsListTask extends AsyncTask<Void, Void, Boolean>{
        private final String className = LoadNewsListTask.class.getSimpleName();

        @Override
        protected void onPreExecute() {
            FunctionInAndOut(className, "onPreExecute", InAndOut.In);
            loadingDialog.show();
            FunctionInAndOut(className, "onPreExecute", InAndOut.Out);
        };

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                FunctionInAndOut(className, "doInBackground", InAndOut.In);
                getFromApi();
                FunctionReturn(className, "doInBackground", 0);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                FunctionException(className, "doInBackground", e);
                FunctionReturn(className, "doInBackground", 1);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            FunctionInAndOut(className, "onPostExecute", InAndOut.In);
            // Dismissed before the result is checked, so the dialog closes on failure too.
            loadingDialog.dismiss();
            if (result) {
                listViewData.clear();
                listViewData.addAll(MyGlobalVars.indexNewsData);
                // An empty shared list leaves the adapter unnotified, so the list stays blank.
                if(listViewData.size()>0)
                    adapter.notifyDataSetChanged();
            } else {
                // Any exception from getFromApi ends here with a toast and no change to the list.
                Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
            FunctionInAndOut(className, "onPostExecute", InAndOut.Out);
        };
    }

    /**
     * Loads the next page on a footer pull and returns 0 for a full page, 1 for a short or empty
     * page, and 2 when the request threw.
     */
    private class NewsPullToRefresh extends AsyncTask<Void, Void, Integer> {
        private final String className = NewsPullToRefresh.class.getSimpleName();

        private int preNewsDataSize;
        private int increasedNewsDataNum = 10;

        @Override
        protected void onPreExecute() {
            FunctionInAndOut(className, "onPreExecute", InAndOut.In);
            // Snapshot taken on the UI thread before the request, so doInBackground can tell how
            // many items the page added.
            preNewsDataSize = listViewData.size(); // old

            FunctionInAndOut(className, "onPreExecute", InAndOut.Out);
        };

        @Override
        protected Integer doInBackground(Void... params) {

            try {
                FunctionInAndOut(className, "doInBackground", InAndOut.In);
                getFromApi();
                // A page counts as full only if the shared list grew by exactly ten. For example,
                // 20 before and 30 after gives 0; 25 or 20 after gives 1.
                if ( MyGlobalVars.indexNewsData.size() == preNewsDataSize+increasedNewsDataNum ) {
                    FunctionReturn(className, "doInBackground", 0);
                    return 0;
                } else {
                    FunctionReturn(className, "doInBackground", 1);
                    return 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                FunctionException(className, "doInBackground", e);
                FunctionReturn(className, "doInBackground", 1);
                return 2;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {

            FunctionInAndOut(className, "onPostExecute", InAndOut.In);
            if (result == 0) {

                // Full page: the list is rebuilt and the footer spinner ends, leaving further
                // pulls possible.
                listViewData.clear();
                listViewData.addAll(MyGlobalVars.indexNewsData);
                adapter.notifyDataSetChanged();
                mPullToRefreshView.onFooterRefreshComplete();

            } else if(result == 1) {

                listViewData.clear();
                listViewData.addAll(MyGlobalVars.indexNewsData);
                // On a short page the adapter is notified only if the item count actually changed.
                if ( preNewsDataSize != listViewData.size() )
                    adapter.notifyDataSetChanged();

                mPullToRefreshView.onFooterRefreshComplete();
                // Only this branch calls refreshLock, right after completing the footer refresh,
                // once a page has come back with fewer than ten new items.
                mPullToRefreshView.refreshLock();

            } else {
                // On an exception the list is left as is, the spinner stops and a toast is shown;
                // search_count was not advanced, so the next pull asks for the same page.
                mPullToRefreshView.onFooterRefreshComplete();
                Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
            FunctionInAndOut(className, "onPostExecute", InAndOut.Out);
        };
    }

    /**
     * Renders listViewData, sharing the fragment's list reference so clearing and refilling it
     * followed by notifyDataSetChanged updates the rows. Row sub-views are cached in a ViewHolder
     * stored as the view's tag.
     */
    public class NewsAdapter extends BaseAdapter{
        private final String className = NewsAdapter.class.getSimpleName();
        ArrayList<HashMap<String,String>> listViewData;
        Context mContext;
        public ImageLoader imageLoader;
        public class ViewHolder{
            RelativeLayout title;
            RelativeLayout list;
            ImageView title_img;
            TextView title_text;
            TextView list_text;
            TextView list_date;
            RelativeLayout footer;
            ProgressBar pb;
            View divider;
        }

        int visibility = View.GONE;
        public NewsAdapter(Context mContext,ArrayList<HashMap<String,String>> listViewData) {
            FunctionInAndOut(className, "NewsAdapter", InAndOut.In);
            this.mContext = mContext;
            this.listViewData = listViewData;
            // One ImageLoader per adapter; the fragment clears its cache in onDestroy.
            imageLoader = new ImageLoader(mContext);
            FunctionInAndOut(className, "NewsAdapter", InAndOut.Out);
        }

        public void setVisibility(int visibility){
            FunctionInAndOut(className, "setVisibility", InAndOut.In);
            this.visibility = visibility;
            FunctionInAndOut(className, "setVisibility", InAndOut.Out);
        }

        @Override
        public int getCount() {
            FunctionInAndOut(className, "getCount", InAndOut.In);
            FunctionReturn(className, "getCount");
            return listViewData.size();
        }

        @Override
        public Object getItem(int position) {
            FunctionInAndOut(className, "getItem", InAndOut.In);
            FunctionReturn(className, "getItem");
            // Returns the position itself rather than the row's map; the click listener reads
            // listViewData directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            FunctionInAndOut(className, "getItemId", InAndOut.In);
            FunctionReturn(className, "getItemId");
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FunctionInAndOut(className, "getView", InAndOut.In);
            ViewHolder holder ;

            // A new row is inflated without a parent, and its layout params are set explicitly
            // further down for both row kinds.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.phone_news_list, null);

                holder.title = (RelativeLayout) convertView.findViewById(R.id.phone_news_title);
                holder.list = (RelativeLayout) convertView.findViewById(R.id.phone_news_list);

                // The holder keeps both the headline views and the plain-row views, since a
                // recycled row can be switched from one kind to the other.
                holder.pb = (ProgressBar) holder.title.findViewById(R.id.pb);
                holder.title_text = (TextView) holder.title.findViewById(R.id.phone_home_cio_first_excerpt);
                holder.title_img = (ImageView) holder.title.findViewById(R.id.phone_home_cio_first_img);
                holder.title_img.setScaleType(ScaleType.CENTER_CROP);

                holder.list_text = (TextView) holder.list.findViewById(R.id.phone_home_cio_title);
                holder.list_date = (TextView) holder.list.findViewById(R.id.phone_home_cio_date);
                holder.divider = holder.list.findViewById(R.id.divider);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            // The first item is shown as a large headline with an image
            if(position == 0){
                // The headline row is 3/4 of the screen width, divided first. For example, a width
                // of 1080 gives 1080/4*3 = 810 px.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, MyGlobalVars.screenWidth/4*3));
                holder.title.setVisibility(View.VISIBLE);
                holder.list.setVisibility(View.GONE);

                holder.title_text.setText(listViewData.get(0).get("NewsTitle"));
                // Loads the headline image, showing the homecio drawable as the fallback image and
                // passing the progress bar to the loader.
                imageLoader.DisplayImageWithBackupImg(
                        listViewData.get(0).get("NewsImage"),
                        holder.title_img,
                        parentActivity.getResources().getDrawable(R.drawable.homecio),
                        holder.pb);
            }else{
                holder.title.setVisibility(View.GONE);
                holder.list.setVisibility(View.VISIBLE);
                holder.list_text.setText(listViewData.get(position).get("NewsTitle"));
                holder.list_date.setText(listViewData.get(position).get("NewsDate"));

                // Vertical padding is converted from 13 and 14 dp with dpi/160; for example, at
                // 480 dpi that is 39 px on top and 42 px below.
                RelativeLayout temp = (RelativeLayout) convertView.findViewById(R.id.phone_home_cio_layout);
                LayoutParams para = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                para.addRule(RelativeLayout.CENTER_VERTICAL);
                temp.setPadding(0, (int)(13.0*MyGlobalVars.dpi/160), 0, (int)(14.0*MyGlobalVars.dpi/160));
                temp.setLayoutParams(para);
                // Rows are recycled, and a row that was the headline keeps its tall height unless
                // it is reset to WRAP_CONTENT here.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

                // Reset to visible each time because a recycled view may still hold GONE from
                // having been the last row.
                holder.divider.setVisibility(View.VISIBLE);
                if (position==listViewData.size()-1){
                    // The last row hides its divider.
                    holder.divider.setVisibility(View.GONE);
                }
            }
            FunctionReturn(className, "getView");
            return convertView;
        }
    }

    private void setAdapter() {
        FunctionInAndOut(className, "setAdapter", InAndOut.In);
        // Built with parentActivity as its context, so onAttach must have run.
        adapter = new NewsAdapter(parentActivity,listViewData);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(lv_listener);
        FunctionInAndOut(className, "setAdapter", InAndOut.Out);
    }
    private void findView(View v) {
        FunctionInAndOut(className, "findView", InAndOut.In);
        mPullToRefreshView = (PullToRefreshView) v.findViewById(R.id.pull_refresh_view);
        lv = (ListView) v.findViewById(R.id.cio_title_frag_lv);
        FunctionInAndOut(className, "findView", InAndOut.Out);
    }
    // =========================================================== //
    // On P2R Call Back
    // =========================================================== //
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        FunctionInAndOut(className, "onFooterRefresh", InAndOut.In);
        // Each footer pull starts a new task that fetches the page numbered search_count.
        new NewsPullToRefresh().execute();
        FunctionInAndOut(className, "onFooterRefresh", InAndOut.Out);
    }
}
