/*
 * Tests HomeCIO as a child of OldVideoTest's Tab group; child() builds the screen with the group
 * as its parent. Articles are added as child views of the cio_title LinearLayout, and the counts
 * include a footer view. The tests cover a category's articles and an article's share buttons,
 * switching categories while a load is pending, a page load that fails, and a page load that
 * returns no rows. The last test builds the phone adapter and the detail fragment directly.
 */
package com.teltario.ia.asusapp.home.HomeCIO;

import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.waitFor;
import static com.teltario.ia.asusapp.Video.OldVideoTest.child;
import static com.teltario.ia.asusapp.Video.OldVideoTest.hub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.HOMECIO.CIO_title_adapter;
import com.teltario.ia.asusapp.Phone.Home.HOMECIO.HomeCIO_detail_fragment;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/** Home CIO: categories, a category's articles, an article, and a share the Facebook stand-in cancels. */
@RunWith(RobolectricTestRunner.class)
public class HomeCIOTest {

    /**
     * Looks the layout up again on every call, so after a category switch it returns the one now
     * shown. It waits until more than one child (beyond the footer) is present.
     */
    private static LinearLayout rows(Activity cio) throws Exception {
        waitFor(() -> cio.findViewById(R.id.cio_title) != null && ((LinearLayout) cio.findViewById(R.id.cio_title)).getChildCount() > 1);
        return cio.findViewById(R.id.cio_title);
    }

    @Test
    public void padReadsACategorysArticleAndItsShareIsCancelled() throws Exception {
        TabGroupActivity tab = hub();
        HomeCIO cio = child(tab, HomeCIO.class, new Intent());
        LinearLayout latest = rows(cio);
        ListView categories = cio.findViewById(R.id.listview_category1);
        assertEquals(5, categories.getAdapter().getCount());
        // Four articles and the footer.
        assertEquals(5, latest.getChildCount());

        // Category position 3 should list three articles. The idle lets the load deliver before
        // rows() is called.
        categories.performItemClick(null, 3, 3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        LinearLayout security = rows(cio);
        assertEquals(3, security.getChildCount());
        assertEquals("Passwords that last", ((TextView) security.getChildAt(0).findViewById(R.id.phone_home_cio_title)).getText().toString());

        // Clicking the second article shows its detail. Its title is the first
        // phone_home_cio_title view in the activity, now the detail's.
        security.getChildAt(1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Backups you can restore", ((TextView) cio.findViewById(R.id.phone_home_cio_title)).getText().toString());
        cio.findViewById(R.id.fb).performClick();
        // The stand-in cancels the Facebook sign-in, so no "shared" message follows.
        assertNotEquals(cio.getString(R.string.fb_share_success), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        cio.findViewById(R.id.twitter).performClick();
        // The tweet intent carries the article's address percent-encoded in url and its title in
        // text, with spaces as %20.
        Intent tweet = shadowOf(cio).getNextStartedActivity();
        assertEquals("http://www.twitter.com/intent/tweet?url=http%3A%2F%2Fwww.teltario.com%2Fglobal%2Fhomecio%2Fpost%2F504.htm&text=Backups%20you%20can%20restore",
                tweet.getDataString());
    }

    @Test
    public void aCategoryLeftWhileItsArticlesLoadGivesWayToTheNextOne() throws Exception {
        // Position 2 is tapped and committed, then position 4 is tapped before 2's articles
        // arrive. The rows must be category 4's, so a late result for the category that was left
        // must not replace them.
        TabGroupActivity tab = hub();
        HomeCIO cio = child(tab, HomeCIO.class, new Intent());
        rows(cio);
        ListView categories = cio.findViewById(R.id.listview_category1);
        // Cloud is shown and starts its load; Mobility is tapped before Cloud's articles have come.
        categories.performItemClick(null, 2, 2);
        cio.getFragmentManager().executePendingTransactions();
        categories.performItemClick(null, 4, 4);
        cio.getFragmentManager().executePendingTransactions();
        LinearLayout mobility = rows(cio);
        assertEquals("Managing phones at work", ((TextView) mobility.getChildAt(0).findViewById(R.id.phone_home_cio_title)).getText().toString());
    }

    @Test
    public void aPullLoadThatFailsLeavesTheFooterToPullAgain() throws Exception {
        // search_count[0] is the page the next load asks for; setting it to "x" through reflection
        // makes that request fail.
        HomeCIO cio = child(hub(), HomeCIO.class, new Intent());
        LinearLayout latest = rows(cio);
        // The server rejects page "x", so the next page's request fails.
        ReflectionHelpers.<String[]>getField(cio.getFragmentManager().findFragmentById(R.id.cio_frag), "search_count")[0] = "x";
        ScrollView scroll = cio.findViewById(R.id.homecio_scrollview);
        scroll.scrollTo(0, 50);
        // After scrollTo(0, 50), a MOVE then an UP is the gesture the scroll view handles as a
        // pull for the next page. The wait ends when the rows change or the footer text is back to
        // pull_update. Five children (four articles and the footer) must remain, so a failed load
        // adds and drops nothing.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TextView footer = cio.findViewById(R.id.footer_text);
        waitFor(() -> latest.getChildCount() != 5 || footer.getText().toString().equals(cio.getString(R.string.pull_update)));
        assertEquals(5, latest.getChildCount());
    }

    @Test
    public void aCategoryOpenedAgainPullsThePageAfterItsRows() throws Exception {
        // Opens category 3, returns to category 0, then pulls the next page. That page is empty,
        // so the four articles stay once and the footer goes, leaving 4 children where there were
        // 5.
        HomeCIO cio = child(hub(), HomeCIO.class, new Intent());
        rows(cio);
        ListView categories = cio.findViewById(R.id.listview_category1);
        categories.performItemClick(null, 3, 3);
        cio.getFragmentManager().executePendingTransactions();
        rows(cio);
        categories.performItemClick(null, 0, 0);
        cio.getFragmentManager().executePendingTransactions();
        LinearLayout latest = rows(cio);
        ScrollView scroll = cio.findViewById(R.id.homecio_scrollview);
        scroll.scrollTo(0, 50);
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Page 2 is empty: the four articles stay once and the footer goes.
        waitFor(() -> latest.getChildCount() != 5);
        assertEquals(4, latest.getChildCount());
    }

    @Test
    public void phoneListsArticlesUnderTheCategoryCardAndShowsOne() throws Exception {
        TabGroupActivity tab = hub();
        // These two calls fill MyGlobalVars.HomeCIO before the next line reads it, with n=10 for
        // category index 0. Adapter row 0 is the "Latest articles" header, and row 2 shows entry
        // 2's Title.
        MyGlobalVars.Api.setHomeCIO();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("n", "10");
        MyGlobalVars.Api.getHomeCIOByIndex(params, 0);
        CIO_title_adapter adapter = new CIO_title_adapter(tab, MyGlobalVars.HomeCIO.get(0), 0);
        ListView list = new ListView(tab);
        assertEquals("Latest articles", ((TextView) adapter.getView(0, null, list).findViewById(R.id.phone_home_cio_first_title)).getText().toString());
        assertEquals(MyGlobalVars.HomeCIO.get(0).get(2).get("Title"),
                ((TextView) adapter.getView(2, null, list).findViewById(R.id.phone_home_cio_title)).getText().toString());

        // A TabGroupChildActivity under the tab gets a bare LinearLayout with a generated id as
        // its content, to host the fragment. commitNow attaches the fragment synchronously, so its
        // title view can be read right away.
        Activity host = child(tab, TabGroupChildActivity.class, new Intent());
        LinearLayout pane = new LinearLayout(host);
        pane.setId(View.generateViewId());
        host.setContentView(pane);
        HomeCIO_detail_fragment article = new HomeCIO_detail_fragment();
        Bundle args = new Bundle();
        // Every field of article 1 is passed to the fragment as a string argument.
        for (java.util.Map.Entry<String, String> e : MyGlobalVars.HomeCIO.get(0).get(1).entrySet()) args.putString(e.getKey(), e.getValue());
        article.setArguments(args);
        host.getFragmentManager().beginTransaction().add(pane.getId(), article).commitNow();
        assertEquals(MyGlobalVars.HomeCIO.get(0).get(1).get("Title"), ((TextView) host.findViewById(R.id.phone_home_cio_title)).getText().toString());

        // An image tag closed by ">" alone is scaled to the screen, and the text after it stays.
        HomeCIO_detail_fragment withImage = new HomeCIO_detail_fragment();
        // For this image both sizes are halved, 680 to 340 and 510 to 255, keeping 4:3. The
        // rewritten tag ends with " >" and is followed by the unchanged "<p>After</p>".
        args.putString("content", "<p>Before</p><img src=\"http://www.teltario.com/a.jpg\" width=\"680\" height=\"510\"><p>After</p>");
        withImage.setArguments(args);
        host.getFragmentManager().beginTransaction().replace(pane.getId(), withImage).commitNow();
        WebView content = host.findViewById(R.id.phone_home_cio_content);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("width=\"340\" height=\"255\" ><p>After</p>"));
    }
}
