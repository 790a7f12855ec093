/*
 * Shows a non-cancelable alert telling the user there is no network, inside an activity with a
 * transparent status bar and no open or close animation. Its one button exits the app after a
 * short delay. While the activity exists it listens for the package-local DISMISS_DIALOG_ACTION
 * broadcast from sendDismissBroadcast, which dismisses the dialog and finishes the activity 200 ms
 * later. launch and sendDismissBroadcast are the static entry points used by NetworkCheckService.
 */
package com.teltario.ia.asusapp.NetworkCheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.teltario.ia.asusapp.ExitAppNoneUIActivity;
import com.teltario.ia.asusapp.R;

public class NoNetworkDialog extends AppCompatActivity {
    /**
     * Built in onCreate after the receiver is registered, so it can still be null when a broadcast
     * arrives.
     */
    private AlertDialog dialog;
    /**
     * Main-looper handler used for the delayed finish and the delayed exit.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DismissReceiver dismissReceiver = new DismissReceiver();

    private class DismissReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // Dismisses at once, then finishes the activity 200 ms later on the main thread.
            if (intent.getAction().equals("DISMISS_DIALOG_ACTION")) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NoNetworkDialog.this.finish();
                    }
                }, 200);
            }
        }
    }

    public static void sendDismissBroadcast(Context context) {
        // setPackage keeps the broadcast inside this app, which matches a receiver that is not
        // exported.
        Intent intent = new Intent("DISMISS_DIALOG_ACTION").setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, NoNetworkDialog.class);
        // NEW_TASK allows a start from a non-activity context; CLEAR_TOP removes activities above
        // an existing instance in its task; NO_ANIMATION, together with overridePendingTransition,
        // keeps the opening instant.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * Every finish, including the delayed one from DismissReceiver, skips the closing animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On O and later the receiver is registered as not exported, so only broadcasts from
        // inside the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(dismissReceiver, new IntentFilter("DISMISS_DIALOG_ACTION"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(dismissReceiver, new IntentFilter("DISMISS_DIALOG_ACTION"));
        }
        applyTransparentStatusBar();
        overridePendingTransition(0, 0);
        dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.no_network_info)
                .setPositiveButton(R.string.shutdown_app_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The exit starts 300 ms after the tap; the alert's positive button has
                        // already closed the dialog by then.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ExitAppNoneUIActivity.start(NoNetworkDialog.this);
                            }
                        }, 300);
                    }
                })
                .setCancelable(false)
                .create();
        dialog.show();
    }

    /**
     * Pairs with the registration in onCreate so the receiver does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(dismissReceiver);
        super.onDestroy();
    }

    /**
     * Clears translucency and draws a transparent status bar, with the layout extending beneath
     * it.
     */
    protected void applyTransparentStatusBar() {
        Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, android.R.color.transparent));
        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
