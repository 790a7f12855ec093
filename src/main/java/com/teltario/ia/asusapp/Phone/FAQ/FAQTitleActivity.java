/*
 * Lists FAQ topics fetched from the server and opens FAQDetailActivity for the one tapped.
 * onCreate sets the layout, then findViews builds the RecyclerView and its adapter over the items
 * list. loadItems then fetches the titles in a background task and refills that same list in
 * place. Each item is a map of strings. The click listener reads "Name", "level", "URL" and
 * "faq_search_keyword" from it to build the detail intent. onDestroy releases the adapter's
 * loader.
 */
package com.teltario.ia.asusapp.Phone.FAQ;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teltario.api.Api;
import com.teltario.api.error.ApiException;
import com.teltario.api.request.ApiRequest;
import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.BaseActivity2;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.teltario.ia.asusapp.UIComponent.ItemClickAdapter;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.ArrayList;
import java.util.HashMap;

public class FAQTitleActivity extends BaseActivity2 {

    private final String tag = "FAQTitleActivity";

    private FAQTitleAdapter adapter;
    /**
     * The same list object is given to the adapter, refilled by loadItems and indexed by the click
     * listener with adapter positions, so it is changed in place and never replaced.
     */
    private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

    private void findViews() {
        LogTool.trace(tag, "findView", LogTool.InAndOut.In);
        // Find the toolbar view inside the activity layout
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(toolbar);


        getSupportActionBar().setTitle(getResources().getString(R.string.phone_home_faq));

        RecyclerView rv = (RecyclerView) findViewById(R.id.faq_title_rv);

        // use a linear layout manager
        LinearLayoutManager llm = new LinearLayoutManager(rv.getContext());
        rv.setLayoutManager(llm);
        // 1 is the vertical orientation constant, so a divider is drawn between rows.
        rv.addItemDecoration(new DividerItemDecoration(rv.getContext(), 1));

        // specify an adapter
        adapter = new FAQTitleAdapter(context, items);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);

        // Set search layout
        RelativeLayout root_layout = (RelativeLayout) findViewById(R.id.root_layout);
        LinearLayout search_layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.search_layout, null);
        root_layout.addView(search_layout, root_layout.getChildCount());
        setSearchLayout(search_layout);

        LogTool.trace(tag, "findView", LogTool.InAndOut.Out);
    }

    private void loadItems() {
        LogTool.trace(tag, "loadApi", LogTool.InAndOut.In);
        // doInBackground runs off the main thread. onPreExecute and onPostExecute run on the main
        // thread, so the list and the adapter are touched only there.
        new AsyncTask<Void, Void, ArrayList<HashMap<String, String>> >() {
            private Exception exception;

            @Override
            protected void onPreExecute() {
                // On success the dialog is dismissed. On failure showError is called instead of
                // dismiss.
                LoadingProgressDialog.getInstance().show((BaseActivity)context);
            }

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                ArrayList<HashMap<String, String>> rtns = null;
                try {
                    // Any exception is caught and kept for the main thread. rtns then stays null.
                    rtns = Api.getFaqTitles(new ApiRequest());
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                    LogTool.error(tag, "loadApi", e);
                }
                return rtns;

            }

            protected void onItemsLoaded(ArrayList<HashMap<String, String>> items) {

                if (exception != null) {
                    // An ApiException shows the server_nodata message. Any other exception shows
                    // server_return_fail.
                    if (exception instanceof ApiException)
                        LoadingProgressDialog.getInstance().showError((BaseActivity) context, R.string.server_nodata);
                    else LoadingProgressDialog.getInstance().showError((BaseActivity) context, R.string.server_return_fail);
                } else {
                    // Notify Recyclerview
                    FAQTitleActivity.this.items.clear();
                    // The parameter shadows the field, hence the FAQTitleActivity.this qualifier.
                    // The list is cleared first, so a reload replaces the rows rather than adding
                    // to them.
                    FAQTitleActivity.this.items.addAll(items);
                    FAQTitleActivity.this.adapter.notifyDataSetChanged();

                    LoadingProgressDialog.getInstance().dismiss((BaseActivity)context);
                }
            };

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> rtns) {
                // Runs on the main thread with whatever doInBackground returned.
                onItemsLoaded(rtns);
            }
        }.execute();
        LogTool.trace(tag, "loadApi", LogTool.InAndOut.Out);
    }

    @Override
    public void search(String query) {
        LogTool.trace(tag, "search", LogTool.InAndOut.In);
        // Searches from this screen are limited to the "FAQ" category.
        super.searchInCategory(query, "FAQ");
        LogTool.trace(tag, "search", LogTool.InAndOut.Out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogTool.trace(tag, "onCreate", LogTool.InAndOut.In);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_title);

        // The click listener uses this path as the prefix of its analytics event label.
        analyticsPath = AnalyticsTracker.get("FAQ");

        findViews();
        // loadItems must come after findViews, because it notifies the adapter that findViews
        // creates.
        loadItems();
        LogTool.trace(tag, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogTool.trace(tag, "onCreateOptionsMenu", LogTool.InAndOut.In);

        // inflate the menu
        getMenuInflater().inflate(R.menu.main, menu);


        if (menu != null){
            menu.findItem(R.id.menu_search).setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        LogTool.trace(tag, "onDestroy", LogTool.InAndOut.In);
        // The adapter is null if findViews never ran. Its loader is released only when an adapter
        // exists.
        if (adapter != null)
            adapter.loader.release();

        super.onDestroy();
        LogTool.trace(tag, "onDestroy", LogTool.InAndOut.Out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogTool.trace(tag, "onOptionsItemSelected", LogTool.InAndOut.In);

        switch (item.getItemId()) {
            case R.id.menu_search:
                openSearch();
                break;
            default:
                break;
        }

        LogTool.exit(tag, "onOptionsItemSelected");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        LogTool.trace(tag, "onResume", LogTool.InAndOut.In);

        super.onResume();
        LogTool.trace(tag, "onResume", LogTool.InAndOut.Out);

    }

    @Override
    public void onStart() {
        LogTool.trace(tag, "onStart", LogTool.InAndOut.In);
        // Set before super.onStart, so the name is already in place while the base class's onStart
        // runs.
        screenName = "QuickService";
        super.onStart();
        LogTool.trace(tag, "onStart", LogTool.InAndOut.Out);

    }

    @Override
    public void onStop() {
        LogTool.trace(tag, "<onStop>", LogTool.InAndOut.In);
        LogTool.trace(tag, "<onStop>", LogTool.InAndOut.Out);
        super.onStop();
    }

    // Onclick event of each FAQ title
    private final ItemClickAdapter.OnItemClickListener itemClickListener = new ItemClickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {

            LogTool.trace(tag, "rv_listener", LogTool.InAndOut.In);
            // get each's URL & Name and put to intent
            Intent i = new Intent(context, FAQDetailActivity.class);
            // The position from the adapter indexes the same items list that loadItems filled.
            String TabTitle = items.get(position).get("Name");
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.putExtra("Name", TabTitle);

            String level = items.get(position).get("level");
            // A missing or empty level sends only "URL". The detail screen then opens that page
            // instead of tabs.
            if (level == null || level.isEmpty()) {
                String url = items.get(position).get("URL");
                i.putExtra("URL", url);
            } else {
                String search_Key = items.get(position).get("faq_search_keyword");
                // The event is tracked only for items that have a level. For example, a keyword of
                // "k" gives the label analyticsPath + "/k".
                AnalyticsTracker.trackEvent("category", "clicked", analyticsPath + "/" + search_Key);
                i.putExtra("level", level);
                i.putExtra("searchKey", search_Key);
            }

            // The detail screen receives either a "URL" extra or a "level" and "searchKey" pair,
            // never both, plus the "Name" extra.
            context.startActivity(i);
            LogTool.trace(tag, "rv_listener", LogTool.InAndOut.Out);

        }
    };

}
