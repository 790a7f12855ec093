/*
 * Builds the FAQ category list on a worker thread from the topic maps that
 * MyGlobalVars.Api.getQuickService returns. It then posts to the main thread to hand the items to
 * the adapter of the screen's faq_title_rv. attach and detach set that screen, and a detach before
 * the post drops the result.
 */
package com.teltario.ia.asusapp.Phone.FAQ;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.ActivityCallbacks;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;

import core.shared.app.api.model.FaqCategoryItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the FAQ categories (the FAQ topics: level as id, search keyword as key, name as title) off
 * the main thread and shows them in the attached screen's category list.
 */
public class FAQCategoryPresenter {
    /**
     * Main-looper handler, so the adapter update runs on the UI thread whichever thread calls
     * load.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity screen;

    public void attach(ActivityCallbacks callbacks) {
        // The callbacks object is cast to Activity, so only an Activity may be attached; anything
        // else throws ClassCastException.
        screen = (Activity) callbacks;
    }

    public void detach() {
        screen = null;
    }

    public void load() {
        Log.d("myasus", "<FAQCategoryPresenter><load><In>");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<FaqCategoryItem> items = new ArrayList<>();
                // Runs on the worker thread, keeping the service call off the main thread.
                for (HashMap<String, String> topic : MyGlobalVars.Api.getQuickService()) {
                    // Each map's "level", "faq_search_keyword" and "Name" become the item's id,
                    // key and title, in that order.
                    items.add(new FaqCategoryItem(topic.get("level"), topic.get("faq_search_keyword"), topic.get("Name")));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have been detached while the thread ran; the list's
                        // adapter must be a FAQCategoryAdapter for the cast below.
                        if (screen != null) {
                            RecyclerView list = screen.findViewById(R.id.faq_title_rv);
                            ((FAQCategoryAdapter) list.getAdapter()).setItems(items);
                        }
                    }
                });
            }
        }).start();
    }
}
