package com.teltario.ia.asusapp.HideIcon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.teltario.ia.asusapp.Phone.Init.DefaultLauncherActivity;
import com.teltario.ia.asusapp.Phone.Setting.SettingActivity;
import com.teltario.ia.asusapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings' shortcut: once the launcher has pinned it, the launcher icon stays hidden after a boot. */
@RunWith(RobolectricTestRunner.class)
public class HideIconTest {

    @Test
    public void aPinnedShortcutHidesTheIconAfterABoot() {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.createshortcut_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, DefaultLauncherActivity.class)));
    }
}
