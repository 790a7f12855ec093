/*
 * Drives LiveChatManager directly, without screens. The test registers itself as connect,
 * agent-message and queue listener, and each callback appends a string to events. await polls that
 * list while running the main looper, and it waits in turn for queue position 0, the connection
 * and the agent's answer to one sent text. Ending the chat must then add one ChatHistoryStore
 * record that carries the skill's product line and two messages.
 */
package com.teltario.ia.asusapp.Phone.LiveChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import core.base.app.AppFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** A chat of the conversation screen's engine: queue, agent joins, text and answer, and the end kept in the history. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "zh-rTW")
public class LiveChatManagerTest implements LiveChatManager.ConnectListener, LiveChatManager.AgentMessageListener,
        LiveChatManager.QueueListener {

    /**
     * Filled by the three callbacks; await only checks that a string is contained, so neither
     * duplicates nor order matter.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void chatAnswersAndIsKeptInHistoryWhenItEnds() throws Exception {
        StandInServer.ensureStarted();
        AppFlags.init(RuntimeEnvironment.getApplication());
        // The casts choose which listener type each registration uses, since this class implements
        // all three.
        LiveChatManager.addListener((LiveChatManager.ConnectListener) this);
        LiveChatManager.addListener((LiveChatManager.AgentMessageListener) this);
        LiveChatManager.addListener((LiveChatManager.QueueListener) this);
        LiveChatManager chat = LiveChatManager.getInstance();
        // The skill is set on the singleton before connect, and its second string is checked below
        // as the record's productLine.
        chat.selectedSkill = new Skill("Notebook", "Notebooks and desktops", 1);
        chat.connect();
        await("queued 0");
        await("connected");
        assertTrue(chat.isChatting());
        assertFalse(chat.prepareMessage("The screen flickers").isEmpty());
        await("Please restart the device; if the screen still flickers, book a repair.");
        // Counting before the end makes the check relative: with 3 records already stored, the
        // chat must leave 4, and the new one at index 3.
        int before = ChatHistoryStore.getInstance().records.size();
        chat.endChat();
        assertFalse(chat.isChatActive());
        assertEquals(before + 1, ChatHistoryStore.records.size());
        assertEquals("Notebooks and desktops", ChatHistoryStore.records.get(before).productLine);
        // The messages array holds 2 entries for this chat of one sent text and one answer.
        assertEquals(2, ChatHistoryStore.records.get(before).getContent().getJSONArray("messages").length());
    }

    @Override
    public void onConnected(String chatId) {
        events.add("connected");
    }

    @Override
    public void onAgentMessage(String sessionId, String messageId, String text) {
        events.add(text);
    }

    @Override
    public void onQueuePosition(int position) {
        events.add("queued " + position);
    }

    private void await(String event) throws InterruptedException {
        // Up to 100 rounds of a 100 ms sleep, about 10 s in all. The sleep lets background work
        // post its results, and idle then runs them on the paused main looper.
        for (int i = 0; i < 100 && !events.contains(event); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The failure text lists every event seen, to show what arrived instead.
        assertTrue(event + " not in " + events, events.contains(event));
    }
}
