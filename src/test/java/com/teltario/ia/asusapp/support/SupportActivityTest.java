/*
 * Opens the hub, selects tab index 5 and checks which page the support screen's inner TabHost
 * shows as the login state changes. The page helper starts the current tab spec's intent under its
 * tag through the group's LocalActivityManager. It returns the activity registered under that tag,
 * so each check sees a started page instance.
 */
package com.teltario.ia.asusapp.support;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.current;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.UIComponent.ShadowLocalActivityManager;
import com.teltario.ia.asusapp.UIComponent.TabChildren;
import com.teltario.ia.asusapp.UIComponent.TabSupportActivity;
import com.teltario.ia.asusapp.support.CustomerService.CustomerServiceActivity;
import com.teltario.ia.asusapp.support.TechSupport.MasterTechActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/** The pad support tab: customer service first; tech support asks for a login, then opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp", shadows = ShadowLocalActivityManager.class)
public class SupportActivityTest {

    @Test
    public void eachTabOpensItsPage() throws Exception {
        StandInServer.ensureStarted();
        MainActivity main = TabChildren.hub();
        // The page at index 5 is cast to TabSupportActivity below, so it must be the support tab.
        main.MainTabHost.setCurrentTab(5);
        TabSupportActivity tab = (TabSupportActivity) TabChildren.page(main);
        SupportActivity support = current(tab);
        assertTrue(page(tab, support) instanceof CustomerServiceActivity);

        MyGlobalVars.checkLogin = false;
        // With checkLogin false, techSupport leaves the host on tab 0. null is passed as the View
        // argument.
        support.techSupport(null);
        assertEquals(0, support.tabHost.getCurrentTab());
        MyGlobalVars.checkLogin = true;
        // A unique LoginID is added alongside checkLogin, so tech support now opens.
        MyGlobalVars.loginData.put("LoginID", "pad" + System.nanoTime() + "@example.com");
        support.techSupport(null);
        assertTrue(page(tab, support) instanceof MasterTechActivity);
        support.Customerservice(null);
        assertTrue(page(tab, support) instanceof CustomerServiceActivity);
    }

    /** The current tab's page, started as the tab host starts it. */
    private static Activity page(TabSupportActivity tab, SupportActivity support) {
        // getContentAsIntent gives the intent set as the spec's content. Starting it under the
        // spec's tag makes getActivity return that same page.
        android.widget.TabHost.TabSpec spec = shadowOf(support.tabHost).getCurrentTabSpec();
        tab.getLocalActivityManager().startActivity(spec.getTag(), shadowOf(spec).getContentAsIntent());
        return tab.getLocalActivityManager().getActivity(spec.getTag());
    }
}
