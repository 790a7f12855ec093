/*
 * Creates one support mail case for a fresh address through APIClass and signs in as that address.
 * It then checks that TMSSInquiryHistoryActivity lists the case and shows its subject and body
 * when the row is tapped. The timestamped address keeps cases from earlier runs off the list, so
 * the count of one holds.
 */
package com.teltario.ia.asusapp.Phone.SupportInquiry;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.teltario.api.APIClass;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import standin.server.StandInServer;

/** The member's support cases: the list, then one case with its text. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class InquiryHistoryTest {

    @Test
    public void sentMailIsListedAndOpensItsText() throws Exception {
        StandInServer.ensureStarted();
        MyGlobalVars.Api = new APIClass(RuntimeEnvironment.getApplication());
        String me = "case" + System.nanoTime() + "@example.com";
        // The case is created on the server before the screen opens, so the screen's history
        // request already finds it.
        MyGlobalVars.Api.creSuggestURL("Mei", me, "", "TWN", "Taiwan", "Screen flickers", "1", "It flickers after the update.", "en");
        MyGlobalVars.loginData.put("LoginID", me);
        // techData is shared global state. Clearing it keeps a previous test's query results from
        // being mistaken for this screen's.
        MyGlobalVars.techData.clear();

        TMSSInquiryHistoryActivity screen = Robolectric.buildActivity(TMSSInquiryHistoryActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.history_lv);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Clicking row 0 opens the case detail in the same activity. Its views appear only after
        // the detail is loaded, so the test waits for R.id.content to exist.
        list.performItemClick(null, 0, 0);
        waitUntil(() -> screen.findViewById(R.id.content) != null);
        assertEquals("It flickers after the update.", ((TextView) screen.findViewById(R.id.content)).getText().toString());
        assertEquals("Screen flickers", ((TextView) screen.findViewById(R.id.subject)).getText().toString());
    }
}
