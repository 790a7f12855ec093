package com.teltario.ia.asusapp.HideIcon;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.teltario.ia.asusapp.Phone.Init.DefaultLauncherActivity;
import com.teltario.ia.asusapp.Phone.Init.RootActivity;
import com.teltario.ia.asusapp.R;

/**
 * A home-screen shortcut to the app's start, for when the launcher icon is hidden, and the state
 * the hide-icon receivers keep.
 */
public class ShortcutCreator {
    private static final String PREFS = "shortcut";
    private final Context context;

    public ShortcutCreator(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** On the first start: pins a shortcut when the launcher shows no icon and there is none yet. */
    public void createShortcuts(Activity activity) {
        if (isFirstBoot()) {
            prefs().edit().putBoolean("booted", true).apply();
            if (isIconHidden() && !hasShortcut()) {
                createShortcut();
            }
        }
    }

    /** Asks the launcher to pin a shortcut that opens the app's start screen. */
    public void createShortcut() {
        Log.d("myasus", "<ShortcutCreator><createShortcut><In>");
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return;
        }
        Intent intent = new Intent(context, RootActivity.class).setAction(Intent.ACTION_MAIN);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "start")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.notification_small_icon))
                .setIntent(intent)
                .build();
        // The launcher answers a pinned shortcut through HideIconReceiver.
        PendingIntent pinned = PendingIntent.getBroadcast(context, 0, new Intent(context, HideIconReceiver.class),
                PendingIntent.FLAG_IMMUTABLE);
        if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, pinned.getIntentSender())) {
            prefs().edit().putBoolean("has_shortcut", true).apply();
        }
    }

    public boolean isFirstBoot() {
        return !prefs().getBoolean("booted", false);
    }

    /**
     * A shortcut is on the home screen. From API 26 the launcher asks the user, who may decline after
     * the request was accepted, so only a pinned shortcut counts there.
     */
    public boolean hasShortcut() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (ShortcutInfo pinned : context.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
                if (pinned.getId().equals("start")) {
                    return true;
                }
            }
            return false;
        }
        return prefs().getBoolean("has_shortcut", false);
    }

    /** The launcher entry (DefaultLauncherActivity) is switched off. */
    public boolean isIconHidden() {
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, DefaultLauncherActivity.class))
                == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    /** Whether the launcher holds no entry of the app that still needs a shortcut. */
    public void setLauncherClear(boolean clear) {
        prefs().edit().putBoolean("launcher_clear", clear).apply();
    }
}
