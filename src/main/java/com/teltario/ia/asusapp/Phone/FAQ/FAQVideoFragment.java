/*
 * Lists the video guides for the fragment's "level" argument and plays one when tapped.
 * onCreateView sets up an empty list and adapter first. A background thread then fetches the
 * videos with MyGlobalVars.Api.getQuickServiceVideo and posts the result to the main thread.
 * There, the maps go into videos and their titles into the adapter, both in the same order. The
 * click handler depends on that shared order: row n is videos entry n, and that entry's "URL" goes
 * to an ACTION_VIEW intent.
 */
package com.teltario.ia.asusapp.Phone.FAQ;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;

import java.util.ArrayList;
import java.util.HashMap;

/** The video tab of the FAQ detail screen: the video guides of the topic's "level"; a tap plays one. */
public class FAQVideoFragment extends Fragment {
    /**
     * The fetched video maps, kept index for index with the adapter's titles. It is filled and
     * read only on the main thread: it is filled in the posted runnable and read in the click
     * handler.
     */
    private final ArrayList<HashMap<String, String>> videos = new ArrayList<HashMap<String, String>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("myasus", "<FAQVideoFragment><onCreateView><In>");
        View v = inflater.inflate(R.layout.faq_vedio_list, container, false);
        ListView list = (ListView) v.findViewById(R.id.faq_quest_lv);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // If no installed app can handle the URL, the ActivityNotFoundException is
                    // only logged, so the tap has no visible effect.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videos.get(position).get("URL"))));
                } catch (ActivityNotFoundException e) {
                    Log.d("myasus", "<FAQVideoFragment><onItemClick><Exception>" + e);
                }
            }
        });
        // The fragment must be created with arguments. Without them, getArguments() returns null
        // and this line throws.
        final String level = getArguments().getString("level");
        // Bound to the main looper so that videos and the adapter change only on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, so the fetch does not block the UI.
                final ArrayList<HashMap<String, String>> found = MyGlobalVars.Api.getQuickServiceVideo(level);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both lists grow in one main-thread step, so no tap can see a title whose
                        // map is not yet in videos.
                        videos.addAll(found);
                        for (HashMap<String, String> video : found) {
                            // ArrayAdapter.add notifies the ListView by default, so each title
                            // appears without a separate refresh call.
                            adapter.add(video.get("Title"));
                        }
                    }
                });
            }
        }).start();
        return v;
    }
}
