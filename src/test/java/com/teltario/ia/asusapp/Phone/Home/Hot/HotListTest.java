/*
 * Hosts the hot-list fragment in a bare Robolectric activity and checks that tapping the middle
 * row of three starts MarketEventDetailActivity carrying event E102 with menu type "2". Each pass
 * of the loop advances the paused main looper, sleeps briefly for work on other threads, and
 * forces a fixed measure and layout so the RecyclerView builds its rows without a real window.
 */
package com.teltario.ia.asusapp.Phone.Home.Hot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.Phone.MarketEvent.MarketEventDetailActivity;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;

import common.base.app.data.model.MarketEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;

import standin.server.StandInServer;

/** The "What's hot" tab page: the open events, and a tap opens the chosen one's page. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HotListTest {

    @Test
    public void listsOpenEventsAndOpensOne() throws Exception {
        StandInServer.ensureStarted();
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // LoadingProgressDialog is given this activity before the fragment is added.
        LoadingProgressDialog.setFrontActivity(home);
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HotListFragment()).commitNow();
        // The fragment's root view must be the RecyclerView itself, as the only child of the
        // content frame, or this cast fails.
        RecyclerView rv = (RecyclerView) ((android.view.ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        Intent open = null;
        boolean clicked = false;
        // The loop is capped at 100 passes and ends as soon as a started activity has been
        // recorded.
        for (int i = 0; i < 100 && open == null; i++) {
            // Runs callbacks posted to the paused main looper during 100 ms of virtual time, such
            // as adapter updates.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
            // Without measure and layout the RecyclerView creates no child views, so getChildCount
            // stays 0; 4000 px high leaves room for all three rows.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 4000);
            // The clicked flag limits this to one click, and performClick returns false when no
            // listener took it, so an unhandled click is tried again on the next pass.
            if (rv.getChildCount() == 3 && !clicked) {
                clicked = rv.getChildAt(1).performClick();
            }
            // Returns and removes the next recorded start intent, or null while nothing has
            // started.
            open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // If no activity started within the 100 passes, open is still null and this line throws a
        // NullPointerException.
        assertEquals(MarketEventDetailActivity.class.getName(), open.getComponent().getClassName());
        MarketEvent event = (MarketEvent) open.getSerializableExtra("MarketEventDetailItem");
        assertEquals("E102", event.activityId);
        assertEquals("2", event.menuType);
    }
}
