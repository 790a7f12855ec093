/*
 * Shows the end-of-chat survey for customer-service chats and posts the star count and the typed
 * suggestion to the given handler as one message. getMessage() supplies the prompt, and
 * IdleHandler overrides only that text.
 */
package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.BaseDialog;

/**
 * Ends a chat served by the customer-service centre: the customer gives stars and a suggestion;
 * the handler gets what = the stars, obj = the suggestion.
 */
public class CsTransferHandler extends BaseDialog {
    protected final Handler surveyHandler;

    public CsTransferHandler(Activity activity, Handler surveyHandler) {
        super(activity);
        this.surveyHandler = surveyHandler;
    }

    protected int getMessage() {
        return R.string.lc_rate_title;
    }

    @Override
    protected Dialog create() {
        View view = LayoutInflater.from(activity).inflate(R.layout.lc_survey_dialog, null);
        final RatingBar rating = view.findViewById(R.id.survey_rating);
        final EditText suggest = view.findViewById(R.id.survey_suggest);
        // Not cancelable, so back or an outside tap cannot close it; Send is the only way out.
        return new AlertDialog.Builder(activity).setMessage(getMessage()).setView(view).setCancelable(false)
                .setPositiveButton(R.string.lc_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The rating is truncated to an int for what, so 3.5 stars arrives as 3.
                        // The suggestion is read at click time and is an empty string if nothing
                        // was typed.
                        surveyHandler.obtainMessage((int) rating.getRating(), suggest.getText().toString()).sendToTarget();
                    }
                }).create();
    }
}
