/*
 * Runs the old FAQ screens in a TabGroupActivity under ShadowLocalActivityManager, moving by
 * clicks and reading the top screen with current(home). The title grid has four topics; a topic
 * opens FAQDetailActivity, whose pager holds a questions page and a videos page that page()
 * fetches. back(home) pops screens so the grid can be clicked again. The second test pages to the
 * end and then filters, using PhoneSearchTest's pull and filterBySecondKey helpers.
 */
package com.teltario.ia.asusapp.Phone.Home.Support.FAQ;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.back;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.current;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.Phone.Search.PhoneSearchTest;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.PullToRefreshView;
import com.teltario.ia.asusapp.UIComponent.ShadowLocalActivityManager;
import com.teltario.ia.asusapp.UIComponent.TabChildren;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.server.StandInServer;

/** The old phone FAQ: topics, two topics' questions, an article, a topic's videos, a page topic. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class FAQTitleActivityTest {

    @Test
    public void topicsOpenQuestionsArticlesVideosAndPages() throws Exception {
        StandInServer.ensureStarted();
        MainActivity main = TabChildren.hub();
        TabGroupActivity home = TabChildren.group(FAQTitleActivity.class, new Bundle());
        FAQTitleActivity titles = current(home);
        GridView grid = titles.findViewById(R.id.faq_title_gv);
        waitUntil(() -> grid.getAdapter().getCount() == 4);

        // Topic 0 opens the battery detail, whose questions page lists three.
        grid.performItemClick(null, 0, 0);
        FAQDetailActivity battery = current(home);
        ListView questions = page(battery, 0).findViewById(R.id.faq_quest_lv);
        waitUntil(() -> questions.getCount() == 3);
        TabChildren.show(main, battery);
        // The detail is shown in main first, because the filter item is on the hub's menu; it
        // opens an alert titled faq_filter_title.
        shadowOf(main).clickMenuItem(R.id.menu_faq_filter);
        assertEquals(main.getString(R.string.faq_filter_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ListView videos = page(battery, 1).findViewById(R.id.faq_quest_lv);
        waitUntil(() -> videos.getCount() == 2);
        // A video row starts an activity with the watch URL as its data, rather than pushing a
        // screen in the group.
        videos.performItemClick(null, 0, 0);
        assertEquals("http://www.youtube.com/watch?v=bat0001", shadowOf(home).getNextStartedActivity().getDataString());
        // A question row pushes a screen whose intent carries the article's url extra.
        questions.performItemClick(null, 1, 1);
        assertEquals("https://www.product-site.example/support/faq/1002.htm", current(home).getIntent().getStringExtra("url"));
        // Two backs: from the article to the topic, then from the topic to the grid.
        back(home);
        back(home);

        grid.performItemClick(null, 1, 1);
        ListView wifi = page(current(home), 0).findViewById(R.id.faq_quest_lv);
        waitUntil(() -> wifi.getCount() == 2);
        back(home);

        // Topic 3 is a page topic: its detail shows the webview and loads the warranty URL
        // directly.
        grid.performItemClick(null, 3, 3);
        WebView web = ((FAQDetailActivity) current(home)).webview;
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("https://www.product-site.example/support/faq/warranty.htm", shadowOf(web).getLastLoadedUrl());
    }

    /** Past the last page a filter starts a new search, whose footer pulls again. */
    @Test
    public void aFilterAfterTheLastPagePullsAgain() throws Exception {
        StandInServer.ensureStarted();
        MainActivity main = TabChildren.hub();
        TabGroupActivity home = TabChildren.group(FAQTitleActivity.class, new Bundle());
        GridView grid = ((FAQTitleActivity) current(home)).findViewById(R.id.faq_title_gv);
        waitUntil(() -> grid.getAdapter().getCount() == 4);
        grid.performItemClick(null, 0, 0);
        FAQDetailActivity battery = current(home);
        View page = page(battery, 0);
        ListView questions = page.findViewById(R.id.faq_quest_lv);
        waitUntil(() -> questions.getCount() == 3);
        PullToRefreshView footer = page.findViewById(R.id.pull_refresh_view);
        // Async tasks run inline, so each pull and search finishes before the next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PhoneSearchTest.pull(footer); // page 2 is empty: the end
        PhoneSearchTest.filterBySecondKey(main, battery);
        // The filter starts a new search that shows one question.
        waitUntil(() -> questions.getCount() == 1);
        int[] pulls = {0};
        // The footer listener is replaced to count pulls; one counted pull means the footer still
        // pulls after the earlier end.
        footer.setOnFooterRefreshListener(v -> pulls[0]++);
        PhoneSearchTest.pull(footer);
        assertEquals(1, pulls[0]);
    }

    /**
     * Runs pending fragment transactions, takes the adapter's item at that position, and waits
     * until it has a view.
     */
    private static View page(FAQDetailActivity detail, int position) throws Exception {
        detail.getSupportFragmentManager().executePendingTransactions();
        Fragment f = detail.getFaqViewPagerAdapter().getItem(position);
        waitUntil(() -> f.getView() != null);
        return f.getView();
    }
}
