/*
 * Collects the shipping and billing details for a warranty purchase, prefilled from the logged-in
 * member's profile, then checks a promotion code with the server before moving on to the options
 * screen. The job JSON arrives as a string extra from start and is parsed in onCreate. Its
 * shipoutCountry picks the country spinner's initial entry and decides whether the country can be
 * changed. A watcher on each text field re-runs isFormComplete, so checkout is enabled only while
 * all seven fields hold text. On checkout, collectFormData builds the form JSON and a background
 * request sends the job and promo code. A response carrying PromoMsg hands the job, the response
 * and the form to PurchaseWarrantyOptionsActivity.start.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct.Warranty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import com.teltario.api.ApiClient;
import core.base.app.api.country.CountryHelper;
import core.base.app.api.member.LoginState;
import core.base.app.api.request.PromoCodeRequest;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.tasks.BackgroundTask;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.regex.Matcher;

public class WarrantyFillInfoActivity extends BaseAppbarActivity {

    /**
     * The job parsed from the launch intent. It is read for shipoutCountry, sent with the promo
     * request and forwarded to the options screen.
     */
    private JsonObject jobJson;
    private TextInputLayout emailLayout;
    private EditText shipToNameEt;
    private EditText emailEt;
    private EditText phoneEt;
    private EditText billToNameEt;
    private Spinner countrySpinner;
    private Spinner stateSpinner;
    private EditText cityEt;
    private EditText zipCodeEt;
    private EditText addressEt;
    private EditText promoCodeEt;
    private Button checkoutButton;

    /**
     * Country display names for the spinner. The item listener and collectFormData use the same
     * spinner position to index both this list and CountryHelper.getCountries(), so the code
     * relies on the two lists being in the same order.
     */
    private ArrayList<String> countryList = new ArrayList<>();

    /**
     * Serializes the job to a string under the "wepJobj" key, the same key onCreate parses back.
     * The flags reuse an instance already on top of the task and clear any activities above it.
     */
    public static void start(Activity activity, JsonObject jobJson)
    {
        Intent intent = new Intent(activity, WarrantyFillInfoActivity.class);
        intent.putExtra("wepJobj",jobJson.toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because installing the layout triggers onContentChanged,
        // which reads shipoutCountry from jobJson.
        jobJson = JsonParser.parseString(getIntent().getStringExtra("wepJobj")).getAsJsonObject();
        setContentView(R.layout.warranty_fillinfo_activity);
        LogTool.i("WarrantyFillInfoActivity","onCreate","wepJobj:"+jobJson.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.logScreen(this,"AccountTab-Fillin-Purchaseinfo");
    }

    @Override
    protected int getTitleResId() {
        return R.string.product_fill_warranty_title_txt;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    /**
     * Called when setContentView installs the layout. It binds every view, prefills the fields
     * from LoginState member info and wires the listeners.
     */
    @Override
    public void onContentChanged() {
        emailLayout = findViewById(R.id.email_et_layout);
        shipToNameEt = findViewById(R.id.name_et_item1);
        emailEt = findViewById(R.id.email_et_item1);
        phoneEt = findViewById(R.id.phone_et_item1);

        billToNameEt = findViewById(R.id.name_et_item2);
        countrySpinner = findViewById(R.id.country_spinner_item2);
        stateSpinner=findViewById(R.id.state_spinner_item2);
        cityEt = findViewById(R.id.city_et_item2);
        zipCodeEt = findViewById(R.id.zip_code_et_item2);
        addressEt = findViewById(R.id.address_et_item2);

        promoCodeEt = findViewById(R.id.promotion_code_et);
        checkoutButton = findViewById(R.id.checkout_but_item3);

        String name = LoginState.getInstance().getMemberInfo().firstName+" "+ LoginState.getInstance().getMemberInfo().lastName;
        String address = LoginState.getInstance().getMemberInfo().addressLine1+" "+LoginState.getInstance().getMemberInfo().addressLine2;

        shipToNameEt.setText(name);
        emailEt.setText(LoginState.getInstance().getMemberInfo().email);
        phoneEt.setText(LoginState.getInstance().getMemberInfo().phone);

        billToNameEt.setText(name);
        cityEt.setText(LoginState.getInstance().getMemberInfo().city);
        zipCodeEt.setText(LoginState.getInstance().getMemberInfo().zipCode);
        addressEt.setText(address);

        countryList = CountryHelper.getCountryNames();
        LogTool.i("WarrantyFillInfoActivity","initView","Test countryList:"+countryList.size());

        ArrayAdapter countrySpinnerAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_layout, countryList);
        countrySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countrySpinnerAdapter);

        // Selects the job's ship-out country. findCountryIndex returns -1 when that code is blank
        // or not in the list.
        countrySpinner.setSelection(findCountryIndex());

        // The ship-out country is fixed for US and CA, which also need a state
        String shipoutCountry = jobJson.get("shipoutCountry").getAsString();
        boolean isUsOrCa = shipoutCountry.equalsIgnoreCase("US") || shipoutCountry.equalsIgnoreCase("CA");

        if(isUsOrCa) {
            stateSpinner.setVisibility(View.VISIBLE);
            countrySpinner.setEnabled(false);
        } else {
            stateSpinner.setVisibility(View.GONE);
            countrySpinner.setEnabled(true);
        }

        shipToNameEt.addTextChangedListener(new ViewTextWatcher(shipToNameEt));
        emailEt.addTextChangedListener(new ViewTextWatcher(emailEt));
        phoneEt.addTextChangedListener(new ViewTextWatcher(phoneEt));
        billToNameEt.addTextChangedListener(new ViewTextWatcher(billToNameEt));
        cityEt.addTextChangedListener(new ViewTextWatcher(cityEt));
        zipCodeEt.addTextChangedListener(new ViewTextWatcher(zipCodeEt));
        addressEt.addTextChangedListener(new ViewTextWatcher(addressEt));

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes CountryHelper.getCountries(), not countryList. US and CA load
                // their own state arrays into the state spinner, and any other code hides it.
                String code = CountryHelper.getCountries().get(position).code;
                if (code.equalsIgnoreCase("US")) {
                    stateSpinner.setVisibility(View.VISIBLE);
                    String[] stateNameArray = getResources().getStringArray(R.array.us_state_array);
                    ArrayAdapter stateSpinnerAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_layout, stateNameArray);
                    stateSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    stateSpinner.setAdapter(stateSpinnerAdapter);
                }
                else if (code.equalsIgnoreCase("CA")) {
                    stateSpinner.setVisibility(View.VISIBLE);
                    String[] stateNameArray = getResources().getStringArray(R.array.ca_state_array);
                    ArrayAdapter stateSpinnerAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_layout, stateNameArray);
                    stateSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    stateSpinner.setAdapter(stateSpinnerAdapter);
                }
                else stateSpinner.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Sets the starting state explicitly, because the prefills ran before the watchers were
        // added and so never triggered a check.
        checkoutButton.setEnabled(isFormComplete());
        checkoutButton.setOnClickListener(checkoutClickListener);
    }

    private boolean isFormComplete() {
        // The promo code and the spinners are not checked here, so an empty promo code does not
        // block checkout.
        View[] viewArray ={shipToNameEt,emailEt,phoneEt,billToNameEt,cityEt,zipCodeEt,addressEt};
        for(View view:viewArray)
        {
            // Only emptiness is tested: a field holding just spaces counts as filled, and an email
            // that fails the pattern check does not disable the button.
            if(((EditText)view).getText().toString().length()<=0)
                return false;
        }
        return true;
    }

    private int findCountryIndex() {
        String shipoutCountry = jobJson.get("shipoutCountry").getAsString();
        // A blank ship-out country gives -1. Otherwise the result is the first case-insensitive
        // code match, or -1 when nothing matches.
        if(TextUtils.isEmpty(shipoutCountry)) return -1;
        for(int i=0;i<CountryHelper.getCountries().size();i++)
            if(CountryHelper.getCountries().get(i).code.equalsIgnoreCase(shipoutCountry)) return i;
        return -1;
    }

    private View.OnClickListener checkoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsTracker.logEvent("AccountTab_PD_Checkout_clicked_button",
                    "AccountTab/MyProduct/PurchaseWarranty/Checkout");
            JsonObject fillinJobj = collectFormData();
            // May be an empty string; the request is still sent in that case.
            final String promoCode = fillinJobj.get("Promo_Code").getAsString();
            new BackgroundTask<Void, JsonObject>() {
                @Override
                protected void onPreExecute() {
                    componentManager.showLoading();
                }
                @Override
                protected JsonObject doInBackground(Void param) {
                    try {
                        // Any exception becomes null, which onPostExecute treats as a server
                        // error.
                        return ApiClient.getJson(new PromoCodeRequest(jobJson, promoCode));
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                        return null;
                    }
                }
                @Override
                protected void onPostExecute(JsonObject result) {
                    componentManager.hideLoading();
                    // The screen only proceeds when the response has PromoMsg. The valid or
                    // invalid dialog appears only if a code was entered, and "Valid" is matched
                    // exactly, including case.
                    if(result!=null && result.has("PromoMsg")) {
                        if (!TextUtils.isEmpty(promoCode)) {
                            if (result.get("PromoMsg").getAsString().equals("Valid")) DialogUtil.showMessage(getActivity(), R.string.promotion_code_success_txt);
                            else DialogUtil.showMessage(getActivity(), R.string.promotion_code_fail_txt);
                        }
                        // Runs whether the code was valid, invalid or absent.
                        PurchaseWarrantyOptionsActivity.start(getActivity(), jobJson,result,fillinJobj);
                    } else DialogUtil.showServerError(getActivity());
                }
            }.execute();
        }
    };

    private JsonObject collectFormData()
    {
        JsonObject fillinJobj = new JsonObject();
        fillinJobj.addProperty("EMAIL_ID",emailEt.getText().toString());
        fillinJobj.addProperty("SHIP_TO_NAME",shipToNameEt.getText().toString());
        fillinJobj.addProperty("BILL_TO_NAME",billToNameEt.getText().toString());
        fillinJobj.addProperty("Promo_Code",promoCodeEt.getText().toString());

        fillinJobj.addProperty("Address1",addressEt.getText().toString());
        fillinJobj.addProperty("City",cityEt.getText().toString());
        fillinJobj.addProperty("ZipCode",zipCodeEt.getText().toString());
        fillinJobj.addProperty("Phone",phoneEt.getText().toString());
        // The same spinner position indexes countryList here and CountryHelper.getCountries() two
        // lines below.
        String countryName = countryList.get(countrySpinner.getSelectedItemPosition());
        fillinJobj.addProperty("Country",countryName);
        fillinJobj.addProperty("CountryCode",CountryHelper.getCountryCode(countryName));
        // The US/CA test is made against the country currently selected in the form, not the job's
        // ship-out country.
        String shipoutCountry = CountryHelper.getCountries().get(countrySpinner.getSelectedItemPosition()).code;
        boolean isUsOrCa = shipoutCountry.equalsIgnoreCase("US")||shipoutCountry.equalsIgnoreCase("CA");
        if(isUsOrCa)
        {
            // Read only when the selected country is US or CA, which is when the state spinner
            // is shown.
            fillinJobj.addProperty("State",stateSpinner.getSelectedItem().toString());
        }
        else fillinJobj.addProperty("State","");
        return fillinJobj;
    }

    /**
     * Keeps the watched view so afterTextChanged can tell when the email field changed and
     * validate it.
     */
    private class ViewTextWatcher implements TextWatcher
    {
        private View view;

        private ViewTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            LogTool.i("WarrantyFillInfoActivity","afterTextChanged"," test:");
            if(view.getId()==R.id.email_et_item1){
                String email = emailEt.getText().toString();
                Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(email);
                // The error text is set every time, and only its enabled flag changes. matches()
                // accepts only text that is an address as a whole.
                emailLayout.setError(getString(R.string.invalid_edittext_pattern));
                emailLayout.setErrorEnabled(!matcher.matches());
            }
            // Runs after every edit to any watched field, so the button tracks the form as the
            // user types.
            checkoutButton.setEnabled(isFormComplete());
        }
    }
}
