/*
 * Pages news into a ListView. loadNextPage asks MyGlobalVars.Api.getNewsList, on a new thread, for
 * the page after those already in MyGlobalVars.indexNewsData. Back on the main looper, it copies
 * the whole global list into the adapter's data. The loading, lastPageLoaded and restartPending
 * flags allow one request at a time. A view recreated during a request marks a restart, so the
 * late page is discarded and loading begins again from page one. The scroll listener asks for the
 * next page whenever the last row is visible, and the flags turn the extra calls into no-ops.
 */
package com.teltario.ia.asusapp.Phone.News;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The news list: ten articles a page, the next page loaded when the list is scrolled to its end,
 * until a short page shows there are no more. A tap opens the article.
 */
public class NewsListFragment extends Fragment {
    private static final String TAG = "NewsListFragment";
    private static final int PAGE_SIZE = 10;

    /**
     * The adapter's backing list. It is refilled from the global list each time, not appended to.
     */
    private final ArrayList<HashMap<String, String>> listViewData = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SimpleAdapter adapter;
    /**
     * True while a page request is out. All three flags are read and written on the main thread.
     */
    private boolean loading;
    /**
     * Becomes true once a page adds fewer than PAGE_SIZE items. It is reset each time the view is
     * created.
     */
    private boolean lastPageLoaded;
    /**
     * Set when the view is recreated during a request, so that request's result is thrown away and
     * paging restarts.
     */
    private boolean restartPending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogTool.trace(TAG, "onCreateView", LogTool.InAndOut.In);
        ListView list = (ListView) inflater.inflate(R.layout.news_list_frag, container, false);
        // Maps the NewsTitle and NewsDate keys of each row to the two text views.
        adapter = new SimpleAdapter(getActivity(), listViewData, R.layout.news_list_item,
                new String[]{"NewsTitle", "NewsDate"}, new int[]{R.id.news_title, R.id.news_date});
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> news = listViewData.get(position);
                startActivity(new Intent(getActivity(), NewsDetailActivity.class)
                        .putExtra("Title", news.get("NewsTitle"))
                        .putExtra("date", news.get("NewsDate"))
                        .putExtra("Link", news.get("NewsLink"))
                        .putExtra("WebContent", news.get("NewsContent_Origin")));
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // onScroll fires often. total > 0 skips the empty list, and first + visible >=
                // total means the last row is on screen: first 5 with 5 visible out of 10.
                if (total > 0 && first + visible >= total) {
                    loadNextPage();
                }
            }
        });
        lastPageLoaded = false;
        if (loading) {
            restartPending = true;
        } else {
            // Clears the shared global list so the page count starts again at 1.
            MyGlobalVars.indexNewsData.clear();
            loadNextPage();
        }
        return list;
    }

    /** The page after the ones loaded: MyGlobalVars.indexNewsData grows by it. */
    private void loadNextPage() {
        if (loading || lastPageLoaded) {
            return;
        }
        loading = true;
        final int before = MyGlobalVars.indexNewsData.size();
        final HashMap<String, String> params = new HashMap<>();
        // The page number comes from the count already loaded: 0 items asks for page 1, and 20
        // asks for page 3.
        params.put("index", String.valueOf(before / PAGE_SIZE + 1));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks on this worker thread. Its result is read only through how much
                // MyGlobalVars.indexNewsData grew.
                MyGlobalVars.Api.getNewsList(params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        if (restartPending) {
                            restartPending = false;
                            // The page that just arrived belongs to the old view, so it is dropped
                            // and page 1 is asked for again.
                            MyGlobalVars.indexNewsData.clear();
                            loadNextPage();
                            return;
                        }
                        int added = MyGlobalVars.indexNewsData.size() - before;
                        // For example, before 10 and size now 17 gives added 7, which is under 10,
                        // so paging stops. A failed request that adds nothing also ends paging.
                        lastPageLoaded = added < PAGE_SIZE;
                        // The flags are updated before this check, so a detached fragment still
                        // records that the request has finished.
                        if (getActivity() == null) {
                            return;
                        }
                        // The connection toast appears only when the very first page comes back
                        // empty. A later empty page just ends paging.
                        if (added == 0 && before == 0) {
                            Toast.makeText(getActivity(), R.string.check_connection, Toast.LENGTH_SHORT).show();
                        }
                        listViewData.clear();
                        listViewData.addAll(MyGlobalVars.indexNewsData);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
}
