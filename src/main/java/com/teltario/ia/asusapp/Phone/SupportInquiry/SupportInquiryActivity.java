/*
 * Shows the support menu with two buttons, one for product support and one for customer-service
 * mail. Each button logs an analytics event under trackingPrefix and then opens TMSSTechActivity
 * or TMSSMailActivity without animation. onCreate sets up the toolbar and the buttons, then
 * computes the prefix. onStart sets screenName before the base class starts.
 */
package com.teltario.ia.asusapp.Phone.SupportInquiry;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

public class SupportInquiryActivity extends BaseSupportActivity {
    private final String tag = "SupportInquiryActivity";

    private void setupButtons() {
        final FrameLayout btn = (FrameLayout) findViewById(R.id.tech_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trackingPrefix is read when the button is clicked, not when the listener is
                // built, so the value assigned later in onCreate is the one that is used.
                AnalyticsTracker.track(trackingPrefix + "-Product");
                Intent i = new Intent(activity, TMSSTechActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(i);
            }
        });

        final FrameLayout btn2 = (FrameLayout) findViewById(R.id.mail_btn);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.track(trackingPrefix + "-CS");
                Intent i = new Intent(activity, TMSSMailActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(i);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.log(tag, "onCreate", LogTool.InAndOut.In);
        setContentView(R.layout.supportinquiry_main);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.phone_home_support);

        setupButtons();
        // Assigned after setupButtons(). This works because the click listeners only read the
        // prefix when a click happens, and no click can happen before onCreate returns.
        trackingPrefix = AnalyticsTracker.getPath("TMSS");
        LogTool.log(tag, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    public void onStart() {
        LogTool.log(tag, "onStart", LogTool.InAndOut.In);
        // Assigned ahead of super.onStart(), so the value is already in place when the base
        // class's onStart runs.
        screenName = "EmailSupport";
        super.onStart();
        LogTool.log(tag, "onStart", LogTool.InAndOut.Out);
    }
}
