/*
 * Places a warranty order directly, on the path OptionClickListener takes for countries other than
 * the US and Canada. It shows the loading dialog and sends an OrderRequest from the order id, the
 * tapped package, the screen's productInfo and the listener's customInfo. When Status_Code is P it
 * opens Detail_Msg in a browser and finishes the screen; otherwise it shows the generic error
 * dialog.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct.Warranty;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.api.ApiClient;
import common.base.app.api.request.OrderRequest;

import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.tasks.BackgroundTask;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.google.gson.JsonObject;

class OrderTask extends BackgroundTask<Void, JsonObject> {

    final OptionClickListener listener;
    final String orderId;
    final JsonObject product;

    OrderTask(final OptionClickListener listener, final String orderId, final JsonObject product) {
        this.listener = listener;
        this.orderId = orderId;
        this.product = product;
    }

    @Override
    protected void onPreExecute() {
        listener.activity.loadingDialog.show();
    }

    @Override
    protected JsonObject doInBackground(Void param) {
        try {
            // Any exception is printed and turned into null, so the UI step reports the failure.
            return ApiClient.getJson(new OrderRequest(orderId, listener.activity.productInfo, product, listener.customInfo));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JsonObject result) {
        listener.activity.loadingDialog.dismiss();
        // A null result, or any Status_Code other than exactly P, counts as failure.
        if (result == null || !result.get("Status_Code").getAsString().equals("P")){
            DialogUtil.showErrorDialog(listener.activity.getHostActivity());
        }
        else {
            LogTool.i("PurchaseWarrantyActivity", "onPostExecute", "Detail_Msg:"+result.get("Detail_Msg").getAsString());
            // Detail_Msg holds the page to open on success and is trimmed before it is handed
            // over.
            LaunchBrowser.loadFromURL(listener.activity.getHostActivity(), result.get("Detail_Msg").getAsString().trim());
            listener.activity.finishAffinity();
        }
    }
}
