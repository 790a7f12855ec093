package com.teltario.ia.asusapp.Phone.Init.handler;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

import com.teltario.ia.asusapp.ExitAppNoneUIActivity;
import com.teltario.ia.asusapp.R;

/**
 * Back on a root screen: the first press asks to press again, a second press within two seconds
 * leaves the app.
 */
public class BackPressHandler {
    private static final long WINDOW_MS = 2000;
    private final Activity activity;
    private long lastPress;

    public BackPressHandler(Activity activity) {
        this.activity = activity;
    }

    public void handleBackPress() {
        long now = SystemClock.uptimeMillis();
        if (lastPress != 0 && now - lastPress <= WINDOW_MS) {
            ExitAppNoneUIActivity.start(activity);
        } else {
            lastPress = now;
            Toast.makeText(activity, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
        }
    }
}
