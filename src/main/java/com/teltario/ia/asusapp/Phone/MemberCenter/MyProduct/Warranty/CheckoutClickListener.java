package com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct.Warranty;

import android.content.DialogInterface;

import com.google.gson.JsonObject;

/**
 * Positive button of the tax quote dialog. It keeps the quote response so CheckoutTask can send it
 * with the order.
 */
class CheckoutClickListener implements DialogInterface.OnClickListener {

    final TaxQuoteTask taxQuote;
    final JsonObject result;

    CheckoutClickListener(final TaxQuoteTask taxQuote, final JsonObject result) {
        this.taxQuote = taxQuote;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        new CheckoutTask(this).execute();
    }
}
