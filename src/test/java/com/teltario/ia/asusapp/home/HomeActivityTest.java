/*
 * Runs the whole MainActivity hub at sw800dp landscape. The two empty shadow classes replace
 * Robolectric's TabHost and TabSpec shadows, so the framework's tab code runs, and
 * ShadowLocalActivityManager starts each tab's group as a child activity. The test uses the home
 * grid's tiles: a login prompt while logged out, registration once logged in, then messages and
 * news. It then taps indicators on the tab widget and checks each tab's group and its first
 * screen. MyGlobalVars is shared static state, so the login flag set midway is reset before the
 * rest runs.
 */
package com.teltario.ia.asusapp.home;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.current;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.tap;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Personal_Center.ProductRegist.ProductsRegiActivity;
import com.teltario.ia.asusapp.Products.ProductsActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ShadowLocalActivityManager;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabHomeActivity;
import com.teltario.ia.asusapp.UIComponent.TabMoreActivity;
import com.teltario.ia.asusapp.home.Message_Center.MsgCenterActivity;
import com.teltario.ia.asusapp.more.NewNews.NewsActivity;
import com.teltario.ia.asusapp.support.SupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewGroup;

import standin.server.StandInServer;

/** The old hub on a pad: its tab bar, the home grid's tiles, the more tab's news. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-land", shadows = {ShadowLocalActivityManager.class, HomeActivityTest.RealTabHost.class, HomeActivityTest.RealTabSpec.class})
public class HomeActivityTest {
    /** The framework's TabHost as it runs (Robolectric's own puts no tab on the tab widget): each tab's indicator on the widget, a tap selects it. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    // With no @Implementation methods, TabSpec's own methods run, so an indicator set on a spec
    // reaches the tab widget.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    @Test
    public void theHomeGridsTilesOpenTheirScreensAndTheMoreTabListsNews() throws Exception {
        StandInServer.ensureStarted();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // The sw800dp-land qualifier must leave ifPortrait false; the pad layouts and dialogs
        // below depend on it.
        assertFalse(MyGlobalVars.ifPortrait);

        // At start the hub's current tab is the home group. Its current child, HomeMainActivity,
        // holds the grid as the fragment in frame_container.
        TabHomeActivity tab = (TabHomeActivity) main.getLocalActivityManager().getCurrentActivity();
        HomeMainActivity drawer = current(tab);
        HomeActivity grid = (HomeActivity) drawer.getFragmentManager().findFragmentById(R.id.frame_container);
        grid.getView().findViewById(R.id.home_products_register_btn).performClick(); // logged out: asks for a login
        assertEquals(main.getString(R.string.phone_setLogin), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // OK on the login prompt opens the sign-in dialog; idling the main looper lets it appear
        // before it is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.sign_in), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()); // the pad's login
        MyGlobalVars.checkLogin = true; // logged in: the registration form
        grid.getView().findViewById(R.id.home_products_register_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the flag set, the register tile starts ProductsRegiActivity as the home group's
        // current child.
        assertNotNull(((ProductsRegiActivity) current(tab)).findViewById(R.id.serial_number));
        MyGlobalVars.checkLogin = false; // no login data behind the flag: the rest runs logged out

        // These tiles are checked without idling, so their child must be started synchronously in
        // the same group.
        grid.getView().findViewById(R.id.home_message_btn).performClick();
        assertTrue(current(tab) instanceof MsgCenterActivity);
        grid.getView().findViewById(R.id.home_news_btn).performClick();
        assertTrue(current(tab) instanceof NewsActivity);

        TabWidget tabs = main.MainTabHost.getTabWidget();
        // Tab indexes on the pad bar: 1 is products, 5 support and 6 more. tapTab returns that
        // tab's group, and current() gives its first screen.
        assertTrue(current(tapTab(main, tabs, 1, R.string.phone_home_products)) instanceof ProductsActivity);
        assertTrue(current(tapTab(main, tabs, 5, R.string.pad_maintab_support)) instanceof SupportActivity);
        TabMoreActivity more = (TabMoreActivity) tapTab(main, tabs, 6, R.string.pad_maintab_more);
        final GridView news = ((NewsActivity) current(more)).findViewById(R.id.news_grid);
        // The news grid fills asynchronously; more than one item means the feed arrived.
        waitUntil(() -> news.getAdapter() != null && news.getAdapter().getCount() > 1);
    }

    /** A user taps a tab on the pad's tab bar: it shows its label and becomes the current tab; its page is returned. */
    private static TabGroupActivity tapTab(MainActivity main, TabWidget tabs, int index, int label) {
        // Checks that the indicator is shown and carries the label, taps it with a down/up pair
        // and an idle, then checks the selected index. It returns the hub's current local activity
        // cast to a group; the cast fails if that tab is not a group.
        View indicator = tabs.getChildTabViewAt(index);
        assertTrue(indicator.isShown());
        assertEquals(main.getString(label), ((TextView) indicator.findViewById(android.R.id.title)).getText().toString());
        tap(indicator);
        assertEquals(index, main.MainTabHost.getCurrentTab());
        return (TabGroupActivity) main.getLocalActivityManager().getCurrentActivity();
    }
}
