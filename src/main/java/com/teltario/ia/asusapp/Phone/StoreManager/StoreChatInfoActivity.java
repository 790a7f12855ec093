package com.teltario.ia.asusapp.Phone.StoreManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.teltario.ia.asusapp.R;

/**
 * How to add a store chat: scan the clerk's code. The scan's result goes back to the screen that
 * launched this one, under the scanner's own request code, so that screen reads it as a scan.
 */
public class StoreChatInfoActivity extends AppCompatActivity implements View.OnClickListener {

    public static void launch(Activity activity) {
        activity.startActivityForResult(new Intent(activity, StoreChatInfoActivity.class), IntentIntegrator.REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_chat_info_activity);
        findViewById(R.id.scan_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        new IntentIntegrator(this).initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            setResult(resultCode, data);
            finish();
        }
    }
}
