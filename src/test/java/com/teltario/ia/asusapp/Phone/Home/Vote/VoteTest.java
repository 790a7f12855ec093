/*
 * Drives the vote screen under Robolectric. The test starts the server, signs up and logs in a new
 * account through ApiClient, and builds VoteActivity with a TabGroupActivity as its parent. It
 * then polls with waitFor until the item rows load, ticks the first row by touch, and submits from
 * the last row. Finally it polls until the first row shows a Statistics view and reads the result
 * from it.
 */
package com.teltario.ia.asusapp.Phone.Home.Vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.api.ApiClient;
import com.teltario.api.member.LoginRequest;
import com.teltario.api.member.SignUpRequest;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** The questionnaire in the old hub: a member ticks an item and votes, and sees the results. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VoteTest {

    /**
     * Checks done up to 100 times. Between checks it advances the main looper's clock by 100 ms so
     * posted and delayed callbacks run, then sleeps 30 ms so work on other threads can finish.
     * When the limit runs out it returns quietly, so the caller's next assertion is what reports
     * the timeout. The worst case is 100 × 100 ms = 10 s of looper time and at least 100 × 30 ms =
     * 3 s of real time.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    @Test
    public void aMemberVotesAndSeesTheResults() throws Exception {
        StandInServer.ensureStarted();
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        // A member logged in through the app's login, not the old hub's.
        String account = "vote" + System.nanoTime() + "@example.com";
        // System.nanoTime makes the login address differ on every run, so sign-up is not asked to
        // register an address the running server already holds.
        ApiClient.send(new SignUpRequest(new JSONObject().put("country", "TWN").put("login", account).put("passwd", "secret1")));
        ApiClient.send(new LoginRequest(account, "secret1"));
        // This activity is built and set up only to serve as the vote screen's parent.
        TabGroupActivity home = Robolectric.buildActivity(TabGroupActivity.class).setup().get();
        // As the tab group's LocalActivityManager starts a child (which Robolectric cannot run): with it as parent.
        ActivityController<VoteActivity> child = Robolectric.buildActivity(VoteActivity.class);
        // The parent is set on the unstarted activity, before setup, so the lifecycle calls made
        // by setup already see home as the parent.
        shadowOf(child.get()).setParent(home);
        final VoteActivity vote = child.setup().get();
        final LinearLayout items = vote.findViewById(R.id.vote_item);
        // The question is compared only after at least one item row exists, so the check runs once
        // the questionnaire has been filled in.
        waitFor(() -> items.getChildCount() > 0);
        assertEquals("Which features matter most in your next phone?", ((TextView) vote.findViewById(R.id.question)).getText().toString());

        View battery = items.getChildAt(0);
        // The row is pressed with a raw down and up touch at (1,1) rather than performClick, so
        // its touch handling is what runs. The next assertion requires the row's check box to end
        // up ticked.
        battery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        battery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(((CheckBox) battery.findViewById(R.id.check)).isChecked());
        // The submit button is looked up in the last child of the item list, after all the item
        // rows.
        items.getChildAt(items.getChildCount() - 1).findViewById(R.id.submit).performClick();
        // Polls until the first row contains a view with the Statistics id, which is the view the
        // result is read from.
        waitFor(() -> items.getChildAt(0).findViewById(R.id.Statistics) != null);
        TextView first = items.getChildAt(0).findViewById(R.id.Statistics);
        // The displayed text is also the failure message, so a mismatch reports what was actually
        // shown.
        assertTrue(first.getText().toString(), first.getText().toString().contains("13"));
        assertEquals(View.GONE, vote.findViewById(R.id.limit).getVisibility());
    }
}
