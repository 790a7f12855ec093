/*
 * Shows a push message as an alert dialog hosted by an otherwise empty activity.
 * startNotificationDialog puts the message text, sender and id into extras, and onCreate shows the
 * dialog from the text. The positive button forwards the same three extras to the launch activity
 * after a short delay. Every exit goes through finish, which suppresses the close animation, and
 * when no text arrives the activity closes itself after 500 ms.
 */
package com.teltario.ia.asusapp.PushNotification;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.teltario.ia.asusapp.Phone.Init.LaunchFromNotificationActivity;
import com.teltario.ia.asusapp.R;

public class NotificationDialog extends AppCompatActivity
{

    private final String logTag = "NotificationDialog";
    /**
     * Built when the activity is constructed on the main thread, so every runnable posted below
     * runs on the UI thread.
     */
    private Handler handler;

    public NotificationDialog()
    {
        handler = new Handler();
    }

    private void showNotificationDialog(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(message);
        // The negative button has no listener and only dismisses the dialog; the dismiss listener
        // then closes the activity.
        builder.setNegativeButton(R.string.setting_noti_switchoff, null);
        builder.setPositiveButton(R.string.but_check, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialoginterface, int i)
            {
                // The dialog is also dismissed by this click, so the dismiss listener posts its
                // own finish as well. openLaunchActivity finishes the activity too, so both paths
                // end it.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run()
                    {
                        openLaunchActivity();
                    }
                }, 500L);
            }
        });
        // Every way the dialog closes ends up here and ends the host activity 500 ms later, so no
        // blank screen remains.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialoginterface)
            {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run()
                    {
                        finish();
                    }
                }, 500L);
            }
        });
        builder.create().show();
    }

    public static void startNotificationDialog(Context context, PushMessage pushmessage)
    {
        Intent intent = new Intent(context, NotificationDialog.class);
        intent.putExtra("ShortMessages", pushmessage.shortMessages);
        intent.putExtra("Sender", pushmessage.sender);
        intent.putExtra("message_id", pushmessage.messageId);
        // Without SINGLE_TOP, CLEAR_TOP finishes a running instance in the task and creates a new
        // one, so onCreate runs again with the newer message's extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    private void openLaunchActivity()
    {
        Intent intent = new Intent(this, LaunchFromNotificationActivity.class);
        // The extras are read back from this activity's own intent, so the launch activity gets
        // exactly what startNotificationDialog stored.
        intent.putExtra("ShortMessages", getIntent().getStringExtra("ShortMessages"));
        intent.putExtra("Sender", getIntent().getStringExtra("Sender"));
        intent.putExtra("message_id", getIntent().getStringExtra("message_id"));
        intent.setAction("NormalMsg");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void finish()
    {
        super.finish();
        // Passing 0 for both animations removes the close transition; the call has to follow
        // super.finish to take effect.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setupTransparentStatusBar();
        // Removes the opening transition, matching the NO_ANIMATION flag set by the launcher.
        overridePendingTransition(0, 0);
        // Without message text there is nothing to show, so the activity closes itself after 500
        // ms instead of staying blank.
        if(getIntent() != null && getIntent().getStringExtra("ShortMessages") != null)
        {
            showNotificationDialog(getIntent().getStringExtra("ShortMessages"));
            return;
        }
        handler.postDelayed(new Runnable() {

            @Override
            public void run()
            {
                finish();
            }
        }, 500L);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * From Lollipop on, lets the layout extend under a transparent status bar. The translucent
     * flag is cleared because setStatusBarColor only applies when that flag is off and
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is on.
     */
    protected void setupTransparentStatusBar()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
}
