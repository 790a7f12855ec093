/*
 * Fetches a tax quote for the tapped package, on the path OptionClickListener takes for shipments
 * to the US or Canada. It sends the order id, the package and the customer info. On failure it
 * shows an error; on success it shows a dialog with the price and tax. That dialog's checkout
 * button gives this task and the quote response to CheckoutClickListener, and CheckoutTask builds
 * the order from them.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct.Warranty;

import android.app.AlertDialog;

import com.teltario.api.ApiClient;
import common.base.app.api.request.TaxQuoteRequest;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.tasks.BackgroundTask;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.google.gson.JsonObject;

class TaxQuoteTask extends BackgroundTask<Void, JsonObject> {

    final OptionClickListener listener;
    final String orderId;
    final JsonObject product;

    TaxQuoteTask(final OptionClickListener listener, final String orderId, final JsonObject product) {
        this.listener = listener;
        this.orderId = orderId;
        this.product = product;
    }

    @Override
    protected void onPreExecute() {
        this.listener.activity.loadingDialog.show();
    }

    @Override
    protected JsonObject doInBackground(Void param) {
        try {
            // Any exception is printed and becomes null, which onPostExecute handles as the
            // generic error case.
            return ApiClient.getJson(new TaxQuoteRequest(orderId, product, listener.customInfo));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JsonObject result) {
        listener.activity.loadingDialog.dismiss();
        // Only a Status_Code of "P" counts as success, and a missing Status_Code counts as
        // failure. A null response or one without Detail_Msg gets the generic error dialog, and
        // any other failure shows the server's Detail_Msg.
        if (result == null || !result.has("Status_Code") || !result.get("Status_Code").getAsString().equals("P"))
        {
            // No response or no detail message: fall back to the generic error dialog
            if (result == null || !result.has("Detail_Msg")) {
                DialogUtil.showErrorDialog(listener.activity.getHostActivity());
                return;
            }
            String errmsg = result.get("Detail_Msg").getAsString();
            DialogUtil.showMessageDialog(listener.activity.getHostActivity(),errmsg);
        } else {
            // The price shown is DISCOUNTEDPX when the package has it, otherwise PRICE. With
            // CURRENCY USD, PRICE 99, DISCOUNTEDPX 79 and TAX_AMT 6.32, the message reads Total
            // price: USD $ 79 +tax: 6.32.
            String currency = product.get("CURRENCY").getAsString();
            String price = product.get("PRICE").getAsString();
            if (product.has("DISCOUNTEDPX")) {
                price = product.get("DISCOUNTEDPX").getAsString();
            }

            // The cancel button has no listener and only closes the dialog; only checkout goes on
            // to place the order.
            new AlertDialog.Builder(listener.activity.getHostActivity())
                    .setMessage("Total price: " + currency + " $ " + price + " +tax: " + result.get("TAX_AMT").getAsString())
                    .setNegativeButton(R.string.but_cancel, null)
                    .setPositiveButton(R.string.checkout_but_txt, new CheckoutClickListener(this, result)).create().show();
        }
    }
}
