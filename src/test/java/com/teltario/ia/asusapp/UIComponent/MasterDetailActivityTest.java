/*
 * Drives MasterDetailActivity on an sw800dp landscape screen, started inside a tab group from
 * TabChildren with extras that choose its mode: search, advancedSearch or techSupport. group()
 * taps a group header by its flat row. Each test waits on views the page fills asynchronously from
 * StandInServer's answers, then checks counts and contents.
 */
package com.teltario.ia.asusapp.UIComponent;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.current;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.StandInServer;

/** The master-detail search page: the results by kind, and the chosen product's overview beside them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-land", shadows = ShadowLocalActivityManager.class)
public class MasterDetailActivityTest {

    private static void group(ExpandableListView list, int group) {
        // The packed group position is mapped to its row among the visible rows, so the tap hits
        // the header even when earlier groups are expanded.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(null, flat, flat);
    }

    @Test
    public void listsTheResultsAndShowsTheChosenOnesDetail() throws Exception {
        StandInServer.ensureStarted();
        TabChildren.hub();
        Bundle extras = new Bundle();
        extras.putString("from", "search");
        extras.putString("searchKey", "Book");
        final MasterDetailActivity page = current(TabChildren.group(MasterDetailActivity.class, extras));
        final ExpandableListView results = page.getControllerMasterView();
        final LinearLayout detail = page.findViewById(R.id.detailView);
        // The detail pane gets its single child only after the results load, so the wait comes
        // before any check.
        waitUntil(() -> detail.getChildCount() == 1);
        // The first news hit is shown beside the list.
        assertEquals(MyGlobalVars.search4Data.get(0).get(0).get("NewsTitle"),
                ((TextView) detail.findViewById(R.id.new_title)).getText().toString());
        // The three groups are news, products and Home CIO, matching the group indices tapped
        // below.
        assertEquals(3, results.getExpandableListAdapter().getGroupCount());

        group(results, 1); // Products
        waitUntil(() -> results.isGroupExpanded(1));
        assertEquals(2, results.getExpandableListAdapter().getChildrenCount(1)); // Book 14, Book 16
        // Child 1 of the products group is the second product. Its overview must replace the
        // pane's content with a single WebView.
        page.childClick(1, 1);
        waitUntil(() -> detail.getChildAt(0) instanceof WebView);
        assertEquals(1, detail.getChildCount());

        group(results, 2); // Home CIO: no article matches, it says so and stays closed
        // The latest AlertDialog belongs to the empty group, and its message begins with HomeCIO.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("HomeCIO"));
        assertFalse(results.isGroupExpanded(2));
    }

    @Test
    public void listsTheFiltersOfAProductLine() throws Exception {
        StandInServer.ensureStarted();
        TabChildren.hub();
        // Called before the page starts, in the same order a tap on the product line uses.
        MyGlobalVars.Api.getAdvancedSearchFilters("2"); // as a tap on the product line loads them
        Bundle extras = new Bundle();
        extras.putString("from", "advancedSearch");
        extras.putString("ProductLevel2Id", "2");
        final MasterDetailActivity page = current(TabChildren.group(MasterDetailActivity.class, extras));
        final ExpandableListView filters = page.getControllerMasterView();
        waitUntil(() -> filters.getExpandableListAdapter() != null);
        // An explicit measure and layout makes the list attach its row views, so getChildCount
        // counts rows. The 2000-pixel height leaves room for all six.
        filters.measure(600, 2000);
        filters.layout(0, 0, 600, 2000);
        // Screen size: 14 inch, 16 inch; then Graphics.
        assertEquals(6, filters.getChildCount());
        assertFalse(((android.widget.CompoundButton) filters.getChildAt(2).findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void theTechSupportPageListsItsRows() throws Exception {
        StandInServer.ensureStarted();
        TabChildren.hub();
        Bundle extras = new Bundle();
        extras.putString("from", "techSupport");
        extras.putInt("Tag", R.string.support_techSupport);
        extras.putInt("ItemLayoutID", R.layout.tech_question_adapter);
        final MasterDetailActivity page = current(TabChildren.group(MasterDetailActivity.class, extras));
        // techSupport mode fills the plain master list rather than the expandable one, with rows
        // from tech_question_adapter. The wait is for its adapter before the 15 rows are counted.
        waitUntil(() -> page.getMasterView().getAdapter() != null);
        assertEquals(15, page.getMasterView().getAdapter().getCount());
    }
}
