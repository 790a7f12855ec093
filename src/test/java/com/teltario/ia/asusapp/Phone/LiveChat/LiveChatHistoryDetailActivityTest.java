package com.teltario.ia.asusapp.Phone.LiveChat;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.base.app.AppFlags;

/** A kept chat: its last message in the history list; opened, the agent's arrival and both sides' texts. */
@RunWith(RobolectricTestRunner.class)
public class LiveChatHistoryDetailActivityTest {

    @Test
    public void savedChatShowsItsLastMessageInTheListAndItsRowsWhenOpened() throws Exception {
        AppFlags.init(RuntimeEnvironment.getApplication());
        JSONObject chat = new JSONObject().put("chatId", "call-1").put("agentName", "Bob").put("messages", new JSONArray()
                .put(new JSONObject().put("from", "Ann").put("agent", false).put("text", "The screen flickers"))
                .put(new JSONObject().put("from", "Bob").put("agent", true).put("text", "Please restart the device")));
        ChatHistoryStore.getInstance();
        ChatHistoryStore.records.add(new ChatRecord("Notebooks", "2024/01/02", chat.toString(), System.currentTimeMillis()));
        LiveChatHistoryListActivity history = Robolectric.buildActivity(LiveChatHistoryListActivity.class).setup().get();
        RecyclerView rows = history.findViewById(R.id.lv);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals("Please restart the device", ((TextView) rows.getChildAt(0).findViewById(R.id.content)).getText().toString());
        rows.getChildAt(0).performClick();

        Intent intent = shadowOf(history).getNextStartedActivity();
        LiveChatHistoryDetailActivity activity = Robolectric.buildActivity(LiveChatHistoryDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.chat_recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().contains("Bob"));
        assertEquals("Please restart the device", ((TextView) list.getChildAt(2)).getText().toString());
    }
}
