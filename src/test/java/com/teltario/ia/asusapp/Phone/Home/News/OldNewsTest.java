/*
 * Drives the old news screens inside a hub tab and checks that items load in pages and that
 * tapping an item opens an article whose title matches the row at the same position in
 * MyGlobalVars.indexNewsData. Both list tests clear that global list before the screen starts,
 * because their assertions index into it by position. The opens helper clicks an item, takes the
 * article the tab started, and compares titles. It then makes the hub show that article so the
 * hub's share item can be clicked and the chooser intent checked. A third test checks how an
 * article's HTML is rewritten before the WebView loads it.
 */
package com.teltario.ia.asusapp.Phone.Home.News;

import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.waitFor;
import static com.teltario.ia.asusapp.Video.OldVideoTest.child;
import static com.teltario.ia.asusapp.Video.OldVideoTest.hub;
import static com.teltario.ia.asusapp.Video.OldVideoTest.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabChildren;
import com.teltario.ia.asusapp.Video.OldVideoTest.Tab;
import com.teltario.ia.asusapp.more.NewNews.News_WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The old hub's news, phone list and pad grid: pages from the news service, two articles opened. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OldNewsTest {

    /** Opens an article and shares it with the hub's share item. */
    private static void opens(Tab tab, AdapterView<?> list, int position, Class<? extends Activity> page, int titleId) throws Exception {
        // The click passes a null view and uses the row index as both position and id, so the
        // screen must act on the index alone.
        list.performItemClick(null, position, position);
        Activity article = child(tab, page, next(tab));
        // The title shown is compared with the row at the same position in indexNewsData, so the
        // list and the global data must keep the same order.
        assertEquals(MyGlobalVars.indexNewsData.get(position).get("NewsTitle"), ((TextView) article.findViewById(titleId)).getText().toString());
        // The article is shown in MyGlobalVars.mMain before the menu click, because the share item
        // is clicked on mMain's menu and not on the article's own.
        TabChildren.show(MyGlobalVars.mMain, article);
        shadowOf(MyGlobalVars.mMain).clickMenuItem(R.id.menu_sharing);
        // The chooser is taken from the tab's started activities, and getNextStartedActivity
        // consumes it, so each call of this helper checks its own share.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(tab).getNextStartedActivity().getAction());
    }

    @Test
    public void phoneListPagesOnAndOpensTwoArticles() throws Exception {
        Tab tab = hub();
        // Cleared so that the positions asserted below count only the rows this screen loads.
        MyGlobalVars.indexNewsData.clear();
        Activity news = child(tab, NewsActivity.class, new Intent());
        final AdapterView<?> list = news.findViewById(R.id.cio_title_frag_lv);
        // The first page holds ten items.
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals(10, list.getAdapter().getCount());
        // Pulling past the end loads the next (short) page; pulling again finds no more.
        View pullView = news.findViewById(R.id.pull_refresh_view);
        // Two pulls: the first adds a short page of two rows (10 becomes 12); after the second the
        // wait is already met, and the assert below checks that no further rows arrived.
        for (int pull = 0; pull < 2; pull++) {
            // The view is given a real size before each pull so the touch events land inside it.
            pullView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            pullView.layout(0, 0, 1080, 20000);
            // A press at y 500 moved to y 100 is a 400-pixel upward drag past the end of the list.
            pullView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
            pullView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100, 0));
            waitFor(() -> list.getAdapter().getCount() == 12);
        }
        assertEquals(12, list.getAdapter().getCount());
        // Position 0 is on the first page and 11 is the last row of the second, so one article
        // from each page is opened.
        opens(tab, list, 0, News_Detail_Fragment.class, R.id.phone_news_title);
        opens(tab, list, 11, News_Detail_Fragment.class, R.id.phone_news_title);
    }

    @Test
    public void articleWithPlainImageTagsOpens() throws Exception {
        // Two image tags: the first has no size, the second already carries percent width and
        // height.
        Activity article = child(hub(), News_Detail_Fragment.class, new Intent().putExtra("Title", "Images")
                .putExtra("WebContent", "<p><img src=\"a.jpg\"></p><p><img src=\"b.jpg\" width=\"100%\" height=\"100%\" /></p>"));
        // Only the tag without a size gains width 340 and height 255, written before its src; the
        // sized tag passes through unchanged.
        assertEquals("<p><img width=\"340\" height=\"255\" src=\"a.jpg\"></p><p><img src=\"b.jpg\" width=\"100%\" height=\"100%\" /></p>",
                shadowOf((WebView) article.findViewById(R.id.phone_news_content)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void padGridOpensTwoArticles() throws Exception {
        Tab tab = hub();
        MyGlobalVars.indexNewsData.clear();
        // The pad screen is the NewNews NewsActivity, named in full because this package has its
        // own NewsActivity.
        Activity news = child(tab, com.teltario.ia.asusapp.more.NewNews.NewsActivity.class, new Intent());
        final AdapterView<?> grid = news.findViewById(R.id.news_grid);
        // The pad grid shows twelve items at once, with no pull needed.
        waitFor(() -> grid.getAdapter().getCount() == 12);
        assertEquals(12, grid.getAdapter().getCount());
        opens(tab, grid, 1, News_WebView.class, R.id.news_title);
        opens(tab, grid, 10, News_WebView.class, R.id.news_title);
    }
}
