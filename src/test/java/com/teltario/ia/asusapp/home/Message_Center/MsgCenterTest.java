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

import com.teltario.api.asusMsgApi.SendMessageApi;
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

/** The old pad message centre: senders beside one sender's messages (read on the server), a sender deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class MsgCenterTest {

    @Test
    public void readsASendersMessagesBesideTheSendersAndDeletesTheSender() throws Exception {
        String from = setUp("gcm-" + System.nanoTime());
        TabGroupActivity home = Robolectric.buildActivity(TabGroupActivity.class).setup().get();
        // As the pad home grid's message tile starts it in the tab.
        final MsgCenterActivity center = child(home, MsgCenterActivity.class, new Intent().setAction("fromHome"));
        final ListView senders = center.findViewById(R.id.msg_title_lv);
        waitFor(() -> senders.getAdapter().getCount() == 3);
        assertEquals(3, senders.getAdapter().getCount());

        senders.performItemClick(null, 0, 0);
        waitFor(() -> center.findViewById(R.id.msg_detail_lv) != null
                && ((ListView) center.findViewById(R.id.msg_detail_lv)).getAdapter().getCount() == 2);
        assertEquals(2, ((ListView) center.findViewById(R.id.msg_detail_lv)).getAdapter().getCount());
        assertEquals(0, unreadOf(from));

        senders.getOnItemLongClickListener().onItemLongClick(senders, null, 0, 0);
        MyGlobalVars.mMain.getWindow().getDecorView().findViewById(R.id.item_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> senders.getAdapter().getCount() == 2);
        assertEquals(2, senders.getAdapter().getCount());
        assertEquals(-1, unreadOf(from));

        // A new message's push opens it beside its sender through the hub; the hub's select item starts choosing senders.
        new SendMessageApi("01", from, MyGlobalVars.gcm_reg_id, "<p>Ready.</p>", "Ready", "1", null, null, null, null, null, null).Start();
        MsgCenterActivity pushed = PhoneMsgCenterTest.pushed(from, MsgCenterActivity.class);
        waitFor(() -> pushed.findViewById(R.id.msg_detail_lv) != null && ((ListView) pushed.findViewById(R.id.msg_detail_lv)).getAdapter().getCount() == 1);
        assertEquals(1, ((ListView) pushed.findViewById(R.id.msg_detail_lv)).getAdapter().getCount());
        shadowOf(MyGlobalVars.mMain).clickMenuItem(R.id.menu_select);
        assertEquals("0 selected", ((android.widget.TextView) MyGlobalVars.mMain.getWindow().getDecorView().findViewById(R.id.addBtn)).getText().toString());
    }
}
