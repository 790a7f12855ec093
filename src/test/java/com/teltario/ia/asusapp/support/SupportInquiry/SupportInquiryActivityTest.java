/*
 * Sends a customer inquiry and a technical inquiry through the pad inquiry form, then opens the
 * history list. Each form comes from start, which registers a new group as
 * MyGlobalVars.tabHomeActivity, runs pending fragment transactions, picks the category and fills
 * in the name and email. Fragment pages are read after executePendingTransactions. Spinner choices
 * call the selection listener by hand, so the form reacts at once. Success is judged by the latest
 * toast text. The history must list two entries for the address held in me.
 */
package com.teltario.ia.asusapp.support.SupportInquiry;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.current;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.server.StandInServer;

/** The pad inquiry: a customer inquiry, a technical one sent once without its date then with a file, the history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp", shadows = ShadowLocalActivityManager.class)
public class SupportInquiryActivityTest {
    /**
     * There is one unique address per test instance, used as the inquiry email and later as
     * LoginID, so earlier runs' inquiries do not count toward the history.
     */
    private final String me = "pad" + System.nanoTime() + "@example.com";

    @Test
    public void inquiriesAreSentAndListed() throws Exception {
        StandInServer.ensureStarted();
        MainActivity main = TabChildren.hub();
        // Category 1 leads to the customer page after next, and category 0 below leads to the
        // technical one.
        SupportInquiryActivity form = start(1);
        form.findViewById(R.id.next).performClick();
        assertEquals(InquiryPage3CustomerFragment.class, page(form).getClass());
        choose(form, R.id.question_button, 1);
        fill(form, R.id.subject_edit, "Invoice missing");
        fill(form, R.id.content_edit, "Please send the invoice.");
        ((CheckBox) form.findViewById(R.id.agreement_check)).setChecked(true);
        form.findViewById(R.id.next).performClick();
        // The toast appears once the send finishes, so the test waits for the service_success
        // text.
        waitUntil(() -> form.getString(R.string.service_success).equals(ShadowToast.getTextOfLatestToast()));

        SupportInquiryActivity tech = start(0);
        fill(tech, R.id.snedit, "P1AAA0000001");
        tech.findViewById(R.id.next).performClick();
        // The technical page is awaited, since it replaces the first page only after next is
        // handled.
        waitUntil(() -> page(tech) instanceof InquiryPage3TechnicalFragment);
        InquiryPage3TechnicalFragment request = page(tech);
        choose(tech, R.id.os_spinner, 0);
        fill(tech, R.id.content_edit, "The phone restarts.");
        ((CheckBox) tech.findViewById(R.id.agreement_check)).setChecked(true);
        tech.findViewById(R.id.next).performClick();
        // Without a purchase date the send stops with the myproduct_reg_3_1 toast, which is
        // checked at once with no wait.
        assertEquals(tech.getString(R.string.myproduct_reg_3_1), ShadowToast.getTextOfLatestToast());
        fill(tech, R.id.purchase_date_edit, "2021/3/4");
        // A three-byte temporary file with a .jpg suffix is handed to the technical page through
        // handleFile.
        File log = File.createTempFile("restart", ".jpg");
        Files.write(log.toPath(), new byte[] {1, 2, 3});
        request.handleFile(log.getPath());
        tech.findViewById(R.id.next).performClick();
        waitUntil(() -> tech.getString(R.string.upload_ok).equals(ShadowToast.getTextOfLatestToast()));

        MyGlobalVars.loginData.put("LoginID", me);
        // The group is stored in tabHomeActivity and kept in home. After the history menu item is
        // clicked, its current page must be InquiryHistoryActivity.
        TabGroupActivity home = MyGlobalVars.tabHomeActivity = TabChildren.group(SupportInquiryActivity.class, new Bundle());
        TabChildren.show(main, current(home));
        shadowOf(main).clickMenuItem(R.id.menu_inquiry_history);
        InquiryHistoryActivity history = current(home);
        // Two rows are expected: the customer inquiry and the technical inquiry sent above with
        // the same address.
        waitUntil(() -> ((ListView) history.findViewById(R.id.history_lv)).getCount() == 2);
    }

    private SupportInquiryActivity start(int category) throws Exception {
        MyGlobalVars.tabHomeActivity = TabChildren.group(SupportInquiryActivity.class, new Bundle());
        SupportInquiryActivity form = current(MyGlobalVars.tabHomeActivity);
        // Runs the form's pending fragment transaction, so the spinner and fields exist before
        // they are used.
        form.getFragmentManager().executePendingTransactions();
        choose(form, R.id.inquiry_spinner, category);
        fill(form, R.id.nameedit, "Mei");
        fill(form, R.id.emailedit, me);
        return form;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(SupportInquiryActivity form) {
        // Flushes queued transactions, so the fragment returned is the one now in
        // service_inquiry_content. The unchecked cast lets callers name the type they expect.
        form.getFragmentManager().executePendingTransactions();
        return (T) form.getFragmentManager().findFragmentById(R.id.service_inquiry_content);
    }

    private static void choose(SupportInquiryActivity form, int spinner, int item) throws Exception {
        Spinner s = form.findViewById(spinner);
        // The wait covers a selection that is applied late. The listener is then called by hand
        // with a null view, and with position and id both equal to item.
        s.setSelection(item);
        waitUntil(() -> s.getSelectedItemPosition() == item);
        s.getOnItemSelectedListener().onItemSelected(s, null, item, item);
    }

    private static void fill(SupportInquiryActivity form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }
}
