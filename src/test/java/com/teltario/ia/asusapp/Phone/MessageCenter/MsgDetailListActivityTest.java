/*
 * Opens MsgDetailListActivity for sender S002 after registering a device id with AMServerUtil
 * against StandInServer. The test reads the message text, taps the row to open its link, then
 * enters selection mode, ticks the row and confirms the delete. The layout helper measures and
 * lays out the RecyclerView at a fixed 1080 by 2000 size, because rows exist as child views only
 * after a layout pass.
 */
package com.teltario.ia.asusapp.Phone.MessageCenter;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.api.asusMsgApi.AMServerUtil;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** One sender's messages: read as text, a tap opens the message's link, a ticked one is deleted. */
@RunWith(RobolectricTestRunner.class)
public class MsgDetailListActivityTest {

    @Test
    public void messagesReadAsTextOpenTheirLinkAndATickedOneIsDeleted() throws Exception {
        StandInServer.ensureStarted();
        // A nanoTime-based id gives each run its own device registration. The same global is read
        // back when registering.
        MyGlobalVars.gcm_reg_id = "dev-" + System.nanoTime();
        assertTrue(AMServerUtil.register(RuntimeEnvironment.getApplication(), "01", MyGlobalVars.gcm_reg_id, "", "en", null));
        // The senderId extra picks which sender's messages the screen loads. S002 is expected to
        // have exactly one.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MsgDetailListActivity.class).putExtra("senderId", "S002");
        MsgDetailListActivity screen = Robolectric.buildActivity(MsgDetailListActivity.class, open).setup().get();
        RecyclerView rows = screen.findViewById(R.id.rv);
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        // An adapter count of one does not mean a child view exists, so getChildAt needs this
        // explicit layout first.
        layout(rows);
        assertEquals("Join the spring event from the Events page.", ((TextView) rows.getChildAt(0).findViewById(R.id.text)).getText().toString());
        rows.getChildAt(0).performClick();
        assertEquals("https://www.vendor.example/event/spring", shadowOf(screen).getNextStartedActivity().getDataString());

        // After the menu switches to selection mode, a click ticks the row instead of opening its
        // link, and the new mode needs a fresh layout.
        shadowOf(screen).clickMenuItem(R.id.menu_selection);
        layout(rows);
        rows.getChildAt(0).performClick();
        // Calling the action-mode handler with null mode and item is enough to bring up the delete
        // confirmation dialog.
        screen.onActionItemClicked(null, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion completes asynchronously, so the test waits until the adapter is empty.
        waitUntil(() -> rows.getAdapter().getItemCount() == 0);
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    private static void layout(RecyclerView rows) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 2000);
    }
}
