package com.teltario.ia.asusapp.HideIcon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.ia.asusapp.UIComponent.LogTool;

/**
 * Receive boot complete broadcast to check current app icon setting.
 * If current setting set to hide, we hide it again.
 */
public class BootUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogTool.logStep("BootUpReceiver", "onReceive", LogTool.InAndOut.In);
        HideIconController hideIconController = new HideIconController(context);
        // Hide only when hiding is enabled and no show is required. Every other case sets the icon
        // visible, so the boot state always matches the stored setting.
        if (hideIconController.isHideEnabled() && !hideIconController.isShowRequired()) {
            hideIconController.setIconVisible(false);
        }else {
            hideIconController.setIconVisible(true);
        }
    }
}
