/*
 * Robolectric test of the old hub's Forum page for a member. It builds MainActivity and gives it a
 * drawer layout and toggle by hand. It signs up and logs in a fresh account through ApiClient,
 * sets MyGlobalVars.checkLogin, and then builds Forum as a child of a TabGroupActivity. Finally it
 * polls until the page's web view has loaded a URL.
 */
package com.teltario.ia.asusapp.Phone.Home.Forum;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.teltario.api.ApiClient;
import com.teltario.api.member.LoginRequest;
import com.teltario.api.member.SignUpRequest;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/** The forum page of the old hub opens signed in for a member. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    @Test
    public void aMemberGetsTheForumSignedIn() throws Exception {
        StandInServer.ensureStarted();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // As the hub's home page (HomeMainActivity) sets them up.
        main.mDrawerLayout = new DrawerLayout(main);
        // The toggle wraps the new layout, using a platform drawable and 0 for both description
        // string ids.
        main.mDrawerToggle = new ActionBarDrawerToggle(main, main.mDrawerLayout, android.R.drawable.ic_menu_more, 0, 0);
        // System.nanoTime makes each run's account name new, so the sign-up never meets an
        // existing login.
        String account = "forum" + System.nanoTime() + "@example.com";
        ApiClient.send(new SignUpRequest(new JSONObject().put("country", "USA").put("login", account).put("passwd", "secret1")));
        ApiClient.send(new LoginRequest(account, "secret1"));
        MyGlobalVars.checkLogin = true;
        TabGroupActivity home = Robolectric.buildActivity(TabGroupActivity.class).setup().get();
        ActivityController<Forum> child = Robolectric.buildActivity(Forum.class);
        // The parent is set on the shadow before setup, so Forum is created as a child of the tab
        // group.
        shadowOf(child.get()).setParent(home);
        Forum forum = child.setup().get();
        // The loop polls up to 100 times, 30 ms apart, which is about 3 seconds. It idles the main
        // looper each time so that posted work can load the page.
        for (int i = 0; i < 100 && shadowOf(forum.web).getLastLoadedUrl() == null; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String url = shadowOf(forum.web).getLastLoadedUrl();
        // The loaded URL must begin with the forum path followed by a ticket parameter. The
        // assertion message shows the actual URL when it does not.
        assertTrue(url, url.startsWith("http://www.teltario.com/global/forum/?ticket="));
    }
}
