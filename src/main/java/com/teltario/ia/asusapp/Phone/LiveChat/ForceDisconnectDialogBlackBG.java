/*
 * Wakes the screen and shows over the lock screen. It adds those window flags, then runs the
 * parent's onCreate, which shows the same forced-disconnect alert.
 */
package com.teltario.ia.asusapp.Phone.LiveChat;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.teltario.ia.asusapp.UIComponent.LogTool;

public class ForceDisconnectDialogBlackBG extends ForceDisconnectDialog {
    private final String tag = "ForceDisconnectDialogBlackBG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogTool.log(tag, "onCreate", LogTool.InAndOut.In);
        Window window = getWindow();
        // Added before super.onCreate, so the flags are set before the parent shows its alert.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.onCreate(savedInstanceState);

        LogTool.log(tag, "onCreate", LogTool.InAndOut.Out);
    }
}
