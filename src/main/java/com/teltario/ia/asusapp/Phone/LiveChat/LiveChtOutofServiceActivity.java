/*
 * Shows the lobby layout as a fixed out-of-service screen. The out-of-service panel is made
 * visible, and the info line shows the optional "serviceTime" intent extra, formatted the same way
 * as the lobby's text.
 */
package com.teltario.ia.asusapp.Phone.LiveChat;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;
import core.base.app.LocalizedText;
import com.teltario.ia.asusapp.BaseActivity;

public class LiveChtOutofServiceActivity extends BaseActivity {
    private final String TAG = "LiveChtOutofServiceActivity";
    private TextView skillInfoText;
    private RelativeLayout outOfServiceLayout;

    /**
     * Runs during setContentView in onCreate, so the views looked up here already exist.
     */
    @Override
    public void onContentChanged() {

        skillInfoText = (TextView) findViewById(R.id.skill_info);
        outOfServiceLayout = (RelativeLayout) findViewById(R.id.out_of_service_layout);

        outOfServiceLayout.setVisibility(View.VISIBLE);
        // If there is no "serviceTime" extra, the info text is left as the layout defines it.
        if (getIntent() != null && getIntent().getStringExtra("serviceTime") != null) {
             String serviceTime = getIntent().getStringExtra("serviceTime");
          skillInfoText.setText(LocalizedText.format(serviceTime));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.livechatlobby_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

    }
}
