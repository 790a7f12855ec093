/*
 * Handles a tap on a warranty package row. It takes the package at the tapped position and builds
 * an order id. It then starts a TaxQuoteTask for shipments to the US or Canada, or an OrderTask
 * for any other country. The tasks it starts reach the screen, its productInfo and customInfo
 * through this listener.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct.Warranty;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

import com.teltario.ia.asusapp.util.ItemClickHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class OptionClickListener implements ItemClickHelper.OnItemClickListener {

    final PurchaseWarrantyOptionsActivity activity;
    final JsonArray products;
    final JsonObject customInfo;

    OptionClickListener(final PurchaseWarrantyOptionsActivity activity,
                        final JsonArray products,
                        final JsonObject customInfo) {
        this.activity = activity;
        this.products = products;
        this.customInfo = customInfo;
    }

    @Override
    public void onItemClicked(RecyclerView parent, int position, View v) {
        //------------------------analytics------------------------------------------------------
        LogTool.i("PurchaseWarrantyActivity", "onBindViewHolder", "onClick position:" + position);
        AnalyticsTracker.trackEvent("AccountTab_PD_ChoosePack_clicked_button","AccountTab/MyProduct/PurchaseWarranty/ChoosePackage");
        // The position indexes the same PRODUCTS array the adapter binds, so the package sent
        // matches the tapped row.
        JsonObject p = products.get(position).getAsJsonObject();
        SimpleDateFormat ft = new SimpleDateFormat("mmssSS");
        // The id is the product serial, an underscore, then minutes, seconds and milliseconds;
        // serial ABC123 at 10:34:56.078 gives ABC123_345678.
        String orderId = activity.productInfo.get("sn").getAsString() + "_" + ft.format(new Date());


        String shipoutCountry = activity.productInfo.get("shipoutCountry").getAsString();
        boolean isTaxQuote = false;
        // The comparison ignores case, and the adapter uses the same test to show +tax on each
        // row.
        if(shipoutCountry.equalsIgnoreCase("US") || shipoutCountry.equalsIgnoreCase("CA"))
            isTaxQuote = true;


        if (isTaxQuote) {
            new TaxQuoteTask(this, orderId, p).execute();
        }
        else {

            new OrderTask(this, orderId, p).execute();
        }
    }
}
