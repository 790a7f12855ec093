/*
 * Checks the news list and article screens. The first test loads NewsActivity from StandInServer
 * and polls, repeatedly laying out the list, until twelve rows exist: a page of ten plus a short
 * page of two. It then taps the first row and opens NewsDetailActivity from the resulting intent
 * to compare titles. The second test builds an article with a mailto link and shows the link is
 * handled without leaving the article when no mail app resolves.
 */
package com.teltario.ia.asusapp.Phone.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;

import standin.server.StandInServer;

/** The news: pages of ten until a short one, and a tap opens the article. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NewsTest {

    @Test
    public void pagesThroughTheNewsAndOpensAnArticle() throws Exception {
        StandInServer.ensureStarted();
        Activity screen = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ListView list = null;
        // Loops at most 100 times. Each round advances the main looper by 100 ms, sleeps 30 ms for
        // background work and lays the list out again, stopping once it holds at least 12 rows.
        for (int i = 0; i < 100 && (list == null || list.getCount() < 12); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
            // The list is fetched fresh each round, being the first child of news_frag.
            list = (ListView) ((android.view.ViewGroup) screen.findViewById(R.id.news_frag)).getChildAt(0);
            // The 8000-pixel height keeps all rows laid out, so getChildAt(0) exists and scrolling
            // can trigger the next page.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 8000);
        }
        assertEquals(12, list.getCount());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity article = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
        TextView title = article.findViewById(R.id.phone_news_title);
        assertEquals(open.getStringExtra("Title"), title.getText().toString());
        // The tapped row's title, the intent's Title extra and the article's heading must all
        // agree.
        assertEquals(((TextView) list.getChildAt(0).findViewById(R.id.news_title)).getText(), open.getStringExtra("Title"));
    }

    @Test
    public void aMailLinkWithNoMailAppLeavesTheArticleOpen() {
        // With checkActivities on, starting an activity that nothing resolves throws, just as a
        // device with no mail app would.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent open = new Intent().putExtra("Title", "Spring news").putExtra("WebContent", "<a href=\"mailto:news@example.com\">Mail us</a>");
        Activity article = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
        WebView content = article.findViewById(R.id.phone_news_content);
        // A true return means the client handled the mailto URL itself without letting the
        // unresolved intent escape.
        assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "mailto:news@example.com"));
    }
}
