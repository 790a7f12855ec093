package com.teltario.ia.asusapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown over a screen whose runtime permission request was refused: says why the permission is
 * needed, and its button opens this app's page in the system settings, where it can be allowed.
 */
public class RejectRuntimePermissionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("myasus", "<RejectRuntimePermissionActivity><onCreate><In>");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reject_runtime_permission_layout);
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        Log.d("myasus", "<RejectRuntimePermissionActivity><onCreate><Out>");
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
