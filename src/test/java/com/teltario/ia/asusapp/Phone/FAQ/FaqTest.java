/*
 * Robolectric tests of the newer FAQ screens. FAQTitleActivity lists four topics, and open clicks
 * one and builds FAQDetailActivity from the intent it started. That detail screen's pager holds
 * the questions list at child 0 and the videos list at child 1, while a single-page topic makes it
 * start a browser intent. A search typed on the title screen and a category clicked in
 * FAQCategoryActivity both lead to FAQQuestionListActivity, whose rows open article URLs. The last
 * test scrolls SupportIncrementalLoadingRecyclerView to check that it asks for the next page at
 * its end, and asks again only after that page has arrived.
 */
package com.teltario.ia.asusapp.Phone.FAQ;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.Component.SupportIncrementalLoadingRecyclerView;
import com.teltario.ia.asusapp.R;

import core.shared.app.api.model.FaqCategoryItem;
import core.shared.app.api.model.FaqQuestionItem;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** The newer FAQ screens: topics, a topic's questions and videos, a page topic, search; the category list. */
@RunWith(RobolectricTestRunner.class)
public class FaqTest {

    /**
     * This runs once before the tests, so every screen built below finds StandInServer started.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted();
    }

    @Test
    public void topicsOpenTheirQuestionsAndVideosAndSearchFindsArticles() throws Exception {
        FAQTitleActivity titles = Robolectric.buildActivity(FAQTitleActivity.class).setup().get();
        RecyclerView topics = titles.findViewById(R.id.faq_title_rv);
        // Topics load asynchronously, so the test blocks until all four are in the adapter.
        waitUntil(() -> topics.getAdapter().getItemCount() == 4);

        // Topic 0 holds three questions and topic 1 holds two. Each call opens a new detail
        // screen.
        assertEquals(3, questionsOf(titles, topics, 0));
        assertEquals(2, questionsOf(titles, topics, 1));
        FAQDetailActivity battery = open(titles, topics, 0);
        // Pending fragment transactions are run first, so the pager's page views exist before they
        // are searched.
        battery.getFragmentManager().executePendingTransactions();
        // Pager child 1 is the videos page, which reuses faq_quest_lv as the id of its list.
        ListView videos = (ListView) ((android.view.ViewGroup) battery.findViewById(R.id.pager)).getChildAt(1).findViewById(R.id.faq_quest_lv);
        waitUntil(() -> videos.getCount() == 2);
        // Clicking the second video, at position 1, starts a view intent whose data is that
        // video's address.
        videos.performItemClick(null, 1, 0);
        assertEquals("http://www.youtube.com/watch?v=bat0002", shadowOf(battery).getNextStartedActivity().getDataString());

        // The warranty topic is one page: the detail screen opens it in the browser.
        FAQDetailActivity page = open(titles, topics, 3);
        assertEquals("https://www.product-site.example/support/faq/warranty.htm", shadowOf(page).getNextStartedActivity().getDataString());

        // The search box is reached by position: it is the first child of the second child of
        // root_layout.
        EditText search = (EditText) ((LinearLayout) ((android.view.ViewGroup) titles.findViewById(R.id.root_layout)).getChildAt(1)).getChildAt(0);
        search.setText("camera");
        // onEditorAction passes action code 0, IME_ACTION_UNSPECIFIED, to the box's editor action
        // listener, which starts the question list.
        search.onEditorAction(0);
        Intent found = shadowOf(titles).getNextStartedActivity();
        assertEquals(FAQQuestionListActivity.class.getName(), found.getComponent().getClassName());
        FAQQuestionListActivity list = Robolectric.buildActivity(FAQQuestionListActivity.class, found).setup().get();
        RecyclerView rows = list.findViewById(R.id.faq_quest_lv);
        // Searching for camera lists exactly one question.
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
    }

    @Test
    public void categoriesListTheirQuestionsAndAQuestionOpensItsArticle() throws Exception {
        FAQCategoryActivity categories = Robolectric.buildActivity(FAQCategoryActivity.class).setup().get();
        RecyclerView list = categories.findViewById(R.id.faq_title_rv);
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
        // A layout large enough is needed so that findViewHolderForAdapterPosition returns a
        // holder. Position 1 is the category whose list then shows two questions.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        FAQQuestionListActivity wifi = Robolectric.buildActivity(FAQQuestionListActivity.class,
                shadowOf(categories).getNextStartedActivity()).setup().get();
        RecyclerView questions = wifi.findViewById(R.id.faq_quest_lv);
        waitUntil(() -> questions.getAdapter().getItemCount() == 2);
        questions.measure(0, 0);
        questions.layout(0, 0, 1000, 2000);
        // The first question of that category starts a view intent for its article page.
        questions.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("https://www.product-site.example/support/faq/1004.htm", shadowOf(wifi).getNextStartedActivity().getDataString());
    }

    @Test
    public void theQuestionListAsksForTheNextPageAtItsEndAgainOnceAPageHasArrived() throws Exception {
        // The list is opened directly for a FaqCategoryItem, and its first load yields one
        // question.
        FAQQuestionListActivity list = Robolectric.buildActivity(FAQQuestionListActivity.class,
                new Intent().putExtra("FaqCategoryItem", new FaqCategoryItem("", "camera", "Camera"))).setup().get();
        SupportIncrementalLoadingRecyclerView rows = list.findViewById(R.id.faq_quest_lv);
        FAQQuestionAdapter adapter = (FAQQuestionAdapter) rows.getAdapter();
        waitUntil(() -> adapter.getItemCount() == 1);
        final int[] asked = {0}, arrived = {0};
        // The listener wraps the screen's own onLoadMore, so each request is counted and still
        // carried out.
        rows.setOnBackgroundLoadingListener(view -> { asked[0]++; list.onLoadMore(view); });
        // A page longer than the screen.
        ArrayList<FaqQuestionItem> page = new ArrayList<>();
        for (int i = 0; i < 20; i++) page.add(new FaqQuestionItem("Question " + i, "https://www.product-site.example/support/faq/" + i + ".htm"));
        adapter.addItems(page);
        // The observer is registered after addItems, so it counts only the onChanged calls made by
        // loads that arrive afterwards.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                arrived[0]++;
            }
        });
        // Exact specs fix the view at 1000 by 500 pixels, which is shorter than twenty-one rows,
        // so there is room to scroll.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 500);

        // The large scroll reaches the end, and a 10-pixel scroll back triggers the listener.
        // After this, asked is 1.
        rows.scrollBy(0, 100000);
        rows.scrollBy(0, -10);
        assertEquals(1, asked[0]);
        // Once the requested page lands, arrived is 1. One more 10-pixel scroll then raises asked
        // to 2.
        waitUntil(() -> arrived[0] == 1);
        rows.scrollBy(0, -10);
        assertEquals(2, asked[0]);
    }

    /**
     * Laying out 4000 pixels tall gives the clicked position a view holder. The detail screen is
     * then built from the intent the click started on the title screen.
     */
    private static FAQDetailActivity open(FAQTitleActivity titles, RecyclerView topics, int position) throws Exception {
        topics.measure(0, 0);
        topics.layout(0, 0, 1000, 4000);
        topics.findViewHolderForAdapterPosition(position).itemView.performClick();
        return Robolectric.buildActivity(FAQDetailActivity.class, shadowOf(titles).getNextStartedActivity()).setup().get();
    }

    /**
     * This returns the row count of pager page 0 as soon as that count is above zero, so callers
     * compare the first loaded count.
     */
    private static int questionsOf(FAQTitleActivity titles, RecyclerView topics, int position) throws Exception {
        FAQDetailActivity detail = open(titles, topics, position);
        detail.getFragmentManager().executePendingTransactions();
        ListView questions = (ListView) ((android.view.ViewGroup) detail.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.faq_quest_lv);
        waitUntil(() -> questions.getCount() > 0);
        return questions.getCount();
    }
}
