/*
 * Drives the search tab from the hub's search box. search submits a query, checks that tab 4 is
 * current and returns the top PhoneSearchActivity. hits waits until one page's list has an exact
 * count. The first test opens news, product and FAQ hits for one keyword, then checks a second
 * keyword and one with no matches. The second test reaches the end of the FAQ paging, applies a
 * filter and checks that the footer pull fires again. pull and filterBySecondKey are public
 * static, so other test classes can call them.
 */
package com.teltario.ia.asusapp.Phone.Search;

import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatWeb;
import com.teltario.ia.asusapp.Phone.Home.Products.ProductView.PhoneProductView;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ChildTabGroup;
import com.teltario.ia.asusapp.UIComponent.PullToRefreshView;
import com.teltario.ia.asusapp.UIComponent.TabChildren;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.server.StandInServer;

/** The phone search tab: a keyword's news, products and FAQ in their pages; a hit opens its page. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSearchTest {

    /** The search tab's screen for key, searched from the hub's search box. */
    static PhoneSearchActivity search(MainActivity main, String key) {
        // Passing true submits the query, which must switch the hub to tab 4.
        main.searchView.setQuery(key, true);
        assertEquals(4, main.MainTabHost.getCurrentTab());
        // Both tests set tabphoneSearch to a ChildTabGroup before calling this, or the cast would
        // fail.
        return ((ChildTabGroup) MyGlobalVars.tabphoneSearch).top(PhoneSearchActivity.class);
    }

    static ListView hits(PhoneSearchActivity s, int page, int id, int n) throws Exception {
        // The pager's fragment views hold the lists: page 0 news, 1 products, 2 FAQ, as the tests
        // use them.
        View v = s.getTabPagerAdapter().getItem(page).getView();
        ListView list = v.findViewById(id);
        // This waitFor does not fail by itself, so the count is asserted again.
        waitFor(() -> list.getAdapter().getCount() == n);
        assertEquals(n, list.getAdapter().getCount());
        return list;
    }

    @Test
    public void keywordsFindNewsProductsAndFaq() throws Exception {
        StandInServer.ensureStarted();
        MainActivity main = TabChildren.hub();
        MyGlobalVars.language = CountryUtility.TW;

        // The search tab, opened once before.
        MyGlobalVars.tabphoneSearch = (ChildTabGroup) ChildTabGroup.start(PhoneSearchActivity.class, new Intent()).getParent();
        PhoneSearchActivity book = search(main, "book");
        ChildTabGroup tab = (ChildTabGroup) book.getParent();
        assertEquals(3, book.getTabPagerAdapter().getCount());
        // book gives 4 news hits, and tapping the first pushes Search_News_Fragment onto the tab.
        hits(book, 0, R.id.searchlistview, 4).performItemClick(null, 0, 0);
        Search_News_Fragment article = tab.top(Search_News_Fragment.class);
        assertEquals("Notebook 14 gets a firmware update", ((TextView) article.findViewById(R.id.title)).getText().toString());
        assertEquals("The update improves battery life and Wi-Fi stability.", ((TextView) article.findViewById(R.id.news_content)).getText().toString());
        ListView faqs = hits(book, 2, R.id.faq_quest_lv, 2);
        // The FAQ filter is a hub menu item, so the search screen is shown in the hub before the
        // menu is clicked.
        TabChildren.show(main, book);
        shadowOf(main).clickMenuItem(R.id.menu_faq_filter);
        assertEquals(main.getString(R.string.faq_filter_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        hits(book, 1, R.id.searchlistview, 2).performItemClick(null, 0, 0);
        // The product tap passes the product name to PhoneProductView as BlockImg.
        assertEquals("Book 14", tab.top(PhoneProductView.class).getIntent().getStringExtra("BlockImg"));
        // run is set false so the FAQ tap's Intent can be read from tab.intents; it is restored
        // before the next searches.
        tab.run = false;
        faqs.performItemClick(null, 0, 0);
        Intent faq = tab.intents.get(tab.intents.size() - 1);
        assertEquals(LiveChatWeb.class.getName(), faq.getComponent().getClassName());
        assertEquals("https://www.product-site.example/support/faq/1003.htm", faq.getStringExtra("url"));

        tab.run = true;
        PhoneSearchActivity phone = search(main, "phone");
        // phone gives 2 news hits and 1 product.
        hits(phone, 0, R.id.searchlistview, 2);
        hits(phone, 1, R.id.searchlistview, 1);

        // A keyword that matches nothing says so.
        PhoneSearchActivity none = search(main, "zzz");
        View news = none.getTabPagerAdapter().getItem(0).getView();
        waitFor(() -> news.findViewById(R.id.searchlisttext).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, news.findViewById(R.id.searchlisttext).getVisibility());
    }

    /** A drag up past the end of the list, as a footer pull. */
    public static void pull(View v) {
        // EXACTLY 1080 by 2000 gives the view a real size, so the touch points fall inside it.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 2000);
        // Down at y 500 and a move to y 100 make a 400 pixel upward drag with no ACTION_UP; idle
        // then runs what the drag posted.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ticks the FAQ filter's second key on the hub's menu and confirms it. */
    public static void filterBySecondKey(MainActivity main, android.app.Activity screen) {
        TabChildren.show(main, screen);
        shadowOf(main).clickMenuItem(R.id.menu_faq_filter);
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        ListView keys = filter.findViewById(R.id.faqfilter_lv);
        // Row 1 is built through getView to reach its check box; ticking it, then the positive
        // button, applies the filter.
        keys.getAdapter().getView(1, null, keys).findViewById(R.id.cb).performClick();
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Past the last page a filter starts a new search, whose footer pulls again. */
    @Test
    public void aFilterAfterTheLastPagePullsAgain() throws Exception {
        StandInServer.ensureStarted();
        MainActivity main = TabChildren.hub();
        MyGlobalVars.language = CountryUtility.TW;
        MyGlobalVars.tabphoneSearch = (ChildTabGroup) ChildTabGroup.start(PhoneSearchActivity.class, new Intent()).getParent();
        PhoneSearchActivity battery = search(main, "battery");
        ListView faqs = hits(battery, 2, R.id.faq_quest_lv, 3);
        PullToRefreshView footer = battery.getTabPagerAdapter().getItem(2).getView().findViewById(R.id.pull_refresh_view);
        // Running AsyncTasks inline makes each pull's page load finish inside the pull call.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        pull(footer); // page 2 is empty: the end
        filterBySecondKey(main, battery);
        // The filter starts a new search whose result holds 1 FAQ.
        waitFor(() -> faqs.getAdapter().getCount() == 1);
        int[] pulls = {0};
        // Replacing the footer listener counts pulls instead of loading, so the assert shows the
        // footer responds again after the earlier end.
        footer.setOnFooterRefreshListener(v -> pulls[0]++);
        pull(footer);
        assertEquals(1, pulls[0]);
    }
}
