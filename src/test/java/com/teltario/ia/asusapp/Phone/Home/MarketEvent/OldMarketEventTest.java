/*
 * Walks the old hub's market-event screens as children of OldVideoTest's Tab: next(tab) takes the
 * intent a screen started and child starts it. On a phone, a product's second event is joined: the
 * form is submitted once with required fields empty, then a photo is attached and MyGlobalVars.Api
 * is wrapped so the sent form can be checked before My events lists the joined event. On a
 * 1280x800 dp landscape pad, signUp joins two events through the API, tapped items fill the pane
 * beside each list, and joining from the home tile pre-fills the registered serial. openForm and
 * fillTheRestAndSubmit address the form's rows by position.
 */
package com.teltario.ia.asusapp.Phone.Home.MarketEvent;

import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.loginNewMember;
import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.waitFor;
import static com.teltario.ia.asusapp.Video.OldVideoTest.child;
import static com.teltario.ia.asusapp.Video.OldVideoTest.hub;
import static com.teltario.ia.asusapp.Video.OldVideoTest.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.api.APIClass;
import com.teltario.api.ApiClient;
import com.teltario.api.request.DeviceRegisterRequest;
import com.teltario.api.request.MarketEventSerialRequest;
import com.teltario.api.request.SubmitFormRequest;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabChildren;
import com.teltario.ia.asusapp.Video.OldVideoTest.Tab;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The old hub's market events: a product's events, one event, its form (a required field left empty once, an optional photo sent), my events and one of them; on a pad each beside its list, and a join from the pane with a registered product. */
@RunWith(RobolectricTestRunner.class)
public class OldMarketEventTest {

    @Test
    public void aMemberJoinsAProductsEventAndFindsItInMyEvents() throws Exception {
        Tab tab = hub();
        loginNewMember("oldevent" + System.nanoTime() + "@example.com", "secret1");
        MyGlobalVars.checkLogin = true;

        // As a registered product's screen opens its events.
        MarketEventActivity events = child(tab, MarketEventActivity.class,
                new Intent().putExtra("SN", "P1AAA0000003").putExtra("ProductName", "PH6A"));
        // The adapter is set only once the events have loaded, so the count is read after the
        // wait.
        ListView list = events.findViewById(R.id.market_event_listview);
        waitFor(() -> list.getAdapter() != null);
        // This serial has two events.
        assertEquals(2, list.getAdapter().getCount());
        TabChildren.show(MyGlobalVars.mMain, events); // the hub's "my events" item
        shadowOf(MyGlobalVars.mMain).clickMenuItem(R.id.menu_mymarketevent);
        // The menu's intent is only checked and taken from the queue, so the next intent read
        // belongs to the item click below.
        assertEquals(MyMarketEventActivity.class.getName(), next(tab).getComponent().getClassName());
        // Position 1 is the second event, PH6A's trade-in.
        list.performItemClick(null, 1, 1);
        MarketEventDetailActivity detail = child(tab, MarketEventDetailActivity.class, next(tab));
        TextView join = detail.findViewById(R.id.btn1);
        // The join label carries the ProductName from the list's intent.
        assertEquals("Join (PH6A)", join.getText().toString());

        join.performClick();
        LinearLayout fields = openForm(tab);
        ((EditText) fields.getChildAt(3).findViewById(R.id.input)).setText("Amy Lin");
        // Only the name in row 3 is filled, so the submit is rejected with the setting_null toast.
        fields.getChildAt(fields.getChildCount() - 1).findViewById(R.id.submit).performClick();
        assertEquals(fields.getResources().getString(R.string.setting_null), ShadowToast.getTextOfLatestToast());

        // The invoice photo is optional: once uploaded, it goes with the form.
        fields.getChildAt(7).findViewById(R.id.add).performClick();
        ((MarketEventRegisterFormActivity) fields.getContext()).handleFile(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The row's R.id.thumbnail tag is set once the photo has been handled, and this value is
        // compared with the sent "invoice" field.
        waitFor(() -> fields.getChildAt(7).getTag(R.id.thumbnail) != null);
        // A synchronized map, so a form recorded from another thread is visible to the assertion
        // here.
        final Map<String, String> sent = Collections.synchronizedMap(new HashMap<String, String>());
        // Copies every form passed to RegProduct_Register and then sends it on unchanged; this Api
        // stays in place for the rest of the test.
        MyGlobalVars.Api = new APIClass(MyGlobalVars.mMain) {
            @Override
            public JSONObject RegProduct_Register(HashMap<String, String> form) {
                sent.putAll(form);
                return super.RegProduct_Register(form);
            }
        };
        fillTheRestAndSubmit(fields);
        // A successful submit starts My events.
        MyMarketEventActivity mine = child(tab, MyMarketEventActivity.class, next(tab));
        assertEquals("Thank you for joining Phone trade-in bonus.", ShadowToast.getTextOfLatestToast());
        assertEquals(fields.getChildAt(7).getTag(R.id.thumbnail), sent.get("invoice"));

        ListView joined = mine.findViewById(R.id.market_event_listview);
        waitFor(() -> joined.getAdapter() != null);
        // Only the event just joined is listed.
        assertEquals(1, joined.getAdapter().getCount());
        joined.performItemClick(null, 0, 0);
        MyMarketEventDetailActivity one = child(tab, MyMarketEventDetailActivity.class, next(tab));
        assertEquals("P1AAA0000003", ((TextView) one.findViewById(R.id.sn)).getText().toString());
        assertEquals("Phone trade-in bonus", ((TextView) one.findViewById(R.id.title)).getText().toString());
    }

    /** The sign-up form the tab's child started, once its address roads are loaded: its fields. */
    private static LinearLayout openForm(Tab tab) throws Exception {
        MarketEventRegisterFormActivity form = child(tab, MarketEventRegisterFormActivity.class, next(tab));
        LinearLayout fields = form.findViewById(R.id.event_register_form_linearlayout);
        // Row 6 is the address; its road spinner is empty until the roads arrive.
        Spinner roads = fields.getChildAt(6).findViewById(R.id.road);
        waitFor(() -> roads.getAdapter() != null && roads.getAdapter().getCount() > 0);
        return fields;
    }

    /** Fills the form's phone, purchase date, address and terms, and submits it. */
    private static void fillTheRestAndSubmit(LinearLayout fields) {
        ((EditText) fields.getChildAt(4).findViewById(R.id.input)).setText("0912345678");
        ((EditText) fields.getChildAt(5).findViewById(R.id.input)).setText("2024-06-01");
        ((EditText) fields.getChildAt(6).findViewById(R.id.input)).setText("No. 7");
        ((CheckBox) fields.getChildAt(8).findViewById(R.id.checkbox)).setChecked(true);
        // The submit button lives in the form's last row.
        fields.getChildAt(fields.getChildCount() - 1).findViewById(R.id.submit).performClick();
    }

    /** Signs the signed-in member's serial up for an event, every field of its form filled. */
    public static void signUp(String event, String sn) throws Exception {
        // Asks for the form fields of this event and serial; each field carries a name and a
        // default value.
        JSONArray fields = ApiClient.queryJson(new MarketEventSerialRequest(event, sn)).getJSONArray("data");
        HashMap<String, String> values = new HashMap<String, String>();
        for (int i = 0; i < fields.length(); i++) {
            String value = fields.getJSONObject(i).getString("value");
            // Empty defaults become "1", so every field is sent filled; for example a field named
            // X with value "" is sent as X=1, and a repeated name keeps its last value.
            values.put(fields.getJSONObject(i).getString("name"), value.isEmpty() ? "1" : value);
        }
        values.put("ActivityId", event);
        // Status 0 is required, so a rejected sign-up fails the test here.
        assertEquals(0, ApiClient.requestJSONObject(new SubmitFormRequest(values)).getInt("status"));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void onAPadATappedEventFillsThePaneBesideTheList() throws Exception {
        Tab tab = hub();
        loginNewMember("padevent" + System.nanoTime() + "@example.com", "secret1");
        MyGlobalVars.checkLogin = true;
        // Both events are joined with serial P1AAA0000002, so My events below lists two.
        signUp("E102", "P1AAA0000002");
        signUp("E103", "P1AAA0000002");

        MarketEventActivity events = child(tab, MarketEventActivity.class,
                new Intent().putExtra("SN", "P1AAA0000003").putExtra("ProductName", "PH6A"));
        ListView list = events.findViewById(R.id.market_event_listview);
        TextView join = events.findViewById(R.id.btn1);
        // On the wide layout the first event opens beside the list without a tap, which makes the
        // join button shown.
        waitFor(() -> join.isShown()); // the first event opens beside the list
        list.performItemClick(null, 1, 1);
        // The pane is filled again after the tap, so the label changes only after a wait.
        waitFor(() -> join.getText().toString().equals("Join (PH6A)"));
        assertEquals("Join (PH6A)", join.getText().toString());

        MyMarketEventActivity mine = child(tab, MyMarketEventActivity.class, new Intent());
        ListView joined = mine.findViewById(R.id.market_event_listview);
        TextView title = mine.findViewById(R.id.title);
        waitFor(() -> title.isShown());
        // The first joined event is shown in the pane before any tap.
        assertEquals("Phone photo contest", title.getText().toString());
        joined.performItemClick(null, 1, 1);
        waitFor(() -> title.getText().toString().equals("Phone trade-in bonus"));
        assertEquals("Phone trade-in bonus", title.getText().toString());
        assertEquals("P1AAA0000002", ((TextView) mine.findViewById(R.id.sn)).getText().toString());

        // From the home tile (no serial): the trade-in event in the pane, joined with the member's registered product.
        ApiClient.send(new DeviceRegisterRequest("P1AAA0000001"));
        MarketEventActivity all = child(tab, MarketEventActivity.class, new Intent());
        ListView allList = all.findViewById(R.id.market_event_listview);
        TextView fromProduct = all.findViewById(R.id.btn1);
        waitFor(() -> allList.getAdapter() != null && fromProduct.isShown());
        // Without an SN extra every event is listed; position 2 is the trade-in event.
        allList.performItemClick(null, 2, 2);
        // Without a serial the pane's button offers joining with a registered product.
        waitFor(() -> fromProduct.getText().toString().equals(all.getString(R.string.market_fromproduct)));
        fromProduct.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.myproduct_lv) != null);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.myproduct_lv)).performItemClick(null, 0, 0);
        LinearLayout fields = openForm(tab);
        // Row 2 is pre-filled with the chosen product's serial.
        assertEquals("P1AAA0000001", ((EditText) fields.getChildAt(2).findViewById(R.id.input)).getText().toString());
        ((EditText) fields.getChildAt(3).findViewById(R.id.input)).setText("Amy Lin");
        fillTheRestAndSubmit(fields);
        assertEquals(MyMarketEventActivity.class.getName(), next(tab).getComponent().getClassName());
        assertEquals("Thank you for joining Phone trade-in bonus.", ShadowToast.getTextOfLatestToast());
    }
}
