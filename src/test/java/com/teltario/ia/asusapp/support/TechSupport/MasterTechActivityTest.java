package com.teltario.ia.asusapp.support.TechSupport;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.current;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ShadowLocalActivityManager;
import com.teltario.ia.asusapp.UIComponent.TabChildren;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/** The pad tech-support page: the member's cases from the server beside the request form; a case opens its text. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp", shadows = ShadowLocalActivityManager.class)
public class MasterTechActivityTest {

    @Test
    public void casesAreListedAndOneOpens() throws Exception {
        StandInServer.ensureStarted();
        TabChildren.hub();
        String me = "tech" + System.nanoTime() + "@example.com";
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
        waitUntil(() -> cases.getAdapter() != null && cases.getAdapter().getCount() == 2);
        assertNotNull(page.getDetailView().findViewById(R.id.serialnumber_edit));

        cases.performItemClick(null, 1, 1);
        waitUntil(() -> page.getDetailView().findViewById(R.id.techsupport_TextView) != null);
        assertEquals("The fan is loud.", ((TextView) page.getDetailView().findViewById(R.id.techsupport_TextView)).getText().toString());
    }
}
