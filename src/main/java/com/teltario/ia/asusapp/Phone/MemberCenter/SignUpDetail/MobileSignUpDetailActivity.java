/*
 * Drives phone-number sign-up: the user enters a region code and number, requests a verification
 * code, fills in password, birthday and country, ticks both privacy boxes, and submits.
 * SignUpDetailPresenter2 does the requests and answers through the view callbacks here.
 * setContentView in onCreate triggers onContentChanged, which finds views and binds listeners,
 * then after a 400 ms delay fills the privacy links, builds the date picker and loads countries.
 * While a code countdown runs, pollRunnable re-reads the presenter's button text every 500 ms
 * until it reads "Timeout". On success the server JSON goes back to the caller as the "signupJobj"
 * extra with RESULT_OK.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.SignUpDetail;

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

import androidx.fragment.app.FragmentActivity;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.api.country.CountryHelper;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.MyDatePicker;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.util.KeyboardHelper;
import core.base.app.LocalizedText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class MobileSignUpDetailActivity extends BaseAppbarActivity implements SignUpDetailView2, View.OnClickListener {
    private final String tag = "MobileSignUpDetailActivity";
    private CheckBox receiveCheck, privacyPolicy1Check, privacyPolicy2Check;
    private Button sendCodeButton,nextButton;
    private TextInputLayout mobileNumLayout, passwordConfirmLayout, validateCodeLayout;
    private EditText phoneEdit, passwordEdit, passwordConfirmEdit, validateCodeEdit, regionCodeEdit;
    private TextView birthdayView;
    private MyDatePicker birthdayPicker;

    private Spinner countrySpinner;
    protected ArrayAdapter<String> countryAdapter;

    private ScrollView scrollView;
    private SignUpDetailPresenter2 presenter = new SignUpDetailPresenter2();
    /**
     * Main-looper handler that runs pollRunnable; it is created in the constructor so initViews
     * can post to it during onCreate, and its callbacks are removed in onDestroy.
     */
    private Handler mainHandler;
    private Runnable pollRunnable;
    /**
     * Carries the delayed setup from initPrivacyLinksAndPicker; onDestroy clears everything
     * pending on it.
     */
    private Handler delayHandler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView right below triggers onContentChanged, so all view setup happens inside
        // this call, after the presenter has the view attached.
        presenter.attachView(this);
        setContentView(R.layout.mobile_signupdetail_activity);
    }

    /**
     * 驗證密碼
     */
    private boolean validatePasswords() {
        String pw1 = passwordEdit.getText().toString();
        String pw2 = passwordConfirmEdit.getText().toString();
        // Both entries must be 8 to 25 characters inclusive, so a 7- or 26-character password
        // fails here with setting_error1 before the match check.
        if (pw1.length() < 8 || pw1.length() > 25 || pw2.length() < 8 || pw2.length() > 25) {
            passwordConfirmLayout.setError(getString(R.string.setting_error1));
            passwordConfirmLayout.setErrorEnabled(true);
            return false;
        }
        // A mismatch of two valid-length passwords shows setting_error and falls through to the
        // final false.
        if (!pw1.equals(pw2)) {
            passwordConfirmLayout.setError(getString(R.string.setting_error));
            passwordConfirmLayout.setErrorEnabled(true);
        } else {
            return true;
        }
        return false;
    }

    /**
     * 初始化隱私政策連結和日期選擇器
     */
    private void initPrivacyLinksAndPicker() {
        // Until this runs, birthdayPicker is null and the birthday field has no click listener,
        // which is why onClick checks the picker for null. Country data then arrives through
        // setCountryList and setCountry.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                privacyPolicy1Check.setText(LocalizedText.toLinkText(getActivity(), presenter.getPrivacyPolicy1Text()), TextView.BufferType.SPANNABLE);
                privacyPolicy1Check.setMovementMethod(LinkMovementMethod.getInstance());
                privacyPolicy2Check.setText(LocalizedText.toLinkText(getActivity(), presenter.getPrivacyPolicy2Text()), TextView.BufferType.SPANNABLE);
                privacyPolicy2Check.setMovementMethod(LinkMovementMethod.getInstance());
                birthdayPicker = new MyDatePicker(getActivity());
                birthdayPicker.setOnDateSetListener(datePickerListener);
                birthdayView.setOnClickListener(MobileSignUpDetailActivity.this);
                presenter.loadCountries();
            }
        }, 400);
    }

    /**
     * 獲取完整電話號碼
     *
     * @return 區碼與號碼的拼接
     */
    private String getFullPhoneNumber() {
        // No separator is inserted, so region "12" and number "345" give "12345"; this string is
        // both the code target and the "login" value.
        return regionCodeEdit.getText().toString() + phoneEdit.getText().toString();
    }

    public static void start(FragmentActivity f) {
        Intent intent = new Intent(f, MobileSignUpDetailActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing instance forward instead of stacking a
        // second one; request code 101 identifies the result in the caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        f.startActivityForResult(intent, 101);
        f.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void startCountdown() {
        AnalyticsTracker.trackDisplay("MemberCenter_Phone_Yes_displayed_toast", "MemberCenter/PhoneReg/Vertification/Success");
        if (mainHandler != null) {
            // Starts the poll loop, which keeps rescheduling itself until the presenter reports
            // "Timeout".
            mainHandler.post(pollRunnable);
        }
    }

    @Override
    public void setCountry(int i) {
        countrySpinner.setSelection(i);
        // initViews disables the spinner, so it becomes usable only once the presenter pushes a
        // selection.
        countrySpinner.setEnabled(true);
    }

    @Override
    public void showVerifyCodeError() {
        validateCodeLayout.setError(getString(R.string.account_signupdetail_verifycode_error_txt));
        validateCodeLayout.setErrorEnabled(true);
        // Scrolls to the top of the form so the verification-code error is in view.
        scrollView.scrollTo(0, 0);
    }

    @Override
    public void onClick(View view) {
        // Runs for every click, so the keyboard also closes before the date picker opens.
        KeyboardHelper.hideKeyboard(this);
        switch (view.getId()) {
            case R.id.bir:
                if (birthdayPicker != null) {
                    try {
                        // setDate is given the field's current text; if it throws, the catch still
                        // shows the picker without that date.
                        birthdayPicker.setDate(birthdayView.getText().toString());
                        birthdayPicker.show();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                        LogTool.logException(tag, "birthday_listener", ee);
                        birthdayPicker.show();
                    }
                }
                break;
            case R.id.pReg_p3_next:
                // The next button is enabled only when isFormIncomplete is false; the password
                // length and match rules are checked only here.
                if (validatePasswords())
                {
                    AnalyticsTracker.trackClick("MemberCenter_Phone_Summit_clicked_button", "MemberCenter/PhoneReg/Vertification/Summit");
                    // The verification code is passed separately and is not part of the JSON
                    // params.
                    presenter.signUp(buildRegisterParams(), validateCodeEdit.getText().toString());
                }
                break;
            case R.id.validatecode_btn:
                AnalyticsTracker.trackClick("MemberCenter_Phone_Send_clicked_button", "MemberCenter/PhoneReg/Vertification/Send");
                presenter.requestVerifyCode(getFullPhoneNumber());
                break;
        }
    }

    @Override
    public void onContentChanged() {
        // Order matters: initViews creates the views and adapter that bindListeners and the
        // delayed setup use.
        initViews();
        bindListeners();
        initPrivacyLinksAndPicker();
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        // Stops a running countdown and the pending delayed setup so neither touches views after
        // destroy.
        mainHandler.removeCallbacks(pollRunnable);
        delayHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this,"MemberCenter-PhoneReg");
    }

    @Override
    protected void onStop() {
        // Dismisses the date dialog when the screen leaves view.
        if (birthdayPicker != null) birthdayPicker.dismiss();
        super.onStop();
    }

    @Override
    public void showMobileRegistered() {
        DialogUtil.showMessageDialog(this, R.string.mobile_is_already_registered_txt);
    }

    @Override
    public void showNetworkError() {
        DialogUtil.showErrorDialog(this);
    }

    @Override
    public void dismissLoadingView() {
        componentManager.hideLoading();
    }

    @Override
    public void showErrorDialog(String code, String msg) {
        AnalyticsTracker.trackDisplay("MemberCenter_RegFailed_displayed_toast", "MemberCenter/RegFailed");
        // Picks the message by exact match on the server text; any other text gets the generic
        // register_error.
        if (msg.equals("This account already registered")) {
            DialogUtil.showMessageDialog(this, R.string.register_repeat);
        } else if(msg.equals("EU GDPR user under 16")) {
            DialogUtil.showMessageDialog(this, R.string.register_gdpr_years_error);
        } else{
            DialogUtil.showMessageDialog(this, R.string.register_error);
        }
    }

    @Override
    public void returnSignUpResult(JsonObject jsonObject) {
        AnalyticsTracker.trackDisplay("RegSuccess_All_displayed_toast", "RegSuccess/All");
        Intent intent = new Intent();
        // The JSON is sent back as a string extra; the caller receives it with RESULT_OK.
        intent.putExtra("signupJobj", jsonObject.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void setCountryList(ArrayList<String> arrayList) {
        // Appends to what the adapter already holds; it does not replace it.
        countryAdapter.addAll(arrayList);
        countryAdapter.notifyDataSetChanged();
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

    protected void initViews() {
        scrollView = findViewById(R.id.scrollview);
        receiveCheck = (CheckBox) findViewById(R.id.receive_check);
        receiveCheck.setChecked(true);
        privacyPolicy1Check = (CheckBox) findViewById(R.id.privacy_policy_1);
        privacyPolicy2Check = (CheckBox) findViewById(R.id.privacy_policy_2);
        nextButton = (Button) findViewById(R.id.pReg_p3_next);
        passwordConfirmLayout = (TextInputLayout) findViewById(R.id.pReg_p1_pw2_rl);
        validateCodeLayout = (TextInputLayout) findViewById(R.id.validatecode_ed_layout);
        sendCodeButton = findViewById(R.id.validatecode_btn);
        sendCodeButton.setEnabled(false);
        validateCodeEdit = (EditText) findViewById(R.id.validatecode_ed);
        regionCodeEdit = (EditText) findViewById(R.id.region_code_ed);
        phoneEdit = (EditText) findViewById(R.id.pReg_p1_phone);
        mobileNumLayout = (TextInputLayout) findViewById(R.id.mobile_num_layout);
        passwordEdit = (EditText) findViewById(R.id.pReg_p1_pw);
        passwordConfirmEdit = (EditText) findViewById(R.id.pReg_p1_pw2);
        countrySpinner = (Spinner) findViewById(R.id.country_spinner);
        birthdayView = (TextView) findViewById(R.id.bir);
        countryAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setEnabled(false);
        nextButton.setEnabled(false);
        // If the presenter still has a countdown running, polling resumes so the button shows the
        // remaining count; otherwise it shows the default label.
        if(!presenter.getVerifyCodeButtonText().equals("Timeout"))
        {
            mainHandler.post(pollRunnable);
        }
        else{
            sendCodeButton.setText(R.string.account_signupdetail_verifycode_btn_txt);
        }
    }

    protected boolean isFormIncomplete() {
        // The receive checkbox is optional; every text field, the birthday and both privacy boxes
        // are required.
        return phoneEdit.getText().toString().isEmpty() ||
               passwordEdit.getText().toString().isEmpty() ||
               passwordConfirmEdit.getText().toString().isEmpty() ||
               !privacyPolicy1Check.isChecked() ||
               !privacyPolicy2Check.isChecked() ||
               birthdayView.getText().toString().isEmpty() ||
               validateCodeEdit.getText().toString().isEmpty();
    }

    protected JsonObject buildRegisterParams() {
        JsonObject jobj = new JsonObject();
        // The country code is looked up from the spinner's displayed label.
        jobj.addProperty("country", CountryHelper.getCountryCode(countrySpinner.getSelectedItem().toString()));
        // "1" when the receive box is ticked; initViews ticks it by default.
        jobj.addProperty("c_01", receiveCheck.isChecked() ? "1" : "0");
        jobj.addProperty("login", getFullPhoneNumber());
        jobj.addProperty("birthdate", birthdayView.getText().toString());
        jobj.addProperty("passwd", passwordEdit.getText().toString());
        return jobj;
    }

    protected void bindListeners() {
        sendCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        privacyPolicy1Check.setOnCheckedChangeListener(checkedChangeListener);
        privacyPolicy2Check.setOnCheckedChangeListener(checkedChangeListener);
        phoneEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);
        passwordConfirmEdit.addTextChangedListener(textWatcher);
        birthdayView.addTextChangedListener(textWatcher);
        validateCodeEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Shared by both privacy boxes; each toggle re-checks whether the next button may be enabled.
     */
    protected CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            LogTool.i(tag,"onCheckedChanged", "isChecked: " + b);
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
            // Send stays disabled while the phone field is empty or a countdown is running, i.e.
            // the presenter text is not "Timeout".
            sendCodeButton.setEnabled(!phoneEdit.getText().toString().isEmpty() && presenter.getVerifyCodeButtonText().equals("Timeout"));
            // Any edit in a watched field clears a shown verification-code error.
            validateCodeLayout.setErrorEnabled(false);
            nextButton.setEnabled(!isFormIncomplete());
        }
    };

    public MobileSignUpDetailActivity() {

        mainHandler = new Handler(Looper.getMainLooper());

        pollRunnable = new Runnable() {
            @Override
            public void run() {
                String countStr = presenter.getVerifyCodeButtonText();
                // "Timeout" ends the loop by not rescheduling; any other text is shown on the
                // disabled button and polled again 500 ms later.
                if (countStr.equals("Timeout")) {
                    sendCodeButton.setEnabled(!phoneEdit.getText().toString().isEmpty());
                    sendCodeButton.setText(R.string.account_signupdetail_verifycode_btn_txt);
                } else {
                    sendCodeButton.setText(countStr);
                    sendCodeButton.setEnabled(false);
                    mainHandler.postDelayed(this, 500);
                }
            }
        };

        delayHandler = new Handler();

        datePickerListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(dialog instanceof DatePickerDialog) {
                    DatePickerDialog datePicker = (DatePickerDialog) dialog;
                    int selectedYear = datePicker.getDatePicker().getYear();
                    // DatePicker months are zero-based, hence +1; values are not zero-padded, so
                    // month index 0 and day 5 become "1" and "5", not "01" and "05".
                    int selectedMonth = datePicker.getDatePicker().getMonth() + 1;
                    int selectedDay = datePicker.getDatePicker().getDayOfMonth();
                    birthdayView.setText(selectedYear + "/" + selectedMonth + "/" + selectedDay);
                }
            }
        };
    }

    /**
     * Assigned in the constructor and attached to the picker in the delayed setup.
     */
    private DialogInterface.OnClickListener datePickerListener;
}
