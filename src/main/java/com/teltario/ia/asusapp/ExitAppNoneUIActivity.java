/*
 * Closes the app without showing a screen. start launches this activity as the root of a new,
 * cleared task, and onCreate at once finishes that task and removes it from the recent-apps list.
 */
package com.teltario.ia.asusapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Leaves the app: started in a cleared task, it finishes that task and shows nothing.
 */
public class ExitAppNoneUIActivity extends Activity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ExitAppNoneUIActivity.class);
        // CLEAR_TASK only empties the task when NEW_TASK is set with it; NO_ANIMATION keeps the
        // short-lived launch from playing a transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("myasus", "<ExitAppNoneUIActivity><onCreate><In>");
        super.onCreate(savedInstanceState);
        // Called before any content view is set, so nothing is drawn before the task goes away.
        finishAndRemoveTask();
        Log.d("myasus", "<ExitAppNoneUIActivity><onCreate><Out>");
    }
}
