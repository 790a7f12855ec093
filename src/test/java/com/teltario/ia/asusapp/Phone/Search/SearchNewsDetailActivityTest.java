/*
 * Opens the news detail screen for one search hit, with title, preview and hashed id passed as
 * intent extras. It waits for the preview in R.id.news_content to give way to the full article
 * text served by StandInServer. Then it fires the sharing menu item and checks that the shared
 * text is a page address ending in the hit's id.
 */
package com.teltario.ia.asusapp.Phone.Search;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchNewsDetailActivityTest {

    /** A news hit shows its preview, then its full text, and shares its page address. */
    @Test
    public void newsHitShowsItsContentAndSharesItsAddress() throws Exception {
        StandInServer.ensureStarted();
        Intent intent = new Intent().putExtra("title", "News").putExtra("NewsTitle", "Phone 6 wins design award")
                .putExtra("NewsPreview", "The Phone 6 won").putExtra("NewsHashedid", "N0011");
        SearchNewsDetailActivity news = Robolectric.buildActivity(SearchNewsDetailActivity.class, intent).setup().get();
        TextView content = news.findViewById(R.id.news_content);
        // The check below must not run while the view still shows the preview from the intent, or
        // it would compare the preview rather than the loaded body.
        waitUntil(() -> !content.getText().toString().equals("The Phone 6 won"));
        assertTrue(content.getText().toString().equals("The Phone 6 won a design award for its slim body."));

        shadowOf(news).clickMenuItem(R.id.menu_sharing);
        // The share goes out wrapped, so the inner send intent is read from the started intent's
        // EXTRA_INTENT.
        Intent send = shadowOf(news).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("http://www\\.teltario\\.com/.*news/N0011/"));
    }
}
