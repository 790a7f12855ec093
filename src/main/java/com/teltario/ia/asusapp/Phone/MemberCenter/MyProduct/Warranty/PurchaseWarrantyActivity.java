/*
 * Shows a form for buying a warranty package: it fills the fields from the logged-in member and,
 * on checkout, asks the server for a purchase URL, which it then opens in a browser. launch()
 * passes two JSON objects as string extras, and onCreate parses them back before initViews, which
 * reads product details from packageJson. Seven text watchers keep the checkout button enabled
 * only while every field has text. requestBuyUrl copies the form into packageJson and starts a
 * background task that sends wepJob and packageJson through ApiClient.getBuyUrl. A null response
 * shows an error dialog; otherwise the returned Detail_Msg is opened as a URL and the screen
 * finishes.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct.Warranty;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import com.google.android.material.textfield.TextInputLayout;
import androidx.fragment.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.api.ApiClient;
import core.base.app.api.country.Country;
import core.base.app.api.country.CountryHelper;
import core.base.app.api.member.LoginState;
import core.base.common.api.request.SyncRequest;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import core.base.app.settings.AppSettings;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;

public class PurchaseWarrantyActivity extends BaseAppbarActivity {
    /**
     * Parsed from the "wepJobj" extra in onCreate and sent to the server unchanged as the first
     * part of the SyncRequest.
     */
    private JsonObject wepJob;
    /**
     * Parsed from the "packJson" extra. initViews reads PRODUCT_REGION, PRODUCT_DESC, CURRENCY and
     * PRICE from it, and requestBuyUrl writes the form values into this same object.
     */
    private JsonObject packageJson;
    public ImageView localImage;
    public TextView localLabel;
    public TextView productTitle;
    public TextView currencyText;
    public TextView priceText;
    public LinearLayout warrantyItemLayout;
    private ImageView checkImage;
    private TextInputLayout emailLayout;
    private EditText shipToNameEdit;
    private EditText emailEdit;
    private EditText phoneEdit;

    private EditText billToNameEdit;
    private Spinner countrySpinner;
    private EditText cityEdit;
    private EditText zipCodeEdit;
    private EditText addressEdit;
    /**
     * Replaced in initViews by CountryHelper.getCountryNames(). The spinner adapter wraps that
     * list, so a spinner position is an index into this list.
     */
    private ArrayList<String> countryList = new ArrayList<>();
    private Button checkoutButton;
    /**
     * Built when the activity object is constructed, before onCreate, so it takes the activity
     * itself rather than any view.
     */
    private View.OnClickListener checkoutClickListener = new CheckoutClickListener(this);

    /**
     * Writes the current field values into packageJson before the request. Nothing is requested
     * until a country is selected, because the spinner position is used as an index into countryList.
     */
    final void requestBuyUrl(){
        // addProperty overwrites any earlier value under the same key, so a second checkout sends
        // the current text rather than duplicate entries.
        packageJson.addProperty("EMAIL_ID",emailEdit.getText().toString());
        packageJson.addProperty("SHIP_TO_NAME",shipToNameEdit.getText().toString());

        packageJson.addProperty("BILL_TO_NAME",billToNameEdit.getText().toString());
        packageJson.addProperty("Address1",addressEdit.getText().toString());
        packageJson.addProperty("City",cityEdit.getText().toString());
        packageJson.addProperty("ZipCode",zipCodeEdit.getText().toString());
        packageJson.addProperty("Phone",phoneEdit.getText().toString());

        // The text fields are written before this check, so packageJson is updated even when the
        // method returns early.
        int countryPosition = countrySpinner.getSelectedItemPosition();
        if (countryPosition < 0) {
            return;
        }
        String countryName = countryList.get(countryPosition);
        packageJson.addProperty("Country",countryName);
        // The code is looked up from the displayed name, and both the name and the code are sent.
        String countryCode = CountryHelper.getCountryCode(countryName);
        packageJson.addProperty("CountryCode",countryCode);

        LogTool.log("PurchaseWarrantyActivity","GetBuyUrl","test");
        // A new task is made on every call because an AsyncTask instance can be executed only
        // once. The task receives these same JsonObject references.
        PurchaseSyncWarrantyTask purchaseSyncWarrantyTask = new PurchaseSyncWarrantyTask(wepJob,packageJson);
        purchaseSyncWarrantyTask.execute();
    }

    private void initViews(){
        LogTool.log("PurchaseWarrantyActivity","initView","Test:"+ AppSettings.getStatus());
        LogTool.log("PurchaseWarrantyActivity","initView","Locale.getDefault().getCountry():"+ Locale.getDefault().getCountry());
        LogTool.log("PurchaseWarrantyActivity","initView","Locale.getDefault().getCountry():"+ Locale.getDefault().getLanguage());

        localLabel = (TextView)findViewById(R.id.is_local_tv);
        productTitle = (TextView)findViewById(R.id.warranty_p_title);
        currencyText = (TextView)findViewById(R.id.warranty_p_currency);
        priceText = (TextView)findViewById(R.id.warranty_p_price);
        localImage = (ImageView)findViewById(R.id.is_local_img);
        warrantyItemLayout = (LinearLayout)findViewById(R.id.warrant_item);

        checkImage = (ImageView)findViewById(R.id.check_image);
        emailLayout = (TextInputLayout)findViewById(R.id.email_et_layout);
        shipToNameEdit = (EditText)findViewById(R.id.name_et_item1);
        emailEdit = (EditText)findViewById(R.id.email_et_item1);
        phoneEdit = (EditText)findViewById(R.id.phone_et_item1);

        billToNameEdit = (EditText)findViewById(R.id.name_et_item2);
        countrySpinner = (Spinner)findViewById(R.id.country_spinner_item2);
        cityEdit = (EditText)findViewById(R.id.city_et_item2);
        zipCodeEdit = (EditText)findViewById(R.id.zip_code_et_item2);
        addressEdit = (EditText)findViewById(R.id.address_et_item2);

        checkoutButton = (Button)findViewById(R.id.checkout_but_item3);


        // Upper-casing lets "local" or "Local" match. Any other value takes the global branch.
        String productRegionName = packageJson.get("PRODUCT_REGION").getAsString().toUpperCase();


        if(productRegionName.equals("LOCAL")){
            localImage.setImageResource(R.drawable.option_img_warranty_local);
            localLabel.setBackgroundResource(R.drawable.warranty_local_tv);
            localLabel.setText(R.string.warrant_package_local_txt);
        }else{
            localImage.setImageResource(R.drawable.option_img_warranty_global);
            localLabel.setBackgroundResource(R.drawable.warranty_global_tv);
            localLabel.setText(R.string.warrant_package_global_txt);
        }

        productTitle.setText(packageJson.get("PRODUCT_DESC").getAsString());
        currencyText.setText(packageJson.get("CURRENCY").getAsString());
        // The "$" is always prepended, whatever CURRENCY holds; for example, PRICE "49.99" is
        // shown as "$49.99".
        priceText.setText("$"+packageJson.get("PRICE").getAsString());

        checkImage.setVisibility(View.VISIBLE);

        String UserName = LoginState.getInstance().getMember().firstName + " " + LoginState.getInstance().getMember().lastName;
        String Address = LoginState.getInstance().getMember().addressLine1 + " " + LoginState.getInstance().getMember().addressLine2;

        shipToNameEdit.setText(UserName);
        emailEdit.setText(LoginState.getInstance().getMember().email);
        phoneEdit.setText(LoginState.getInstance().getMember().phone);
        billToNameEdit.setText(UserName);
        cityEdit.setText(LoginState.getInstance().getMember().city);
        zipCodeEdit.setText(LoginState.getInstance().getMember().zipCode);
        addressEdit.setText(Address);


        // The field is replaced before the adapter is built, so the spinner and requestBuyUrl
        // index the same list.
        countryList = CountryHelper.getCountryNames();
        LogTool.log("PurchaseWarrantyActivity","initView","Test countryList:"+countryList.size());
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout, countryList);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);

        // Runs after setAdapter, so the spinner already has items when a selection is set.
        restoreCountrySelection();


        //for more condition to check EditText value
         shipToNameEdit.addTextChangedListener(new FormTextWatcher(shipToNameEdit));
        // The watchers are attached after the setText calls above, so filling in the member data
        // does not trigger them.
        emailEdit.addTextChangedListener(new FormTextWatcher(emailEdit));
         phoneEdit.addTextChangedListener(new FormTextWatcher(phoneEdit));

        billToNameEdit.addTextChangedListener(new FormTextWatcher(billToNameEdit));
        cityEdit.addTextChangedListener(new FormTextWatcher(cityEdit));
        zipCodeEdit.addTextChangedListener(new FormTextWatcher(zipCodeEdit));
        addressEdit.addTextChangedListener(new FormTextWatcher(addressEdit));


        // Because the prefill did not trigger any watcher, the initial enabled state is computed
        // here once.
        checkoutButton.setEnabled(allFieldsFilled());
        checkoutButton.setOnClickListener(checkoutClickListener);
    }

    private void restoreCountrySelection() {
        // The saved country code is matched against CountryHelper.getCountries() by index, and
        // that index is used as the spinner position, so the two CountryHelper lists must be in
        // the same order. The loop does not break, so the last match wins. A null or empty code
        // sets position -1.
        String selectedCountryCode = LoginState.getInstance().getCountryCode();
        if ((selectedCountryCode == null) || (selectedCountryCode.isEmpty())){
            countrySpinner.setSelection(-1);
        }else {
            for (int i = 0; i < CountryHelper.getCountries().size(); i++) {
                final Country countryEntry = CountryHelper.getCountries().get(i);
                if (countryEntry.code.equals(selectedCountryCode)){
                    countrySpinner.setSelection(i);
                }
            }
        }
    }

    /**
     * An inner class, so it can use the activity's progressDialog, getHostActivity and openUrl.
     */
    private class PurchaseSyncWarrantyTask extends AsyncTask<Void, Void, JsonObject> {
        private final String logTag = "PurchaseSyncWarrantInfoAsyncTask";
        private JsonObject wepJob;
        private JsonObject packageJson;

        PurchaseSyncWarrantyTask(JsonObject wepJob,JsonObject packageJson) {
            this.packageJson = packageJson;
            this.wepJob = wepJob;
        }

        @Override
        protected void onPreExecute() {
            LogTool.log(logTag, "onPreExecute","test");
            progressDialog.show();
        }

        @Override
        protected JsonObject doInBackground(Void... params) {
            LogTool.log(logTag, "doInBackground","test");
            try {

                // Any exception is caught and the method returns null, and onPostExecute turns
                // null into an error dialog.
                return ApiClient.getBuyUrl(new SyncRequest(wepJob,packageJson));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JsonObject response) {
            // The dialog shown in onPreExecute is dismissed before either outcome is handled.
            progressDialog.dismiss();
            if(response == null){
                DialogUtil.showErrorDialog(getHostActivity());
            } else {
                LogTool.log(logTag, "onPostExecute","Detail_Msg:"+response.get("Detail_Msg").getAsString());
                // The server's Detail_Msg is trimmed of surrounding whitespace and treated as the
                // URL to open.
                openUrl(response.get("Detail_Msg").getAsString().trim());
            }
        }
    }
    /**
     * Stops at the first empty field. Only length is checked, so whitespace counts as filled, and
     * the email pattern affects only the error display, not this result.
     */
    private boolean allFieldsFilled(){
        EditText[] editTexts = {shipToNameEdit,emailEdit,phoneEdit,billToNameEdit,cityEdit,zipCodeEdit,addressEdit};
        for (int i = 0; i < editTexts.length; i++){
            EditText e = editTexts[i];
            if (e.getText().toString().length() <= 0) {
                return false;
            }
        }
        return true;
    }

    /** The screen itself, for the task's dialogs. */
    android.app.Activity getHostActivity() {
        return getActivity();
    }

    // Opens the URL in a browser and closes the purchase flow.
    public void openUrl(String toOpenUrl){
        Uri myUrl = Uri.parse(toOpenUrl);
        if (!toOpenUrl.startsWith("http://") && !toOpenUrl.startsWith("https://")) {
            myUrl = Uri.parse("http://" + toOpenUrl);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, myUrl);
        // If no installed app can handle the URL, nothing happens and this screen stays open.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
            // Sends the "finish_activity" broadcast and then finishes this screen, but only after
            // the browser has been started.
            sendBroadcast(new Intent("finish_activity"));
            finish();
        }
    }

    /**
     * One instance per field. targetView tells the email field apart from the others.
     */
    private class FormTextWatcher implements TextWatcher{

        private View targetView;

        private FormTextWatcher(View target){
            targetView = target ;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }


        @Override
        public void afterTextChanged(Editable editable) {
            LogTool.log("PurchaseWarrantyActivity","afterTextChanged"," test:");
            // Only the email field is checked against the pattern; every field change still
            // recomputes the button state below.
            if (targetView.getId() == R.id.email_et_item1) {
                String email = emailEdit.getText().toString();
                Matcher matcher = android.util.Patterns.EMAIL_ADDRESS.matcher(email);

                // The message is set on every change. Only the enabled flag decides whether it
                // shows, and matches() accepts only text that is an address as a whole.
                emailLayout.setError(getString(R.string.invalid_edittext_pattern));
                emailLayout.setErrorEnabled(!matcher.matches());
            }
            // Runs after every edit, so clearing any field disables checkout at once.
            checkoutButton.setEnabled(allFieldsFilled());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_warranty_activity);
        // Both extras must be present and hold JSON objects, as launch() supplies them. They are
        // parsed before initViews, which reads packageJson.
        wepJob = (new JsonParser()).parse(getIntent().getStringExtra("wepJobj")).getAsJsonObject();
        packageJson = (new JsonParser()).parse(getIntent().getStringExtra("packJson")).getAsJsonObject();
        LogTool.log("PurchaseWarrantyActivity","onCreate","wepJobj:" + wepJob.toString());
        LogTool.log("PurchaseWarrantyActivity","onCreate","packJson:" + packageJson.toString());
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen view is reported on every resume, not only when the screen is first created.
        AnalyticsTracker.trackScreen(this,"AccountTab-Fillin-Purchaseinfo");
    }

    /**
     * Serializes both objects to strings under the "wepJobj" and "packJson" keys that onCreate
     * reads.
     */
    public static void launch(FragmentActivity baseActivity, JsonObject wepJobJson,JsonObject packJson) {
        Intent intent = new Intent(baseActivity, PurchaseWarrantyActivity.class);
        intent.putExtra("wepJobj", wepJobJson.toString());
        intent.putExtra("packJson", packJson.toString());
        baseActivity.startActivity(intent);
    }
    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getTitleResId() {
        return R.string.product_fill_warranty_title_txt;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        // Shows the up arrow in the toolbar.
        return true;
    }
}
