/*
 * Asks for a good-or-bad rating with an optional comment and posts the choice to the handler. The
 * handler gets what 1 for good or 2 for bad, with the comment text as obj.
 */
package com.teltario.ia.asusapp.Phone.LiveChat;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.BaseDialog;

/** Asks the customer to rate the chat: the handler gets what = 1 (good) or 2 (bad), obj = the comment. */
public class RatingDialog extends BaseDialog {
    private final Handler handler;

    public RatingDialog(Activity activity, Handler handler) {
        super(activity);
        this.handler = handler;
    }

    @Override
    protected Dialog create() {
        // Built in code rather than inflated from a layout, so this box is the dialog's whole
        // custom view.
        final EditText comment = new EditText(activity);
        comment.setHint(R.string.lc_comment_hint);
        // Not cancelable, so the customer must choose good or bad, and each choice sends exactly
        // one message.
        return new AlertDialog.Builder(activity).setTitle(R.string.lc_rate_title).setView(comment).setCancelable(false)
                .setPositiveButton(R.string.lc_rate_good, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The comment is read at click time; with nothing typed it is an empty
                        // string, not null.
                        handler.obtainMessage(1, comment.getText().toString()).sendToTarget();
                    }
                })
                .setNegativeButton(R.string.lc_rate_bad, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.obtainMessage(2, comment.getText().toString()).sendToTarget();
                    }
                }).create();
    }
}
