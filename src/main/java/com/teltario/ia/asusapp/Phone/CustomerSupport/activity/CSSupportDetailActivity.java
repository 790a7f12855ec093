/*
 * Shows the detail of one support type for a product. start packs the product and support type
 * into the intent as serializable extras. onCreate reads them back and fills the model title and
 * the description. The support type's name becomes the app-bar title through getTitleText. The
 * extra keys used in start and in onCreate must match.
 */
package com.teltario.ia.asusapp.Phone.CustomerSupport.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.Phone.CustomerSupport.model.SupportType;
import com.teltario.ia.asusapp.R;

import core.base.app.model.product.ProductItem;

/**
 * One kind of support for a product: its name over the product's model and what it offers.
 */
public class CSSupportDetailActivity extends BaseAppbarActivity {
    private SupportType supportType;

    /**
     * Both objects travel as Serializable extras, so ProductItem and SupportType must stay
     * serializable.
     */
    public static void start(Activity activity, ProductItem productItem, SupportType supportType) {
        Intent intent = new Intent(activity, CSSupportDetailActivity.class);
        intent.putExtra("product_item", productItem);
        intent.putExtra("support_type", supportType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProductItem productItem = (ProductItem) getIntent().getSerializableExtra("product_item");
        // Kept in a field because getTitleText reads it as well.
        supportType = (SupportType) getIntent().getSerializableExtra("support_type");
        setContentView(R.layout.cs_support_detail_activity);
        ((TextView) findViewById(R.id.label_model_title)).setText(productItem.productName + " " + productItem.modelName);
        ((TextView) findViewById(R.id.description)).setText(supportType.description);
    }

    @Override
    protected String getTitleText() {
        return supportType.name;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        // Shows the up arrow in the app bar.
        return true;
    }
}
