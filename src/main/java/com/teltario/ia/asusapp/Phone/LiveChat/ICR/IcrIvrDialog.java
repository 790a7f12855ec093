/*
 * Builds an AlertDialog whose only input is a text field for the reason the answer did not help.
 * The service's message is both the dialog text and the field's hint. Send passes the typed text,
 * the answer and the callback to IcrRepository.sendFeedback, which reports back through that
 * callback. Skip closes the dialog without sending anything.
 */
package com.teltario.ia.asusapp.Phone.LiveChat.ICR;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.BaseDialog;

/** The answer did not help: the service asks why (its message), and the reason typed is sent on the chat. */
public class IcrIvrDialog extends BaseDialog {
    private final IcrCallback callback;
    private final IcrAnswer answer;
    private final String message;

    public IcrIvrDialog(Activity activity, IcrCallback callback, IcrAnswer answer, String message) {
        super(activity);
        this.callback = callback;
        this.answer = answer;
        this.message = message;
    }

    @Override
    protected Dialog create() {
        final EditText reason = new EditText(activity);
        reason.setHint(message);
        return new AlertDialog.Builder(activity).setMessage(message).setView(reason)
                .setPositiveButton(R.string.icr_survey_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when Send is tapped, so an empty field goes out as an
                        // empty string.
                        IcrRepository.getInstance().sendFeedback(reason.getText().toString(), answer, callback);
                    }
                })
                .setNegativeButton(R.string.icr_survey_skip, null).create();
    }
}
