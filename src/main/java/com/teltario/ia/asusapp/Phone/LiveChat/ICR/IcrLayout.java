package com.teltario.ia.asusapp.Phone.LiveChat.ICR;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;

/**
 * The answer page's bar (live chat, e-mail, main menu), its message box (the service's reply to a
 * survey choice) and the panel that covers the page when the answer cannot be shown.
 */
public class IcrLayout extends IcrMenuView {
    private final Activity activity;

    public IcrLayout(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /** 0: an answer (the bar shows); any other mode hides the bar. */
    public void setMode(int mode) {
        setBarVisibility(mode == 0 ? View.VISIBLE : View.GONE);
    }

    public View getLiveChatButton() {
        return getOnlineCsButton();
    }

    public TextView getLiveChatText() {
        return getOnlineCsText();
    }

    public boolean isOverlayShowing() {
        return isShowing();
    }

    public void closeOverlay() {
        hide();
    }

    public void showMessage(String message) {
        ((TextView) activity.findViewById(R.id.icr_message_text)).setText(message);
        activity.findViewById(R.id.icr_message_layout).setVisibility(View.VISIBLE);
    }

    public boolean isPopupShowing() {
        return activity.findViewById(R.id.icr_message_layout).getVisibility() == View.VISIBLE;
    }

    public void closePopup() {
        activity.findViewById(R.id.icr_message_layout).setVisibility(View.GONE);
    }
}
