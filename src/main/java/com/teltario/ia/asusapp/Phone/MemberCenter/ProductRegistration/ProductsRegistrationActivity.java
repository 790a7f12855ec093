/*
 * Lets the user type or scan a serial number and submit it for product registration through
 * ProductRegistrationPresenter, with this activity acting as the presenter's view for loading,
 * error and success callbacks. onCreate attaches the presenter, then setContentView triggers
 * onContentChanged, which binds the widgets and keeps submit disabled until the field holds text.
 * A scan result comes back through onActivityResult and fills the field, which enables submit
 * through the text watcher. On success the activity returns the serial to its caller as a result
 * extra, opens the home screen and finishes.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.ProductRegistration;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import core.base.app.settings.AppSettings;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.Component.UnderLineTextButton;
import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.util.DialogUtil;

public class ProductsRegistrationActivity extends BaseAppbarActivity implements ProductRegistrationView, View.OnClickListener{

    private final String tag = "ProductsRegistrationActivity";

    private EditText snEditText;
    private Button submitButton;
    private ProductRegistrationPresenter presenter = new ProductRegistrationPresenter();
    /**
     * Recomputes whether submit is enabled after every edit, whether typed or set from a scan, so
     * the button follows the field's contents.
     */
    private final TextWatcher snTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            submitButton.setEnabled(!isSnEmpty());
        }
    };

    /**
     * True only for a zero-length string; a field holding just spaces counts as non-empty and
     * enables submit.
     */
    private boolean isSnEmpty() {
        return snEditText.getText().toString().isEmpty();
    }

    /**
     * With clear-top plus single-top, an existing instance in the task is reused and the
     * activities above it are closed. Request code 32 is what the caller matches against the
     * result set in showRegisterSuccess.
     */
    public static void start(FragmentActivity self) {
        Intent intent = new Intent(self, ProductsRegistrationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        self.startActivityForResult(intent, 32);
    }

    @Override
    public void showLoadingView() {
        componentManager.showLoading();
    }

    @Override
    public void dismissLoadingView() {
        componentManager.hideLoading();
    }

    @Override
    public void showRegisterError(int errorCode) {
        // Codes 3 and 6 each have their own message; every other code, including unknown ones,
        // shows the general registration failure text.
        switch (errorCode){
            case 3:
                DialogUtil.showToast(this, R.string.myproduct_reg_9);
                break;
            case 6:
                DialogUtil.showToast(this, R.string.invalidSN);
                break;
            default:
                DialogUtil.showToast(this, R.string.myproduct_reg_10);
        }
    }

    @Override
    public void showRegisterSuccess() {
        DialogUtil.showToast(this, R.string.myproduct_reg_11);
        AnalyticsTracker.logDisplayEvent("QuikReg_Submit_Success_displayed_toast", "PD/Register/Success");
        // The serial is read from the field when success arrives, and the result is set before
        // finish so the caller that used start receives it.
        setResult(RESULT_OK, new Intent().putExtra("sn", snEditText.getText().toString()));
        HomeActivity.start(this, "PRODUCT_REGISTERED");
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scanner library returns null for request codes it did not issue, and those results
        // go to the superclass instead.
        com.google.zxing.integration.android.IntentResult result = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (result != null) {
            // Null contents means the user left the scanner without a result, so the field is left
            // as it was.
            if (result.getContents() == null) {
                LogTool.i(this.tag, "onActivityResult", "Cancelled");
            } else {
                AnalyticsTracker.logEventWithParam("QuikReg_Scan_scanned_sn", "sn", "scanned", "ServiceTab/Registration/Scanned");
                LogTool.i(this.tag, "onActivityResult", "result.getContents(): " + result.getContents());
                // Setting the text fires the watcher, so a non-empty scan enables submit without
                // further input.
                snEditText.setText(result.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.barcode_scanner_btn:
                AnalyticsTracker.logClickEvent("QuikReg_Scan_clicked_icon", "ServiceTab/Registration/Scan_btn");
                com.google.zxing.integration.android.IntentIntegrator integrator = new com.google.zxing.integration.android.IntentIntegrator(this);
                // An empty prompt and a silent scan configure the scanner screen; its result
                // arrives in onActivityResult.
                integrator.setPrompt("");
                integrator.setBeepEnabled(false);
                integrator.initiateScan();
                break;
            case R.id.submit_btn:
                AnalyticsTracker.logClickEvent("QuikReg_Submit_clicked_button", "ServiceTab/Registration/Submit");
                // The presenter is only ever called with a non-empty serial, even though the
                // button is also disabled while the field is empty.
                if(!snEditText.getText().toString().isEmpty()) {
                    presenter.registerProduct(snEditText.getText().toString());
                }
                break;
            case R.id.register_faq_btn:
                String url = AppSettings.getProductRegisterHowToUrl();
                AnalyticsTracker.logClickEvent("QuikReg_How_clicked_icon", "ServiceTab/Registration/How");
                // The help URL from settings gets a campaign tag appended before it is opened in
                // the browser.
                LaunchBrowser.loadFromURL(this, AnalyticsTracker.appendCampaign(url,"MyASUS-ServiceTab-Registration-QuickRegister-How-WebPage"));
                break;
            default:
        }
    }


    /**
     * Runs when setContentView installs the layout, so the views are looked up here rather than in
     * onCreate. All three button ids must exist in the layout.
     */
    @Override
    public void onContentChanged() {
        submitButton = findViewById(R.id.submit_btn);

        ImageView barcodeScannerBtn = findViewById(R.id.barcode_scanner_btn);
        snEditText = findViewById(R.id.sn_input);

        UnderLineTextButton howToRegisterBtn = findViewById(R.id.register_faq_btn);

        snEditText.addTextChangedListener(snTextWatcher);
        // Starts disabled because the field starts empty and the watcher fires only on later
        // changes.
        submitButton.setEnabled(false);

        submitButton.setOnClickListener(this);
        barcodeScannerBtn.setOnClickListener(this);
        howToRegisterBtn.setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is attached before the layout is set, so it has a view for any callback
        // from the start.
        presenter.attachView(this);
        setContentView(R.layout.productsregistration_activity_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.logScreenView(this, "ServiceTab-Registration");
    }


    @Override
    protected void onDestroy() {
        // Ends the attachment made in onCreate before the base teardown runs.
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    protected int getTitleResId() {
        return R.string.pc_product_reg;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }


}
