/*
 * Runs the live-chat path end to end under Robolectric: a logged-in member clicks the first skill
 * in the lobby, and the intent the lobby starts is used to build the conversation activity. A
 * typed text is sent there, and the agent's answer must show up as a row of the chat list. The
 * main looper's clock is then moved on to raise the idle warning, and its keep button must leave
 * the activity running. The chat is closed through the LiveChatManager singleton at the end, and
 * shows forces a layout so rows exist before their text is searched.
 */
package com.teltario.ia.asusapp.Phone.LiveChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest;
import com.teltario.ia.asusapp.R;

import core.base.app.AppFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;

import standin.server.StandInServer;

/** A member picks a skill in the lobby; the conversation opens, queues, and shows the agent's answer to a text. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "zh-rTW")
public class LiveChatLobbyActivityTest {

    @Test
    public void pickedSkillOpensChatThatShowsTheAgentsReply() throws Exception {
        // The server must be running before the login and the lobby are set up.
        StandInServer.ensureStarted();
        AppFlags.init(RuntimeEnvironment.getApplication());
        // The lobby is opened by a logged-in member, so the login comes first.
        MemberAccountTest.loginNewMember("chat@example.com", "secret123");
        LiveChatLobbyActivity lobby = Robolectric.buildActivity(LiveChatLobbyActivity.class).setup().get();
        final ListView skills = lobby.findViewById(R.id.skill_lv);
        // The skill list fills after setup returns, so row 0 is clicked only once the adapter has
        // a row.
        MemberAccountTest.waitFor(() -> skills.getAdapter().getCount() > 0);
        shadowOf(skills).performItemClick(0);
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity on the
        // next line can take it.
        MemberAccountTest.waitFor(() -> shadowOf(lobby).peekNextStartedActivity() != null);
        Intent next = shadowOf(lobby).getNextStartedActivity();
        assertEquals(LiveChatConversationActivity.class.getName(), next.getComponent().getClassName());

        // The lobby's intent, with its extras, builds the conversation screen, as a real launch
        // would.
        final LiveChatConversationActivity chat = Robolectric.buildActivity(LiveChatConversationActivity.class, next).setup().get();
        // Text is typed only after the room layout becomes visible.
        MemberAccountTest.waitFor(() -> chat.findViewById(R.id.chatroom_layout).getVisibility() == View.VISIBLE);
        ((EditText) chat.findViewById(R.id.message)).setText("The screen flickers");
        chat.findViewById(R.id.send).performClick();
        final String reply = "Please restart the device; if the screen still flickers, book a repair.";
        MemberAccountTest.waitFor(() -> shows(chat, reply));
        // The check is repeated so the test fails here, with a clear assertion, if the reply never
        // showed.
        assertTrue(shows(chat, reply));
        // Four quiet minutes bring the warning; keeping the chat there keeps it open past the last minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.warning_bar).getVisibility());
        chat.findViewById(R.id.btn_keep_using).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Five minutes have now passed since the reply.
        assertFalse(chat.isFinishing());
        LiveChatManager.getInstance().endChat();
    }

    /**
     * Measuring with 0 and laying out at 1000 by 5000 px makes the RecyclerView bind its rows.
     * Only direct TextView children are checked, so text held inside a nested layout is not found.
     */
    private static boolean shows(LiveChatConversationActivity chat, String text) {
        RecyclerView list = chat.findViewById(R.id.chat_recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof TextView && ((TextView) row).getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }
}
