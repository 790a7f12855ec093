/*
 * Runs the pad FAQ (sw800dp) as the first child of a tab group that ShadowLocalActivityManager
 * runs, so the group's current child is a live Robolectric activity. One test walks the topics
 * list and the question and video pages of the view pager. It then uses the hub's filter menu,
 * opens an article as a new child and goes back, loads a second topic, and opens a topic that
 * shows a web page fragment. Lists fill asynchronously, so each check waits on a row count.
 */
package com.teltario.ia.asusapp.home.FAQ;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.back;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.current;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ShadowLocalActivityManager;
import com.teltario.ia.asusapp.UIComponent.TabChildren;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.StandInServer;

/** The pad FAQ: topics, two topics' questions, an article, videos, a page topic. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp", shadows = ShadowLocalActivityManager.class)
public class FAQActivityTest {

    @Test
    public void topicsShowQuestionsVideosArticlesAndPages() throws Exception {
        StandInServer.ensureStarted();
        MainActivity main = TabChildren.hub();
        // group() starts FAQActivity in the new group, and current(home) returns it from the
        // manager.
        TabGroupActivity home = TabChildren.group(FAQActivity.class, new Bundle());
        FAQActivity faq = current(home);
        ListView topics = faq.findViewById(R.id.faq_list);
        waitUntil(() -> topics.getAdapter() != null && topics.getAdapter().getCount() == 4);

        ListView questions = list(faq, 0, R.id.faq_question_lv, 3);
        // Makes faq the hub's current tab child, so the hub's menu item goes to it and opens the
        // filter dialog.
        TabChildren.show(main, faq);
        shadowOf(main).clickMenuItem(R.id.menu_faq_filter);
        assertEquals(main.getString(R.string.faq_filter_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ListView videos = list(faq, 1, R.id.faq_vedio_lv, 2);
        videos.performItemClick(null, 1, 1);
        assertEquals("http://www.youtube.com/watch?v=bat0002", shadowOf(faq).getNextStartedActivity().getDataString());
        // A question click starts FaqQuestionContent as the group's next child, which becomes
        // current. back() finishes it from the group, so faq is on top again for the next topic.
        questions.performItemClick(null, 0, 0);
        FaqQuestionContent article = current(home);
        assertEquals("https://www.product-site.example/support/faq/1001.htm", shadowOf(article.w).getLastLoadedUrl());
        back(home);

        topics.performItemClick(null, 1, 1);
        list(faq, 0, R.id.faq_question_lv, 2);

        // Topic 3 puts a FaqWebViewFrag into faq_content instead of a question list. Committing
        // the pending transactions first makes findFragmentById see it.
        topics.performItemClick(null, 3, 3);
        faq.getSupportFragmentManager().executePendingTransactions();
        FaqWebViewFrag page = (FaqWebViewFrag) faq.getSupportFragmentManager().findFragmentById(R.id.faq_content);
        assertEquals("https://www.product-site.example/support/faq/warranty.htm", shadowOf(page.w).getLastLoadedUrl());
    }

    /**
     * Commits pending fragment work, takes the page's fragment from the pager adapter, and waits
     * until its view exists with exactly rows rows. waitUntil tries 200 times with 25 ms sleeps,
     * about five seconds, then fails its assertion.
     */
    private static ListView list(FAQActivity faq, int page, int id, int rows) throws Exception {
        faq.getSupportFragmentManager().executePendingTransactions();
        Fragment f = faq.getFaqViewPagerAdapter().getItem(page);
        waitUntil(() -> f.getView() != null && ((ListView) f.getView().findViewById(id)).getCount() == rows);
        return f.getView().findViewById(id);
    }
}
