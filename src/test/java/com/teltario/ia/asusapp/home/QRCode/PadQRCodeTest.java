/*
 * Runs the pad QR code page at 1280x800 landscape as a child of ChildTabGroup, once a MainActivity
 * has been set up as the host. The first test feeds scanner results to handleActivityResult and
 * confirms the dialog. It then reads the intent the tab group was asked to start and restarts the
 * page, so that the history fragment replaces the intro fragment. The second test starts a code's
 * web page directly and closes it. ShadowLooper.idleMainLooper runs the posted work, such as
 * fragment commits, before each check that needs it.
 */
package com.teltario.ia.asusapp.home.QRCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.Phone.Home.QRcode.qr_intro_frag;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ChildTabGroup;
import com.teltario.ia.asusapp.home.LiveChat.Pad_LiveChatWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The pad QR code page: a scanned code opens its page and is kept in the history; a cancelled scan adds nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PadQRCodeTest {

    @Test
    public void scannedCodesOpenAndAreKept() throws Exception {
        // The hub activity is set up before any child page is started in the tab group.
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        QRCodeActivity qr = ChildTabGroup.start(QRCodeActivity.class, new Intent());
        ShadowLooper.idleMainLooper();
        // With no history yet, the intro fragment fills qr_his_rl.
        assertTrue(qr.getFragmentManager().findFragmentById(R.id.qr_his_rl) instanceof qr_intro_frag);

        // The scanner's answers, as the host tab group hands them on: one cancelled, one read.
        qr.handleActivityResult(0x39, Activity.RESULT_CANCELED, null);
        // The cancelled result raises no dialog, so the latest dialog comes from this read code.
        qr.handleActivityResult(0x39, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "www.teltario.com/p/NB14A"));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("http://www.teltario.com/p/NB14A", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        ChildTabGroup tab = (ChildTabGroup) qr.getParent();
        tab.run = false;
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Index 0 holds the QR page's own intent and index 1 holds the page opened from the code.
        Intent page = tab.intents.get(1);
        assertEquals(Pad_LiveChatWeb.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.teltario.com/p/NB14A", page.getStringExtra("url"));

        // Leaving the page keeps the history; the page shows it the next time.
        tab.closeTop();
        QRCodeActivity again = ChildTabGroup.start(QRCodeActivity.class, new Intent());
        ShadowLooper.idleMainLooper();
        qr_history_frag history = (qr_history_frag) again.getFragmentManager().findFragmentById(R.id.qr_his_rl);
        ListView codes = history.lv;
        // The history holds the one read code; the cancelled scan added no row.
        assertEquals(2, codes.getAdapter().getCount()); // the code and the blank row kept at the bottom
        assertEquals("http://www.teltario.com/p/NB14A", ((TextView) codes.getAdapter().getView(0, null, codes).findViewById(R.id.url)).getText().toString());

        // The blank row, drawn in a code's reused row, opens nothing when tapped.
        View blank = codes.getAdapter().getView(1, codes.getAdapter().getView(0, null, codes), codes);
        // An ACTION_UP at the origin stands in for a tap on the blank row.
        blank.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The latest dialog is still the earlier confirmation, so the tap opened no new one.
        assertSame(confirm, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aCodesPageOpensAndCloses() throws Exception {
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        Pad_LiveChatWeb page = ChildTabGroup.start(Pad_LiveChatWeb.class, new Intent().putExtra("url", "http://www.teltario.com/p/NB14A"));
        // The page's WebView w is expected to have loaded the url extra unchanged.
        assertEquals("http://www.teltario.com/p/NB14A", shadowOf(page.w).getLastLoadedUrl());
        ((ChildTabGroup) page.getParent()).closeTop();
        // Closing the top of the tab group destroys the page.
        assertTrue(page.isDestroyed());
    }
}
