/*
 * BaseDialog's create hook builds the alert from the activity held by the base class. The text
 * field is made fresh with each create and shows the given hint. Each button reports to its own
 * handler, so the caller tells send from skip by which handler receives the message, not by its
 * what code, which is 0 for both.
 */
package com.teltario.ia.asusapp.Phone.ICR;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.BaseDialog;

/** Asks why an answer did not help: send hands the typed reason (obj) to one handler, skip calls the other. */
public class SurveyDialog extends BaseDialog {
    /**
     * Receives what 0 with the typed reason, possibly empty, as obj; it handles the message on its
     * own looper's thread.
     */
    private final Handler sendHandler;
    private final Handler skipHandler;
    private final String hint;

    public SurveyDialog(Activity activity, Handler sendHandler, Handler skipHandler, String hint) {
        super(activity);
        this.sendHandler = sendHandler;
        this.skipHandler = skipHandler;
        this.hint = hint;
    }

    @Override
    protected Dialog create() {
        // Local to this build. The send listener reads it when tapped, so the text sent is what
        // was in the field at that moment.
        final EditText reason = new EditText(activity);
        reason.setHint(hint);
        // setCancelable(false) keeps back presses and taps outside from closing the dialog, so the
        // user leaves it through send or skip.
        return new AlertDialog.Builder(activity).setTitle(R.string.icr_survey_title).setView(reason).setCancelable(false)
                .setPositiveButton(R.string.icr_survey_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendHandler.obtainMessage(0, reason.getText().toString()).sendToTarget();
                    }
                })
                .setNegativeButton(R.string.icr_survey_skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        skipHandler.sendEmptyMessage(0);
                    }
                }).create();
    }
}
