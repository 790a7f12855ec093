/*
 * Drives ICRActivity, opened through EntryTest.link in the Taiwan locale, through its menu list.
 * pick clicks a labelled row and polls until the next menu or an answer appears. row finds a
 * label's adapter position, and answer returns the answer text only while its layout is visible. A
 * second test starts the screen with an empty nodeInfo and checks the not-available state and that
 * Back finishes it.
 */
package com.teltario.ia.asusapp.Phone.ICR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.ia.asusapp.Phone.Init.EntryTest;
import com.teltario.ia.asusapp.Phone.LiveChat.LiveChatLobbyActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest;
import com.teltario.ia.asusapp.R;

import core.base.app.AppFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.Locale;

import standin.StartApp;
import standin.server.StandInServer;

/** Guided help opened by the live-chat deep link: two menu paths end on their answers; a node with agents opens live chat. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "zh-rTW")
public class ICRActivityTest {

    @Test
    public void twoPathsEndOnTheirAnswersAndChatOpensTheLobby() throws Exception {
        StandInServer.ensureStarted();
        StartApp.seedLaterRun(new Locale("zh", "TW"));
        // Grants the runtime permissions EntryTest.grant lists before the link is followed.
        EntryTest.grant();
        ICRActivity icr = (ICRActivity) EntryTest.link("teltario://asusapp/livechat/tw");
        // The deep link must have handed the screen a nodeInfo extra whose text itself contains
        // "nodeInfo".
        assertTrue(icr.getIntent().getStringExtra("nodeInfo").contains("nodeInfo"));
        // Each pick waits for its row, clicks it, then waits for what that click should bring:
        // here the submenu holding the battery row.
        pick(icr, "Notebook", "Battery does not charge");
        pick(icr, "Battery does not charge", null);
        assertTrue(answer(icr).contains("hold the power button for 40 seconds"));
        assertEquals(View.VISIBLE, icr.findViewById(R.id.onlinechat_btn).getVisibility());

        // back_to_main returns to the top menu, so the next path starts from its first level.
        icr.findViewById(R.id.back_to_main).performClick();
        pick(icr, "Phone", "Screen problems");
        pick(icr, "Screen problems", "The screen stays black");
        pick(icr, "The screen stays black", null);
        assertTrue(answer(icr).contains("Hold power and volume down"));
        assertEquals(View.VISIBLE, icr.findViewById(R.id.mail_to_cs_btn).getVisibility());

        icr.findViewById(R.id.back_to_main).performClick();
        pick(icr, "Notebook", "Battery does not charge");
        // Wi-Fi problems is picked from the same submenu as the battery row. The pick above only
        // waits for that submenu to be showing.
        pick(icr, "Wi-Fi problems", null);
        assertTrue(answer(icr).contains("Wi-Fi driver"));
        icr.findViewById(R.id.onlinechat_btn).performClick();
        assertEquals(LiveChatLobbyActivity.class.getName(), shadowOf(icr).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void entryWithoutMenuShowsNotAvailable() throws Exception {
        StandInServer.ensureStarted();
        AppFlags.init(RuntimeEnvironment.getApplication());
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ICRActivity.class).putExtra("nodeInfo", "{}");
        final ICRActivity icr = Robolectric.buildActivity(ICRActivity.class, start).setup().get();
        // Polls until the not-available layout becomes visible.
        MemberAccountTest.waitFor(() -> icr.findViewById(R.id.icr_not_available_layout).getVisibility() == View.VISIBLE);
        assertEquals(icr.getString(R.string.ivr_error), ((TextView) icr.findViewById(R.id.icr_not_available_text)).getText().toString());
        // With no page loaded, Back leaves the screen.
        icr.onBackPressed();
        assertTrue(icr.isFinishing());
    }

    /** Clicks the row showing label; waits for a menu holding next, or for an answer when next is null. */
    private static void pick(final ICRActivity icr, final String label, final String next) throws Exception {
        final ListView list = icr.findViewById(R.id.lv);
        MemberAccountTest.waitFor(() -> row(list, label) >= 0);
        // row is called again rather than reusing the polled value, so the position is read at
        // click time.
        shadowOf(list).performItemClick(row(list, label));
        // With a null next, the wait needs both a non-empty answer and the list gone. Otherwise it
        // needs the row for next to be found in a visible list.
        MemberAccountTest.waitFor(() -> next == null ? answer(icr).length() > 0 && list.getVisibility() == View.GONE : row(list, next) >= 0);
    }

    /**
     * Returns the position whose title text, or tv text when the row has no title view, equals
     * label, and -1 when none does. A matching label still gives -1 while the list is not visible.
     * For example, a label at position 2 with the list GONE gives -1, so a hidden menu never
     * counts as found.
     */
    private static int row(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, so positions off
            // screen are checked too. getView runs twice per position, once for each id.
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.title);
            TextView tv = list.getAdapter().getView(i, null, list).findViewById(R.id.tv);
            if (label.equals(String.valueOf((title != null ? title : tv).getText()))) {
                return list.getVisibility() == View.VISIBLE ? i : -1;
            }
        }
        return -1;
    }

    /**
     * Gives "" while the answer layout is not visible, so length() > 0 means an answer is on
     * screen.
     */
    private static String answer(ICRActivity icr) {
        View layout = icr.findViewById(R.id.answer_layout);
        return layout.getVisibility() == View.VISIBLE ? ((TextView) icr.findViewById(R.id.answer)).getText().toString() : "";
    }
}
