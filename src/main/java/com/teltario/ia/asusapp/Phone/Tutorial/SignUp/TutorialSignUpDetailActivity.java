/*
 * Email sign-up form that collects the account, a password with confirmation, a birthday, a
 * country and consent checkboxes, validates them, and submits them through SignUpDetailPresenter.
 * setContentView triggers onContentChanged, which binds views, attaches listeners and schedules a
 * 400 ms delayed step. That step fills in the policy link texts, builds the birthday picker and
 * asks the presenter for countries, which come back through setCountries and setCountry. Every
 * text edit or policy toggle recomputes whether Next is enabled. Pressing Next runs the email and
 * password checks and, if both pass, sends the JSON from buildSignUpJson. On success, that JSON
 * goes back to the caller as the "signupJobj" result extra and the screen finishes.
 */
package com.teltario.ia.asusapp.Phone.Tutorial.SignUp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.api.country.CountryHelper;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.SignUpDetail.SignUpDetailPresenter;
import com.teltario.ia.asusapp.Phone.MemberCenter.SignUpDetail.SignUpDetailView;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.MyDatePicker;
import com.teltario.ia.asusapp.util.DialogUtil;
import core.base.app.LocalizedText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class TutorialSignUpDetailActivity extends BaseAppbarActivity implements SignUpDetailView, View.OnClickListener {
    private final String TAG = "TutorialSignUpDetailActivity";
    /**
     * Request code used by startSignUpDetail; the caller matches onActivityResult codes against
     * it.
     */
    public static int requestSignUpDetail = 200;
    private SignUpDetailPresenter presenter = new SignUpDetailPresenter<>();
    protected CheckBox receiveCheck, privacyPolicy1Check, privacyPolicy2Check;
    protected Button nextButton;
    protected Spinner countrySpinner;
    protected TextView birthdayView;
    protected MyDatePicker birthdayPicker;
    protected ArrayAdapter<String> countryAdapter;

    private TextInputLayout accountLayout, passwordConfirmLayout;
    private EditText accountInput, passwordInput, passwordConfirmInput;

    /**
     * Shared by both policy checkboxes. receiveCheck gets no listener, so toggling it never
     * changes whether Next is enabled.
     */
    protected CompoundButton.OnCheckedChangeListener checkedChangeListener = (buttonView, isChecked) -> {
        LogTool.info(TAG, "onCheckedChanged", "isChecked: " + isChecked);
        nextButton.setEnabled(!isFormIncomplete());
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
            // Any edit clears the inline errors left by the last Next press, then re-checks
            // whether the required fields are filled.
            accountLayout.setErrorEnabled(false);
            passwordConfirmLayout.setErrorEnabled(false);

            nextButton.setEnabled(!isFormIncomplete());
        }
    };

    public static void startSignUpDetail(Activity activity) {
        Intent intent = new Intent(activity, TutorialSignUpDetailActivity.class);
        activity.startActivityForResult(intent, requestSignUpDetail);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**************************************************
     *  For Validation
     **************/
    protected boolean isFormIncomplete() {
        // Checks presence only: account, both passwords and birthday must be non-empty, and both
        // policy boxes must be ticked; receiveCheck is optional. Format rules are checked only
        // when Next is pressed.
        return getAccount().isEmpty() ||
                getPassword().isEmpty() ||
                getPasswordConfirm().isEmpty() ||
                !privacyPolicy1Check.isChecked() ||
                !privacyPolicy2Check.isChecked() ||
                birthdayView.getText().toString().isEmpty();
    }

    private boolean validateEmail() {
        String email = getAccount();
        boolean result = Patterns.EMAIL_ADDRESS.matcher(email).matches();
        try {
            // The error text is always set, but it is enabled only when the pattern fails, so a
            // valid address hides an earlier message. If the layout call throws, the same text is
            // shown in a dialog instead.
            accountLayout.setError(getActivity().getString(R.string.invalid_edittext_pattern));
            accountLayout.setErrorEnabled(!result);
        } catch (Exception e) {
            DialogUtil.showMessage(this, R.string.invalid_edittext_pattern);
        }
        return result;
    }

    private boolean validatePasswords() {
        String pw = getPassword();
        String pwconfirm = getPasswordConfirm();
        // Both fields must be 8 to 25 characters inclusive. For example, a 7-character password
        // gives setting_error1, while "abcd1234" with "abcd1235" passes the length check but fails
        // equality and gives setting_error.
        if (pw.length() >= 8 && pw.length() <= 25 && pwconfirm.length() >= 8 &&
                pwconfirm.length() <= 25) {
            if (!pw.equals(pwconfirm)) {
                try {
                    passwordConfirmLayout.setError(getActivity().getString(R.string.setting_error));
                    passwordConfirmLayout.setErrorEnabled(true);
                } catch (Exception e) {
                    DialogUtil.showMessage(this, R.string.setting_error);
                }
                return false;
            }
        } else {
            try {
                passwordConfirmLayout.setError(getActivity().getString(R.string.setting_error1));
                passwordConfirmLayout.setErrorEnabled(true);
            } catch (Exception e) {
                DialogUtil.showMessage(this, R.string.setting_error1);
            }
            return false;
        }
        return true;
    }

    /**************************************************
     *  Delayed Init
     **************/
    private Handler handler = new Handler();

    /**
     * Until this runnable runs, birthdayPicker is null and the birthday field has no click
     * listener. onDestroy cancels the runnable so it cannot touch a destroyed activity.
     */
    private void initDelayedViews() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                privacyPolicy1Check.setText(LocalizedText.toLinkText(TutorialSignUpDetailActivity.this,
                        presenter.getFirstPolicyText()), TextView.BufferType.SPANNABLE);
                // LinkMovementMethod makes the link spans in the policy text respond to taps.
                privacyPolicy1Check.setMovementMethod(LinkMovementMethod.getInstance());
                privacyPolicy2Check.setText(LocalizedText.toLinkText(TutorialSignUpDetailActivity.this,
                        presenter.getSecondPolicyText()), TextView.BufferType.SPANNABLE);
                privacyPolicy2Check.setMovementMethod(LinkMovementMethod.getInstance());
                // init datePicker
                birthdayPicker = new MyDatePicker(TutorialSignUpDetailActivity.this);
                birthdayPicker.setOnDateSetListener(dateSetListener);
                birthdayView.setOnClickListener(TutorialSignUpDetailActivity.this);
                // fetch countries
                presenter.loadCountries();
            }
        }, 400);
    }

    /**************************************************
     *  View Binding and Event Listeners
     **************/
    protected void bindViews() {
        accountLayout = findViewById(R.id.account_layout);
        passwordConfirmLayout = findViewById(R.id.pReg_p1_pw2_rl);

        accountInput = findViewById(R.id.pReg_p1_account);
        passwordInput = findViewById(R.id.pReg_p1_pw);
        passwordConfirmInput = findViewById(R.id.pReg_p1_pw2);

        countrySpinner = findViewById(R.id.country_spinner);
        birthdayView = findViewById(R.id.bir);
        receiveCheck = findViewById(R.id.receive_check);
        // Pre-checked, so the JSON sends "1" for c_01 unless the user unticks it.
        receiveCheck.setChecked(true);
        privacyPolicy1Check = findViewById(R.id.privacy_policy_1);
        privacyPolicy2Check = findViewById(R.id.privacy_policy_2);

        nextButton = findViewById(R.id.pReg_p3_next);

        countryAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);
        // The spinner stays disabled until setCountry picks a default. Next stays disabled until
        // isFormIncomplete returns false.
        countrySpinner.setEnabled(false);
        nextButton.setEnabled(false);
    }

    /**
     * Any failure reading a field yields an empty string, which isFormIncomplete treats as not
     * filled in. The two password getters below behave the same way.
     */
    private String getAccount() {
        String account = "";
        try {
            account = accountInput.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return account;
    }

    private String getPassword() {
        String password = "";
        try {
            password = passwordInput.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return password;
    }

    private String getPasswordConfirm() {
        String passwordConfirm = "";
        try {
            passwordConfirm = passwordConfirmInput.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return passwordConfirm;
    }

    protected JsonObject buildSignUpJson() {
        JsonObject json = new JsonObject();
        // The spinner holds display names; CountryHelper maps the selected one to the code sent as
        // "country".
        json.addProperty("country", CountryHelper.getCountryCode(countrySpinner.getSelectedItem().toString()));
        json.addProperty("c_01", receiveCheck.isChecked() ? "1" : "0");
        json.addProperty("login", getAccount());
        json.addProperty("birthdate", birthdayView.getText().toString());
        // Taken from the confirmation field, which equals the password field whenever
        // validatePasswords has passed.
        json.addProperty("passwd", getPasswordConfirm());
        return json;
    }

    protected void bindListeners() {
        nextButton.setOnClickListener(this);
        privacyPolicy1Check.setOnCheckedChangeListener(checkedChangeListener);
        privacyPolicy2Check.setOnCheckedChangeListener(checkedChangeListener);
        // Form Validation
        accountInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        passwordConfirmInput.addTextChangedListener(textWatcher);
        // birthdayView is filled by the date picker, so watching it means that choosing a date
        // re-checks Next.
        birthdayView.addTextChangedListener(textWatcher);
    }

    protected void submitSignUp() {
        presenter.signUp(buildSignUpJson());
    }

    /**************************************************
     *  Implement SignUpDetailView
     **************/
    @Override
    public void dismissLoadingView() {
        componentManager.hideLoading();
    }

    @Override
    public void onSignUpError(String error_type, String error_msg) {
        // An empty error type shows the generic error; otherwise the returned message is shown as
        // it is.
        if (error_type.isEmpty()) {
            DialogUtil.showGeneralError(this);
        } else {
            DialogUtil.showMessageText(this, error_msg);
        }
    }

    @Override
    public void onSignUpSuccess(JsonObject signupJobj) {
        Intent intent = new Intent();
        // The JSON travels back as a string; TutorialSignUpActivity parses it and reads "login"
        // and "passwd" to log in.
        intent.putExtra("signupJobj", signupJobj.toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void setCountries(ArrayList<String> countries) {
        // Appends to the adapter built in bindViews, which the spinner already uses.
        countryAdapter.addAll(countries);
        countryAdapter.notifyDataSetChanged();
    }

    @Override
    public void setCountry(int index) {
        // Selecting the default is what enables the spinner.
        countrySpinner.setSelection(index);
        countrySpinner.setEnabled(true);
    }

    @Override
    public void showLoadingView() {
        componentManager.showLoading();
    }


    /**************************************************
     *  Implement Action Callbacks
     **************/
    private DialogInterface.OnClickListener dateSetListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only DatePickerDialog instances are read. The month gets +1 because DatePicker
            // months start at zero: year 1990, month index 0 and day 7 become "1990/1/7", with no
            // zero padding.
            if (dialog instanceof DatePickerDialog) {
                DatePickerDialog datePickerDialog = (DatePickerDialog) dialog;
                int year = datePickerDialog.getDatePicker().getYear();
                int month = datePickerDialog.getDatePicker().getMonth() + 1;
                int day = datePickerDialog.getDatePicker().getDayOfMonth();
                birthdayView.setText(year + "/" + month + "/" + day);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pReg_p3_next: {
                // Both validators run before the check, so email and password errors can appear
                // together after one press.
                boolean isValidEmail = validateEmail();
                boolean isPasswordConfirmed = validatePasswords();
                if (isValidEmail && isPasswordConfirmed)
                    submitSignUp();
                break;
            }
            case R.id.bir: {
                // The picker is null until the delayed init has run.
                if (birthdayPicker != null) {
                    try {
                        // If setDate throws on the current text, the error is logged and the
                        // picker is shown anyway.
                        birthdayPicker.setDate(birthdayView.getText().toString());
                        birthdayPicker.show();
                    } catch (Exception e) {
                        LogTool.error(TAG, "birthday_listener", e);
                        birthdayPicker.show();
                    }
                }

                break;
            }
        }
    }

    /**************************************************
     *  Activity lifecycle
     **************/
    @Override
    public void onContentChanged() {
        // Views must be bound before listeners use them; the delayed init comes last because it
        // also uses bound views.
        bindViews();
        bindListeners();
        initDelayedViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attached before setContentView, because onContentChanged schedules the presenter calls.
        presenter.attachView(this);
        setContentView(getLayoutId());
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending delayed init before the presenter is detached.
        handler.removeCallbacksAndMessages(null);
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Dismisses the birthday dialog when the activity stops, so it is not left showing.
        if (birthdayPicker != null) {
            birthdayPicker.dismiss();
        }
        super.onStop();
    }

    /**************************************************
     *  Layout Configurations
     **************/
    protected int getLayoutId() {
        return R.layout.signupdetail_activity;
    }

    @Override
    protected int getToolbarId() { return R.id.toolbar; }

    @Override
    protected int getTitleResId() {
        return R.string.registermyasus_title;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }
}
