/*
 * Tests the market-event screens, with a login through ApiClient before each test. The first test
 * fetches a serial's events with ActivityListRequest and opens the list screen, clicking the row
 * whose eventId is E103. It follows each started intent through the detail and join-form screens.
 * The form is sent empty first, then with boxes ticked and enabled fields filled, and it must show
 * the success message and finish. The second test gives the detail screen a serial the server
 * refuses and expects the server's reason. next, messageShown and lastMessage step the main looper
 * and read the latest alert dialog.
 */
package com.teltario.ia.asusapp.Phone.MarketEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltario.api.ApiClient;
import com.teltario.api.member.LoginRequest;
import com.teltario.api.request.ActivityListRequest;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;

import common.base.app.data.model.HotItem;
import core.base.app.model.product.ProductItem;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;

import standin.server.StandInServer;

/** A product's market events: pick one, join it with the product, fill in and send the form. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MarketEventTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        ApiClient.send(new LoginRequest("demo@example.com", "demo1234"));
    }

    /**
     * The detail screen's join button ends with this ProductName in brackets, as the first test
     * checks.
     */
    static ProductItem product(String sn) {
        JsonObject record = new JsonObject();
        record.addProperty("SN", sn);
        record.addProperty("ProductName", "Phone 6");
        return new ProductItem(record);
    }

    /** Runs the main looper until the app starts an activity (or shows a dialog); returns its intent. */
    static Intent next() throws Exception {
        Intent started = null;
        // Up to 100 rounds, each of 100 ms of looper time and 30 ms of real time for background
        // work. The loop stops early on a shown message, and next then returns null: a form error,
        // for example, ends it with no intent.
        for (int i = 0; i < 100 && started == null && !messageShown(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return started;
    }

    static boolean messageShown() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The loading spinner is a dialog too, and it is excluded so it is not taken for the
        // result.
        return dialog != null && dialog.isShowing() && !(dialog instanceof LoadingProgressDialog);
    }

    static String lastMessage() {
        // String.valueOf turns a missing message into the text "null" instead of throwing, so the
        // asserts fail rather than error.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void joinsAnEventWithTheProduct() throws Exception {
        // The events are fetched for the same serial that the product passed to the screen
        // carries.
        JSONArray events = ApiClient.send(new ActivityListRequest("-1", "1", "P1AAA0000001")).getJSONArray("data");
        ArrayList<HotItem> list = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            list.add(new HotItem(events.getJSONObject(i)));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketEventListActivity.class)
                .putExtra("MarketEventList", list).putExtra("ProductInfo", product("P1AAA0000001"));
        Activity screen = Robolectric.buildActivity(MarketEventListActivity.class, intent).setup().get();
        RecyclerView rv = screen.findViewById(R.id.rv);
        // Exact measure specs make the RecyclerView lay out its rows. A child index matches a list
        // index only while every row fits in the 4000 px and none has scrolled off.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).eventId.equals("E103")) {
                rv.getChildAt(i).performClick();
            }
        }

        // The click on the E103 row starts the detail activity, whose intent next returns.
        Activity detail = Robolectric.buildActivity(MarketEventDetailActivity.class, next()).setup().get();
        Button join = detail.findViewById(R.id.btn1);
        assertTrue(join.getText().toString().endsWith("(Phone 6)"));
        join.performClick();

        Activity form = Robolectric.buildActivity(MarketEventJoinFormActivity.class, next()).setup().get();
        // An empty form is sent first.
        form.findViewById(R.id.submit).performClick();
        next();
        // The message it raises must not mention email, since the login provides one.
        assertFalse(lastMessage().toLowerCase().contains("email"));
        // Dismissing matters: a still-shown dialog would make the next call to next return at
        // once.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        LinearLayout fields = form.findViewById(R.id.form_layout);
        // Every checkbox is ticked and every enabled text field gets a date; disabled fields keep
        // the values the screen filled in.
        for (int i = 0; i < fields.getChildCount(); i++) {
            View field = fields.getChildAt(i);
            if (field instanceof CheckBox) {
                ((CheckBox) field).setChecked(true);
            } else if (field instanceof EditText && field.isEnabled()) {
                ((EditText) field).setText("2024/06/02");
            }
        }
        form.findViewById(R.id.submit).performClick();
        next();
        assertEquals(form.getString(R.string.join_marketevent_success_txt), lastMessage());
        // Success both shows the message and finishes the form.
        assertTrue(form.isFinishing());
    }

    @Test
    public void refusedSerialShowsTheServersReason() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketEventDetailActivity.class)
                .putExtra("MarketEventDetailItem", new common.base.app.data.model.MarketEvent())
                .putExtra("ProductInfo", product("X0NOSUCH0000"));
        ((common.base.app.data.model.MarketEvent) intent.getSerializableExtra("MarketEventDetailItem")).menuType = "3";
        ((common.base.app.data.model.MarketEvent) intent.getSerializableExtra("MarketEventDetailItem")).activityId = "E103";
        Activity detail = Robolectric.buildActivity(MarketEventDetailActivity.class, intent).setup().get();
        // The join button sends the serial, which the server refuses.
        detail.findViewById(R.id.btn1).performClick();
        next();
        // The server's reason text is shown as it is.
        assertEquals("The serial number was not found.", lastMessage());
    }
}
