/*
 * Logs in a new member and starts LiveChatWeb twice as a child of a tab group. With an action, a
 * page address and supportSSO, the test waits until the WebView has loaded an address other than
 * the given one, checks the hub's title and its browser menu item. With HTML in the "url" extra
 * and no flag, the markup must reach loadDataWithBaseURL unchanged.
 */
package com.teltario.ia.asusapp.Phone.Home.LiveChat;

import static com.teltario.ia.asusapp.Video.OldVideoTest.child;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabChildren;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import core.base.app.AppFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import standin.server.StandInServer;

/** The old tabs' web page: a member's page is signed in first, a plain text is shown as it is. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LiveChatWebTest {

    @Test
    public void memberPageLoadsSignedAndTextLoadsAsIs() throws Exception {
        StandInServer.ensureStarted();
        AppFlags.init(RuntimeEnvironment.getApplication());
        MemberAccountTest.loginNewMember("web@example.com", "secret123");
        MainActivity main = TabChildren.hub();
        TabGroupActivity tab = Robolectric.buildActivity(TabGroupActivity.class).setup().get();

        String page = "https://www.vendor.example/support/faq/";
        final LiveChatWeb web = child(tab, LiveChatWeb.class, new Intent().setAction("FAQ").putExtra("url", page).putExtra("supportSSO", true));
        // The wait ends only once a non-null address that differs from the plain page has been
        // loaded, so a load of the plain page alone keeps it waiting.
        MemberAccountTest.waitFor(() -> !page.equals(shadowOf(web.w).getLastLoadedUrl()) && shadowOf(web.w).getLastLoadedUrl() != null);
        String signed = shadowOf(web.w).getLastLoadedUrl();
        // The address is the assertion message, so a failure shows what was actually loaded.
        assertTrue(signed, signed.startsWith("https://") && signed.contains("faq") && !signed.equals(page));
        // The child is expected to copy its intent's action, "FAQ", into the hub's action bar
        // title.
        assertEquals("FAQ", main.actionBar.getTitle().toString());
        // Makes this child the one the hub shows, so the hub's menu click is passed to it.
        TabChildren.show(main, web); // the hub's browser item opens the page in a browser
        shadowOf(main).clickMenuItem(R.id.menu_browser);
        // The browser is opened with the signed address, not with the plain page.
        assertEquals(signed, shadowOf(tab).getNextStartedActivity().getDataString());

        // With no action and no supportSSO, the "url" extra holds markup rather than an address.
        LiveChatWeb text = child(tab, LiveChatWeb.class, new Intent().putExtra("url", "<p>Opening hours</p>"));
        assertEquals("<p>Opening hours</p>", shadowOf(text.w).getLastLoadDataWithBaseURL().data);
    }
}
