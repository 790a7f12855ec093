/*
 * Shows one product's name and serial number together with a CODE 128 barcode of that serial, all
 * taken from the ProductItem passed to start. onContentChanged reads the extra once the layout is
 * set. If the extra is missing, it shows a no-data dialog and finishes instead. A screen view is
 * logged on each resume.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import core.base.app.model.product.ProductItem;
import com.teltario.ia.asusapp.DensityUtil;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class ProductBarcodeActivity extends BaseAppbarActivity {

    /**
     * Encodes the serial into a CODE 128 bitmap sized 228 by 53 dp, converted to pixels for this
     * screen. Any exception from encoding hides the image instead of leaving a broken one.
     */
    private void showBarcode(String sn) {
        ImageView barcodeImg = (ImageView) findViewById(R.id.barcode_img);

        try {
            BarcodeEncoder writer = new BarcodeEncoder();

            Bitmap bitmap = writer.encodeBitmap(sn, BarcodeFormat.CODE_128, DensityUtil.dip2px(this, 228), DensityUtil.dip2px(this, 53));
            barcodeImg.setImageBitmap(bitmap);
            barcodeImg.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            barcodeImg.setVisibility(View.GONE);
        }
    }

    public static void start(FragmentActivity fragmentActivity, ProductItem item) {
        Intent intent = new Intent(fragmentActivity, ProductBarcodeActivity.class);
        // The item is put as a Serializable extra, and onContentChanged casts it back under the
        // same key.
        intent.putExtra("ProductItem", item);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        fragmentActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.product_barcode_activity);
    }

    @Override
    public void onContentChanged() {
        ProductItem productItem = (ProductItem) getIntent().getSerializableExtra("ProductItem");

        // Without an item there is nothing to show, so the no-data dialog is raised and the
        // activity finishes.
        if (productItem != null) {
            //產品序號
            showBarcode(productItem.serialNumber);

            //產品名稱
            TextView productName = (TextView) findViewById(R.id.product_name);
            productName.setText(productItem.productName);

            //產品序號
            TextView productSn = (TextView) findViewById(R.id.product_sn);
            productSn.setText(productItem.serialNumber);
        } else {
            DialogUtil.showNoDataDialog(this);
            this.finish();
        }
    }

    //標題
    @Override
    protected int getTitleResId() {
        return R.string.account_productbarcode_title_txt;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.logScreen(this, "AccountTab-MyProduct-BarCode");
    }
}
