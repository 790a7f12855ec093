/*
 * Shows one market-event history record that arrives as JSON text in an Intent extra. The static
 * start helper turns the JsonObject into a string under the key "marketEventItem".
 * onContentChanged, which setContentView triggers in onCreate, parses that string back and fills
 * the title, model, serial-number and status views from the "name", "model", "sn" and "text" keys.
 * It then hands the "pic" value to ImageLoader together with the image view and progress bar.
 */
package com.teltario.ia.asusapp.Phone.MarketEvent.History;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class MarketEventHistoryDetailActivity extends BaseAppbarActivity {
    public static void start(FragmentActivity activity,
                             JsonObject marketEventItem) {
        Intent intent = new Intent(activity, MarketEventHistoryDetailActivity.class);
        // An Intent cannot hold a Gson object, so the record travels as its JSON string;
        // onContentChanged reads it back under the same key.
        intent.putExtra("marketEventItem", marketEventItem.toString());
        // If this activity is already in the task, the activities above it are cleared instead of
        // stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected int getTitleResId() {
        return R.string.home_mymarket_activity;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.marketevent_historydetail_activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onContentChanged() {
        // This runs once the layout from onCreate is installed, so every findViewById below finds
        // its view.
        Intent intent = getIntent();
        String jsonContent = intent.getStringExtra("marketEventItem");
        // Each get(...).getAsString() below expects its key to be present; a missing key makes get
        // return null and the call throws.
        JsonObject marketEventItem = JsonParser.parseString(jsonContent).getAsJsonObject();

        TextView title = findViewById(R.id.title);
        TextView productName = findViewById(R.id.productname);
        TextView sn = findViewById(R.id.sn);
        TextView state = findViewById(R.id.state);
        ImageView imageView = findViewById(R.id.market_event_img);
        ProgressBar progressBar = findViewById(R.id.market_event_pb);

        title.setText(marketEventItem.get("name").getAsString());
        productName.setText(marketEventItem.get("model").getAsString());
        sn.setText(marketEventItem.get("sn").getAsString());
        state.setText(marketEventItem.get("text").getAsString());

        ImageLoader imageLoader = new ImageLoader(this);
        // The progress bar is passed along with the target view so the loader can show it while
        // the picture loads.
        imageLoader.load(marketEventItem.get("pic").getAsString(), imageView, progressBar);

    }
}
