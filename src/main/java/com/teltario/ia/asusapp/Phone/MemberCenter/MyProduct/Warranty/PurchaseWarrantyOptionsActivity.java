/*
 * Lists the warranty packages a product can buy and starts a purchase when one is tapped. start
 * passes product, options and customer data as JSON string extras. onContentChanged runs when
 * onCreate sets the layout; it parses the extras, binds the PRODUCTS array through the inner
 * adapter and gives the same array to an OptionClickListener. That listener and the tasks it
 * starts read productInfo, loadingDialog and getHostActivity from this screen, so these must be
 * set before the list can be tapped.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct.Warranty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.ItemClickHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class PurchaseWarrantyOptionsActivity extends BaseAppbarActivity
{

    /**
     * Parsed from the wepJobj extra in onContentChanged; the adapter and the click listener read
     * its sn and shipoutCountry fields.
     */
    JsonObject productInfo;
    /** The screen's loading dialog, shown by the order and tax tasks. */
    LoadingProgressDialog loadingDialog;
    private Button usCurrencyButton;
    private Button localCurrencyButton;
    private RecyclerView optionsList;

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.us_currency:
                    LogTool.i("PurchaseWarrantyActivity", "onClick", "us_currency:");

                    break;
                case R.id.local_currency:
                    LogTool.i("PurchaseWarrantyActivity", "onClick", "local_currency");

                    break;
            }

        }
    };


    /**
     * Each JsonObject is sent as JSON text under the keys wepJobj, wepOptionJobj and
     * customInfoJobj, which onContentChanged reads back. The flags reuse an instance of this
     * screen already in the task rather than stacking another.
     */
    public static void start(Activity activity, JsonObject productInfo, JsonObject optionsInfo, JsonObject customInfo)
    {
        Intent myIntent = new Intent(activity, PurchaseWarrantyOptionsActivity.class);
        myIntent.putExtra("wepJobj", productInfo.toString());
        myIntent.putExtra("wepOptionJobj", optionsInfo.toString());
        myIntent.putExtra("customInfoJobj", customInfo.toString());
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(myIntent);

    }

    /**
     * Setup happens here rather than in onCreate. The activity calls onContentChanged from
     * setContentView, so the views of p_warranty_option_activity already exist when this runs.
     */
    @Override
    public void onContentChanged()
    {

        // loadingDialog takes the base class's progressDialog, so the order and tax tasks in this
        // package can show and dismiss it.
        loadingDialog = progressDialog;
        usCurrencyButton = (Button) findViewById(R.id.us_currency);
        localCurrencyButton = (Button) findViewById(R.id.local_currency);

        usCurrencyButton.setOnClickListener(clickListener);
        localCurrencyButton.setOnClickListener(clickListener);


        optionsList = (RecyclerView) findViewById(R.id.recycler_view);
        productInfo = JsonParser.parseString(getIntent().getStringExtra("wepJobj")).getAsJsonObject();
        JsonObject optionsInfo = JsonParser.parseString(getIntent().getStringExtra("wepOptionJobj")).getAsJsonObject();
        JsonObject customInfo = JsonParser.parseString(getIntent().getStringExtra("customInfoJobj")).getAsJsonObject();

        // optionsInfo must hold a PRODUCTS array. The adapter reads the same array, so a tapped
        // position maps to the package shown in that row.
        JsonArray products = optionsInfo.get("PRODUCTS").getAsJsonArray();
        WarrantyOptionsAdapter adapter = new WarrantyOptionsAdapter(optionsInfo);
        optionsList.setLayoutManager(new LinearLayoutManager(this));
        optionsList.setAdapter(adapter);


        // ItemClickHelper reports row taps to the listener together with the tapped position.
        ItemClickHelper.attach(optionsList)
                .setOnItemClickListener(new OptionClickListener(this, products, customInfo));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_warranty_option_activity);
    }

    /** The screen itself, for the tasks' dialogs and pages. */
    Activity getHostActivity() {
        return getActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsTracker.trackScreen(this, "AccountTab-ChoosePackage");
    }

    @Override protected int getToolbarId()
    {
        return R.id.toolbar;
    }

    @Override protected boolean isHomeAsUpEnabled()
    {
        return true;
    }

    @Override protected int getTitleResId()
    {
        return R.string.product_warranty_Options_title_txt;
    }

    //===============Adapter================================================================
    private class WarrantyOptionsAdapter extends RecyclerView.Adapter<WarrantyOptionsAdapter.OptionViewHolder>
    {
        /**
         * optionInfo is kept for its PromoMsg field, which every bind reads.
         */
        private JsonObject optionInfo;
        private JsonArray products;

        public WarrantyOptionsAdapter(JsonObject optionInfo)
        {
            this.optionInfo = optionInfo;
            // The PRODUCTS array supplies the rows, and getItemCount returns its size.
            this.products = optionInfo.getAsJsonArray("PRODUCTS");

        }

        @Override
        public int getItemCount()
        {
            return products.size();
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position)
        {
            JsonObject p = products.get(position).getAsJsonObject();
            // A PRODUCT_REGION of LOCAL, in any letter case, selects the local image, badge and
            // label; any other value selects the global ones.
            if(p.get("PRODUCT_REGION").getAsString().equalsIgnoreCase("LOCAL"))
            {
                holder.localImage.setImageResource(R.drawable.option_img_warranty_local);
                holder.isLocalText.setBackgroundResource(R.drawable.warranty_local_tv);
                holder.isLocalText.setText(R.string.warrant_package_local_txt);
            }
            else
            {
                holder.localImage.setImageResource(R.drawable.option_img_warranty_global);
                holder.isLocalText.setBackgroundResource(R.drawable.warranty_global_tv);
                holder.isLocalText.setText(R.string.warrant_package_global_txt);
            }
            holder.titleText.setText(p.get("PRODUCT_DESC").getAsString());
            holder.currencyText.setText(p.get("CURRENCY").getAsString());
            // The price text is the currency_symbol string, a space, then PRICE, so PRICE 99 with
            // a symbol of $ shows as $ 99. CURRENCY is shown in its own view.
            String price = getResources().getString(R.string.currency_symbol) + " " + p.get("PRICE").getAsString();
            holder.priceText.setText(price);
            // When PromoMsg is exactly Valid, DISCOUNTEDPX is shown next to the list price. The
            // list price is shrunk to 11dip, set to normal weight and struck through, and
            // postInvalidate asks for a redraw with the new paint flags.
            if(optionInfo.get("PromoMsg").getAsString().equals("Valid"))
            {
                holder.discountText.setText("$ "+p.get("DISCOUNTEDPX").getAsString());
                holder.discountText.setVisibility(View.VISIBLE);
                holder.priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
                holder.priceText.setTypeface(holder.priceText.getTypeface(), Typeface.NORMAL);
                holder.priceText.setPaintFlags(holder.priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.priceText.postInvalidate();
            }
            String shipoutCountry = productInfo.get("shipoutCountry").getAsString();
            // The US/CA test, in any letter case, matches the one OptionClickListener uses to send
            // the order through a tax quote, so only those rows show +tax.
            if(shipoutCountry.equalsIgnoreCase("US") || shipoutCountry.equalsIgnoreCase("CA"))
            {
                holder.taxText.setText("+tax");
                holder.taxText.setVisibility(View.VISIBLE);
            }
            else
                holder.taxText.setVisibility(View.GONE);

        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // The row is inflated against the parent with attachToRoot false. It gets the parent's
            // layout params, and RecyclerView attaches it itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_warranty_item, parent, false);
            OptionViewHolder holder = new OptionViewHolder(view);
            return holder;


        }

        //===============ViewHolder=====================
        public class OptionViewHolder extends RecyclerView.ViewHolder
        {
            public TextView isLocalText;
            public TextView titleText;
            public TextView currencyText;
            public TextView priceText;
            public TextView discountText;
            public TextView taxText;
            public ImageView localImage;
            public LinearLayout itemLayout;

            /**
             * Each row's views are looked up once here, so later binds reuse the references.
             */
            public OptionViewHolder(View view)
            {
                super(view);
                isLocalText = view.findViewById(R.id.is_local_tv);
                titleText = view.findViewById(R.id.warranty_p_title);
                currencyText = view.findViewById(R.id.warranty_p_currency);
                priceText = view.findViewById(R.id.warranty_p_price);
                discountText = view.findViewById(R.id.warranty_discount_price);
                taxText = view.findViewById(R.id.warranty_tax);
                localImage = view.findViewById(R.id.is_local_img);
                itemLayout = view.findViewById(R.id.warrant_item);
            }
        }
    }
}
