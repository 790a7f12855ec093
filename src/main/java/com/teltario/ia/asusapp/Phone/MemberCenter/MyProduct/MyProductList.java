/*
 * Shows the products as a titled dialog list, one line each with the name and the serial number in
 * brackets. A tap sends the picked ProductItem to the handler in a message whose what is 0.
 * setProducts must come before show; the handler is read only when a row is tapped, so it must be
 * set by then.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;

import com.teltario.ia.asusapp.R;

import core.base.app.model.product.ProductItem;

import java.util.ArrayList;

/** Lets the member pick one of the registered products; the pick goes to the handler as Message.obj. */
public class MyProductList {
    private final Activity activity;
    private Handler handler;
    private ArrayList<ProductItem> products = new ArrayList<>();

    public MyProductList(Activity activity) {
        this.activity = activity;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setProducts(ArrayList<ProductItem> products) {
        this.products = products;
    }

    public void show() {
        String[] names = new String[products.size()];
        for (int i = 0; i < names.length; i++) {
            // For example, a name X with serial 123 reads "X (123)". Row indexes match product
            // indexes, which the tap relies on.
            names[i] = products.get(i).productName + " (" + products.get(i).serialNumber + ")";
        }
        new AlertDialog.Builder(activity).setTitle(R.string.market_fromproduct)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index, so this is the product shown on that
                        // row as long as setProducts is not called while the dialog is open.
                        handler.sendMessage(Message.obtain(handler, 0, products.get(which)));
                    }
                }).show();
    }
}
