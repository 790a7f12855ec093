/*
 * Covers the pad tech-support master-detail page and the hotline web page under Robolectric. The
 * first test files two suggestions through MyGlobalVars.Api for a unique address and logs that
 * address in. It opens MasterTechActivity with from, Tag and SelectedBgColor extras. It then
 * checks the case list, the request form in the detail pane, and a case's text after a click. The
 * second test checks the URL loaded in the WebView, and that a tel: link makes the hub start an
 * activity with that data.
 */
package com.teltario.ia.asusapp.support.TechSupport;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.current;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ShadowLocalActivityManager;
import com.teltario.ia.asusapp.UIComponent.TabChildren;
import com.teltario.ia.asusapp.support.TechnologySupport.TechnologySupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/** The pad tech-support pages: the member's cases beside the request form, a case's text; the hotline page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp", shadows = ShadowLocalActivityManager.class)
public class MasterTechActivityTest {

    @Test
    public void casesAreListedAndOneOpens() throws Exception {
        StandInServer.ensureStarted();
        TabChildren.hub();
        String me = "tech" + System.nanoTime() + "@example.com";
        // Both cases are filed before the page opens, so they exist when its list loads.
        MyGlobalVars.Api.creSuggestURL("Mei", me, "", "TWN", "Taiwan", "Fan noise", "1", "The fan is loud.", "en");
        MyGlobalVars.Api.creSuggestURL("Mei", me, "", "TWN", "Taiwan", "Dead pixel", "1", "One pixel stays white.", "en");
        MyGlobalVars.checkLogin = true;
        MyGlobalVars.loginData.put("LoginID", me);
        Bundle extras = new Bundle();
        extras.putString("from", "techSupport");
        extras.putInt("Tag", R.string.support_techSupport);
        extras.putInt("SelectedBgColor", R.color.white);
        MasterTechActivity page = current(TabChildren.group(MasterTechActivity.class, extras));
        ListView cases = page.getMasterView();
        // There are two cases in the master list, and until one is clicked the detail pane shows
        // the form with serialnumber_edit.
        waitUntil(() -> cases.getAdapter() != null && cases.getAdapter().getCount() == 2);
        assertNotNull(page.getDetailView().findViewById(R.id.serialnumber_edit));

        // Position 1 holds the case filed first ("Fan noise"), so the newer case is listed on top.
        cases.performItemClick(null, 1, 1);
        waitUntil(() -> page.getDetailView().findViewById(R.id.techsupport_TextView) != null);
        assertEquals("The fan is loud.", ((TextView) page.getDetailView().findViewById(R.id.techsupport_TextView)).getText().toString());
    }

    @Test
    public void hotlinePageLoadsAndItsPhoneLinksDial() throws Exception {
        StandInServer.ensureStarted();
        MainActivity main = TabChildren.hub();
        TechnologySupportActivity page = current(TabChildren.group(TechnologySupportActivity.class, new Bundle()));
        // The WebView's load is awaited before its last loaded URL is compared with getHotlineURL.
        waitUntil(() -> shadowOf(page.technologyWeb).getLastLoadedUrl() != null);
        assertEquals(MyGlobalVars.Api.getHotlineURL(), shadowOf(page.technologyWeb).getLastLoadedUrl());
        // Calls the page's WebViewClient directly with a tel: URL, as a tapped link would. The
        // started intent is then read from main.
        shadowOf(page.technologyWeb).getWebViewClient().shouldOverrideUrlLoading(page.technologyWeb, "tel:0800123123");
        assertEquals("tel:0800123123", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
