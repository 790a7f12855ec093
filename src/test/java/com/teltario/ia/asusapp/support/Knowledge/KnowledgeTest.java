/*
 * Checks the pad knowledge base inside TabSupportActivity at sw800dp. It runs a search through
 * KnowledgeViewModel into MyGlobalVars.KnowledgeDate and draws rows through KnowledgeAdapter. It
 * then starts the article and FAQ pages as tab children and checks the URL each WebView loaded. It
 * also fetches those URLs over HTTP to confirm the server serves the expected text. Finally it
 * inflates a ContentFeed and a Webview panel into a bare FrameLayout.
 */
package com.teltario.ia.asusapp.support.Knowledge;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.current;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ShadowLocalActivityManager;
import com.teltario.ia.asusapp.UIComponent.TabChildren;
import com.teltario.ia.asusapp.UIComponent.TabSupportActivity;
import com.teltario.ia.asusapp.support.Common.ContentFeed;
import com.teltario.ia.asusapp.support.Common.Webview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import standin.server.StandInServer;

/** The pad knowledge base: a search listed a page at a time, an article, the FAQ web page, a content feed and a web panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp", shadows = ShadowLocalActivityManager.class)
public class KnowledgeTest {

    @Test
    public void articlesAreListedAndOpenAndTheSupportPagesLoad() throws Exception {
        StandInServer.ensureStarted();
        TabChildren.hub();
        TabSupportActivity tab = Robolectric.buildActivity(TabSupportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TabSupportActivity.class).putExtra("from", "main")).setup().get();
        KnowledgeViewModel search = new KnowledgeViewModel(tab);
        // With the last argument "2" the search leaves one article in KnowledgeDate. A fresh model
        // searching with "1" then refills the list that the adapter reads.
        search.starSearch("battery", "2", "2");
        assertEquals(1, MyGlobalVars.KnowledgeDate.size());
        search = new KnowledgeViewModel(tab);
        search.starSearch("battery", "2", "1");
        // The row count is the result count plus one, so the extra last row reads morekm. Two
        // results give rows 0 and 1 as articles and row 2 as the more link.
        KnowledgeAdapter rows = new KnowledgeAdapter(tab, MyGlobalVars.KnowledgeDate, MyGlobalVars.KnowledgeDate.size() + 1);
        FrameLayout parent = new FrameLayout(tab);
        assertEquals("The battery does not charge", ((TextView) rows.getView(1, null, parent).findViewById(R.id.kmtext)).getText().toString());
        assertEquals(tab.getString(R.string.morekm), ((TextView) rows.getView(2, null, parent).findViewById(R.id.kmtext)).getText().toString());

        // knowledgeNO is set before the detail page starts, because that page builds its article
        // URL from it.
        MyGlobalVars.knowledgeNO = 1;
        tab.startChildActivity("article", new Intent(tab, KnowledgeDetailActivaty.class));
        // current(tab) returns the child just started, whose supportWebView holds the loaded
        // article URL.
        String article = shadowOf((WebView) current(tab).findViewById(R.id.supportWebView)).getLastLoadedUrl();
        assertEquals("https://www.product-site.example/support/faq/1002.htm?kb=1&version=2", article);
        // The URL is fetched for real, to check that the server returns the article's title.
        assertTrue(fetch(article).contains("The battery does not charge"));

        tab.startChildActivity("faq", new Intent(tab, KnowledgeActivity.class));
        KnowledgeActivity faq = current(tab);
        // The main looper is idled so the FAQ page's posted load can run before the URL is polled.
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> shadowOf(faq.web).getLastLoadedUrl() != null);
        assertEquals(faq.getString(R.string.Support_FAQ_URL), shadowOf(faq.web).getLastLoadedUrl());
        assertTrue(fetch(faq.getString(R.string.Support_FAQ_URL)).contains("Warranty policy"));

        FrameLayout panel = new FrameLayout(tab);
        // Given a drawable, the content feed shows its image view.
        new ContentFeed(tab).onCreate(panel, "title", "date", "content", R.drawable.add_n);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.feed_image).getVisibility());
        // The web panel is inflated into the same frame and loads the article URL.
        new Webview(tab).onCreate(panel, article);
        assertEquals(article, shadowOf((WebView) panel.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /**
     * Returns a URL's whole response body, decoded as UTF-8.
     */
    public static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The delimiter \A matches only at the start of input, so next() returns the entire
            // stream. An empty body makes next() throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }
}
