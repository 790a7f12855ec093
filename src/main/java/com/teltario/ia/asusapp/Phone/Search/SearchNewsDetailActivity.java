/*
 * Shows one news item found by search. The intent supplies a toolbar title, the news title, a
 * preview text and a hashed id, and the preview fills the body until the full content arrives.
 * loadNewsDetail fetches the detail list for the hashed id on an AsyncTask while progressDialog is
 * shown. It then replaces the body with the first entry's NewsContent, or opens a no-data or
 * load-failed dialog. The sharing menu item is made visible; choosing it sends a plain-text
 * ACTION_SEND through a chooser, with the title as subject and a URL built from the language and
 * hashed id as text.
 */
package com.teltario.ia.asusapp.Phone.Search;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.teltario.api.ApiClient;
import com.teltario.api.news.NewsDetailRequest;
import com.teltario.ia.asusapp.GetCountryParameter;
import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchNewsDetailActivity extends BaseActivity {
    private final String logTag = "SearchNewsDetailActivity";
    /**
     * These three fields are filled from intent extras in onCreate, and a missing extra replaces
     * the empty default with null.
     */
    private String newsTitle = "";
    private String newsPreview = "";
    private String newsHashedId = "";
    /**
     * The body view is kept as a field because onPostExecute of the loading task writes the
     * fetched content into it.
     */
    private TextView newsContent;

    /**
     * Activity Life Cycle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogTool.trace(logTag, logTag, InAndOut.In);

        setContentView(R.layout.phone_search_news);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        /* the name of screen is passed in the key "title" extra. */
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        // These extras must be read before initViews(), which shows the title and preview and
        // starts the load with newsHashedId.
        newsTitle = getIntent().getStringExtra("NewsTitle");
        newsPreview = getIntent().getStringExtra("NewsPreview");
        newsHashedId = getIntent().getStringExtra("NewsHashedid");

        initViews();

        LogTool.trace(logTag, logTag, InAndOut.Out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogTool.trace(logTag, "onCreateOptionsMenu", InAndOut.In);
        
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        
        // Only menu_sharing from the shared main menu is switched on here; the other entries keep
        // the visibility the menu resource gives them.
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.menu_sharing);
            item.setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogTool.trace(logTag, "onDestroy", InAndOut.In);

        LogTool.trace(logTag, "onDestroy", InAndOut.Out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogTool.trace(logTag, "onOptionsItemSelected", InAndOut.In);

        switch (item.getItemId()) {
            case R.id.menu_sharing:
                shareNews();
                break;
            default:
                break;
        }

        LogTool.traceReturn(logTag, "onOptionsItemSelected");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogTool.trace(logTag, "onResume", InAndOut.In);

        LogTool.trace(logTag, "onResume", InAndOut.Out);
    }

    /**
     * Methods for Share URL
     */
    private void sendShareIntent() {
        LogTool.trace(logTag, "searchShare", InAndOut.In);

        Intent sharingIntent = null;
        // Only ActivityNotFoundException is caught; it is logged and the screen stays as it is.
        try {
            sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            sharingIntent.setType("text/plain");
            // The subject carries the news title; the body carries the share URL built below.
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, newsTitle);
            String shareBody = createShareUrl();
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            // createChooser lets the user pick the target app, with menu_share as the chooser
            // title; FLAG_ACTIVITY_NO_ANIMATION sits on the inner send intent, not on the chooser.
            context.startActivity(Intent.createChooser(sharingIntent, getResources().getText(R.string.menu_share)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            LogTool.error(logTag, "searchShare", e);
        }

        LogTool.trace(logTag, "searchShare", InAndOut.Out);
    }

    private String createShareUrl() {
        LogTool.trace(logTag, "createShareUrl", InAndOut.In);

        String ssoid;

        // The language picks how SearchNewsShareURL is filled: CN passes only the hashed id, GLOBAL passes
        // an empty region prefix, and any other value passes the region path plus "/" before the
        // id, e.g. region path "tw" gives prefix "tw/".
        if (MyGlobalVars.language == CountryUtility.CN) {
            // In this branch getString formats the resource with newsHashedId as its only
            // argument.
            ssoid = getResources().getString(R.string.SearchNewsShareURL, newsHashedId);
        } else if (MyGlobalVars.language == CountryUtility.GLOBAL) {
            ssoid = String.format(getResources().getString(R.string.SearchNewsShareURL), "", newsHashedId);
        } else {
            ssoid = String.format(getResources().getString(R.string.SearchNewsShareURL), GetCountryParameter.getInstance().getRegionPath() + "/", newsHashedId);
        }

        // The built URL goes to the debug log under the MyDeviceApp tag instead of logTag.
        LogTool.debug("MyDeviceApp", "URL: " + ssoid);
        return ssoid;
    }

    /**
     * Private methods
     */
    private void initViews() {
        LogTool.trace(logTag, "findView", InAndOut.In);
        ((TextView) findViewById(R.id.title)).setText(newsTitle);
        newsContent = (TextView) findViewById(R.id.news_content);
        // The preview is shown at once, so the screen has text while the detail request runs.
        newsContent.setText(newsPreview);
        // The load starts only after newsContent is assigned, because onPostExecute writes into
        // it.
        loadNewsDetail();
        LogTool.trace(logTag, "findView", InAndOut.Out);
    }

    private void loadNewsDetail() {
        LogTool.trace(logTag, "loadNewsDetail", InAndOut.In);

        // The task takes no input and reports no progress, and its result is a list of string
        // maps. onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a
        // worker thread.
        new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                // data stays null if the request throws. onPostExecute treats null as a load
                // failure and an empty list as no data.
                ArrayList<HashMap<String, String>> data = null;
                try {
                    NewsDetailRequest newsDetailRequest = new NewsDetailRequest(newsHashedId);
                    data = ApiClient.requestList(newsDetailRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogTool.error(logTag, "loadFaqDataThread", e);
                }
                return data;
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> newsDetailData) {

                // The dialog is dismissed before any branch, so it closes on success, empty result
                // and failure alike.
                progressDialog.dismiss();

                if (newsDetailData != null) {
                    if (newsDetailData.size() > 0) {
                        // Only the first map is read. For example, a list of three maps still
                        // shows just element 0's NewsContent in place of the preview.
                        newsContent.setText(newsDetailData.get(0).get("NewsContent"));
                    } else {
                        DialogUtil.showNoData(context);
                    }
                } else {
                    DialogUtil.showLoadFailed(context);
                }
            }

        }.execute();

        LogTool.trace(logTag, "loadNewsDetail", InAndOut.Out);
    }

    /**
     * The menu entry point wraps sendShareIntent between trace calls.
     */
    private void shareNews() {
        LogTool.trace(logTag, "share", InAndOut.In);

        sendShareIntent();

        LogTool.trace(logTag, "share", InAndOut.Out);
    }

}
