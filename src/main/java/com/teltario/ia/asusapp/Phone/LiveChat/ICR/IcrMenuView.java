/*
 * Finds the guided-help bar's buttons and labels in the activity each time they are asked for. It
 * also switches a note panel against the content view given to attachTo. show and hide keep the
 * two opposite: while the panel is visible the content is gone, and hiding the panel brings the
 * content back. attachTo must run before showError or showEmpty, or only the panel changes.
 */
package com.teltario.ia.asusapp.Phone.LiveChat.ICR;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;

/**
 * The guided-help screens' bottom bar (live chat, e-mail, main menu) and the panel that covers the
 * list with a note when there is nothing to show or the service failed.
 */
public class IcrMenuView {
    private final Activity activity;
    private final View panel;
    private final TextView panelText;
    /**
     * Stays null until attachTo. After that, show and hide switch this view as well as the panel.
     */
    private View content;

    public IcrMenuView(Activity activity) {
        this.activity = activity;
        // The panel and its text are looked up once, here, so the activity's layout must already
        // be set. The bar's views are looked up again on every call.
        panel = activity.findViewById(R.id.icr_menu_panel);
        panelText = (TextView) activity.findViewById(R.id.icr_menu_panel_text);
    }

    /** The list the panel covers. */
    public void attachTo(View content) {
        this.content = content;
    }

    public void setBarVisibility(int visibility) {
        activity.findViewById(R.id.icr_menu_bar).setVisibility(visibility);
    }

    public View getOnlineCsButton() {
        return activity.findViewById(R.id.icr_online_cs_btn);
    }

    public TextView getOnlineCsText() {
        return (TextView) activity.findViewById(R.id.icr_online_cs_text);
    }

    public View getEmailButton() {
        return activity.findViewById(R.id.icr_email_btn);
    }

    public TextView getEmailText() {
        return (TextView) activity.findViewById(R.id.icr_email_text);
    }

    public View getMenuButton() {
        return activity.findViewById(R.id.icr_menu_btn);
    }

    public TextView getMenuText() {
        return (TextView) activity.findViewById(R.id.icr_menu_text);
    }

    public boolean isShowing() {
        return panel.getVisibility() == View.VISIBLE;
    }

    /**
     * The content is made visible even when the panel was not showing.
     */
    public void hide() {
        panel.setVisibility(View.GONE);
        if (content != null) {
            content.setVisibility(View.VISIBLE);
        }
    }

    public void showError() {
        show(R.string.ivr_error);
    }

    public void showEmpty() {
        show(R.string.icr_empty);
    }

    /**
     * The argument is a string resource id, for example R.string.ivr_error passed by showError.
     */
    private void show(int text) {
        panelText.setText(text);
        panel.setVisibility(View.VISIBLE);
        if (content != null) {
            content.setVisibility(View.GONE);
        }
    }
}
