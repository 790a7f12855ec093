/*
 * Drives the pad live-chat tab end to end against the server. Tab replaces the group's
 * LocalActivityManager and child handling, so children run as Robolectric activities with the tab
 * as parent, tracked in the inherited mIdList and a map by id. One test logs in a new member,
 * picks a skill in the lobby, moves to the chat screen, sends messages, checks the file notice,
 * and leaves with a rating through the hub's menu. The other picks the chatbot and taps a phone
 * number in the user's own message. Orientation and language in MyGlobalVars are set before the
 * tab is built.
 */
package com.teltario.ia.asusapp.home.LiveChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.PhoneChatTabTest;
import com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabChildren;
import com.teltario.ia.asusapp.UIComponent.TabPadLiveChat;

import core.base.app.AppFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.server.StandInServer;

/** The hub's live-chat tab on a pad: skill picked in the lobby, queue, two messages answered by the agent, leaving. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PadChatTabTest {

    /** The pad chat tab; its children run under Robolectric (its LocalActivityManager cannot run them) and are found by id. */
    public static class Tab extends TabPadLiveChat {
        /**
         * Children by id in start order; current is what getCurrentActivity reports.
         */
        final Map<String, Activity> children = new LinkedHashMap<>();
        Activity current;
        {
            // The instance initializer runs when buildActivity constructs the tab, before setup()
            // calls onCreate, so the replaced manager is in place when the first child starts.
            // Only the two lookups are overridden; the rest is LocalActivityManager's own code.
            org.robolectric.util.ReflectionHelpers.setField(this, "mLocalActivityManager", new LocalActivityManager(this, false) {
            @Override
            public Activity getActivity(String id) {
                return children.get(id);
            }

            @Override
            public Activity getCurrentActivity() {
                return current;
            }
        });
        }

        @Override
        public void finishAllChild() {
            // Trimming to one id keeps only the first child, the lobby.
            finishChooseChild(1);
        }

        @Override
        public void finishChooseChild(int item) {
            // Pops ids from the end until item remain, dropping each from the map, then makes the
            // last remaining child current, or null if none. For example, ids [a, b, c] with item
            // 1 remove c and b and leave a current; an item at or above the size removes nothing.
            while (mIdList.size() > item) {
                children.remove(mIdList.remove(mIdList.size() - 1));
            }
            current = mIdList.isEmpty() ? null : children.get(mIdList.get(mIdList.size() - 1));
        }

        @Override
        @SuppressWarnings("unchecked")
        public void startChildActivity(String id, Intent intent) {
            try {
                // The parent is set before setup(), so the child sees the tab as its parent from
                // onCreate on. The id and map entry are recorded before setup(), while current
                // changes only after setup() returns. A missing class fails the test with
                // IllegalStateException.
                ActivityController<? extends Activity> c = Robolectric.buildActivity(
                        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
                shadowOf(c.get()).setParent(this);
                mIdList.add(id);
                children.put(id, c.get());
                current = c.setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** How many rows show the notice that the agent sent a file. */
    static int fileNotices(LiveChatActivity chat) {
        // Inflates every row fresh and counts those whose agent_send_file_notice is VISIBLE.
        ListView list = chat.findViewById(R.id.chatlistview);
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            n += list.getAdapter().getView(i, null, list).findViewById(R.id.agent_send_file_notice).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    @Test
    public void pickedSkillQueuesThenTwoMessagesAnsweredThenLeaves() throws Exception {
        StandInServer.ensureStarted();
        AppFlags.init(RuntimeEnvironment.getApplication());
        // nanoTime makes the address new on every run, so the new member's login does not clash
        // with earlier ones. The ticket from that login then loads the user's data.
        MemberAccountTest.loginNewMember("pad" + System.nanoTime() + "@example.com", "secret123");
        MyGlobalVars.Api.GetUserDataByTicketURL("sso0000004", MyGlobalVars.loginData.get("Ticket"));
        MyGlobalVars.ifPortrait = false;
        MainActivity main = TabChildren.hub();
        MyGlobalVars.language = CountryUtility.TW;
        // Selects the chat tab (index 4) on the hub; leaving the chat must bring the hub back to
        // tab 0.
        main.MainTabHost.setCurrentTab(4);
        final Tab tab = Robolectric.buildActivity(Tab.class).setup().get();
        final Pad_Lobby lobby = (Pad_Lobby) tab.current;
        final Spinner skills = lobby.findViewById(R.id.livechat_spinner);
        // The skill list has three entries; item 1 is picked and submitted. The wait ends once the
        // tab's current child is the LiveChatActivity with its list.
        MemberAccountTest.waitFor(() -> skills.getAdapter() != null && skills.getAdapter().getCount() == 3);
        MemberAccountTest.waitFor(() -> ((TextView) lobby.findViewById(R.id.lc_pad_open2)).getText().length() > 0);
        assertEquals("Mon-Fri 09:00-18:00", ((TextView) lobby.findViewById(R.id.lc_pad_open2)).getText().toString());
        assertEquals("Notebooks and desktops", skills.getAdapter().getItem(1));
        skills.setSelection(1);
        lobby.findViewById(R.id.submit).performClick();

        MemberAccountTest.waitFor(() -> tab.current instanceof LiveChatActivity && tab.current.findViewById(R.id.chatlistview) != null);
        final LiveChatActivity chat = (LiveChatActivity) tab.current;
        // An empty message is sent first, then two real ones. The agent answers "2 message(s)", so
        // the empty send must not count as a message.
        PhoneChatTabTest.send(chat, "");
        PhoneChatTabTest.send(chat, "Can you repair my notebook?");
        MemberAccountTest.waitFor(() -> PhoneChatTabTest.shows(chat, "You can book a repair from the Service menu"));
        PhoneChatTabTest.send(chat, "It is still under warranty");
        MemberAccountTest.waitFor(() -> PhoneChatTabTest.shows(chat, "I have your 2 message(s) about Notebook"));
        assertTrue(PhoneChatTabTest.shows(chat, "I have your 2 message(s) about Notebook"));
        assertEquals(0, fileNotices(chat)); // only a file the agent offers carries the notice
        ((ChatRoom) chat.getFragmentManager().findFragmentByTag("ChatRoom")).downloadFileNotice("f1", "manual.pdf");
        assertEquals(1, fileNotices(chat));

        // Makes the chat the hub's current screen so menu_leave reaches it. After a like and OK on
        // the rating dialog, the tab must show a new Pad_Lobby, not the first one.
        TabChildren.show(main, chat);
        shadowOf(main).clickMenuItem(R.id.menu_leave);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        rate.findViewById(R.id.btn_like).performClick();
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MemberAccountTest.waitFor(() -> tab.current instanceof Pad_Lobby && tab.current != lobby);
        assertEquals(0, main.MainTabHost.getCurrentTab());
    }

    @Test
    public void aNumberTappedInTheChatbotsChatLeavesTheChatOpen() throws Exception {
        StandInServer.ensureStarted();
        AppFlags.init(RuntimeEnvironment.getApplication());
        MemberAccountTest.loginNewMember("pad" + System.nanoTime() + "@example.com", "secret123");
        MyGlobalVars.ifPortrait = false;
        MainActivity main = TabChildren.hub();
        MyGlobalVars.language = CountryUtility.TW;
        main.MainTabHost.setCurrentTab(4);
        // The chatbot is skill 2. Its chat runs inside the lobby itself, so the lobby's list is
        // searched, not a new child's.
        final Pad_Lobby lobby = (Pad_Lobby) Robolectric.buildActivity(Tab.class).setup().get().current;
        final Spinner skills = lobby.findViewById(R.id.livechat_spinner);
        MemberAccountTest.waitFor(() -> skills.getAdapter() != null && skills.getAdapter().getCount() == 3);
        assertEquals("Ask Zenny, our chatbot", skills.getAdapter().getItem(2));
        skills.setSelection(2);
        lobby.findViewById(R.id.submit).performClick();
        MemberAccountTest.waitFor(() -> PhoneChatTabTest.shows(lobby, "I am Zenny."));

        PhoneChatTabTest.send(lobby, "Call me at 0912345678");
        ListView list = lobby.findViewById(R.id.chatlistview);
        int tapped = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.user_message);
            if (t.getVisibility() == View.VISIBLE && t.getText().toString().equals("Call me at 0912345678")) {
                ((android.text.Spanned) t.getText()).getSpans(11, 21, android.text.style.ClickableSpan.class)[0].onClick(t);
                tapped++;
            }
        }
        assertEquals(1, tapped);
        assertTrue(PhoneChatTabTest.shows(lobby, "Call me at 0912345678"));
    }
}
