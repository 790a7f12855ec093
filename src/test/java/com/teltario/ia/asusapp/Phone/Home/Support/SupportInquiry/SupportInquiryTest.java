/*
 * Fills the old inquiry form through its fragments. start() opens a fresh SupportInquiry group and
 * stores it in tabphoneHome, page() returns the fragment in inquiry_frag after running pending
 * transactions, choose() selects a spinner item and calls its listener, and fill() sets text. The
 * customer path (inquiry type item 1) and the technical path (a serial number) each end with their
 * success toast. The history, reached from the hub's menu with LoginID set to the same address,
 * must then list both.
 */
package com.teltario.ia.asusapp.Phone.Home.Support.SupportInquiry;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.current;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ShadowLocalActivityManager;
import com.teltario.ia.asusapp.UIComponent.TabChildren;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.support.SupportInquiry.InquiryHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.server.StandInServer;

/** The old phone inquiry: a required field left empty, a customer inquiry, a technical one with a file, the history. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class SupportInquiryTest {
    /**
     * A new address on each run via nanoTime, so the history count of two takes in only this run's
     * inquiries.
     */
    private final String me = "old" + System.nanoTime() + "@example.com";

    @Test
    public void inquiriesAreSentAndListed() throws Exception {
        StandInServer.ensureStarted();
        MainActivity main = TabChildren.hub();
        final SupportInquiry form = start();
        choose(form, R.id.inquiry_spinner, 1);
        fill(form, R.id.emailedit, me);
        // With only the email filled Next stays disabled; the name is still needed.
        assertFalse(form.findViewById(R.id.next).isEnabled());
        fill(form, R.id.nameedit, "Mei");
        form.findViewById(R.id.next).performClick();
        // The customer type leads to the customer page 3.
        assertEquals(InquiryPage3CustomerFragment.class, page(form).getClass());
        choose(form, R.id.question_button, 2);
        fill(form, R.id.subject_edit, "Delivery is late");
        fill(form, R.id.content_edit, "Ordered a month ago.");
        ((CheckBox) form.findViewById(R.id.agreement_check)).setChecked(true);
        form.findViewById(R.id.next).performClick();
        waitUntil(() -> form.getString(R.string.service_success).equals(ShadowToast.getTextOfLatestToast()));

        SupportInquiry tech = start();
        fill(tech, R.id.nameedit, "Mei");
        fill(tech, R.id.emailedit, me);
        // No type is chosen here; the serial number leads to the technical page, which arrives
        // later, hence the wait below.
        fill(tech, R.id.snedit, "N1AAA0000001");
        tech.findViewById(R.id.next).performClick();
        waitUntil(() -> page(tech) instanceof InquiryPage3TechnicalFragment);
        InquiryPage3TechnicalFragment request = page(tech);
        // The model is filled in from the serial number.
        assertEquals("B14", ((TextView) tech.findViewById(R.id.model)).getText().toString());
        fill(tech, R.id.purchase_date_edit, "2020/1/2");
        choose(tech, R.id.os_spinner, 0);
        fill(tech, R.id.content_edit, "No picture after the update.");
        ((CheckBox) tech.findViewById(R.id.agreement_check)).setChecked(true);
        // A three-byte temporary PDF is attached by passing its path to handleFile.
        File log = File.createTempFile("screen", ".pdf");
        Files.write(log.toPath(), new byte[] {1, 2, 3});
        request.handleFile(log.getPath());
        tech.findViewById(R.id.next).performClick();
        waitUntil(() -> tech.getString(R.string.upload_ok).equals(ShadowToast.getTextOfLatestToast()));

        // LoginID is set to the inquiry address so the history lists this address's inquiries.
        MyGlobalVars.loginData.put("LoginID", me);
        TabGroupActivity home = MyGlobalVars.tabphoneHome = TabChildren.group(SupportInquiry.class, new Bundle());
        TabChildren.show(main, current(home));
        shadowOf(main).clickMenuItem(R.id.menu_inquiry_history);
        InquiryHistoryActivity history = current(home);
        // Two entries: the customer inquiry and the technical one.
        waitUntil(() -> ((ListView) history.findViewById(R.id.history_lv)).getCount() == 2);
    }

    private static SupportInquiry start() {
        MyGlobalVars.tabphoneHome = TabChildren.group(SupportInquiry.class, new Bundle());
        SupportInquiry form = current(MyGlobalVars.tabphoneHome);
        // Pending transactions run so the first page fragment exists before the fields are read.
        form.getFragmentManager().executePendingTransactions();
        return form;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(SupportInquiry form) {
        form.getFragmentManager().executePendingTransactions();
        return (T) form.getFragmentManager().findFragmentById(R.id.inquiry_frag);
    }

    private static void choose(SupportInquiry form, int spinner, int item) throws Exception {
        Spinner s = form.findViewById(spinner);
        // The selection is set and waited for, then the listener is called by hand with a null
        // view so the form reacts to the choice at once.
        s.setSelection(item);
        waitUntil(() -> s.getSelectedItemPosition() == item);
        s.getOnItemSelectedListener().onItemSelected(s, null, item, item);
    }

    private static void fill(SupportInquiry form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }
}
