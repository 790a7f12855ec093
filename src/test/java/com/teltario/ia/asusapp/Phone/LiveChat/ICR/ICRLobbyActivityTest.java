/*
 * Walks the newer guided-help screens. The lobby is started with ivrInfo taken from a
 * StartChatRequest reply, and each step builds the next activity from the intent the previous one
 * recorded. detail opens a category from the lobby, and answer clicks menu rows in
 * ICRDetailActivity until an ICRAnswerActivity intent appears. row lays out the RecyclerView so
 * its rows exist as children to match. The second test starts the lobby with an empty ivrInfo.
 */
package com.teltario.ia.asusapp.Phone.LiveChat.ICR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.Conversation.LiveChatRoomActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest;
import com.teltario.ia.asusapp.R;
import com.teltario.ivr.ApiClient;
import com.teltario.ivr.request.StartChatRequest;

import core.base.app.AppFlags;
import core.base.app.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** Guided help of the newer screens: lobby, menus, answers, the survey, and the way into the chat room. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "zh-rTW")
public class ICRLobbyActivityTest {

    @Test
    public void twoPathsEndOnAnswersAndChatOpensTheRoom() throws Exception {
        StandInServer.ensureStarted();
        AppFlags.init(RuntimeEnvironment.getApplication());
        AppSettings.checkConnection();
        MemberAccountTest.loginNewMember("icr@example.com", "secret123");
        // The lobby's ivrInfo extra is the ivrInfo object of the StartChatRequest reply, turned
        // back into a JSON string.
        String ivrInfo = ApiClient.request(new StartChatRequest("0", true)).getJSONObject("ivrInfo").toString();
        ICRLobbyActivity lobby = Robolectric.buildActivity(ICRLobbyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ICRLobbyActivity.class).putExtra("ivrInfo", ivrInfo)).setup().get();

        // Category 1 opens a menu where the black-screen answer is two rows deep.
        ICRAnswerActivity answer = answer(detail(lobby, 1), "Screen problems", "The screen stays black");
        assertTrue(text(answer, R.id.answer).contains("Hold power and volume down"));
        assertEquals(View.VISIBLE, answer.findViewById(R.id.icr_email_btn).getVisibility());
        answer.findViewById(R.id.unresolvedBtn).performClick();
        // The unresolved button leads to a dialog; polling waits until the latest dialog is an
        // AlertDialog.
        MemberAccountTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog why = (AlertDialog) ShadowDialog.getLatestDialog();
        // editText finds the dialog's first EditText by a depth-first search of its decor view.
        // The reason is typed there and then confirmed with the positive button.
        editText(why.getWindow().getDecorView()).setText("still black");
        why.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // answer is reassigned below, so it is not effectively final; the lambda captures this
        // final copy instead.
        final ICRAnswerActivity rated = answer;
        MemberAccountTest.waitFor(() -> text(rated, R.id.icr_message_text).length() > 0);
        assertEquals("Thank you for your feedback.", text(answer, R.id.icr_message_text));

        // Category 0 already shows a menu holding the battery row, so the first label is null and
        // answer skips it.
        answer = answer(detail(lobby, 0), null, "Battery does not charge");
        assertTrue(text(answer, R.id.answer).contains("hold the power button for 40 seconds"));
        answer.findViewById(R.id.icr_online_cs_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A final copy again, for the lambda on the next line.
        final ICRAnswerActivity chat = answer;
        // peekNextStartedActivity checks for the room intent without removing it, so
        // getNextStartedActivity on the next line still returns it.
        MemberAccountTest.waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent room = shadowOf(chat).getNextStartedActivity();
        assertEquals(LiveChatRoomActivity.class.getName(), room.getComponent().getClassName());
        // The room's channelSkillItem extra must carry Notebook as its SkillId.
        assertTrue(room.getStringExtra("channelSkillItem").contains("\"SkillId\":\"Notebook\""));
    }

    @Test
    public void lobbyWithoutTopicsSaysSo() throws Exception {
        ICRLobbyActivity lobby = Robolectric.buildActivity(ICRLobbyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ICRLobbyActivity.class).putExtra("ivrInfo", "{}")).setup().get();
        // With an ivrInfo of {}, the menu panel must show the icr_empty string.
        assertEquals(lobby.getString(R.string.icr_empty), text(lobby, R.id.icr_menu_panel_text));
    }

    /**
     * Clicks the lobby row at position category, waits for the intent it records, and builds the
     * detail screen from that intent.
     */
    private static ICRDetailActivity detail(ICRLobbyActivity lobby, int category) throws Exception {
        ListView list = lobby.findViewById(R.id.lv);
        shadowOf(list).performItemClick(category);
        MemberAccountTest.waitFor(() -> shadowOf(lobby).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(ICRDetailActivity.class, shadowOf(lobby).getNextStartedActivity()).setup().get();
    }

    /** Clicks the rows showing these texts, one menu after another; the last one opens an answer. */
    private static ICRAnswerActivity answer(ICRDetailActivity detail, String... rows) throws Exception {
        // Null labels are skipped. Each other label is polled for, then clicked, so a click that
        // loads a new menu has shown its rows before the next label is searched.
        for (String label : rows) {
            if (label == null) {
                continue;
            }
            MemberAccountTest.waitFor(() -> row(detail, label) != null);
            row(detail, label).performClick();
        }
        // After the last click, the detail screen must record the answer intent. peek waits for it
        // without removing it.
        MemberAccountTest.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(ICRAnswerActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns the first child row whose tv text equals label, or null. Every call measures the
     * list and lays it out at 1000 × 3000 px so the RecyclerView has created its child views. Rows
     * beyond that height are not children and cannot be found.
     */
    private static View row(ICRDetailActivity detail, String label) {
        RecyclerView list = detail.findViewById(R.id.lv);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (label.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Returns view itself when it is an EditText. Otherwise it returns the first EditText among
     * its descendants in child order, or null when there is none. For a view that is not a
     * ViewGroup, the instanceof check stops the loop before any child is read.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
