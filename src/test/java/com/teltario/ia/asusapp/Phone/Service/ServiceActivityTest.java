/*
 * Checks the hotline page while it runs as the child of a TabGroupActivity. MainActivity is built
 * first, so its drawer exists before the page is set up. The test then checks four things: the
 * hotline URL was loaded into page.w, that URL answers with the hotline text, the drawer is locked
 * closed, and a tel: link starts the dialer through the tab group.
 */
package com.teltario.ia.asusapp.Phone.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.support.Knowledge.KnowledgeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/** The hotline tab's page, run as the child of its tab group (Robolectric's TabHost starts no children). */
@RunWith(RobolectricTestRunner.class)
public class ServiceActivityTest {

    @Test
    public void hotlinePageLoadsOnResumeAndTelLinksOpenTheDialer() throws Exception {
        StandInServer.ensureStarted();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabGroupActivity tab = Robolectric.buildActivity(TabGroupActivity.class).create().get();
        ActivityController<ServiceActivity> c = Robolectric.buildActivity(ServiceActivity.class);
        // The parent is set before setup runs the lifecycle. The dial intent below is then read
        // from tab's started activities, not from the page's own.
        shadowOf(c.get()).setParent(tab);
        ServiceActivity page = c.setup().get();

        assertEquals(MyGlobalVars.Api.getHotlineURL(), shadowOf(page.w).getLastLoadedUrl());
        assertTrue(KnowledgeTest.fetch(MyGlobalVars.Api.getHotlineURL()).contains("Service hotline")); // a 404 makes fetch throw
        // The hub's drawer is there before the home page makes its own, and the hotline page locks it.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.mDrawerLayout.getDrawerLockMode(Gravity.START));
        // Calls the WebViewClient directly with a tel: link, the same call a tap on such a link in
        // the page would make.
        shadowOf(page.w).getWebViewClient().shouldOverrideUrlLoading(page.w, "tel:0800123456");
        Intent dial = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0800123456", dial.getDataString());
    }
}
