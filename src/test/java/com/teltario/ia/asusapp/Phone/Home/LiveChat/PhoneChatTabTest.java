/*
 * Drives the live-chat tab on a phone. Tab replaces the child start of TabPhoneLiveChat with
 * activities built by Robolectric and kept in start order. openTab logs in a new member and
 * returns the first child, and skill, shows, send and click read and drive the chat views. One
 * test picks a skill, sends an empty text and two messages, waits for the agent's answers, then
 * leaves through the hub's menu with a dislike and finds value "2" in the surveys. The other asks
 * the chatbot two questions and follows two of its links to the member's product page.
 */
package com.teltario.ia.asusapp.Phone.Home.LiveChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabChildren;
import com.teltario.ia.asusapp.UIComponent.TabPhoneLiveChat;

import core.base.app.AppFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.server.StandInServer;

/** The hub's live-chat tab on a phone: skill list, queue, two messages answered by the agent, rating on leaving; the chatbot. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PhoneChatTabTest {

    /** The chat tab, whose children run under Robolectric (its LocalActivityManager cannot start them). */
    public static class Tab extends TabPhoneLiveChat {
        /**
         * Children in the order they were started; top reads the last one.
         */
        public final List<Activity> children = new ArrayList<>();

        @Override
        @SuppressWarnings("unchecked")
        public void startChildActivity(String id, Intent intent) {
            try {
                // The intent must name an explicit component, since the class to build is taken
                // from it; an intent without one makes getComponent return null.
                ActivityController<? extends Activity> c = Robolectric.buildActivity(
                        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
                // Gives the child this tab as its parent, so getParent() in the child returns the
                // tab.
                shadowOf(c.get()).setParent(this);
                // The id goes into the tab's inherited list before the child is set up;
                // midlist_size later counts this list.
                mIdList.add(id);
                children.add(c.setup().get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        public <T extends Activity> T top(Class<T> type) {
            // Returns the last-started child and throws ClassCastException if it is not of the
            // requested type.
            return type.cast(children.get(children.size() - 1));
        }
    }

    /** A logged-in member and the hub on its live-chat tab; the tab's first page. */
    static LiveChatActivity openTab() throws Exception {
        StandInServer.ensureStarted();
        AppFlags.init(RuntimeEnvironment.getApplication());
        MyGlobalVars.ifPortrait = true;
        // nanoTime makes the address unique, so each call signs up a new member.
        MemberAccountTest.loginNewMember("tab" + System.nanoTime() + "@example.com", "secret123");
        // Fetches the member's data using the ticket from the login just done.
        MyGlobalVars.Api.GetUserDataByTicketURL("sso0000004", MyGlobalVars.loginData.get("Ticket"));
        MainActivity main = TabChildren.hub();
        MyGlobalVars.language = CountryUtility.TW;
        main.MainTabHost.setCurrentTab(6);
        // Building Tab must start its first child through the overridden startChildActivity, or
        // children is empty and top throws.
        Tab tab = Robolectric.buildActivity(Tab.class).setup().get();
        return tab.top(LiveChatActivity.class);
    }

    /** The lobby's row showing this skill, once the skills have loaded. */
    static View skill(LiveChatActivity chat, String description) throws Exception {
        final ViewGroup rows = chat.findViewById(R.id.question_type_ll);
        // Row 0 is not a skill, so the wait needs a second row, and the search below starts at
        // index 1.
        MemberAccountTest.waitFor(() -> rows != null && rows.getChildCount() > 1);
        for (int i = 1; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString().equals(description)) {
                return rows.getChildAt(i);
            }
        }
        // Fails the test if no row's title equals the description exactly.
        throw new AssertionError("no skill " + description);
    }

    /**
     * Reports whether any chat row shows text containing the given string in one of its three
     * message views; false before the chat list exists.
     */
    public static boolean shows(Activity chat, String text) {
        ListView list = chat.findViewById(R.id.chatlistview);
        if (list == null) {
            return false;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so rows off screen are checked too; every
            // row layout must hold all three message ids, or t is null.
            View row = list.getAdapter().getView(i, null, list);
            for (int id : new int[] {R.id.agent_message, R.id.user_message, R.id.sys_message}) {
                TextView t = row.findViewById(id);
                // Hidden message views are skipped, and the match is a substring match.
                if (t.getVisibility() == View.VISIBLE && t.getText().toString().contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.message)).setText(text);
        chat.findViewById(R.id.send).performClick();
    }

    @Test
    public void queueThenTwoMessagesAnsweredThenRatedOnLeaving() throws Exception {
        final LiveChatActivity chat = openTab();
        View notebook = skill(chat, "Notebooks and desktops");
        // The lobby's header carries the service hours.
        assertTrue(((TextView) chat.findViewById(R.id.title1)).getText().toString().contains("Mon-Fri 09:00-18:00"));
        notebook.performClick();
        MemberAccountTest.waitFor(() -> chat.findViewById(R.id.chatlistview) != null);
        // The agent's answer later counts 2 messages although three sends are made, so this empty
        // send must not be counted.
        send(chat, "");
        send(chat, "My battery drains fast");
        MemberAccountTest.waitFor(() -> shows(chat, "charge the battery fully once"));
        send(chat, "And the fan is loud");
        MemberAccountTest.waitFor(() -> shows(chat, "I have your 2 message(s) about Notebook"));
        assertTrue(shows(chat, "I have your 2 message(s) about Notebook"));

        // Makes the chat the hub's shown child, so the leave item reaches it.
        TabChildren.show(MyGlobalVars.mMain, chat);
        shadowOf(MyGlobalVars.mMain).clickMenuItem(R.id.menu_leave);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        // Dislike is chosen before the positive button confirms the rating.
        rate.findViewById(R.id.btn_dislike).performClick();
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After leaving, the chat child is gone and only one id is left in the tab's list.
        MemberAccountTest.waitFor(() -> MyGlobalVars.tabPhoneLiveChat.midlist_size() == 1);
        assertEquals(0, MyGlobalVars.mMain.MainTabHost.getCurrentTab());
        // The dislike must arrive on the server as value "2" in the survey list.
        MemberAccountTest.waitFor(() -> surveys().contains("\"value\":\"2\""));
        assertTrue(surveys().contains("\"value\":\"2\""));
    }

    @Test
    public void chatbotAnswersTwoQuestionsAndItsSuggestionOpensTheMemberPage() throws Exception {
        final LiveChatActivity chat = openTab();
        skill(chat, "Ask Zenny, our chatbot").performClick();
        MemberAccountTest.waitFor(() -> shows(chat, "I am Zenny. I can answer questions about battery, screen, repair."));
        send(chat, "");
        send(chat, "Why is my screen flickering?");
        MemberAccountTest.waitFor(() -> shows(chat, "if the screen still flickers, book a repair"));
        send(chat, "The battery is weak");
        MemberAccountTest.waitFor(() -> shows(chat, "charge the battery fully once"));

        // Follows the link in the chatbot's answer whose text is txt_zenny_ans4.
        click(chat, chat.getString(R.string.txt_zenny_ans4));
        // The next answer lists numbered options; the first one names the member's products.
        String myProducts = "1. " + chat.getString(R.string.pc_myProduct);
        MemberAccountTest.waitFor(() -> shows(chat, myProducts));
        click(chat, myProducts);
        // openTab built a Tab, so the global live-chat tab must be that instance for this cast to
        // hold.
        Tab tab = (Tab) MyGlobalVars.tabPhoneLiveChat;
        ZennyStartOtherServiceActivity page = tab.top(ZennyStartOtherServiceActivity.class);
        assertEquals("MyProduct", page.getIntent().getAction());
        // The product page is hosted as a MyProduct fragment in R.id.frag, found through the
        // framework fragment manager.
        assertEquals(com.teltario.ia.asusapp.Phone.Personal_Center.MyProduct.MyProduct.class,
                page.getFragmentManager().findFragmentById(R.id.frag).getClass());
    }

    /** Taps the link showing this text in the last chat row that holds it. */
    static void click(Activity chat, String text) {
        // Only agent_message views are searched, from the newest row back, so the latest link with
        // this text is followed.
        ListView list = chat.findViewById(R.id.chatlistview);
        for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
            TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.agent_message);
            if (t.getText() instanceof android.text.Spanned && t.getText().toString().contains(text)) {
                android.text.Spanned s = (android.text.Spanned) t.getText();
                // lastIndexOf picks the last occurrence inside the row's text.
                int at = s.toString().lastIndexOf(text);
                // Takes the first ClickableSpan overlapping that range; with none, the empty array
                // throws ArrayIndexOutOfBoundsException.
                s.getSpans(at, at + text.length(), android.text.style.ClickableSpan.class)[0].onClick(t);
                return;
            }
        }
        throw new AssertionError("no link " + text);
    }

    /**
     * Reads the chat service's survey list as one string.
     */
    public static String surveys() throws Exception {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL("https://chat.example/chatservice/info/surveys").openStream(), "UTF-8")) {
            // The delimiter "\\A" matches only at the start of input, so next() returns the whole
            // body; an empty body throws NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }
}
