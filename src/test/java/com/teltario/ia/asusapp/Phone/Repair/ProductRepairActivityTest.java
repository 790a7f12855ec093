/*
 * Types an RMA number into the repair screen, taps send and polls until rma_result_lv appears. It
 * then checks the one row's status and close date, built through the list's adapter.
 */
package com.teltario.ia.asusapp.Phone.Repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import standin.server.StandInServer;

/** The repair screen looks a repair up by its RMA number and lists its status. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ProductRepairActivityTest {

    @Test
    public void rmaNumberShowsItsRepairStatus() throws Exception {
        StandInServer.ensureStarted();
        ProductRepairActivity screen = Robolectric.buildActivity(ProductRepairActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.myrepair_rma)).setText("rma24050001");
        screen.findViewById(R.id.myrepair_sendLayout).performClick();
        ListView list = null;
        // The result list is only found after the lookup returns. The loop idles the looper up to
        // 200 times, 25 ms apart, and stops at the first non-null find.
        for (int i = 0; i < 200 && list == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            list = (ListView) screen.findViewById(R.id.rma_result_lv);
        }
        // A null list means no result was shown within about 5 seconds.
        assertNotNull(list);
        assertEquals(1, list.getAdapter().getCount());
        // getView with a null convertView builds the row straight from the adapter, so the
        // ListView needs no layout pass.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Replacing the battery", ((TextView) row.findViewById(R.id.status)).getText().toString());
        assertEquals("2024/05/12", ((TextView) row.findViewById(R.id.closedate)).getText().toString());
    }
}
