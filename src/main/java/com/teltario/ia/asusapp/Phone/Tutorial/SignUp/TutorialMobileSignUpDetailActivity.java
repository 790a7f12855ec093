/*
 * Collects mobile sign-up details during the tutorial and hands them to SignUpDetailPresenter2:
 * region code and phone number, verification code, password pair, birthday, country, a receive
 * checkbox and two policy checkboxes. Views are bound and listeners attached in onContentChanged.
 * The policy link texts, birthday picker and country list are set up 400 ms later on
 * delayedHandler. A countdown runnable polls the presenter's verify-button text every 500 ms until
 * it reads "Timeout", keeping the verify button disabled meanwhile. The next button stays disabled
 * while isFormIncomplete is true, and a successful sign-up returns the login JSON to the caller as
 * the activity result.
 */
package com.teltario.ia.asusapp.Phone.Tutorial.SignUp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.api.country.CountryHelper;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.SignUpDetail.SignUpDetailPresenter2;
import com.teltario.ia.asusapp.Phone.MemberCenter.SignUpDetail.SignUpDetailView2;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.MyDatePicker;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.util.KeyboardHelper;
import core.base.app.LocalizedText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import core.base.app.model.product.ProductItem;

public class TutorialMobileSignUpDetailActivity extends BaseAppbarActivity implements SignUpDetailView2, View.OnClickListener
{
    private final String tag = "MobileSignUpDetailActivity";

    private SignUpDetailPresenter2 presenter = new SignUpDetailPresenter2();
    private CheckBox receiveCheckBox;
    private TextView birthdayText;
    private Spinner countrySpinner;
    protected ArrayAdapter<String> countryAdapter;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextInputLayout codeLayout;
    private EditText passwordEdit;
    private EditText passwordConfirmEdit;
    private CheckBox privacyPolicy1Box;
    private CheckBox privacyPolicy2Box;

    private ScrollView scrollView;
    private TextInputLayout passwordLayout;
    private Button nextButton;
    private Button verifyButton;
    private EditText regionCodeEdit;
    private TextInputLayout mobileLayout;
    private MyDatePicker birthdayPicker;
    /**
     * Runs the countdown on the main looper so the runnable can touch views; onDestroy clears it
     * so no tick runs after the screen is gone.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public TutorialMobileSignUpDetailActivity(){}

    public static void start(Activity activity){
        Intent intent = new Intent(activity, TutorialMobileSignUpDetailActivity.class);
        // Request code 101 identifies this screen's result to the caller; returnSignUpResult sends
        // RESULT_OK with the login JSON under that code.
        activity.startActivityForResult(intent, 101);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.attachView(this);
        setContentView(R.layout.mobile_signupdetail_activity);
    }

    @Override
    protected void onDestroy()
    {
        // Both handlers are cleared before detaching the presenter, so neither the countdown nor
        // the delayed setup runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        delayedHandler.removeCallbacksAndMessages(null);
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void startCountdown() {
        // Posts rather than runs directly, so the first tick happens on the main looper even if
        // the presenter calls this from elsewhere.
        if (handler != null) {
            handler.post(countdownRunnable);
        }
    }

    // 用來更新驗證碼計時
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            String buttonText = presenter.getVerifyCodeButtonText();
            if (buttonText.equals("Timeout")) {
                verifyButton.setEnabled(!phoneEdit.getText().toString().isEmpty());
                verifyButton.setText(R.string.account_signupdetail_verifycode_btn_txt);
            } else {
                verifyButton.setText(buttonText);
                verifyButton.setEnabled(false);
                handler.postDelayed(this, 500);
            }
        }
    };

    @Override
    public void setCountry(int index) {
        countrySpinner.setSelection(index);
        // The spinner is disabled in bindViews and enabled only here, once the presenter has
        // chosen a country, so buildSignUpJson is not reached with an unselected spinner through
        // normal use.
        countrySpinner.setEnabled(true);
    }

    @Override
    public void showVerifyCodeError() {
        codeLayout.setError(getString(R.string.account_signupdetail_verifycode_error_txt));
        codeLayout.setErrorEnabled(true);
        // Scrolls to the top so the code field's error is visible.
        scrollView.scrollTo(0, 0);
    }

    protected void bindViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        receiveCheckBox = (CheckBox) findViewById(R.id.receive_check);
        receiveCheckBox.setChecked(true);
        privacyPolicy1Box = (CheckBox) findViewById(R.id.privacy_policy_1);
        privacyPolicy2Box = (CheckBox) findViewById(R.id.privacy_policy_2);
        nextButton = (Button) findViewById(R.id.pReg_p3_next);
        passwordLayout = (TextInputLayout) findViewById(R.id.pReg_p1_pw2_rl);
        codeLayout = (TextInputLayout) findViewById(R.id.validatecode_ed_layout);
        verifyButton = (Button) findViewById(R.id.validatecode_btn);
        verifyButton.setEnabled(false);
        codeEdit = (EditText) findViewById(R.id.validatecode_ed);
        regionCodeEdit = (EditText) findViewById(R.id.region_code_ed);
        phoneEdit = (EditText) findViewById(R.id.pReg_p1_phone);
        mobileLayout = (TextInputLayout) findViewById(R.id.mobile_num_layout);
        passwordEdit = (EditText) findViewById(R.id.pReg_p1_pw);
        passwordConfirmEdit = (EditText) findViewById(R.id.pReg_p1_pw2);
        countrySpinner = (Spinner) findViewById(R.id.country_spinner);
        birthdayText = (TextView) findViewById(R.id.bir);

        countryAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setEnabled(false);
        nextButton.setEnabled(false);
        // If a countdown is still running in the presenter when the views are rebuilt, it resumes
        // ticking here; otherwise the button simply gets its default label.
        if (!presenter.getVerifyCodeButtonText().equals("Timeout")) {
            handler.post(countdownRunnable);
        } else {
            verifyButton.setText(R.string.account_signupdetail_verifycode_btn_txt);
        }
    }

    protected JsonObject buildSignUpJson() {
        JsonObject signUpJsonObj = new JsonObject();
        // The spinner shows country names, and CountryHelper maps the selected name to the code
        // sent to the server.
        signUpJsonObj.addProperty("country", CountryHelper.getCountryCode(countrySpinner.getSelectedItem().toString()));
        // The receive checkbox is sent as "1" when checked and "0" when not; it starts checked in
        // bindViews.
        signUpJsonObj.addProperty("c_01", receiveCheckBox.isChecked() ? "1" : "0");
        // The login is the region code and phone digits joined with nothing between them; for
        // example "886" and "912345678" give "886912345678".
        signUpJsonObj.addProperty("login", getPhoneNumber());
        signUpJsonObj.addProperty("birthdate", birthdayText.getText().toString());
        signUpJsonObj.addProperty("passwd", passwordEdit.getText().toString());
        return signUpJsonObj;
    }

    /**
     * Shared by the phone, password, confirm, birthday and code fields, so any edit re-evaluates
     * both buttons. The verify button needs a phone number and a finished countdown. Any edit also
     * clears the code error set by showVerifyCodeError.
     */
    protected final TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        public void afterTextChanged(Editable s) {
            verifyButton.setEnabled(!phoneEdit.getText().toString().isEmpty() && presenter.getVerifyCodeButtonText().equals("Timeout"));
            codeLayout.setErrorEnabled(false);
            nextButton.setEnabled(!isFormIncomplete());
        }
    };

    /**
     * Re-checks form completeness whenever either policy checkbox changes, since those boxes are
     * part of isFormIncomplete.
     */
    protected final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            LogTool.info(tag, "onCheckedChanged", "isChecked: " + b);
            nextButton.setEnabled(!isFormIncomplete());
        }
    };

    protected void bindListeners() {
        verifyButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        privacyPolicy1Box.setOnCheckedChangeListener(checkedListener);
        privacyPolicy2Box.setOnCheckedChangeListener(checkedListener);
        phoneEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);
        passwordConfirmEdit.addTextChangedListener(textWatcher);
        birthdayText.addTextChangedListener(textWatcher);
        codeEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onContentChanged(){
        bindViews();
        bindListeners();
        // Runs after the listeners are attached, so the delayed setup always has bound views to
        // work on.
        setupDelayedViews();
    }

    /**
     * For the first 400 ms the birthday field has no click listener and birthdayPicker is null;
     * onClick also guards against the null picker.
     */
    private void setupDelayedViews() {
        delayedHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                privacyPolicy1Box.setText(LocalizedText.toLinkText(TutorialMobileSignUpDetailActivity.this.getActivity(), presenter.getPrivacyPolicy1Text()), TextView.BufferType.SPANNABLE);
                privacyPolicy1Box.setMovementMethod(LinkMovementMethod.getInstance());
                privacyPolicy2Box.setText(LocalizedText.toLinkText(TutorialMobileSignUpDetailActivity.this.getActivity(), presenter.getPrivacyPolicy2Text()), TextView.BufferType.SPANNABLE);
                privacyPolicy2Box.setMovementMethod(LinkMovementMethod.getInstance());
                birthdayPicker = new MyDatePicker(TutorialMobileSignUpDetailActivity.this.getActivity());
                birthdayPicker.setOnDateSetListener(dateListener);
                birthdayText.setOnClickListener(TutorialMobileSignUpDetailActivity.this);
                // Loading countries last means setCountryList and setCountry arrive after the
                // adapter built in bindViews exists.
                presenter.loadCountries();
            }
        }, 400);
    }

    private DialogInterface.OnClickListener dateListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(dialog instanceof DatePickerDialog) {
                DatePickerDialog d = (DatePickerDialog) dialog;
                int year = d.getDatePicker().getYear();
                // The picker's month is zero-based, so 1 is added: month index 0 becomes 1. The
                // text is year/month/day without zero padding.
                int month = d.getDatePicker().getMonth()+1;
                int day = d.getDatePicker().getDayOfMonth();
                birthdayText.setText(year + "/" + month + "/" + day);
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity.
     */
    private Handler delayedHandler = new Handler();

    @Override
    protected void onStop() {
        // Dismissed on stop so the date dialog does not stay attached to a window that is no
        // longer visible.
        if(birthdayPicker != null)
            birthdayPicker.dismiss();
        super.onStop();
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }
    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }
    @Override
    protected int getTitleResId() {
        return R.string.registermyasus_title;
    }

    @Override
    public void showErrorDialog(String message, String signupResponsePlainText) {
        // An empty message is treated as a network failure; otherwise the server's plain-text
        // sign-up response is shown as is.
        if (message.isEmpty())
            DialogUtil.showNetworkErrorDialog(this);
        else
            DialogUtil.showTextDialog(this, signupResponsePlainText);
    }

    @Override
    public void showMobileRegistered() {
        DialogUtil.showMessageDialog(this, R.string.mobile_is_already_registered_txt);
    }

    private boolean validatePasswords() {
        String password = passwordEdit.getText().toString();
        String passwordConfirm = passwordConfirmEdit.getText().toString();
        // Both fields must be 8 to 25 characters inclusive. For example, a 7-character password
        // fails here with setting_error1 before the equality check; a matching 8-character pair
        // passes both checks.
        if (password.length() < 8 || password.length() > 25 || passwordConfirm.length() < 8 || passwordConfirm.length() > 25) {
            passwordLayout.setError(getString(R.string.setting_error1));
            passwordLayout.setErrorEnabled(true);
            return false;
        } else if (!password.equals(passwordConfirm)) {
            passwordLayout.setError(getString(R.string.setting_error));
            passwordLayout.setErrorEnabled(true);
            return false;
        } else {
            return true;
        }
    }

    /**
     * True if any text field is empty or either policy box is unchecked; the receive checkbox and
     * country spinner are not part of this check.
     */
    protected boolean isFormIncomplete() {
        return phoneEdit.getText().toString().isEmpty() || (passwordEdit.getText().toString().isEmpty() || passwordConfirmEdit.getText().toString().isEmpty()
                || !privacyPolicy1Box.isChecked() || !privacyPolicy2Box.isChecked() || birthdayText.getText().toString().isEmpty()
                || codeEdit.getText().toString().isEmpty());
    }

    private String getPhoneNumber() {
        return regionCodeEdit.getText().toString() + phoneEdit.getText().toString();
    }

    @Override
    public void returnSignUpResult(JsonObject loginJsonObj) {
        Intent resultIntent = new Intent();
        // Only the JSON text travels back, under the key "signupJobj"; the caller must parse it
        // again.
        resultIntent.putExtra("signupJobj", loginJsonObj.toString());
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void setCountryList(ArrayList<String> countryList) {
        countryAdapter.addAll(countryList);
        countryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden first, so it does not cover the date dialog or any dialog the
        // presenter opens.
        KeyboardHelper.hideKeyboard(this);
        switch (view.getId()) {
            case R.id.bir:
                if (birthdayPicker != null) {
                    try { // 避免時間設定錯誤而當
                        // setDate parses the current birthday text; if that fails, the catch still
                        // opens the picker with whatever date it already holds.
                        birthdayPicker.setDate(birthdayText.getText().toString());
                        birthdayPicker.show();
                    } catch (Exception e){
                        e.printStackTrace();
                        LogTool.error(tag, "birthday_listener", e);
                        birthdayPicker.show();
                    }
                }
                break;
            case R.id.pReg_p3_next:
                // Passwords are checked only here, on submit; the code is sent separately from the
                // JSON built by buildSignUpJson.
                if (validatePasswords())
                    presenter.signUp(buildSignUpJson(), codeEdit.getText().toString());
                break;
            case R.id.validatecode_btn:
                // Uses the same joined region code and phone number as the sign-up login, so the
                // code is requested for the exact number that will be registered.
                presenter.requestVerifyCode(getPhoneNumber());
                break;
        }
    }

    // View methods--------------------------------------------------------
    @Override
    public void dismissLoadingView(){
        LoadingProgressDialog.dismissLoading();
    }

    @Override
    public void showLoadingView(){
        LoadingProgressDialog.showLoading();
    }

    @Override
    public void showNetworkError() {
        DialogUtil.showNetworkErrorDialog(this);
    }
}
