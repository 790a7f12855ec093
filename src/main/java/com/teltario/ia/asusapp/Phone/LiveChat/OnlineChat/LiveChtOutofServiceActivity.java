/*
 * Shows a live-chat out-of-service screen that reuses the lobby layout. onCreate installs the
 * layout, and onContentChanged then reveals the out-of-service panel and, when the launch intent
 * carries a "serviceTime" extra, sets its text to LocalizedText.format of that value.
 */
package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import core.base.app.LocalizedText;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.R;

public class LiveChtOutofServiceActivity extends BaseAppbarActivity {
    private final String TAG = "LiveChtOutofServiceActivity";

    @Override
    public void onContentChanged() {
        TextView outOfServiceText = findViewById(R.id.out_of_service);
        RelativeLayout outOfServiceLayout = findViewById(R.id.out_of_service_layout);
        outOfServiceLayout.setVisibility(View.VISIBLE);

        // Without the extra, the text keeps whatever the layout gives it.
        if(getIntent() != null && getIntent().getStringExtra("serviceTime") != null) {
            outOfServiceText.setText(LocalizedText.format(getIntent().getStringExtra("serviceTime")));
        }
    }

    public static void launch(FragmentActivity callerActivity, String serviceTime) {
        Intent intent = new Intent(callerActivity, LiveChtOutofServiceActivity.class);
        intent.putExtra("serviceTime", serviceTime);
        // A reused instance gets no onNewIntent handling here, so getIntent() still returns the
        // first launch's intent and its serviceTime.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        callerActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.livechatlobby_activity);
    }

    @Override
    protected int getTitleResId() {
        return R.string.phone_home_livechat;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

}
