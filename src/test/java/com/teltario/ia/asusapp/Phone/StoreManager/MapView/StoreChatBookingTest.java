/*
 * Plays a full clerk session against StandInServer. A store found by search is shown in
 * StoreInfoActivity2; its chat button opens ChatToStoreWebView, whose booking menu opens
 * BookingActivity. The booking then shows in AppointmentListActivity, and its details screen
 * deletes it. Each screen is built by hand from the intent the previous one started.
 * playBookingPage does what the booking page's script would, calling the bridge reflectively
 * through call and posting the booking to the server.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.MapView;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teltario.api.ApiClient;
import com.teltario.api.request.StoreApiRequest;
import com.teltario.api.request.StoreSearchRequest;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.StoreManager.Appointment.AppointmentListActivity;
import com.teltario.ia.asusapp.Phone.StoreManager.Appointment.BookingActivity;
import com.teltario.ia.asusapp.Phone.StoreManager.Appointment.BookingInfoActivity;
import com.teltario.ia.asusapp.Phone.StoreManager.ChatView.BaseWebActivity;
import com.teltario.ia.asusapp.Phone.StoreManager.ChatView.ChatToStoreWebView;
import com.teltario.ia.asusapp.Phone.StoreManager.StoreConstants;
import com.teltario.ia.asusapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.Locale;

import core.base.app.settings.AppSettings;
import standin.server.StandInServer;

/**
 * A store's clerk: the chat (history, response time, ready-made messages), a booking made from it,
 * the booking in the member's list, and its deletion. The test plays the booking page's script.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StoreChatBookingTest {

    @Test
    public void chatWithClerkThenBookListAndDelete() throws Exception {
        StandInServer.ensureStarted();
        AppSettings.saveLocale(Locale.TAIWAN);
        // A login ticket and customer id are placed in MyGlobalVars.loginData before any screen is
        // built.
        MyGlobalVars.loginData.put("Ticket", "t-1");
        MyGlobalVars.loginData.put("Cus_id", "CUS-77");
        // StoreInfoActivity2 takes its store from a static field, so that field is set before
        // building it. The search for Xinyi in TW supplies the first entry of stores.
        StoreInfoActivity2.store = ApiClient.getJson(new StoreSearchRequest("{\"addrsites\":{\"country\":\"TW\"},\"storename\":\"Xinyi\"}"))
                .getAsJsonArray("stores").get(0).getAsJsonObject();
        StoreInfoActivity2 info = Robolectric.buildActivity(StoreInfoActivity2.class).setup().get();
        info.findViewById(R.id.chat_btn).performClick();

        ChatToStoreWebView chat = Robolectric.buildActivity(ChatToStoreWebView.class, shadowOf(info).getNextStartedActivity()).setup().get();
        // Calls getSystemKey as the page's script would, then waits until a URL carrying a
        // ready-made message has been loaded.
        call(shadowOf(chat.webview).getJavascriptInterface("andorid_Interface"), "getSystemKey");
        waitUntil(() -> shadowOf(chat.webview).getLastLoadedUrl().contains("Can I book a visit"));
        shadowOf(chat).clickMenuItem(R.id.menu_booking);

        BookingActivity booking = Robolectric.buildActivity(BookingActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        ((EditText) booking.findViewById(R.id.name_edit)).setText("Mei");
        ((EditText) booking.findViewById(R.id.phone_edit)).setText("0912");
        booking.findViewById(R.id.save_btn).performClick();
        // The first save does not reach the add page, so playBookingPage returns false. The notice
        // is then filled in and the open dialog confirmed before saving again.
        assertTrue(!playBookingPage(booking, "add"));
        ((EditText) booking.findViewById(R.id.notice_edit)).setText("new phone");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        booking.findViewById(R.id.save_btn).performClick();
        assertTrue(playBookingPage(booking, "add"));
        // After success, the latest dialog carries the stroe_Booking_Add_to message, and its
        // negative button finishes the screen once the looper is idled.
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(booking.getString(R.string.stroe_Booking_Add_to), ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(booking.isFinishing());

        AppointmentListActivity list = Robolectric.buildActivity(AppointmentListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv);
        // The list loads asynchronously and its adapter may still be null, hence the null check
        // before counting rows.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        // measure(0, 0) passes unspecified specs; the layout call then creates the row views, so
        // child 0 exists.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        View row = rows.getChildAt(0);
        assertEquals("Xinyi Digital Store", ((TextView) row.findViewById(R.id.appoint_company)).getText().toString());
        row.performClick();

        Intent opened = shadowOf(list).getNextStartedActivity();
        BookingInfoActivity details = Robolectric.buildActivity(BookingInfoActivity.class, opened).setup().get();
        assertEquals("new phone", ((EditText) details.findViewById(R.id.notice_edit)).getText().toString());
        details.findViewById(R.id.del_btn).performClick();
        // Deletion also goes through the page, with action=delete. Confirming the following dialog
        // then empties the list built earlier, which is still open.
        assertTrue(playBookingPage(details, "delete"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows.getAdapter().getItemCount() == 0);
    }

    /** A closed booking list no longer hears of booking changes. */
    @Test
    public void aClosedBookingListStopsListening() throws Exception {
        StandInServer.ensureStarted();
        // After setup and then destroy, no receiver may remain registered for
        // StoreConstants.ACTION_APPOINTMENT.
        Robolectric.buildActivity(AppointmentListActivity.class).setup().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(StoreConstants.ACTION_APPOINTMENT)).isEmpty());
    }

    /** Booking screens restored after the app was killed (the booking kept in memory is gone) still show it. */
    @Test
    public void restoredBookingScreensShowTheirBooking() throws Exception {
        StandInServer.ensureStarted();
        JsonObject kept = new JsonParser().parse("{\"company_lname\":\"Xinyi Digital Store\",\"appointTime\":0,\"appointer\":{},\"status\":2,\"appointMatters\":911}").getAsJsonObject();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BookingInfoActivity.launch(from, kept);
        // Each static field is cleared after launch and before the screen is built. The screen
        // must then show the booking from its intent alone.
        ReflectionHelpers.setStaticField(BookingInfoActivity.class, "bookingJson", null);
        Activity details = Robolectric.buildActivity(BookingInfoActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals("Xinyi Digital Store", ((TextView) details.findViewById(R.id.sfs_txt)).getText().toString());
        BookingActivity.launch(from, kept);
        ReflectionHelpers.setStaticField(BookingActivity.class, "bookingData", null);
        Activity booking = Robolectric.buildActivity(BookingActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals("Xinyi Digital Store", ((TextView) booking.findViewById(R.id.sfs_txt)).getText().toString());
    }

    /** A chat opened before another one keeps its own clerk. */
    @Test
    public void aChatOpenedBeforeAnotherKeepsItsClerk() throws Exception {
        StandInServer.ensureStarted();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChatToStoreWebView.launch(from, "{\"promoter_no\":\"P2001\",\"promoter_name\":\"Mei\"}");
        Intent first = shadowOf(from).getNextStartedActivity();
        // The second launch comes before the first chat is built, so promoterNo must come from the
        // first intent itself, not from anything the later launch left behind.
        ChatToStoreWebView.launch(from, "{\"promoter_no\":\"P2002\",\"promoter_name\":\"Hao\"}");
        ChatToStoreWebView chat = Robolectric.buildActivity(ChatToStoreWebView.class, first).setup().get();
        assertEquals("P2001", chat.promoterNo);
    }

    /** What the booking page's script does: send the screen's booking, report success, finish loading. */
    private static boolean playBookingPage(BaseWebActivity screen, String action) throws Exception {
        WebView page = screen.webview;
        // Returns false without calling the server if the screen has no web view or last loaded a
        // page for another action. For example, with action add the URL must end in action=add.
        if (page == null || !shadowOf(page).getLastLoadedUrl().endsWith("action=" + action)) {
            return false;
        }
        Object bridge = shadowOf(page).getJavascriptInterface("andorid_Interface");
        call(bridge, "getSystemKey");
        String json = (String) call(bridge, "getBookingJson");
        // Posts the bridge's booking JSON to booking/ plus the action. Status 0 counts as success,
        // and only then is FinishSend called.
        JsonObject answer = ApiClient.getJson(new StoreApiRequest("booking/" + action, json));
        if (answer.get("status").getAsInt() == 0) {
            call(bridge, "FinishSend");
        }
        // Page-finished is reported whether or not the request succeeded, as a page that loaded
        // either way would.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        return answer.get("status").getAsInt() == 0;
    }

    private static Object call(Object target, String method) throws Exception {
        // getDeclaredMethod finds only no-argument methods declared on the bridge's own class, and
        // setAccessible allows calling non-public ones. A wrong name throws NoSuchMethodException
        // and fails the test.
        Method m = target.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(target);
    }
}
