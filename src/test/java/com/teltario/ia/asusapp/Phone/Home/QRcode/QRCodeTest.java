/*
 * Drives the QR code screen in a ChildTabGroup after building MainActivity and setting login
 * state. The intro fragment is shown first; the scan button starts the scanner for a result, and
 * results are then fed straight into handleActivityResult as the group would pass them on. A
 * cancelled result leaves scanON true. A read code shows a confirm dialog with the full URL, and
 * confirming opens LiveChatWeb with that URL and adds one entry to the history fragment.
 */
package com.teltario.ia.asusapp.Phone.Home.QRcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatWeb;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ChildTabGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The phone QR code page: the scan button asks the scanner; a read code opens its page and joins the history. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {

    @Test
    public void scanOpensTheCodesPageAndKeepsIt() throws Exception {
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MyGlobalVars.checkLogin = true;
        // Cus_id is the value checked at the end of the URL below.
        MyGlobalVars.loginData.put("Cus_id", "qr-member");
        QRCodeActivity qr = ChildTabGroup.start(QRCodeActivity.class, new Intent());
        ChildTabGroup tab = (ChildTabGroup) qr.getParent();
        ShadowLooper.idleMainLooper();
        assertTrue(qr.getFragmentManager().findFragmentById(R.id.qr_his_rl) instanceof qr_intro_frag);

        qr.scan.performClick();
        // The scan is started for a result through the tab group, so the request is read from the
        // group's shadow.
        Intent scan = shadowOf(tab).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN.MyASUSJSP", scan.getAction());
        // A non-null answer means an activity in the test package manager handles this action.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(scan, 0));

        // The scanner's answers, as the tab group hands them on: a cancelled scan, then a code read.
        qr.handleActivityResult(0x39, Activity.RESULT_CANCELED, null);
        assertTrue(qr.scanON);
        qr.handleActivityResult(0x39, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "qr.brand.example/item?id=7"));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        String url = ((TextView) confirm.findViewById(android.R.id.message)).getText().toString();
        assertTrue(url, url.startsWith("http://qr.brand.example/item?id=7&loc="));
        assertTrue(url, url.endsWith("&acc=qr-member"));
        tab.run = false;
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Index 1 is the intent after the group's first one, the page opened by the confirm.
        Intent page = tab.intents.get(1);
        assertEquals(LiveChatWeb.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("url"));

        qr_history_frag history = (qr_history_frag) qr.getFragmentManager().findFragmentById(R.id.qr_his_rl);
        // The confirmed code is the only history entry.
        assertEquals(1, history.lv.getAdapter().getCount());
    }
}
