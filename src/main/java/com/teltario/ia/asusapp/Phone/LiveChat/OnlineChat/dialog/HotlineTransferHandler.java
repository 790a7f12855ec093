/*
 * Shows the end-of-chat survey for hotline-partner chats, asking whether the problem was resolved.
 * Both buttons build their answer map through answer() and differ only in the resolved flag. Each
 * posts with what 0, so the receiver tells yes from no by the map, not by what.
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

import java.util.HashMap;

/**
 * Ends a chat served by a hotline partner, whose questionnaire takes named answers: the handler
 * gets obj = {resolved: "1" or "0", value: the stars, comment}.
 */
public class HotlineTransferHandler extends BaseDialog {
    private final Handler surveyHandler;

    public HotlineTransferHandler(Activity activity, Handler surveyHandler) {
        super(activity);
        this.surveyHandler = surveyHandler;
    }

    @Override
    protected Dialog create() {
        View view = LayoutInflater.from(activity).inflate(R.layout.lc_survey_dialog, null);
        final RatingBar rating = view.findViewById(R.id.survey_rating);
        final EditText comment = view.findViewById(R.id.survey_suggest);
        // Not cancelable: Yes or No is the only way to close it, and each one sends an answer.
        return new AlertDialog.Builder(activity).setMessage(R.string.lc_survey_resolved).setView(view).setCancelable(false)
                .setPositiveButton(R.string.lc_survey_yes, answer(rating, comment, "1"))
                .setNegativeButton(R.string.lc_survey_no, answer(rating, comment, "0")).create();
    }

    /**
     * Each call returns a new listener bound to the same rating bar and comment box. Their values
     * are read when the button is clicked, not when the listener is built.
     */
    private DialogInterface.OnClickListener answer(final RatingBar rating, final EditText comment, final String resolved) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HashMap<String, String> answers = new HashMap<>();
                answers.put("resolved", resolved);
                // Stars are truncated and sent as text, so a 4.5 rating becomes "4".
                answers.put("value", String.valueOf((int) rating.getRating()));
                answers.put("comment", comment.getText().toString());
                surveyHandler.obtainMessage(0, answers).sendToTarget();
            }
        };
    }
}
