package com.teltario.ia.asusapp.Phone.StoreManager.ChatView;

import android.content.DialogInterface;

/** Closes the dialog that shows a scanned code which is no chat key. */
class AlertOkListener implements DialogInterface.OnClickListener {
    AlertOkListener(ChatListWebView activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
