/*
 * Robolectric test of the old phone Faq page, hosted in a TabGroupActivity built through
 * TabChildren, with ShadowLocalActivityManager shadowing the embedded activities. The page first
 * shows four hot FAQ rows, and tapping a row opens a child page that carries the row's url extra.
 * Each search replaces both faqList and the rows in hot_faq_ll. A search with no result keeps the
 * previous results and shows a toast. A search still pending when the page's state is saved still
 * completes.
 */
package com.teltario.ia.asusapp.Phone.Home.Faq;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.current;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.tap;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ShadowLocalActivityManager;
import com.teltario.ia.asusapp.UIComponent.TabChildren;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The old phone FAQ page: hot FAQ, then two keyword searches and one that finds nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class FaqTest {

    @Test
    public void hotFaqAndKeywordSearches() throws Exception {
        StandInServer.ensureStarted();
        // The hub and the language are set up before the group is created, so the Faq page starts
        // with them in place.
        TabChildren.hub();
        MyGlobalVars.language = 9;
        TabGroupActivity home = TabChildren.group(Faq.class, new Bundle());
        Faq faq = current(home);
        LinearLayout rows = faq.findViewById(R.id.hot_faq_ll);
        assertEquals(4, rows.getChildCount());
        // After the tap, current(home) returns the page the row opened, and that page carries the
        // row's article URL as its url extra.
        tap(rows.getChildAt(0).findViewById(R.id.faq_title));
        assertEquals("https://www.product-site.example/support/faq/1001.htm", current(home).getIntent().getStringExtra("url"));

        faq.search("battery");
        // faqList and the visible rows update separately, so the test waits on both.
        waitUntil(() -> faq.faqList.size() == 3 && ((LinearLayout) faq.findViewById(R.id.hot_faq_ll)).getChildCount() == 3);
        faq.search("wi-fi");
        waitUntil(() -> faq.faqList.size() == 2);
        LinearLayout found = faq.findViewById(R.id.hot_faq_ll);
        waitUntil(() -> found.getChildCount() == 2);
        assertEquals("Wi-Fi keeps disconnecting", ((TextView) found.getChildAt(0).findViewById(R.id.faq_title)).getText().toString());

        // A search with no match leaves faqList holding the two earlier results and reports
        // no_search_result in a toast.
        faq.search("toaster");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(faq.getString(R.string.no_search_result), ShadowToast.getTextOfLatestToast());
        assertEquals(2, faq.faqList.size());

        // A search answered after the user left the app (the page's state saved) still shows its articles.
        faq.search("battery");
        // The state is saved right after the search starts and before its answer arrives. faqList
        // must still reach three.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(faq, new Bundle());
        waitUntil(() -> faq.faqList.size() == 3);
    }
}
