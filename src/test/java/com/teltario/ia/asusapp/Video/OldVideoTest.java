package com.teltario.ia.asusapp.Video;

import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabChildren;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import standin.server.StandInServer;

/** The old hub's videos, phone list and pad grid: the list comes from the video feed, a tap plays one. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OldVideoTest {

    /** The hub as its home page sets it up, and a tab group the video screen starts in. */
    public static Tab hub() throws Exception {
        StandInServer.ensureStarted();
        MainActivity main = TabChildren.hub();
        return Robolectric.buildActivity(Tab.class).setup().get();
    }

    /** A tab group that keeps the screen a child asks it to start (its manager cannot run one here). */
    public static class Tab extends TabGroupActivity {
        public Intent started;

        @Override
        public void startChildActivity(String id, Intent intent) {
            started = intent;
        }
    }

    /** The next screen a child of this tab starts. */
    public static Intent next(Tab tab) throws Exception {
        waitFor(() -> tab.started != null);
        Intent started = tab.started;
        tab.started = null;
        return started;
    }

    /** The screen as the hub's home link starts it in the tab (the tab group's manager cannot run it here). */
    public static <T extends Activity> T child(TabGroupActivity tab, Class<T> screen, Intent intent) {
        ActivityController<T> child = Robolectric.buildActivity(screen, intent.setClass(tab, screen));
        shadowOf(child.get()).setParent(tab);
        return child.setup().get();
    }

    private static void playsSecond(TabGroupActivity tab, final AdapterView<?> list, int count, int title) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        assertEquals(count, list.getAdapter().getCount());
        TextView second = list.getAdapter().getView(1, null, list).findViewById(title);
        assertEquals(MyGlobalVars.video.get(1).get("youtubeTitle"), second.getText().toString());
        list.performItemClick(null, 1, 1);
        Intent play = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://www.youtube.com/watch?v=vid0002", play.getDataString());
    }

    @Test
    public void phoneListFromTheFeedPlaysAVideo() throws Exception {
        TabGroupActivity tab = hub();
        MyGlobalVars.video.clear();
        Activity screen = child(tab, com.teltario.ia.asusapp.Phone.Home.Video.VideoActivity.class, new Intent());
        playsSecond(tab, (AdapterView<?>) screen.findViewById(R.id.video_lv), 3, R.id.phone_video_text);
    }

    @Test
    public void padGridFromTheFeedPlaysAVideo() throws Exception {
        TabGroupActivity tab = hub();
        MyGlobalVars.video.clear();
        Activity screen = child(tab, VideoActivity.class, new Intent());
        playsSecond(tab, (AdapterView<?>) screen.findViewById(R.id.video_grid), 3, R.id.video_title);
    }
}
