/*
 * Robolectric tests of HomeMainActivity, the home tab of MainActivity on a phone. A member is
 * signed up and logged in for Taiwan, MainActivity is opened with the myasus action, and the home
 * activity is reached through page and current. The rows helper reads drawer group names from the
 * adapter's HashMap groups. The choose helper clicks a flat position and advances the main looper
 * by 400 ms. The frame helper returns the fragment filling frame_container, which each drawer step
 * checks.
 */
package com.teltario.ia.asusapp.Phone.Home;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.current;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.teltario.api.ApiClient;
import com.teltario.api.member.LoginRequest;
import com.teltario.api.member.SignUpRequest;
import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatWeb;
import com.teltario.ia.asusapp.Phone.Personal_Center.MyProduct.MyProduct;
import com.teltario.ia.asusapp.Phone.Personal_Center.Modify_Profile.ModifyProfileFragment;
import com.teltario.ia.asusapp.Phone.Personal_Center.MyTracker.MyTrack;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ShadowLocalActivityManager;
import com.teltario.ia.asusapp.UIComponent.TabPhoneHomeActivity;
import com.teltario.ia.asusapp.home.Message_Center.MsgCenterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import core.base.app.api.member.LoginState;
import standin.server.StandInServer;

/** The old hub on a phone, as an old push intent opens it: the home tab, its drawer and home grid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class HomeMainActivityTest {

    /**
     * Only groups are read, so the rows of an expanded group's children are never included.
     */
    private static List<String> rows(ExpandableListView drawer) {
        ExpandableListAdapter a = drawer.getExpandableListAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < a.getGroupCount(); i++) names.add(((HashMap<?, ?>) a.getGroup(i)).get("name").toString());
        return names;
    }

    public static android.app.Fragment frame(HomeMainActivity home) {
        return home.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * The id and the position are both the flat position, which ExpandableListView maps to a group
     * or to a child. The 400 ms advance lets work that the click posts with a delay of up to that
     * time run.
     */
    public static void choose(ExpandableListView drawer, int flatPosition) {
        drawer.performItemClick(null, flatPosition, flatPosition);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void theHomeTabsDrawerListsItsRowsAndARowOpensItsPage() throws Exception {
        StandInServer.ensureStarted();
        String account = "hub" + System.nanoTime() + "@example.com";
        ApiClient.send(new SignUpRequest(new JSONObject().put("country", "TWN").put("login", account).put("passwd", "secret1")));
        ApiClient.send(new LoginRequest(account, "secret1"));
        MyGlobalVars.language = CountryUtility.TW; // as the start applies Taiwan
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).setAction("com.teltario.ia.asusapp.BaiduIntent.myasus")).setup().get();

        assertEquals(0, main.MainTabHost.getCurrentTab());
        TabPhoneHomeActivity tab = (TabPhoneHomeActivity) page(main);
        HomeMainActivity home = current(tab);
        // The hub's mDrawerLayout must be the very drawer view of the home activity.
        assertSame(home.findViewById(R.id.drawer_layout), main.mDrawerLayout);
        ExpandableListView drawer = home.findViewById(R.id.list_slidermenu);
        assertEquals(List.of("Support Center", "Home", "Personal center", "Products", "Member rewards", "Member information", "Log out"), rows(drawer));
        assertTrue(frame(home) instanceof com.teltario.ia.asusapp.home.HomeActivity);

        choose(drawer, 2); // a heading: nothing opens
        assertTrue(frame(home) instanceof com.teltario.ia.asusapp.home.HomeActivity);
        choose(drawer, 3); // Products: its two pages
        assertTrue(drawer.isGroupExpanded(3));
        // With group 3 expanded, flat positions 4 and 5 are its children: 5 opens MyProduct and 4
        // opens MyTrack. The groups after it shift down by two, so Member information is now at 7
        // and Log out at 8.
        choose(drawer, 5);
        assertTrue(frame(home) instanceof MyProduct);
        choose(drawer, 4);
        assertTrue(frame(home) instanceof MyTrack);
        choose(drawer, 7); // Member information: the member's profile form
        assertTrue(frame(home) instanceof ModifyProfileFragment);
        // Flat position 1 is the Home group, which puts HomeActivity back in the frame.
        choose(drawer, 1);
        assertTrue(frame(home) instanceof com.teltario.ia.asusapp.home.HomeActivity);
        home.findViewById(R.id.home_hotline_btn).performClick(); // a tile of the home grid
        // The hotline tile opens LiveChatWeb in the tab, carrying the Api's hotline URL as its url
        // extra.
        assertEquals(MyGlobalVars.Api.getHotlineURL(), ((LiveChatWeb) current(tab)).getIntent().getStringExtra("url"));
        home.findViewById(R.id.home_message_btn).performClick(); // Notifications: the message centre's senders
        // The notifications tile replaces the tab's page with MsgCenterActivity, whose sender list
        // must exist.
        assertNotNull(((MsgCenterActivity) current(tab)).findViewById(R.id.msg_title_lv));

        choose(drawer, 8); // Log out, once confirmed
        // The positive button of the newest alert dialog confirms the logout. The looper is then
        // idled so that both MyGlobalVars and LoginState are cleared before they are checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MyGlobalVars.checkLogin);
        assertFalse(LoginState.isLoggedIn());
    }
}
