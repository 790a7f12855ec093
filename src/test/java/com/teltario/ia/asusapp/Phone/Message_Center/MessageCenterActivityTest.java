/*
 * Exercises MessageCenterActivity using PhoneMsgCenterTest.setUp to seed messages and
 * MemberAccountTest.waitFor to poll. The test starts from three sender rows and opens one sender,
 * which swaps in a new ListView of two messages and leaves zero unread on the server. It then
 * enters selection mode and deletes one message, after first checking that delete with nothing
 * ticked removes nothing.
 */
package com.teltario.ia.asusapp.Phone.Message_Center;

import static com.teltario.ia.asusapp.Phone.Home.Message_Center.PhoneMsgCenterTest.setUp;
import static com.teltario.ia.asusapp.Phone.Home.Message_Center.PhoneMsgCenterTest.unreadOf;
import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.teltario.ia.asusapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The message centre screen: senders, one sender's messages (read on the server), one deleted after a try with none ticked. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    @Test
    public void readsASendersMessagesAndDeletesOne() throws Exception {
        // setUp returns the sender id, which is later passed to unreadOf to check the server-side
        // unread count.
        String from = setUp("gcm-" + System.nanoTime());
        final MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        // The one-element array lets the lambdas see the list after it is replaced below.
        final ListView[] list = {center.findViewById(R.id.msg_title_lv)};
        waitFor(() -> list[0].getAdapter().getCount() == 3);
        assertEquals(3, list[0].getAdapter().getCount());

        list[0].performItemClick(null, 0, 0);
        // Opening a sender replaces the ListView under the same id, so the wait checks for a
        // different instance as well as its count.
        waitFor(() -> center.findViewById(R.id.msg_title_lv) != list[0]
                && ((ListView) center.findViewById(R.id.msg_title_lv)).getAdapter().getCount() == 2);
        list[0] = center.findViewById(R.id.msg_title_lv);
        assertEquals(2, list[0].getAdapter().getCount());
        assertEquals(0, unreadOf(from));

        center.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_select));
        View delete = center.getWindow().getDecorView().findViewById(R.id.item_delete);
        delete.performClick();
        // Delete pressed with no item ticked leaves both messages in place.
        assertEquals(2, list[0].getAdapter().getCount());
        // Ticking the second message before delete is what makes the count drop from two to one.
        list[0].performItemClick(null, 1, 1);
        delete.performClick();
        waitFor(() -> list[0].getAdapter().getCount() == 1);
        assertEquals(1, list[0].getAdapter().getCount());
    }
}
