package com.teltario.ia.asusapp.Phone.LiveChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** A kept chat opens from the history with the agent's arrival and both sides' texts. */
@RunWith(RobolectricTestRunner.class)
public class LiveChatHistoryDetailActivityTest {

    @Test
    public void savedChatShowsItsRows() throws Exception {
        AppFlags.init(RuntimeEnvironment.getApplication());
        JSONObject chat = new JSONObject().put("chatId", "call-1").put("agentName", "Bob").put("messages", new JSONArray()
                .put(new JSONObject().put("from", "Ann").put("agent", false).put("text", "The screen flickers"))
                .put(new JSONObject().put("from", "Bob").put("agent", true).put("text", "Please restart the device")));
        ChatRecord record = new ChatRecord("Notebooks", "2024/01/02", chat.toString(), 1L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveChatHistoryDetailActivity.class)
                .putExtra("chat_content", record.getContent().toString());
        LiveChatHistoryDetailActivity activity = Robolectric.buildActivity(LiveChatHistoryDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.chat_recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().contains("Bob"));
        assertEquals("Please restart the device", ((TextView) list.getChildAt(2)).getText().toString());
    }
}
