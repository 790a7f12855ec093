/*
 * Starts the hub, then opens SupportActivity in a TabGroupActivity and stores that group in
 * MyGlobalVars.tabphoneHome. Tapping the inquiry button pushes SupportInquiry and tapping FAQ
 * pushes FAQTitleActivity; both taps use the support screen kept from the start, and current(home)
 * is checked after each.
 */
package com.teltario.ia.asusapp.Phone.Home.Support;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.current;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.tap;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.Support.FAQ.FAQTitleActivity;
import com.teltario.ia.asusapp.Phone.Home.Support.SupportInquiry.SupportInquiry;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ShadowLocalActivityManager;
import com.teltario.ia.asusapp.UIComponent.TabChildren;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/** The old phone support hub in the home tab: its inquiry and FAQ buttons open their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class SupportActivityTest {

    @Test
    public void eachButtonOpensItsScreen() throws Exception {
        StandInServer.ensureStarted();
        TabChildren.hub();
        TabGroupActivity home = TabChildren.group(SupportActivity.class, new Bundle());
        // Set before the taps, so the screens they open are looked for in this group.
        MyGlobalVars.tabphoneHome = home;
        SupportActivity hub = current(home);

        tap(hub.findViewById(R.id.inquiry));
        assertTrue(current(home) instanceof SupportInquiry);
        // The FAQ button is tapped on the kept screen while SupportInquiry is on top, with no back
        // in between.
        tap(hub.findViewById(R.id.faq));
        assertTrue(current(home) instanceof FAQTitleActivity);
    }
}
