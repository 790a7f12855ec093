/*
 * Searches repair status from the lobby twice. An RMA number must start RepairStatusResultActivity
 * with a one-record list. After switching to search by serial, an unknown serial must start
 * nothing and end on a server_nodata alert. waitForStart polls for a started activity while idling
 * the main looper.
 */
package com.teltario.ia.asusapp.Phone.RepairStatus;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.teltario.ia.asusapp.R;

import core.base.app.api.repair.RepairRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.server.StandInServer;

/** Repair status from the Service tab: by RMA number the record is listed; an unknown serial finds nothing. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RepairStatusLobbyActivityTest {

    @Test
    public void rmaNumberListsItsRepairAndUnknownSerialFindsNone() throws Exception {
        StandInServer.ensureStarted();
        RepairStatusLobbyActivity lobby = Robolectric.buildActivity(RepairStatusLobbyActivity.class).setup().get();
        ((EditText) lobby.findViewById(R.id.myrepair_rma)).setText("RMA24050001");
        lobby.findViewById(R.id.sendtext).performClick();
        Intent result = waitForStart(lobby);
        assertEquals(RepairStatusResultActivity.class.getName(), result.getComponent().getClassName());
        // The records travel as a Serializable ArrayList under resultlist.
        ArrayList<RepairRecord> records = (ArrayList<RepairRecord>) result.getSerializableExtra("resultlist");
        assertEquals(1, records.size());
        assertEquals("Replacing the battery", records.get(0).status);

        lobby.findViewById(R.id.search_by_sn_btn).performClick();
        // Switching to serial search clears the RMA field, so the earlier number is not sent with
        // the serial.
        assertEquals("", ((EditText) lobby.findViewById(R.id.myrepair_rma)).getText().toString());
        ((EditText) lobby.findViewById(R.id.myrepair_sn)).setText("NOSUCHSERIAL");
        // Resetting clears the shown-dialog list, so the count below covers only this search.
        ShadowDialog.reset();
        lobby.findViewById(R.id.sendtext).performClick();
        waitUntil(() -> ShadowDialog.getShownDialogs().size() >= 2);
        assertNull(shadowOf(lobby).getNextStartedActivity());
        // Exactly two dialogs must be shown for this search, the latest being the server_nodata
        // alert.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(lobby.getString(R.string.server_nodata), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Polls up to 200 times, about 5 seconds; getNextStartedActivity consumes the Intent it
     * returns.
     */
    private static Intent waitForStart(RepairStatusLobbyActivity lobby) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(lobby).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(25);
        }
        // assertNotNull(null) always fails, so a timeout fails the test and the return after it is
        // not reached.
        assertNotNull(null);
        return null;
    }
}
