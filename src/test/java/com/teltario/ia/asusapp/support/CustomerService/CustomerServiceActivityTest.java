/*
 * Opens CustomerServiceActivity as the current child of a tab group with from set to
 * customerService, and fills the form by setting text and calling the spinners' selection
 * listeners directly. A first submit without a name must be refused with the myrepair_8 toast. A
 * second submit with a name must create a case, found by polling the server's case list for this
 * email.
 */
package com.teltario.ia.asusapp.support.CustomerService;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.current;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ShadowLocalActivityManager;
import com.teltario.ia.asusapp.UIComponent.TabChildren;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The pad customer-service page: a mail without a name is refused, a filled one opens a case. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp", shadows = ShadowLocalActivityManager.class)
public class CustomerServiceActivityTest {

    @Test
    public void mailIsCheckedThenOpensACase() throws Exception {
        StandInServer.ensureStarted();
        TabChildren.hub();
        MyGlobalVars.checkLogin = false;
        Bundle from = new Bundle();
        from.putString("from", "customerService");
        CustomerServiceActivity page = current(TabChildren.group(CustomerServiceActivity.class, from));
        Spinner country = page.findViewById(R.id.country_spinner);
        // The country list loads after the page opens. The wait needs more than one entry so that
        // position 1 exists.
        waitUntil(() -> country.getAdapter() != null && country.getAdapter().getCount() > 1);
        // A unique email means the case query below finds only this submission.
        String me = "cs" + System.nanoTime() + "@example.com";
        fill(page, R.id.email_edit, me);
        fill(page, R.id.subject_edit, "Where is my order");
        fill(page, R.id.content_edit, "Ordered in May.");
        ((CheckBox) page.findViewById(R.id.agreement_check)).setChecked(true);
        Spinner question = page.findViewById(R.id.question_button);
        // The listeners are called directly with position 1 instead of selecting through the
        // spinner.
        question.getOnItemSelectedListener().onItemSelected(question, null, 1, 1);
        country.getOnItemSelectedListener().onItemSelected(country, null, 1, 1);
        page.findViewById(R.id.submit_button).performClick();
        // The toast is read with no wait, so a missing name is refused before any request is made.
        assertEquals(page.getString(R.string.myrepair_8), ShadowToast.getTextOfLatestToast());

        fill(page, R.id.name_edit, "Mei");
        page.findViewById(R.id.submit_button).performClick();
        // Each poll re-runs the query, because techData is only refreshed by qryTechservByNURL.
        waitUntil(() -> {
            MyGlobalVars.Api.qryTechservByNURL("6", me);
            return MyGlobalVars.techData.size() == 1;
        });
        assertEquals("Where is my order", MyGlobalVars.techData.get(0).get("subject"));
    }

    private static void fill(CustomerServiceActivity page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }
}
