/*
 * Shows the warranty purchase terms and asks the user to agree before going on. The package info
 * arrives from start as a JSON string extra. Agreeing parses it back and opens
 * WarrantyFillInfoActivity with it; cancelling closes this screen. onCreate sets the layout and
 * then runs init, which builds the two linked notices, gives both buttons one shared listener, and
 * shows or hides an extra rule line based on an app setting.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct.Warranty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import core.base.app.settings.AppSettings;
import core.base.app.settings.AppSettingKeys;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class PurchaseAgreeWarrantyActivity extends BaseAppbarActivity
{

    private TextView notice1Text;
    private TextView notice2Text;
    private Button cancelButton;
    private Button agreeButton;

    /**
     * One listener serves both buttons and tells them apart by view id; any other id matches no
     * case and does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.agree_btn:
                    AnalyticsTracker.trackEvent("AccountTab_PD_WarrantyYES_clicked_button", "AccountTab/MyProduct/PurchaseWarranty/Agree");
                    LogTool.i("PurchaseAgreeWarrantyActivity", "onClick", "agree:");
                    // The extra is read and parsed again on each tap, so the same package data
                    // that start stored is passed on.
                    JsonObject wepInfo = JsonParser.parseString(getIntent().getStringExtra("wepInfo")).getAsJsonObject();
                    WarrantyFillInfoActivity.start(getHostActivity(), wepInfo);
                    break;
                case R.id.cancle_btn:
                    AnalyticsTracker.trackEvent("AccountTab_PD_WarrantyNO_clicked_text", "AccountTab/MyProduct/PurchaseWarranty/Cancel");
                    LogTool.i("PurchaseAgreeWarrantyActivity", "onClick", "cancle:");
                    finish();
                    break;
            }
        }
    };

    public static void start(FragmentActivity activity, JsonObject wepInfo)
    {
        Intent myIntent = new Intent(activity, PurchaseAgreeWarrantyActivity.class);
        // Gson's JsonObject is not Parcelable, so it travels as its JSON text under wepInfo and is
        // parsed back when the user agrees.
        myIntent.putExtra("wepInfo", wepInfo.toString());
        // CLEAR_TOP together with SINGLE_TOP reuses an instance of this screen already in the task
        // and clears the screens above it, instead of stacking a new copy.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(myIntent);

    }


    private Activity getHostActivity()
    {
        return getActivity();
    }

    private void init()
    {

        //--------------------------------Note content---------------------

        // ======================notice 1=========================

        String notice_txt = "<b>" + getResources().getString(R.string.product_warranty_n1_a_txt) + " <a href=\"https://www.vendor.example/support/premium_care/\">" + getResources().getString(R.string.product_warranty_n1_l_txt) + " </a></b>";
        notice1Text = (TextView) findViewById(R.id.warranty_notices1_txt);
        // The notice is built as HTML so the text is bold and ends in a link; Html.fromHtml turns
        // the markup into styled text with a link span.
        notice1Text.setText(Html.fromHtml(notice_txt));
        // Without LinkMovementMethod the link would render, but tapping it would not open it.
        notice1Text.setMovementMethod(LinkMovementMethod.getInstance());

        // ======================notice 2=========================

        String notice_txtt = "<b>" + getResources().getString(R.string.product_warranty_n2_a_txt) + " <a href=\"https://www.vendor.example/support/premium_care/\">" + getResources().getString(R.string.product_warranty_n2_l_txt) + " </a></b>";
        notice2Text = (TextView) findViewById(R.id.warranty_notices2_txt);
        notice2Text.setText(Html.fromHtml(notice_txtt));
        // The second notice follows the same steps with its own strings.
        notice2Text.setMovementMethod(LinkMovementMethod.getInstance());


        //--------------------------------Button---------------------

        cancelButton = (Button) findViewById(R.id.cancle_btn);
        agreeButton = (Button) findViewById(R.id.agree_btn);

        // Set onclick listener
        cancelButton.setOnClickListener(clickListener);
        agreeButton.setOnClickListener(clickListener);

        // The extra rule line is shown only while the AppSettings flag current is enabled.
        // Otherwise it is set to GONE so it takes no space in the layout.
        if(AppSettings.isEnabled(AppSettingKeys.current)){
            findViewById(R.id.product_warranty_rule5_tv).setVisibility(View.VISIBLE);
        }
        else{
            findViewById(R.id.product_warranty_rule5_tv).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogTool.i("PurchaseAgreeWarrantyActivity", "onCreate", "Test");
        setContentView(R.layout.p_warranty_agree_activity);

        // init must run after setContentView, because every view it looks up comes from that
        // layout.
        init();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The screen view is logged on every resume, not only the first time the screen opens.
        AnalyticsTracker.trackScreen(this, "AccountTab-PurchaseNotice-Agreement");
    }

    /**
     * These three overrides give the base class the toolbar view id, the choice to show the up
     * button, and the title string.
     */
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
        return R.string.product_agree_warranty_title_txt;
    }
}
