package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.dialog;

import android.app.Activity;
import android.os.Handler;

import com.teltario.ia.asusapp.R;

/** The chat was ended for lack of activity: says so and asks for the rating, as at a normal end. */
public class IdleHandler extends CsTransferHandler {

    public IdleHandler(Activity activity, Handler surveyHandler) {
        super(activity, surveyHandler);
    }

    @Override
    protected int getMessage() {
        return R.string.forced_dis;
    }
}
