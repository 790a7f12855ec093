/*
 * Places the order after the user accepts a tax quote. It shows the options screen's loading
 * dialog and sends an OrderRequest built from the tax task's order id and package, the screen's
 * productInfo, the listener's customInfo and the stored quote response. On success it opens the
 * returned Detail_Msg in a browser; otherwise it shows the generic error dialog. It follows
 * OrderTask step for step, except that it also sends the quote.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct.Warranty;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.api.ApiClient;
import common.base.app.api.request.OrderRequest;

import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.tasks.BackgroundTask;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.google.gson.JsonObject;

class CheckoutTask extends BackgroundTask<Void, JsonObject> {

    final CheckoutClickListener clickListener;

    CheckoutTask(final CheckoutClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onPreExecute() {
        clickListener.taxQuote.listener.activity.loadingDialog.show();
    }

    @Override
    protected JsonObject doInBackground(Void param) {
        try {
            // The quote response goes in as the last argument so the order carries the quoted tax.
            // Any exception is printed and becomes a null result, which onPostExecute treats as
            // failure.
            return ApiClient.getJson(new OrderRequest(clickListener.taxQuote.orderId, clickListener.taxQuote.listener.activity.productInfo, clickListener.taxQuote.product, clickListener.taxQuote.listener.customInfo, clickListener.result));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JsonObject result) {
        clickListener.taxQuote.listener.activity.loadingDialog.dismiss();
        if (result == null || !result.get("Status_Code").getAsString().equals("P")){
            DialogUtil.showErrorDialog(clickListener.taxQuote.listener.activity.getHostActivity());
        }
        else {
            LogTool.i("PurchaseWarrantyActivity", "onPostExecute", "Detail_Msg:"+result.get("Detail_Msg").getAsString());
            LaunchBrowser.loadFromURL(clickListener.taxQuote.listener.activity.getHostActivity(), result.get("Detail_Msg").getAsString().trim());
            // finishAffinity finishes this screen and the screens below it in the task that share
            // its affinity, once the browser has been asked to open the page.
            clickListener.taxQuote.listener.activity.finishAffinity();
        }
    }
}
