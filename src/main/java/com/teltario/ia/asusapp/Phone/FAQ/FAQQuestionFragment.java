/*
 * Lists the FAQ articles found for a search key in a ListView and opens an article's URL when it
 * is tapped. onCreateView wires the list to a FAQQuestListAdapter over the questions field. It
 * then starts a thread that asks MyGlobalVars.Api.getSearchFAQ for page "1" and posts the results
 * back to the main thread, where they are added and the adapter refreshed. Only that first page is
 * fetched.
 */
package com.teltario.ia.asusapp.Phone.FAQ;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.Support.FAQ.FAQQuestListAdapter;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The questions tab of the FAQ detail screen: the FAQ articles that the topic's "searchKey" finds;
 * a tap opens the article's url.
 */
public class FAQQuestionFragment extends Fragment {
    /**
     * The one list shared by the adapter, the click listener and the posted update; it changes
     * only on the main thread.
     */
    private final ArrayList<HashMap<String, String>> questions = new ArrayList<HashMap<String, String>>();
    private FAQQuestListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("myasus", "<FAQQuestionFragment><onCreateView><In>");
        View v = inflater.inflate(R.layout.faq_detail_quest, container, false);
        ListView list = (ListView) v.findViewById(R.id.faq_quest_lv);
        adapter = new FAQQuestListAdapter(getActivity(), questions);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes questions directly, and that entry's "URL" value goes to
                // LaunchBrowser.
                LaunchBrowser.loadFromURL(getActivity(), questions.get(position).get("URL"));
            }
        });
        final String searchKey = getArguments().getString("searchKey");
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; "1" asks for the first page, and only the
                // "SearchResult" entry of the answer is kept.
                final ArrayList<HashMap<String, String>> found = MyGlobalVars.Api.getSearchFAQ(searchKey, "1").get("SearchResult");
                // Posting to the main looper keeps the change to questions and the refresh on the
                // UI thread, where the adapter reads them.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        questions.addAll(found);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
        return v;
    }
}
