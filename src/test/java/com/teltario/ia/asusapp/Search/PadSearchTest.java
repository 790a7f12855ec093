/*
 * Exercises the pad search tab on a 1280x800 landscape screen against StandInServer. search()
 * submits a query through the hub's search box, checks that the hub switched to tab 2, and returns
 * the SearchActivity on top of the search tab group. hits() taps one row of that screen's category
 * list and waits until the matching result list reaches an expected size. The first test walks
 * news, products and FAQ for two keywords, then the two master-detail pages, then a keyword with
 * no matches. The second checks that empty groups stay hidden when a blog-only keyword opens the
 * blog group.
 */
package com.teltario.ia.asusapp.Search;

import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Products.AdvancedSearch.ProductsAdvancedDetailActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ChildTabGroup;
import com.teltario.ia.asusapp.UIComponent.TabChildren;
import com.teltario.ia.asusapp.home.FAQ.FaqQuestionContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/** The pad search tab: a keyword's news, products and FAQ, one category at a time; a hit opens its page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PadSearchTest {

    /** The search tab's screen for key, searched from the hub's search box. */
    static SearchActivity search(MainActivity main, String key) {
        // Passing true submits the query as well as setting it, so the query listener runs.
        main.searchView.setQuery(key, true);
        assertEquals(2, main.MainTabHost.getCurrentTab());
        // The cast only holds because the test stored a ChildTabGroup in tabSearchActivity
        // beforehand. top returns that group's newest child.
        return ((ChildTabGroup) MyGlobalVars.tabSearchActivity).top(SearchActivity.class);
    }

    /**
     * Taps category row (0 news, 1 products, 2 FAQ, as the tests use them) and returns the list
     * with id. The wait accepts n or more rows, and the assertion then demands exactly n, so extra
     * rows still fail.
     */
    static ListView hits(SearchActivity s, int category, int id, int n) throws Exception {
        ((ListView) s.findViewById(R.id.searchlistvew)).performItemClick(null, category, 0);
        waitFor(() -> s.findViewById(id) != null && ((ListView) s.findViewById(id)).getAdapter() != null
                && ((ListView) s.findViewById(id)).getAdapter().getCount() >= n);
        ListView list = s.findViewById(id);
        assertEquals(n, list.getAdapter().getCount());
        return list;
    }

    @Test
    public void keywordsFindNewsProductsAndFaq() throws Exception {
        StandInServer.ensureStarted();
        MainActivity main = TabChildren.hub();
        // The expected counts below hold for the TW language, so it is set before any search.
        MyGlobalVars.language = CountryUtility.TW;

        // The search tab, opened once before.
        MyGlobalVars.tabSearchActivity = (ChildTabGroup) ChildTabGroup.start(SearchActivity.class, new Intent()).getParent();
        SearchActivity book = search(main, "book");
        ChildTabGroup tab = (ChildTabGroup) book.getParent();
        // "book" gives 4 news and 2 products. Tapping the first product starts
        // ProductsAdvancedDetailActivity as a new child of the same group, and its name must read
        // Book 14.
        hits(book, 0, R.id.search_news_listview, 4);
        hits(book, 1, R.id.search_products_listview, 2).performItemClick(null, 0, 0);
        assertEquals("Book 14", ((TextView) tab.top(ProductsAdvancedDetailActivity.class).findViewById(R.id.productName)).getText().toString());
        // With run off the FAQ tap is only recorded, so the started class is read from the last
        // entry in intents instead of building FaqQuestionContent.
        tab.run = false;
        hits(book, 2, R.id.faq_question_lv, 2).performItemClick(null, 0, 0);
        assertEquals(FaqQuestionContent.class.getName(), tab.intents.get(tab.intents.size() - 1).getComponent().getClassName());

        // Run is switched back on so the next search can build its SearchActivity in the group.
        tab.run = true;
        SearchActivity phone = search(main, "phone");
        hits(phone, 1, R.id.search_products_listview, 1);

        // The master-detail pages: the first news beside the results; the products group loads when opened.
        Search_new master = ChildTabGroup.start(Search_new.class, new Intent()); // the key the search box left: phone
        // The detail pane must come to hold one child, showing the title of group 0, item 0 of
        // search4Data as filled by the "phone" search.
        LinearLayout masterDetail = master.findViewById(R.id.detailView);
        waitFor(() -> masterDetail.getChildCount() == 1);
        assertEquals(MyGlobalVars.search4Data.get(0).get(0).get("NewsTitle"), ((TextView) masterDetail.findViewById(R.id.new_title)).getText().toString());
        // The from and searchKey extras select search mode for "book". Group 0 must expand by
        // itself and its first detail must load before the products group is tapped.
        SearchMasterDatailActivity page = ChildTabGroup.start(SearchMasterDatailActivity.class, new Intent().putExtra("from", "search").putExtra("searchKey", "book"));
        ExpandableListView results = page.getControllerMasterView();
        waitFor(() -> results.getExpandableListAdapter() != null && results.isGroupExpanded(0) && ((LinearLayout) page.findViewById(R.id.detailView)).getChildCount() == 1);
        // performItemClick takes a flat row, so group 1's packed position is converted first. The
        // products children load only after the tap, hence the wait before counting 2.
        int products = results.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
        results.performItemClick(null, products, products);
        waitFor(() -> results.isGroupExpanded(1));
        assertEquals(2, results.getExpandableListAdapter().getChildrenCount(1));

        // A keyword that matches nothing says so.
        SearchActivity none = search(main, "zzz");
        waitFor(() -> none.findViewById(R.id.no_search_result) != null && none.findViewById(R.id.no_search_result).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, none.findViewById(R.id.no_search_result).getVisibility());
    }

    /** A keyword only the Home CIO blog holds: the empty news and products groups stay hidden as the blog group opens. */
    @Test
    public void emptyGroupsStayHiddenWhenTheBlogGroupOpens() throws Exception {
        StandInServer.ensureStarted();
        TabChildren.hub();
        MyGlobalVars.language = CountryUtility.TW;
        // Group 2 is the blog group, and the page expands it by itself for "passwords".
        SearchMasterDatailActivity page = ChildTabGroup.start(SearchMasterDatailActivity.class, new Intent().putExtra("from", "search").putExtra("searchKey", "passwords"));
        ExpandableListView results = page.getControllerMasterView();
        waitFor(() -> results.getExpandableListAdapter() != null && results.isGroupExpanded(2));
        assertTrue(results.isGroupExpanded(2));
        // Groups 0 and 1 are news and products. Each group view is built fresh through the adapter
        // (null convertView), and its title must be GONE rather than merely empty.
        for (int group = 0; group < 2; group++) {
            assertEquals(View.GONE, results.getExpandableListAdapter().getGroupView(group, false, null, results).findViewById(R.id.title).getVisibility());
        }
    }
}
