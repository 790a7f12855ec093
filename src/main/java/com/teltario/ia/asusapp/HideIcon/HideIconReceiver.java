/*
 * Each broadcast received here asks ShortcutCreator about first boot, an existing shortcut and the
 * hidden-icon state, then stores a launcher-clear flag back through it.
 */
package com.teltario.ia.asusapp.HideIcon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HideIconReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ShortcutCreator shortcutCreator = new ShortcutCreator(context);
        boolean is_launcher_clear;
        // Only the first-boot case with no shortcut and an unhidden icon yields false; every other
        // combination yields true.
        if (shortcutCreator.isFirstBoot() && !shortcutCreator.hasShortcut() && !shortcutCreator.isIconHidden()) {
            is_launcher_clear = false;
        } else {
            is_launcher_clear = true;
        }
        shortcutCreator.setLauncherClear(is_launcher_clear);
    }
}
