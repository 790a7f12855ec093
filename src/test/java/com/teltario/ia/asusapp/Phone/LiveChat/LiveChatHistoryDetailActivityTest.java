/*
 * Puts chat records straight into the static ChatHistoryStore.records list, opens
 * LiveChatHistoryListActivity over them, and checks what it shows. The first test stores a chat
 * whose JSON holds an agent name and two messages, and follows its row into
 * LiveChatHistoryDetailActivity. The second stores two records three days apart, narrows the list
 * with the filter spinner, and deletes through select-all in the action mode. Both tests call
 * ChatHistoryStore.getInstance before touching records.
 */
package com.teltario.ia.asusapp.Phone.LiveChat;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import core.base.app.AppFlags;

/** A kept chat: its last message in the history list; opened, the agent's arrival and both sides' texts. */
@RunWith(RobolectricTestRunner.class)
public class LiveChatHistoryDetailActivityTest {

    @Test
    public void savedChatShowsItsLastMessageInTheListAndItsRowsWhenOpened() throws Exception {
        AppFlags.init(RuntimeEnvironment.getApplication());
        // The chat JSON holds a chatId, an agentName and a messages array. Each message gives its
        // sender, whether it came from the agent, and its text.
        JSONObject chat = new JSONObject().put("chatId", "call-1").put("agentName", "Bob").put("messages", new JSONArray()
                .put(new JSONObject().put("from", "Ann").put("agent", false).put("text", "The screen flickers"))
                .put(new JSONObject().put("from", "Bob").put("agent", true).put("text", "Please restart the device")));
        // getInstance is called ahead of any access to records.
        ChatHistoryStore.getInstance();
        // The record's timestamp is the current time.
        ChatHistoryStore.records.add(new ChatRecord("Notebooks", "2024/01/02", chat.toString(), System.currentTimeMillis()));
        LiveChatHistoryListActivity history = Robolectric.buildActivity(LiveChatHistoryListActivity.class).setup().get();
        RecyclerView rows = history.findViewById(R.id.lv);
        // The adapter may not be set yet, so it is null-checked before its count is polled.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // Measuring and laying out gives the RecyclerView child views; without this, getChildAt(0)
        // has nothing to return.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        // The list row must show the chat's last message.
        assertEquals("Please restart the device", ((TextView) rows.getChildAt(0).findViewById(R.id.content)).getText().toString());
        rows.getChildAt(0).performClick();

        Intent intent = shadowOf(history).getNextStartedActivity();
        LiveChatHistoryDetailActivity activity = Robolectric.buildActivity(LiveChatHistoryDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.chat_recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Two messages give three rows: row 0 is the agent's arrival naming Bob, and row 2 is the
        // agent's message.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().contains("Bob"));
        assertEquals("Please restart the device", ((TextView) list.getChildAt(2)).getText().toString());
    }

    @Test
    public void selectAllUnderThePastDayFilterDeletesOnlyTheChatsShown() throws Exception {
        AppFlags.init(RuntimeEnvironment.getApplication());
        String chat = new JSONObject().put("chatId", "call-2").put("agentName", "Bob").put("messages", new JSONArray()).toString();
        ChatHistoryStore.getInstance();
        // The list is cleared first, so the count of 2 below covers only the two records added
        // here.
        ChatHistoryStore.records.clear();
        // 3 * 86400000L is three days in milliseconds. The long suffix keeps the product in long
        // arithmetic. This record is three days old; the next one is dated now.
        ChatHistoryStore.records.add(new ChatRecord("Phones", "2024/01/01", chat, System.currentTimeMillis() - 3 * 86400000L));
        ChatHistoryStore.records.add(new ChatRecord("Notebooks", "2024/01/04", chat, System.currentTimeMillis()));
        LiveChatHistoryListActivity history = Robolectric.buildActivity(LiveChatHistoryListActivity.class).setup().get();
        RecyclerView rows = history.findViewById(R.id.lv);
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        ((Spinner) history.findViewById(R.id.lc_history_filter)).setSelection(1);
        // After spinner position 1 is chosen, the list must drop to the one record dated now.
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);

        // menu_select starts selection. The selection button and the action mode are then read
        // from fields of the activity through ReflectionHelpers.
        shadowOf(history).clickMenuItem(R.id.menu_select);
        ((Button) ReflectionHelpers.getField(history, "selectionButton")).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the select-all item rather than through a
        // touch.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_select_all));
        ((ActionMode) ReflectionHelpers.getField(history, "actionMode")).getMenu().performIdentifierAction(R.id.item_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work queued by the confirmation runs before the store is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Select-all covered only the record shown, so the older Phones record must be the one
        // left.
        assertEquals(1, ChatHistoryStore.records.size());
        assertEquals("Phones", ChatHistoryStore.records.get(0).productLine);
    }
}
