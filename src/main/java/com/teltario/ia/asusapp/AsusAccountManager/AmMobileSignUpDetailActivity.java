/*
 * Runs the phone-number sign-up form. The user picks a country, enters a region code, phone
 * number, SMS verification code, a password twice and a birthday, ticks two policy boxes, and
 * submits. Requests go out through SignUpDetailPresenter2, which loads countries, sends codes and
 * signs up. Results come back through the SignUpDetailView2 callbacks, which fill the spinner, run
 * the countdown, show errors or finish with the result. Setup is ordered: onCreate attaches the
 * presenter before setContentView, and the content-change callback then binds views, then
 * listeners, then schedules delayed setup. The presenter's verify-button text is shared state, and
 * "Timeout" means a new code may be requested.
 */
package com.teltario.ia.asusapp.AsusAccountManager;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.api.country.CountryHelper;
import core.base.app.settings.AppSettings;
import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.Phone.MemberCenter.SignUpDetail.SignUpDetailPresenter2;
import com.teltario.ia.asusapp.Phone.MemberCenter.SignUpDetail.SignUpDetailView2;
import com.teltario.ia.asusapp.MyDatePicker;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.util.KeyboardHelper;
import core.base.app.LocalizedText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Locale;

public class AmMobileSignUpDetailActivity extends BaseAppbarActivity implements SignUpDetailView2, View.OnClickListener {
    private Button nextButton;
    private TextView birthdayView;
    private CheckBox privacyPolicy1Check, privacyPolicy2Check, receiveCheck;
    private MyDatePicker birthdayPicker;
    private CountryAdapter countryAdapter;
    private Spinner countrySpinner;
    private EditText passwordEdit, confirmPasswordEdit, verifyCodeEdit, regionCodeEdit, phoneEdit;
    private TextInputLayout passwordLayout, mobileNumLayout, verifyCodeLayout;
    private Button verifyButton;
    private ScrollView scrollView;
    private final String tag4 = "AmMobileSignUpDetailActivity";

    /**
     * One presenter per activity instance; it is attached in onCreate and detached in onDestroy,
     * so view callbacks only arrive in between.
     */
    private SignUpDetailPresenter2 presenter = new SignUpDetailPresenter2();

    /**
     * Re-evaluates the Next button whenever either policy box changes, since both boxes are
     * required fields of isFormIncomplete.
     */
    protected CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            LogTool.info(tag4, "onCheckedChanged", "isChecked: " + isChecked);
            nextButton.setEnabled(!isFormIncomplete());
        }
    };

    protected TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A new code can be requested only when a phone number is typed and no countdown is
            // running; during a countdown the presenter text is the countdown label, so the button
            // stays disabled.
            verifyButton.setEnabled(!phoneEdit.getText().toString().isEmpty() && presenter.getVerifyCodeButtonText().equals("Timeout"));
            // Any edit clears a verification-code error shown by showVerifyCodeError.
            verifyCodeLayout.setErrorEnabled(false);
            nextButton.setEnabled(!isFormIncomplete());
        }
    };

    /**
     * Bound to the main looper so pollRunnable can touch views; startCountdown and bindViews post
     * to it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // Shows the countdown on the verify button until it times out.
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Polls the presenter rather than keeping its own timer, so the label always matches
            // the presenter's countdown state.
            String status = presenter.getVerifyCodeButtonText();
            if (status.equals("Timeout")) {
                verifyButton.setEnabled(!phoneEdit.getText().toString().isEmpty());
                verifyButton.setText(R.string.account_signupdetail_verifycode_btn_txt);
            } else {
                verifyButton.setText(status);
                verifyButton.setEnabled(false);
                // Re-posts itself every 500 ms until the status becomes "Timeout", which ends the
                // loop; onDestroy removes any pending run.
                mainHandler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Handler for the one-off delayed setup in scheduleViewSetup, cleared with all its messages in
     * onDestroy.
     */
    private Handler delayHandler = new Handler();

    private DialogInterface.OnClickListener dateSetListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            if (dialog instanceof DatePickerDialog) {
                DatePickerDialog datePickerDialog = ((DatePickerDialog) dialog);
                final int year = datePickerDialog.getDatePicker().getYear();
                // DatePicker months are zero-based, so one is added: picking day 5 of month index
                // 2 in 2001 gives "2001/3/5", with no zero padding.
                final int month = datePickerDialog.getDatePicker().getMonth() + 1;
                final int day = datePickerDialog.getDatePicker().getDayOfMonth();
                // Setting the text fires textWatcher, because birthdayView is watched, so the Next
                // button state is recomputed after a date is chosen.
                birthdayView.setText(year + "/" + month + "/" + day);
            }
        }
    };

    /**
     * Returns true only when both fields are 8 to 25 characters long and equal, and sets the
     * matching error on passwordLayout otherwise.
     */
    private boolean validatePasswords() {
        String password = passwordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        // Length is checked first: "abc" fails here with setting_error1, while "abcdefgh" against
        // "abcdefgi" passes the lengths and fails the equality check with setting_error.
        if (password.length() >= 8 && password.length() <= 25 && confirmPassword.length() >= 8 && confirmPassword.length() <= 25) {
            if (!password.equals(confirmPassword)) {
                passwordLayout.setError(getString(R.string.setting_error));
                passwordLayout.setErrorEnabled(true);
                return false;
            }
            return true;
        } else {
            passwordLayout.setError(getString(R.string.setting_error1));
            passwordLayout.setErrorEnabled(true);
            return false;
        }
    }

    /**
     * Runs 400 ms after binding; it applies link text to the policy boxes, creates the birthday
     * picker and starts loading countries. Until it runs, birthdayPicker is null and taps on the
     * birthday field are ignored by onClick.
     */
    private void scheduleViewSetup() {
        delayHandler.postDelayed(new Runnable() {
            public void run() {
                privacyPolicy1Check.setText(LocalizedText.createLinkText(getActivity(), presenter.getPrivacyPolicy1Text()), TextView.BufferType.SPANNABLE);
                privacyPolicy1Check.setMovementMethod(LinkMovementMethod.getInstance());
                privacyPolicy2Check.setText(LocalizedText.createLinkText(getActivity(), presenter.getPrivacyPolicy2Text()), TextView.BufferType.SPANNABLE);
                privacyPolicy2Check.setMovementMethod(LinkMovementMethod.getInstance());

                birthdayPicker = new MyDatePicker(getActivity());
                birthdayPicker.setOnDateSetListener(dateSetListener);
                birthdayView.setOnClickListener(AmMobileSignUpDetailActivity.this);

                presenter.loadCountries();
            }
        }, 400);
    }

    /**
     * Joins region code and number with no separator, e.g. "886" and "912345678" give
     * "886912345678"; the same string is used for the code request and as the sign-up login.
     */
    private String getFullPhoneNumber(){
        return regionCodeEdit.getText().toString() + phoneEdit.getText().toString();
    }

    /**
     * Opens the form with request code 2101; the caller gets the sign-up JSON from
     * returnSignUpResult through its activity result.
     */
    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, AmMobileSignUpDetailActivity.class), 2101);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Called when a countdown starts; it posts the polling loop, which shows the remaining time on
     * the verify button.
     */
    @Override
    public void startCountdown() {
        if (mainHandler != null) {
            mainHandler.post(pollRunnable);
        }
    }

    /**
     * The spinner is disabled in bindViews and only enabled here, once the presenter has chosen a
     * country position.
     */
    @Override
    public void setCountry(int i) {
        countrySpinner.setSelection(i);
        countrySpinner.setEnabled(true);
    }

    @Override
    public void showVerifyCodeError() {
        verifyCodeLayout.setError(getString(R.string.account_signupdetail_verifycode_error_txt));
        verifyCodeLayout.setErrorEnabled(true);
        // Scrolls back to the top of the form after setting the error.
        scrollView.scrollTo(0, 0);
    }

    /**
     * True while any required input is missing; the receive-news box and the region code field are
     * not required.
     */
    protected boolean isFormIncomplete() {
        return phoneEdit.getText().toString().isEmpty() || passwordEdit.getText().toString().isEmpty()
                || confirmPasswordEdit.getText().toString().isEmpty() || !privacyPolicy1Check.isChecked()
                || !privacyPolicy2Check.isChecked() || birthdayView.getText().toString().isEmpty()
                || verifyCodeEdit.getText().toString().isEmpty();
    }

    /**
     * The verification code is not part of this JSON; onClick passes it to the presenter
     * separately.
     */
    protected JsonObject buildSignUpJson() {
        JsonObject params = new JsonObject();
        params.addProperty("country", CountryHelper.getCountryCode(countrySpinner.getSelectedItem().toString()));
        // The news opt-in is sent as the string "1" or "0" under the key c_01.
        String isAllowNews = receiveCheck.isChecked() ? "1" : "0";
        params.addProperty("c_01", isAllowNews);
        params.addProperty("login", getFullPhoneNumber());
        // The birthday is sent exactly as displayed, in the year/month/day form written by
        // dateSetListener.
        params.addProperty("birthdate", birthdayView.getText().toString());
        params.addProperty("passwd", passwordEdit.getText().toString());
        return params;
    }

    /**
     * Finds every view and sets the initial state: receive-news checked, and the verify button,
     * country spinner and Next button disabled.
     */
    protected void bindViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollview);

        receiveCheck = (CheckBox) findViewById(R.id.receive_check);
        receiveCheck.setChecked(true);

        privacyPolicy1Check = (CheckBox) findViewById(R.id.privacy_policy_1);
        privacyPolicy2Check = (CheckBox) findViewById(R.id.privacy_policy_2);
        nextButton = (Button) findViewById(R.id.pReg_p3_next);
        passwordLayout = (TextInputLayout) findViewById(R.id.pReg_p1_pw2_rl);
        verifyCodeLayout = (TextInputLayout) findViewById(R.id.validatecode_ed_layout);
        verifyButton = (Button) findViewById(R.id.validatecode_btn);
        verifyButton.setEnabled(false);
        verifyCodeEdit = (EditText) findViewById(R.id.validatecode_ed);
        regionCodeEdit = (EditText) findViewById(R.id.region_code_ed);
        phoneEdit = (EditText) findViewById(R.id.pReg_p1_phone);
        mobileNumLayout = (TextInputLayout) findViewById(R.id.mobile_num_layout);
        passwordEdit = (EditText) findViewById(R.id.pReg_p1_pw);
        confirmPasswordEdit = (EditText) findViewById(R.id.pReg_p1_pw2);
        countrySpinner = (Spinner) findViewById(R.id.country_spinner);
        birthdayView = (TextView) findViewById(R.id.bir);
        countryAdapter = new CountryAdapter(this);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setEnabled(false);
        nextButton.setEnabled(false);

        // If the presenter already has a countdown running, polling resumes at once so the button
        // shows the remaining time; otherwise it gets its default label.
        if(!presenter.getVerifyCodeButtonText().equals("Timeout")){
            mainHandler.post(pollRunnable);
        } else{
            verifyButton.setText(R.string.account_signupdetail_verifycode_btn_txt);
        }
    }

    /**
     * Only the phone, password, confirm-password, birthday and verification-code fields are
     * watched, so the region code does not affect button states.
     */
    protected void bindListeners() {
        verifyButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        privacyPolicy1Check.setOnCheckedChangeListener(checkedChangeListener);
        privacyPolicy2Check.setOnCheckedChangeListener(checkedChangeListener);
        phoneEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);
        confirmPasswordEdit.addTextChangedListener(textWatcher);
        birthdayView.addTextChangedListener(textWatcher);
        verifyCodeEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void showNetworkError() {
        DialogUtil.showGeneralError(this);
    }

    @Override
    public void dismissLoadingView() {
        componentManager.hideLoading();
    }

    @Override
    public void showErrorDialog(String msg1, String msg2) {
        // msg1 only selects the path: when it is empty a general error is shown, and otherwise
        // only msg2 is displayed.
        if (msg1.isEmpty()) {
            DialogUtil.showGeneralError(this);
        } else {
            DialogUtil.showMessageText(this, msg2);
        }
    }

    @Override
    public void returnSignUpResult(JsonObject userInfo) {
        // Returns the account JSON as a string extra named signupJobj with RESULT_OK, then closes
        // the screen.
        Intent intent = new Intent();
        intent.putExtra("signupJobj", userInfo.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void setCountryList(ArrayList<String> countryList) {
        // Appends to the adapter, so each call adds its entries after any already present.
        countryAdapter.addAll(countryList);
        countryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click is handled, so a dialog or the picker is not
        // covered by it.
        KeyboardHelper.hideKeyboard(this);
        switch (v.getId()) {
            case R.id.pReg_p3_next:
                if (validatePasswords()) {
                    presenter.signUp(buildSignUpJson(), verifyCodeEdit.getText().toString());
                }
                break;
            case R.id.bir:
                if (birthdayPicker != null) {
                    try {
                        // The picker is set from the current birthday text; if that throws, the
                        // error is logged and the picker is still shown with its own date.
                        birthdayPicker.setDate(birthdayView.getText().toString());
                        birthdayPicker.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogTool.error(tag4, "birthday_listener", e);
                        birthdayPicker.show();
                    }
                }
                break;
            case R.id.validatecode_btn:
                presenter.requestVerifyCode(getFullPhoneNumber());
                break;
        }
    }

    /**
     * Called by the framework when setContentView installs the layout, so views exist here; the
     * order matters because listeners need bound views and the delayed setup uses both.
     */
    @Override
    public void onContentChanged() {
        bindViews();
        bindListeners();
        scheduleViewSetup();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attached before setContentView because the content callback may already ask the
        // presenter for its button text and start polling.
        presenter.attachView(this);
        setContentView(R.layout.am_mobile_signupdetail_activity);
    }

    @Override
    protected void onDestroy() {
        // Pending polls and the delayed setup are removed so neither touches views after the
        // activity is destroyed.
        mainHandler.removeCallbacks(pollRunnable);
        delayHandler.removeCallbacksAndMessages(null);
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // The picker is dismissed when the screen stops, so no dialog stays attached to a stopped
        // activity.
        if (birthdayPicker != null) {
            birthdayPicker.dismiss();
        }
        super.onStop();
    }

    @Override
    public void showMobileRegistered() {
        DialogUtil.showMessage(this, R.string.mobile_is_already_registered_txt);
    }

    @Override
    protected Locale getLocale() {
        return AppSettings.getLocale();
    }

    @Override
    public void showLoadingView() {
        componentManager.showLoading();
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getTitleResId() {
        return R.string.registermyasus_title;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }
}
