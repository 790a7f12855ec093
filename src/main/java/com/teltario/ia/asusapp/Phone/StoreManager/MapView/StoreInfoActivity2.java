/*
 * Shows the details of one store held as JSON: name, address, phone, opening hours, products and
 * memo, with buttons for chat, call and directions. The store object is taken from the static
 * field set by launch, or parsed from the Intent extra when that field is null. setContentView
 * triggers onContentChanged, which binds the views and fills them through the helpers that format
 * hours, products and memo. Clicks on the buttons and the phone number all go to one
 * StoreInfoClickListener.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.MapView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.DateFormatSymbols;
import java.util.HashMap;

import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

/**
 * Details for one store. launch passes it in the static store field, set before startActivity
 * because onContentChanged reads it during setContentView; the Intent carries it too, for a screen
 * restored without it.
 */
public class StoreInfoActivity2 extends BaseAppbarActivity {
    private final String tag = "StoreInfoActivity";
    /**
     * Shared by every instance; each launch overwrites it.
     */
    static JsonObject store;

    public static void launch(Activity activity, JsonObject item) {
        Intent intent = new Intent(activity, StoreInfoActivity2.class);
        intent.putExtra("store", item.toString());
        // Set before startActivity so onContentChanged finds it when the new screen is built.
        store = item;
        activity.startActivity(intent);
    }

    private String getBusinessHours() {
        HashMap<Integer, String> map = new HashMap<>();
        // Without businesshour the result is an empty string.
        boolean hasBusinessHour = store.has("businesshour");

        String businessHoursString = "";

        if (hasBusinessHour) {
            // Expects businesshour.hours as an array of objects, each with an integer
            // business_date.
            JsonArray businessHours = store.get("businesshour").getAsJsonObject().get("hours").getAsJsonArray();

            for (int i = 0; i < businessHours.size(); ++i) {
                int date = businessHours.get(i).getAsJsonObject().get("business_date").getAsInt();
                JsonObject business_hour = businessHours.get(i).getAsJsonObject();

                // A day missing either time is left out of the map.
                if (business_hour.has("open_time") && business_hour.has("close_time")) {
                    String open_time = business_hour.get("open_time").getAsString();
                    String close_time = business_hour.get("close_time").getAsString();
                    String time = open_time + " - " + close_time;
                    map.put(date, time);
                }
            }

            // getShortWeekdays is indexed by Calendar day constants, 1 for Sunday to 7 for
            // Saturday, so this array runs Monday to Sunday.
            String[] dateQuantifier = new String[] {
                    new DateFormatSymbols().getShortWeekdays()[2],
                    new DateFormatSymbols().getShortWeekdays()[3],
                    new DateFormatSymbols().getShortWeekdays()[4],
                    new DateFormatSymbols().getShortWeekdays()[5],
                    new DateFormatSymbols().getShortWeekdays()[6],
                    new DateFormatSymbols().getShortWeekdays()[7],
                    new DateFormatSymbols().getShortWeekdays()[1]
            };

            // Day numbers 1 up to the map's size are listed against labels in array order: with
            // days 1 and 2 open 09:00 to 18:00, the lines read the labels for Monday and Tuesday,
            // each followed by 09:00 - 18:00.
            for (int i = 0; i < map.size(); i++) {
                // Each line starts with "\n\r", so the text opens with a line break.
                businessHoursString += "\n\r" + dateQuantifier[i] + " " + map.get(i + 1);
            }
        }

        return businessHoursString;
    }

    private String getMemo()
    {
        boolean hasBusinessHour = store.has("businesshour");
        String memo = "";
        if (hasBusinessHour) {
            JsonObject businessHour = store.get("businesshour").getAsJsonObject();

            // An empty string when businesshour or its memo is absent.
            if (businessHour.has("memo")) {
                memo = businessHour.get("memo").getAsString();
            }
        }
        return memo;
    }
    private String getProducts()
    {
        boolean hasProducts = store.has("product");
        String result = "";
        if (hasProducts) {
            JsonArray products = store.get("product").getAsJsonArray();
            for(int i=0; i<products.size(); i++){
                // Items after the first are joined with " , ": ["A", "B"] gives "A , B".
                if (i != 0) {
                    result += " , ";
                    result += products.get(i).getAsString();
                } else {
                    result = products.get(i).getAsString();
                }
            }
        }
        return result;
    }

    @Override
    protected int getTitleResId() {
        return R.string.Store_Chat_title_txt;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    private TextView nameView;
    TextView addressView;
    TextView phoneView;
    private TextView hoursView;
    private TextView saleView;
    private TextView memoView;
    private LinearLayout chatButton;
    private LinearLayout callButton;
    private LinearLayout directionsButton;

    @Override
    public void onContentChanged() {
        nameView = (TextView) findViewById(R.id.s_title);
        addressView = (TextView) findViewById(R.id.s_add);
        phoneView = (TextView) findViewById(R.id.s_tel);
        hoursView = (TextView) findViewById(R.id.s_time);
        saleView = (TextView) findViewById(R.id.s_sale);
        memoView = (TextView) findViewById(R.id.s_memo);
        chatButton = (LinearLayout) findViewById(R.id.chat_btn);
        callButton = (LinearLayout) findViewById(R.id.call_btn);
        directionsButton = (LinearLayout) findViewById(R.id.directions_btn);
        chatButton.setOnClickListener(clickListener);
        callButton.setOnClickListener(clickListener);
        directionsButton.setOnClickListener(clickListener);

        // The chat button is made visible only when the store has a clerk entry; otherwise it
        // keeps its layout default.
        if (store.has("clerk")) {
            chatButton.setVisibility(View.VISIBLE);
        }

        // company_lname, address and company_phone must all be present, or get returns null and
        // the call throws.
        nameView.setText(store.get("company_lname").getAsString());
        addressView.setText(store.get("address").getAsString());
        phoneView.setText(store.get("company_phone").getAsString());
        phoneView.setOnClickListener(clickListener);
        hoursView.setText(getBusinessHours());
        saleView.setText(getProducts());
        memoView.setText(getMemo());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restored before super.onCreate so the store is ready for setContentView below.
        if (store == null) {
            store = new JsonParser().parse(getIntent().getStringExtra("store")).getAsJsonObject();
        }
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.store_info_activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, "ServiceTab-Dealersales-Store");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * A field initializer, so the listener exists when onContentChanged attaches it.
     */
    private View.OnClickListener clickListener = new StoreInfoClickListener(this);

}
