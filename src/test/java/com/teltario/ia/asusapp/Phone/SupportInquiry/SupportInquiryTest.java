/*
 * Opens each form from SupportInquiryActivity, fills it, sends it, and then queries the server for
 * cases under the test's address, expecting exactly one. open() checks that the hub started the
 * expected form, builds it and fills in name and email. sendAndExpectCase() drains the main
 * looper, clicks next and waits for the form to finish. It then calls qryTechservByNURL, which
 * fills MyGlobalVars.techData that the asserts read. The nanoTime address keeps each test's case
 * count apart from other tests and earlier runs.
 */
package com.teltario.ia.asusapp.Phone.SupportInquiry;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.teltario.api.APIClass;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.nio.file.Files;

import standin.server.StandInServer;

/** The inquiry hub's two forms: each sends its form, and the case is listed on the server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SupportInquiryTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own address and its own
     * single case.
     */
    private final String me = "inq" + System.nanoTime() + "@example.com";

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        MyGlobalVars.Api = new APIClass(RuntimeEnvironment.getApplication());
        // loginData is global and outlives a test. Removing Ticket keeps the value the attachment
        // test puts in from reaching the other tests.
        MyGlobalVars.loginData.remove("Ticket");
    }

    @Test
    public void customerServiceMailOpensACase() throws Exception {
        Activity form = open(R.id.mail_btn, TMSSMailActivity.class);
        fill(form, R.id.subject_edit, "Battery drains");
        fill(form, R.id.content_edit, "It drains overnight.");
        sendAndExpectCase(form, "Battery drains");
    }

    @Test
    public void mailWithAttachmentUploadsItToTheCase() throws Exception {
        MyGlobalVars.loginData.put("Ticket", "t");
        MyGlobalVars.memberInfo.put("LastName", "");
        MyGlobalVars.memberInfo.put("FirstName", "");
        Activity form = open(R.id.mail_btn, TMSSMailActivity.class);
        fill(form, R.id.subject_edit, "Screen log");
        fill(form, R.id.content_edit, "Log attached.");
        // The upload icon starts a picker for a result. The test answers it through receiveResult
        // with a file URI and RESULT_OK, as if a file had been chosen.
        form.findViewById(R.id.upload_icon).performClick();
        File log = File.createTempFile("screen", ".pdf");
        // Three bytes are enough content: on the form only the file's name is checked, then the
        // case itself is expected on the server.
        Files.write(log.toPath(), new byte[] {1, 2, 3});
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(log)));
        assertEquals(log.getName(), ((TextView) form.findViewById(R.id.upload_edit)).getText().toString());
        sendAndExpectCase(form, "Screen log");
    }

    @Test
    public void techRequestLooksUpTheSerialAndOpensACase() throws Exception {
        Activity form = open(R.id.tech_btn, TMSSTechActivity.class);
        fill(form, R.id.snedit, "N1AAA0000001");
        fill(form, R.id.purchase_date_edit, "2020/1/2");
        fill(form, R.id.content_edit, "No picture.");
        // The expected subject text "Notebook" is never typed into the form; it comes from the
        // serial number lookup.
        sendAndExpectCase(form, "Notebook");
    }

    private Activity open(int button, Class<? extends Activity> expected) {
        SupportInquiryActivity hub = Robolectric.buildActivity(SupportInquiryActivity.class).setup().get();
        hub.findViewById(button).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        Activity form = Robolectric.buildActivity(expected, next).setup().get();
        fill(form, R.id.nameedit, "Mei");
        fill(form, R.id.emailedit, me);
        return form;
    }

    private void sendAndExpectCase(Activity form, String subject) throws Exception {
        // Idling the main looper runs work posted while the fields were filled, before next is
        // required to be enabled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.findViewById(R.id.next).isEnabled());
        form.findViewById(R.id.next).performClick();
        waitUntil(form::isFinishing);
        // The query puts one map per case into techData. A single entry for this test's fresh
        // address shows the send created exactly one case.
        MyGlobalVars.Api.qryTechservByNURL("6", me);
        assertEquals(1, MyGlobalVars.techData.size());
        assertTrue(MyGlobalVars.techData.get(0).get("subject").contains(subject));
    }

    private static void fill(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }
}
