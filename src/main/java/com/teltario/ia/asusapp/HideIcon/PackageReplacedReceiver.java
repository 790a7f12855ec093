package com.teltario.ia.asusapp.HideIcon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receive package replaced broadcast to check current app icon setting (hide or show).
 * If it is currently hidden, we hide it again.
 */
public class PackageReplacedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        HideIconController hideIconController = new HideIconController(context);
        // After an update the stored setting is reapplied the same way as at boot: the icon is
        // hidden only when hiding is enabled and no show is required.
        if (hideIconController.isHideEnabled() && !hideIconController.isShowRequired()) {
            hideIconController.setIconVisible(false);
        }else {
            hideIconController.setIconVisible(true);
        }
    }
}
