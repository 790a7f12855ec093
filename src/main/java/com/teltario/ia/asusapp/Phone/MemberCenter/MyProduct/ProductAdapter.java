package com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ItemClickAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lets the member pick one of the registered products (rows with model and serial_no) from a
 * list; the pick goes to the listener with its position in that list.
 */
public class ProductAdapter {
    private final Activity activity;
    private ArrayList<HashMap<String, String>> products = new ArrayList<>();
    private ItemClickAdapter.OnItemClickListener listener;
    private AlertDialog dialog;

    public ProductAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(ArrayList<HashMap<String, String>> products, ItemClickAdapter.OnItemClickListener listener) {
        this.products = products;
        this.listener = listener;
    }

    /** Shows the list as it is now. */
    public void refresh() {
        String[] rows = new String[products.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = products.get(i).get("model") + " (" + products.get(i).get("serial_no") + ")";
        }
        dialog = new AlertDialog.Builder(activity).setTitle(R.string.accounttab_myproduct_txt)
                .setItems(rows, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onItemClick(dialog.getListView().getChildAt(which - dialog.getListView().getFirstVisiblePosition()), which);
                    }
                }).show();
    }

    /** A product was picked: the list closes. */
    public void notifyChanged() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
