package com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct.Warranty;

import android.content.DialogInterface;
import android.view.View;

import com.google.gson.JsonObject;

/**
 * Positive button of the tax quote dialog. It keeps the quote response so CheckoutTask can send it
 * with the order. On the one-page purchase form it is the checkout button, which asks for the
 * purchase page.
 */
class CheckoutClickListener implements DialogInterface.OnClickListener, View.OnClickListener {

    final TaxQuoteTask taxQuote;
    final JsonObject result;
    final PurchaseWarrantyActivity form;

    CheckoutClickListener(final TaxQuoteTask taxQuote, final JsonObject result) {
        this.taxQuote = taxQuote;
        this.result = result;
        this.form = null;
    }

    CheckoutClickListener(final PurchaseWarrantyActivity form) {
        this.taxQuote = null;
        this.result = null;
        this.form = form;
    }

    @Override
    public void onClick(View view) {
        form.requestBuyUrl();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        new CheckoutTask(this).execute();
    }
}
