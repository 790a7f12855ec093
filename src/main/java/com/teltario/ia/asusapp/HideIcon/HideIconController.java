package com.teltario.ia.asusapp.HideIcon;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.teltario.ia.asusapp.Phone.Init.DefaultLauncherActivity;

/**
 * Shows or hides the app's launcher icon (the DefaultLauncherActivity entry); RootActivity stays
 * reachable through the home-screen shortcut.
 */
public class HideIconController {
    private final Context context;

    public HideIconController(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The launcher is clear of the icon: HideIconReceiver marks it when a shortcut was pinned. */
    public boolean isHideEnabled() {
        return context.getSharedPreferences("shortcut", Context.MODE_PRIVATE).getBoolean("launcher_clear", false);
    }

    /** The icon must stay: without a shortcut it is the only way into the app. */
    public boolean isShowRequired() {
        return !new ShortcutCreator(context).hasShortcut();
    }

    public void setIconVisible(boolean visible) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, DefaultLauncherActivity.class),
                visible ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
