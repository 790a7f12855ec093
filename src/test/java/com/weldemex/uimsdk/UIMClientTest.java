package com.weldemex.uimsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weldemex.SignalR.ConnectionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.server.StandInServer;

/** A chat over the hub: connect, log in to a skill, the agent joins, a text goes out and the agent answers. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@LooperMode(LooperMode.Mode.PAUSED)
public class UIMClientTest {

    private final List<String> events = new ArrayList<>();

    @Test
    public void chatSendsTextAndShowsAgentReply() throws Exception {
        StandInServer.ensureStarted();
        UIMClient client = new UIMClient("TEST") {
            @Override
            protected void OnStatusChange(ConnectionState status) {
                events.add("status " + status);
            }

            @Override
            protected void OnAgentJoined(String id, String name) {
                events.add("joined " + name);
            }

            @Override
            protected void OnMessageNotify(String link, String senderId, String senderName, String content) {
                // A non-empty link marks the echo of the customer's own text, which the server
                // sends back with the link the client passed, while the agent's reply carries an
                // empty one.
                events.add(senderName + ": " + content + (link.isEmpty() ? "" : " (ack)"));
            }
        };
        client.Connect("https://chat-tw.example/chatservice");
        await("status Connected");
        client.BeginChat("mobile", "cus-1", "Ann", "0900", "ann@example.com", "battery", "Phone", new HashMap<String, String>());
        await("joined Alice");
        assertTrue(client.SendMessage("My battery drains").endsWith("C0001"));
        await("Alice: Please update the system software, then charge the battery fully once.");
        assertTrue(events.contains("Ann: My battery drains (ack)"));
        client.Disconnect();
    }

    private void await(String event) throws InterruptedException {
        // Up to 100 tries 100 ms apart, about ten seconds in all, before the assertion below
        // fails.
        for (int i = 0; i < 100 && !events.contains(event); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(event + " not in " + events, events.contains(event));
    }
}
