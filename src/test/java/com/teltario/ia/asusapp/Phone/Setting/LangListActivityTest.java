/*
 * Seeds a later-run state with the US locale and opens the country list. It lays out the
 * RecyclerView so its rows exist as children, then clicks Taiwan's row. It checks that the screen
 * finishes, HomeActivity starts, the default locale becomes Taiwan, and the tab list then contains
 * a STORE tab.
 */
package com.teltario.ia.asusapp.Phone.Setting;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.Phone.Home.tab.TabList;
import com.teltario.ia.asusapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.Locale;

import standin.StartApp;
import standin.server.StandInServer;

/** Settings, country or region: the new Home follows the chosen country at once. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LangListActivityTest {

    @Test
    public void choosingTaiwanGivesHomeTheStoreTab() throws Exception {
        StandInServer.ensureStarted();
        // Starting from US makes choosing Taiwan an actual change of country.
        StartApp.seedLaterRun(Locale.US);
        LangListActivity screen = Robolectric.buildActivity(LangListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv);
        // A RecyclerView has no child views until it is measured and laid out. The 4000 px height
        // makes room for rows from the top down, so the child index matches CountryList's index
        // for Taiwan.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.getChildAt(new CountryList().indexOf(Locale.TAIWAN)).performClick();
        waitUntil(() -> screen.isFinishing());
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Locale.TAIWAN, Locale.getDefault());
        assertTrue(new TabList(screen).indexOf("STORE") >= 0);
    }
}
