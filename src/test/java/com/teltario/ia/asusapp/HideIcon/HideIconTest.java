/*
 * Robolectric tests of hiding the launcher icon through a pinned shortcut. Each test builds
 * SettingActivity, clicks its create-shortcut button, and drains the main looper so that work
 * posted by the click has run before anything is checked. In the first test a boot broadcast goes
 * to BootUpReceiver, which must leave DefaultLauncherActivity disabled. In the second test a
 * shadowed ShortcutManager never confirms the pin, and HideIconController must still report that
 * the icon has to be shown.
 */
package com.teltario.ia.asusapp.HideIcon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import com.teltario.ia.asusapp.Phone.Init.DefaultLauncherActivity;
import com.teltario.ia.asusapp.Phone.Setting.SettingActivity;
import com.teltario.ia.asusapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowShortcutManager;

/** Settings' shortcut: once the launcher has pinned it, the launcher icon stays hidden after a boot. */
@RunWith(RobolectricTestRunner.class)
public class HideIconTest {

    @Test
    public void aPinnedShortcutHidesTheIconAfterABoot() {
        // The application is needed both as the receiver's context and to read the package manager
        // afterwards.
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.createshortcut_btn).performClick();
        // Without idling, work that the click posts to the main thread would still be pending when
        // the boot is simulated.
        shadowOf(Looper.getMainLooper()).idle();

        // The receiver is called directly with the boot action, so no broadcast is sent. The
        // outcome is read back from the component enabled state of DefaultLauncherActivity.
        new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, DefaultLauncherActivity.class)));
    }

    /** A launcher that shows its pin dialog, which the user declines. */
    @Implements(ShortcutManager.class)
    public static class DeclinedPin extends ShadowShortcutManager {
        /**
         * This overrides the shadow without calling super and only returns true. The callback
         * IntentSender is never fired, which models a launcher showing the dialog and the user
         * declining it.
         */
        @Implementation
        protected boolean requestPinShortcut(ShortcutInfo shortcut, IntentSender callback) {
            return true;
        }
    }

    @Test
    @Config(shadows = DeclinedPin.class)
    public void aDeclinedShortcutKeepsTheIconRequired() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.createshortcut_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A new controller is built over the same activity, so its answer depends only on the
        // state the declined click left behind.
        assertTrue(new HideIconController(settings).isShowRequired());
    }
}
