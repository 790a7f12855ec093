/*
 * Collects an e-mail account, a password typed twice, a birthday, a country and consent
 * checkboxes, then sends them as a JSON object to SignUpDetailPresenter to register an account.
 * onCreate attaches the presenter before setContentView, which triggers onContentChanged; that
 * wires the views and listeners and schedules a delayed task that builds the date picker and asks
 * the presenter for countries. Every text or checkbox change re-runs isFormInvalid to enable or
 * disable Next, and Next runs the format checks before signUp. The presenter reports back through
 * setCountries, setCountry, the loading calls and onSignUpSuccess or onSignUpError; on success the
 * server's JSON is handed back to the caller as the activity result.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.SignUpDetail;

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

import androidx.fragment.app.FragmentActivity;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import core.base.app.api.country.CountryHelper;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.MyDatePicker;
import com.teltario.ia.asusapp.util.DialogUtil;
import core.base.app.LocalizedText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class SignUpDetailActivity extends BaseAppbarActivity implements SignUpDetailView, View.OnClickListener {

    protected MyDatePicker birthdayPicker;

    protected TextView birthdayView;
    protected ArrayAdapter<String> countryAdapter;
    protected Spinner countrySpinner;
    
    protected CheckBox receiveCheck;
    protected CheckBox privacyPolicy1Check;
    protected CheckBox privacyPolicy2Check;
    
    protected Button nextButton;
    
    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText password2Edit;
    private TextInputLayout accountLayout;
    private TextInputLayout passwordLayout;

    private final String TAG = "SignUpDetailActivity";
    private SignUpDetailPresenter presenter = new SignUpDetailPresenter();

    /**
     * Request code passed to startActivityForResult in start, so the caller can match this
     * screen's result in its onActivityResult.
     */
    public static int REQUEST_CODE = 100;

    public static void start(FragmentActivity activity) {
        Intent intent = new Intent(activity, SignUpDetailActivity.class);
        // With these flags, an existing instance of this screen in the task is reused and the
        // activities above it are cleared, rather than a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, REQUEST_CODE);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    protected void initViews() {
        accountLayout = findViewById(R.id.account_layout);
        passwordLayout = findViewById(R.id.pReg_p1_pw2_rl);
        
        accountEdit = findViewById(R.id.pReg_p1_account);
        passwordEdit = findViewById(R.id.pReg_p1_pw);
        password2Edit = findViewById(R.id.pReg_p1_pw2);
        
        countrySpinner = findViewById(R.id.country_spinner);
        birthdayView = findViewById(R.id.bir);
        
        receiveCheck = findViewById(R.id.receive_check);
        // Checked by default, so the registration sends "c_01" as "1" unless the user unticks it.
        receiveCheck.setChecked(true);
        
        privacyPolicy1Check = findViewById(R.id.privacy_policy_1);
        privacyPolicy2Check = findViewById(R.id.privacy_policy_2);
        
        nextButton = findViewById(R.id.pReg_p3_next);
        
        countryAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);
        // The spinner stays disabled until the presenter calls setCountry, and Next stays disabled
        // until isFormInvalid returns false.
        countrySpinner.setEnabled(false);
        nextButton.setEnabled(false);
    }

    protected void bindListeners() {
        nextButton.setOnClickListener(this);
        
        privacyPolicy1Check.setOnCheckedChangeListener(checkedChangeListener);
        privacyPolicy2Check.setOnCheckedChangeListener(checkedChangeListener);
        
        accountEdit.addTextChangedListener(inputWatcher);
        passwordEdit.addTextChangedListener(inputWatcher);
        password2Edit.addTextChangedListener(inputWatcher);
        // The birthday text is watched as well, so picking a date re-evaluates the Next button
        // just like typing does.
        birthdayView.addTextChangedListener(inputWatcher);
    }

    protected void setupPrivacyLinks() {
        // Runs 400 ms after the content is set. Until then birthdayPicker is null and onClick
        // ignores taps on the birthday field. onDestroy removes this callback if it is still
        // pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                privacyPolicy1Check.setText(LocalizedText.buildLinkText(getActivity(), presenter.getFirstPolicyText()), TextView.BufferType.SPANNABLE);
                privacyPolicy1Check.setMovementMethod(LinkMovementMethod.getInstance());

                privacyPolicy2Check.setText(LocalizedText.buildLinkText(getActivity(), presenter.getSecondPolicyText()), TextView.BufferType.SPANNABLE);
                privacyPolicy2Check.setMovementMethod(LinkMovementMethod.getInstance());

                birthdayPicker = new MyDatePicker(getActivity());
                birthdayPicker.setOnDateSetListener(birthdayListener);
                // Taps on the birthday field go to onClick under the R.id.bir case.
                birthdayView.setOnClickListener(SignUpDetailActivity.this);
                presenter.loadCountries();
            }
        }, 400);
    }

    @Override
    public void onContentChanged() {
        initViews();
        bindListeners();
        setupPrivacyLinks();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attached before setContentView so the presenter already has its view when the task
        // scheduled from onContentChanged calls loadCountries.
        presenter.attachView(this);
        setContentView(getLayoutResId());
    }

    protected int getLayoutResId() {
        return R.layout.signupdetail_activity;
    }
    
    @Override
    public void setCountries(ArrayList<String> countries) {
        // addAll appends to what the adapter already holds, so the index later given to setCountry
        // is a position in this combined list.
        countryAdapter.addAll(countries);
        countryAdapter.notifyDataSetChanged();
    }

    @Override
    public void setCountry(int index) {
        countrySpinner.setSelection(index);
        countrySpinner.setEnabled(true);
    }

    @Override
    public void showLoadingView() {
        componentManager.showLoading();
    }

    @Override
    public void dismissLoadingView() {
        componentManager.hideLoading();
    }
    
    private Handler handler = new Handler();

    /**
     * Builds the birthday text from the picker. DatePicker months are zero-based, hence the
     * increment: choosing 5 March 1990 gives getMonth() == 2 and the text "1990/3/5", with no zero
     * padding. This same text is sent as "birthdate" and fed back to setDate when the picker is
     * reopened.
     */
    private DatePickerDialog.OnClickListener birthdayListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (dialog instanceof DatePickerDialog) {
                DatePickerDialog _dialog = (DatePickerDialog) dialog;
                int year = _dialog.getDatePicker().getYear();
                int month = _dialog.getDatePicker().getMonth();
                month++;
                int day = _dialog.getDatePicker().getDayOfMonth();
                birthdayView.setText(year + "/" + month + "/" + day);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bir:
                if (birthdayPicker != null) {
                    // If setDate throws on the current text, the error is logged and the picker is
                    // still shown, so bad text in the field never blocks choosing a date.
                    try {
                        birthdayPicker.setDate(birthdayView.getText().toString());
                        birthdayPicker.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogTool.error(TAG, "birthday_listener", e);
                        birthdayPicker.show();
                    }
                }
                break;
            case R.id.pReg_p3_next:
                // Both checks are stored before the && so that both always run and the account and
                // password errors can show at the same time. Inlining them would let
                // short-circuiting skip the password check.
                boolean isAccountCorrectFormat = isEmailValid();
                boolean isPwCorrectFormat = isPasswordValid();
                
                if (isAccountCorrectFormat && isPwCorrectFormat) {
                    AnalyticsTracker.trackButtonClick("MemberCenter_Email_Summit_clicked_button", "MemberCenter/EmailReg/Summit");
                    presenter.signUp(buildRegisterParams());
                }
                break;
        }
    }

    /**
     * Checks only presence and consent: all three text fields non-empty, both policy boxes ticked
     * and a birthday chosen. E-mail format and password rules are checked only when Next is
     * pressed.
     */
    protected boolean isFormInvalid() {
        return getAccount().isEmpty()
                || getPassword().isEmpty()
                || getPassword2().isEmpty()
                || !privacyPolicy1Check.isChecked()
                || !privacyPolicy2Check.isChecked()
                || birthdayView.getText().toString().isEmpty();
    }

    protected JsonObject buildRegisterParams() {
        JsonObject inputParams = new JsonObject();
        // The spinner holds country names, and CountryHelper turns the selected name into the code
        // that is sent. The second password is not sent; it only serves the match check in
        // isPasswordValid.
        inputParams.addProperty("country", CountryHelper.getCountryCode(countrySpinner.getSelectedItem().toString()));
        inputParams.addProperty("c_01", receiveCheck.isChecked() ? "1" : "0");
        inputParams.addProperty("login", getAccount());
        inputParams.addProperty("birthdate", birthdayView.getText().toString());
        inputParams.addProperty("passwd", getPassword());
        return inputParams;
    }

    /**
     * Each getter returns "" if reading the field throws, so callers can use isEmpty and length
     * without null checks.
     */
    private String getAccount() {
        try {
            return accountEdit.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getPassword() {
        try {
            return passwordEdit.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getPassword2() {
        try {
            return password2Edit.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private boolean isEmailValid() {
        String email = getAccount();
        // matches() accepts the input only if the whole string matches the e-mail pattern.
        boolean isEmailValid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
        try {
            // The error text is always set, and setErrorEnabled decides whether it shows. If the
            // layout call throws, a message dialog is shown instead.
            accountLayout.setError(getActivity().getString(R.string.invalid_edittext_pattern));
            accountLayout.setErrorEnabled(!isEmailValid);
        } catch (Exception e) {
            DialogUtil.showMessage(this, R.string.invalid_edittext_pattern);
        }
        return isEmailValid;
    }
    
    private boolean isPasswordValid() {
        String pw1 = getPassword();
        String pw2 = getPassword2();
        // Both entries must be 8 to 25 characters long, inclusive. "abc12345" (8) passes this
        // step, while 7 or 26 characters fail. Length is checked first, so the mismatch error
        // appears only when both lengths are in range.
        if (pw1.length() < 8 || pw1.length() > 25 || pw2.length() < 8 || pw2.length() > 25) {
            try {
                passwordLayout.setError(getActivity().getString(R.string.setting_error1));
                passwordLayout.setErrorEnabled(true);
            } catch (Exception e) {
                DialogUtil.showMessage(this, R.string.setting_error1);
            }
            return false;
        } else {
            if (!pw1.equals(pw2)) {
                try {
                    passwordLayout.setError(getActivity().getString(R.string.setting_error));
                    passwordLayout.setErrorEnabled(true);
                } catch (Exception e) {
                    DialogUtil.showMessage(this, R.string.setting_error);
                }
                return false;

            } else {
                return true;
            }
        }
    }

    protected CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            LogTool.info(TAG, "onCheckedChanged", "isChecked: " + b);
            // Ticking or unticking either policy box re-checks the whole form.
            nextButton.setEnabled(!isFormInvalid());
        }
    };
    
    protected TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit hides the error states that Next may have set, so stale errors disappear
            // while the user corrects the input.
            accountLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(false);
            nextButton.setEnabled(!isFormInvalid());
        }
    };

    protected void submitRegistration() {
        presenter.signUp(buildRegisterParams());
    }

    @Override
    public void onSignUpSuccess(JsonObject jsonObject) {
        AnalyticsTracker.trackToast("RegSuccess_All_displayed_toast", "RegSuccess/All");
        Intent intent = new Intent();
        // The caller receives the server's response as a JSON string under the "signupJobj" extra,
        // together with RESULT_OK.
        intent.putExtra("signupJobj", jsonObject.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSignUpError(String code, String descr) {
        AnalyticsTracker.trackToast("MemberCenter_RegFailed_displayed_toast", "MemberCenter/RegFailed");
        // descr is compared with exact server texts; any other description falls through to the
        // generic registration error.
        if (descr.equals("This account already registered")) {
            DialogUtil.showMessage(this, R.string.register_repeat);
        } else if (descr.equals("EU GDPR user under 16")) {
            DialogUtil.showMessage(this, R.string.register_gdpr_years_error);
        } else {
            DialogUtil.showMessage(this, R.string.register_error);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, "MemberCenter-EmailReg");
    }

    @Override
    protected void onDestroy() {
        // Drops the pending 400 ms setup task, so it cannot run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Closes the date dialog when the screen leaves view, so it is not left open on a stopped
        // activity.
        if (null != birthdayPicker)
            birthdayPicker.dismiss();
        super.onStop();
    }

    @Override
    protected int getTitleResId() {
        return R.string.registermyasus_title;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }
}
