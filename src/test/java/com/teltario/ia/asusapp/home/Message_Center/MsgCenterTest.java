/*
 * Checks the pad message centre against the server on a 1024x768 landscape screen, with the centre
 * opened inside a tab group the way the home grid opens it. Each test calls setUp with a fresh
 * registration id built from System.nanoTime, so runs never share a sender, and it gets back the
 * sender that unreadOf later looks up. The first test lists the senders, opens one, deletes it,
 * receives a pushed message and then enters selection mode. The second stores a sender's messages
 * on the device first and then checks the badge. Each waitFor is followed by the same check as an
 * assertion, so a failure reports the expected and actual values.
 */
package com.teltario.ia.asusapp.home.Message_Center;

import static com.teltario.ia.asusapp.Phone.Home.Message_Center.PhoneMsgCenterTest.setUp;
import static com.teltario.ia.asusapp.Phone.Home.Message_Center.PhoneMsgCenterTest.unreadOf;
import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.waitFor;
import static com.teltario.ia.asusapp.Video.OldVideoTest.child;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.api.asusMsgApi.GetMessageListBySenderApi;
import com.teltario.api.asusMsgApi.GetSenderListAndLatestMessageApi;
import com.teltario.api.asusMsgApi.SendMessageApi;
import com.teltario.asusapi_lib.PushNotification.PushNotificationManager;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.Message_Center.PhoneMsgCenterTest;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

/** The old pad message centre: senders beside one sender's messages (read on the server), a sender deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class MsgCenterTest {

    @Test
    public void readsASendersMessagesBesideTheSendersAndDeletesTheSender() throws Exception {
        // The returned sender is expected among three senders and to hold two messages.
        String from = setUp("gcm-" + System.nanoTime());
        TabGroupActivity home = Robolectric.buildActivity(TabGroupActivity.class).setup().get();
        // As the pad home grid's message tile starts it in the tab.
        final MsgCenterActivity center = child(home, MsgCenterActivity.class, new Intent().setAction("fromHome"));
        final ListView senders = center.findViewById(R.id.msg_title_lv);
        // The sender list loads after the activity starts, so the count is polled before it is
        // asserted.
        waitFor(() -> senders.getAdapter().getCount() == 3);
        assertEquals(3, senders.getAdapter().getCount());

        // Row 0 is taken to be this sender, and the unread check on the next lines depends on
        // that.
        senders.performItemClick(null, 0, 0);
        // The detail list may not be inflated yet when the click returns, so both its presence and
        // its count of two are polled.
        waitFor(() -> center.findViewById(R.id.msg_detail_lv) != null
                && ((ListView) center.findViewById(R.id.msg_detail_lv)).getAdapter().getCount() == 2);
        assertEquals(2, ((ListView) center.findViewById(R.id.msg_detail_lv)).getAdapter().getCount());
        // Opening the messages marks them read on the server, so the sender's unread count becomes
        // 0.
        assertEquals(0, unreadOf(from));

        // The listener is called directly with a null view, as the item click above does, so no
        // touch events are needed.
        senders.getOnItemLongClickListener().onItemLongClick(senders, null, 0, 0);
        // The delete item is looked up in the hub activity's window rather than in the centre's
        // own layout.
        MyGlobalVars.mMain.getWindow().getDecorView().findViewById(R.id.item_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> senders.getAdapter().getCount() == 2);
        assertEquals(2, senders.getAdapter().getCount());
        // After deletion unreadOf answers -1 for the sender, and the list shrinks from three
        // senders to two.
        assertEquals(-1, unreadOf(from));

        // A new message's push opens it beside its sender through the hub; the hub's select item starts choosing senders.
        new SendMessageApi("01", from, MyGlobalVars.gcm_reg_id, "<p>Ready.</p>", "Ready", "1", null, null, null, null, null, null).Start();
        // The message sent to this device's own gcm_reg_id comes back as a push, and the centre it
        // opens is expected to list exactly that one message.
        MsgCenterActivity pushed = PhoneMsgCenterTest.pushed(from, MsgCenterActivity.class);
        waitFor(() -> pushed.findViewById(R.id.msg_detail_lv) != null && ((ListView) pushed.findViewById(R.id.msg_detail_lv)).getAdapter().getCount() == 1);
        assertEquals(1, ((ListView) pushed.findViewById(R.id.msg_detail_lv)).getAdapter().getCount());
        // Selection mode starts with nothing chosen, so the hub's addBtn label reads "0 selected".
        shadowOf(MyGlobalVars.mMain).clickMenuItem(R.id.menu_select);
        assertEquals("0 selected", ((android.widget.TextView) MyGlobalVars.mMain.getWindow().getDecorView().findViewById(R.id.addBtn)).getText().toString());
    }

    /** A sender whose stored messages already match the server's still takes its unread off the badge. */
    @Test
    public void storedSenderTakesItsUnreadOffTheBadge() throws Exception {
        // A separate fresh sender, so the badge arithmetic below involves no earlier test's
        // messages.
        String from = setUp("gcm-" + System.nanoTime());
        // The sender's messages stored on the device as a visit keeps them, still unread on the server.
        GetMessageListBySenderApi stored = new GetMessageListBySenderApi("01", MyGlobalVars.gcm_reg_id, from, "-1", "0", null);
        stored.Start();
        // Each row is tagged with its sender before it is saved.
        for (HashMap<String, String> row : stored.getMsgData()) row.put("sender", from);
        MyGlobalVars.mMain.saveMCMessageList(stored.getMsgData());
        GetSenderListAndLatestMessageApi senders = new GetSenderListAndLatestMessageApi("01", null);
        senders.Start();
        // The expected badge is the server's total unread count minus this sender's two unread
        // messages: a total of 5 expects a badge of 3 after the sender is opened.
        int left = senders.getUnreadCount() - 2;
        MsgCenterActivity center = child(Robolectric.buildActivity(TabGroupActivity.class).setup().get(), MsgCenterActivity.class, new Intent().setAction("fromHome"));
        ListView list = center.findViewById(R.id.msg_title_lv);
        // The wait also requires this sender's name in row 0, so the click below opens the stored
        // sender and no other.
        waitFor(() -> list.getAdapter().getCount() == 3 && from.equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.sender)).getText().toString()));
        list.performItemClick(null, 0, 0);
        waitFor(() -> PushNotificationManager.badgeCount == left);
        assertEquals(left, PushNotificationManager.badgeCount);
    }
}
