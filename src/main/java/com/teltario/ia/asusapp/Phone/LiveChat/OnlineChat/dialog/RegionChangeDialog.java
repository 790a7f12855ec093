/*
 * Asks the customer to pick between the current and the target locale for the chat. Each button is
 * labelled with its country's display name and posts that Locale to the handler with what 0.
 */
package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.BaseDialog;

import java.util.Locale;

/** Chat in which region: the handler gets obj = the locale the customer picks. */
public class RegionChangeDialog extends BaseDialog {
    private final Handler handler;
    private final Locale current;
    private final Locale target;

    public RegionChangeDialog(Activity activity, Handler handler, Locale current, Locale target) {
        super(activity);
        this.handler = handler;
        this.current = current;
        this.target = target;
    }

    @Override
    protected Dialog create() {
        // Target is the positive button and current the negative one. A Locale with no country
        // gives an empty label. The dialog stays cancelable, so back closes it without sending any
        // message.
        return new AlertDialog.Builder(activity).setMessage(R.string.lc_region_change)
                .setPositiveButton(target.getDisplayCountry(), pick(target))
                .setNegativeButton(current.getDisplayCountry(), pick(current)).create();
    }

    private DialogInterface.OnClickListener pick(final Locale locale) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.obtainMessage(0, locale).sendToTarget();
            }
        };
    }
}
