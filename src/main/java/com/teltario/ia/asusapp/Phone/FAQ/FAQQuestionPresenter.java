package com.teltario.ia.asusapp.Phone.FAQ;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teltario.ia.asusapp.ActivityCallbacks;
import com.teltario.ia.asusapp.Component.SupportIncrementalLoadingRecyclerView;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;

import core.shared.app.api.model.FaqQuestionItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the questions of a category (the FAQ articles its key finds), a page at a time off the main
 * thread, and adds them to the attached screen's question list.
 */
public class FAQQuestionPresenter {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity screen;
    private String key = "";

    public void attach(ActivityCallbacks callbacks) {
        screen = (Activity) callbacks;
    }

    public void detach() {
        screen = null;
    }

    /** The first page of the questions that the category's key finds. */
    public void load(String key) {
        this.key = key;
        fetch(1);
    }

    /** The page after the given number of pages already shown, of the category loaded. */
    public void loadPage(String categoryId, int page) {
        fetch(page + 1);
    }

    private void fetch(final int page) {
        Log.d("myasus", "<FAQQuestionPresenter><fetch><In>" + page);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<FaqQuestionItem> items = new ArrayList<>();
                for (HashMap<String, String> hit : MyGlobalVars.Api.getSearchFAQ(key, String.valueOf(page)).get("SearchResult")) {
                    items.add(new FaqQuestionItem(hit.get("Title"), hit.get("URL")));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (screen != null) {
                            SupportIncrementalLoadingRecyclerView list = screen.findViewById(R.id.faq_quest_lv);
                            ((FAQQuestionAdapter) list.getAdapter()).addItems(items);
                            list.finishLoading();
                        }
                    }
                });
            }
        }).start();
    }
}
