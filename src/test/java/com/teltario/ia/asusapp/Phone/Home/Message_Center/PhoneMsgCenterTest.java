/*
 * Checks the old phone message centre against the message server. setUp registers a reader and a
 * new sender under "01", sends two messages from the sender to the reader, and makes the reader
 * this device's id; unreadOf reads a sender's unread count back from the server. The test lists
 * three senders with the new one on top, opens its two messages (unread goes from 2 to 0), deletes
 * the first through a long press, then opens the same sender through a push intent via pushed and
 * starts selection from the hub's menu.
 */
package com.teltario.ia.asusapp.Phone.Home.Message_Center;

import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.waitFor;
import static com.teltario.ia.asusapp.Video.OldVideoTest.child;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.api.asusMsgApi.AMServerUtil;
import com.teltario.api.asusMsgApi.GetMessageListBySenderApi;
import com.teltario.api.asusMsgApi.GetSenderListAndLatestMessageApi;
import com.teltario.api.asusMsgApi.SendMessageApi;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ChildTabGroup;
import com.teltario.ia.asusapp.UIComponent.TabChildren;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

import standin.server.StandInServer;

/** The old phone message centre: senders, one sender's messages (read on the server), one deleted. */
@RunWith(RobolectricTestRunner.class)
public class PhoneMsgCenterTest {

    /** The hub as its home page sets it up, and this device registered with two messages from one sender. */
    public static String setUp(String reader) throws Exception {
        StandInServer.ensureStarted();
        MainActivity main = TabChildren.hub();
        // nanoTime makes the sender new on each run, so its counts start from these two messages
        // and it is the newest sender.
        String from = "dev-" + System.nanoTime();
        AMServerUtil.register("01", reader, "", "en", null);
        AMServerUtil.register("01", from, "", "en", null);
        // "Repair done" is sent before "Pick up"; the delete below removes the first row and
        // leaves "Pick up".
        new SendMessageApi("01", from, reader, "<p>Your repair is done.</p>", "Repair done", "1", null, null, null, null, null, null).Start();
        new SendMessageApi("01", from, reader, "<p>Pick it up at the store.</p>", "Pick up", "1", null, null, null, null, null, null).Start();
        // The message centre and the later server queries read the inbox of this id.
        MyGlobalVars.gcm_reg_id = reader;
        return from;
    }

    /** The message centre that a push for sender opens in the hub's home tab; the hub's menu items go to it. */
    public static <T extends Activity> T pushed(String sender, Class<T> type) throws Exception {
        ChildTabGroup home = Robolectric.buildActivity(ChildTabGroup.class).setup().get();
        // Both home globals point at this group before the hub is built, so the centre the push
        // opens is started in it and top can return it.
        MyGlobalVars.tabphoneHome = MyGlobalVars.tabHomeActivity = home;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction("com.teltario.ia.asusapp.GCMIntent.message_center")
                .putExtra("message", new JSONObject().put("Sender", sender).put("senders_name", sender).put("unread", "0").toString())).setup().get();
        // Makes the centre the hub's shown child, so the hub's menu items reach it.
        TabChildren.show(main, home.top(type));
        return home.top(type);
    }

    public static int unreadOf(String sender) {
        // Queries the server on each call, so the count reflects reads and deletes already done.
        GetSenderListAndLatestMessageApi api = new GetSenderListAndLatestMessageApi("01", null);
        api.Start();
        for (HashMap<String, String> row : api.getSenderData()) {
            // Returns the first row whose Sender_Cus_ID matches; a row without that key would make
            // equals throw.
            if (row.get("Sender_Cus_ID").equals(sender)) return Integer.parseInt(row.get("unread"));
        }
        // -1 means the sender is not in the list.
        return -1;
    }

    @Test
    public void readsASendersMessagesAndDeletesOne() throws Exception {
        String from = setUp("gcm-" + System.nanoTime());
        TabGroupActivity home = Robolectric.buildActivity(TabGroupActivity.class).setup().get();
        // As the chatbot's message-centre link starts it in the tab (the tab group's manager cannot run it here).
        final PhoneMsgCenterActivity center = child(home, PhoneMsgCenterActivity.class, new Intent().setAction("fromHome"));
        final ListView senders = center.findViewById(R.id.msg_title_lv);
        // Waits until three senders are listed.
        waitFor(() -> senders.getAdapter().getCount() == 3);
        assertEquals(3, senders.getAdapter().getCount());
        // Both messages are still unread before the sender is opened.
        assertEquals(2, unreadOf(from));
        // Newest first: the sender who just sent comes on top.
        TextView name = senders.getAdapter().getView(0, null, senders).findViewById(R.id.sender);
        assertEquals(from, name.getText().toString());

        // Tapping the top sender shows its messages in the same activity, which adds
        // msg_detail_lv.
        senders.performItemClick(null, 0, 0);
        waitFor(() -> center.findViewById(R.id.msg_detail_lv) != null
                && ((ListView) center.findViewById(R.id.msg_detail_lv)).getAdapter().getCount() == 2);
        final ListView messages = center.findViewById(R.id.msg_detail_lv);
        assertEquals(2, messages.getAdapter().getCount());
        // Opening the sender marks its messages read on the server.
        assertEquals(0, unreadOf(from));

        // The long-press listener is called directly with position 0 and no view.
        messages.getOnItemLongClickListener().onItemLongClick(messages, null, 0, 0);
        // The delete item is looked up in the hub's window rather than in the centre's.
        MyGlobalVars.mMain.getWindow().getDecorView().findViewById(R.id.item_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> messages.getAdapter().getCount() == 1);
        assertEquals(1, messages.getAdapter().getCount());
        GetMessageListBySenderApi left = new GetMessageListBySenderApi("01", MyGlobalVars.gcm_reg_id, from, "-1", null, null);
        left.Start();
        // Only "Pick up" is left on the server, so the first message was the one deleted.
        assertEquals("Pick up", left.getMsgData().get(0).get("ShortMessages"));
        assertEquals(1, left.getMsgData().size());

        // A push for this sender opens its messages through the hub; the hub's select item starts choosing them.
        PhoneMsgCenterActivity pushed = pushed(from, PhoneMsgCenterActivity.class);
        waitFor(() -> pushed.findViewById(R.id.msg_detail_lv) != null && ((ListView) pushed.findViewById(R.id.msg_detail_lv)).getAdapter().getCount() == 1);
        assertEquals(1, ((ListView) pushed.findViewById(R.id.msg_detail_lv)).getAdapter().getCount());
        // The hub's select item is handled by the centre that the push opened.
        shadowOf(MyGlobalVars.mMain).clickMenuItem(R.id.menu_select);
        // Selection starts with nothing chosen.
        assertEquals("0 selected", ((TextView) MyGlobalVars.mMain.getWindow().getDecorView().findViewById(R.id.addBtn)).getText().toString());
    }
}
