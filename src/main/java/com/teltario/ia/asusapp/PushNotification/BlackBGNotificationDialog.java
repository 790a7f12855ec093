/*
 * Shows the same push-message dialog as NotificationDialog, but over the lock screen and with the
 * screen turned on. Its launcher packs the same three extras as the parent's launcher but targets
 * this subclass.
 */
package com.teltario.ia.asusapp.PushNotification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

public class BlackBGNotificationDialog extends NotificationDialog
{

    public BlackBGNotificationDialog()
    {
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        // The flags go on before super.onCreate, so the window can show over the keyguard and wake
        // the display before the parent builds the dialog.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.onCreate(bundle);
    }

    public static void startNotificationDialog(Context context, PushMessage pushmessage)
    {
        Intent intent = new Intent(context, BlackBGNotificationDialog.class);
        intent.putExtra("message_id", pushmessage.messageId);
        intent.putExtra("ShortMessages", pushmessage.shortMessages);
        intent.putExtra("Sender", pushmessage.sender);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }
}
