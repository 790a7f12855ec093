/*
 * Opens VideoActivity with Taiwan as the language and waits for the list to get its adapter. It
 * then lays the list out and checks the second row's title. Tapping that row must send an
 * ACTION_VIEW intent for a YouTube watch URL. Each wait round idles the main looper and also
 * sleeps, so a response from another thread can be posted and then handled.
 */
package com.teltario.ia.asusapp.Phone.Video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;

import standin.server.StandInServer;

/** The newest videos: the list comes from the video service, a tap plays one outside the app. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VideoTest {

    /**
     * RecyclerView creates no child views until measured and laid out. EXACTLY specs of 1080 by
     * 4000 give it a fixed area large enough for the rows read by index below.
     */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    @Test
    public void listsVideosAndTapPlaysOne() throws Exception {
        StandInServer.ensureStarted();
        MyGlobalVars.language = CountryUtility.TW; // Taiwan's channel, ACMETWN
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.video_lv);
        // The loop runs up to 100 rounds, each giving 100 ms of looper time plus a 50 ms real
        // sleep. The sleep lets the request thread work, and the idle runs what it posts. If the
        // adapter never arrives, the loop ends and getItemCount throws on null.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        layout(list);

        assertTrue(list.getAdapter().getItemCount() > 1);
        TextView second = list.getChildAt(1).findViewById(R.id.phone_video_text);
        assertEquals("Notebook 14 first look (Taiwan)", second.getText().toString());
        // Clicking the row's view starts the player intent that the next lines read back.
        list.getChildAt(1).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getDataString().startsWith("http://www.youtube.com/watch?v="));
    }
}
