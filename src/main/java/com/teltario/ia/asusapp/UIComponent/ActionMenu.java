package com.teltario.ia.asusapp.UIComponent;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import com.teltario.ia.asusapp.R;

/**
 * The selection button of a list in selection mode: it shows how many rows are selected and opens
 * a drop-down menu (select all, deselect all ...).
 */
public class ActionMenu {
    private final Activity activity;
    private Button anchor;
    private PopupMenu popup;
    private PopupMenu.OnMenuItemClickListener listener;

    public ActionMenu(Activity activity) {
        this.activity = activity;
    }

    public void addDropDownMenu(Button anchor, int menuRes) {
        this.anchor = anchor;
        popup = new PopupMenu(activity, anchor);
        popup.inflate(menuRes);
        popup.setOnMenuItemClickListener(listener);
        anchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.show();
            }
        });
    }

    public void setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener listener) {
        this.listener = listener;
        if (popup != null) {
            popup.setOnMenuItemClickListener(listener);
        }
    }

    /** Shows the number of selected rows on the button. */
    public void updateSelection(int selected, int total) {
        if (anchor != null) {
            anchor.setText(selected + " " + activity.getString(R.string.qr_menu_select));
        }
    }
}
