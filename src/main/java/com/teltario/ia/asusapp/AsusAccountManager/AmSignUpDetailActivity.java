/*
 * E-mail sign-up form that returns the registered account to the activity that started it. Views
 * and listeners are wired as soon as the layout is set; policy links, the birthday picker and the
 * country list follow 400 ms later through a Handler. Every edit, check or date change recomputes
 * whether Next is enabled: account, both passwords, both policy boxes and birthday must be filled.
 * Next validates the e-mail and password rules, sends a JSON form to SignUpDetailPresenter, and on
 * success finishes with RESULT_OK and that JSON in the "signupJobj" extra.
 */
package com.teltario.ia.asusapp.AsusAccountManager;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.api.country.CountryHelper;
import core.base.app.settings.AppSettings;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.MyDatePicker;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.Phone.MemberCenter.SignUpDetail.SignUpDetailPresenter;
import com.teltario.ia.asusapp.Phone.MemberCenter.SignUpDetail.SignUpDetailView;
import com.teltario.ia.asusapp.util.DialogUtil;
import core.base.app.LocalizedText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Locale;

public class AmSignUpDetailActivity extends BaseAppbarActivity implements SignUpDetailView, View.OnClickListener {

    private final String logTag = "AccountManagerSignUpDetailActivity";
    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText password2Edit;
    protected Spinner countrySpinner;
    protected CheckBox receiveCheck;
    protected CheckBox privacyCheck1;
    protected CheckBox privacyCheck2;
    protected TextView birthdayView;
    protected Button nextButton;
    private TextInputLayout accountLayout;
    private TextInputLayout password2Layout;
    /**
     * Used by start() as the request code and compared by the calling activity when the result
     * returns.
     */
    public static int signUpRequestCode = 2000;
    private SignUpDetailPresenter presenter = new SignUpDetailPresenter();

    /**
     * Shared by both policy check boxes.
     */
    protected CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            LogTool.info(logTag, "onCheckedChanged", "isChecked: " + isChecked);
            nextButton.setEnabled(!isFormIncomplete());
        }
    };
    protected TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        // Any edit clears the error shown on the account and second password fields, so an old
        // validation message disappears as soon as the user types.
        @Override
        public void afterTextChanged(Editable editable) {
            accountLayout.setErrorEnabled(false);
            password2Layout.setErrorEnabled(false);
            nextButton.setEnabled(!isFormIncomplete());
        }
    };
    /**
     * Stays null until the delayed setup runs, so onStop and onClick check for null first.
     */
    protected MyDatePicker birthdayPicker;
    protected CountryAdapter countryAdapter;

    /**
     * Created on the UI thread with the activity, so posted runnables run there; pending ones are
     * removed in onDestroy.
     */
    private Handler handler = new Handler();

    private boolean validateEmail() {
        String val = getAccount();
        boolean isEmail = Patterns.EMAIL_ADDRESS.matcher(val).matches();
        try {
            accountLayout.setError(getResources().getString(R.string.invalid_edittext_pattern));
            // If the layout calls fail, the same message is shown as a dialog instead.
            accountLayout.setErrorEnabled(!isEmail);
        } catch (Exception e) {
            DialogUtil.showMessage(this, R.string.invalid_edittext_pattern);
        }
        return isEmail;
    }

    private boolean validatePasswords() {
        String pw = getPassword();
        String pw2 = getPassword2();
        // Both passwords must be 8 to 25 characters inclusive: 7 characters fails, 25 passes; this
        // check comes first, so a short mismatched pair gets the length message.
        if(pw.length() < 8 || pw.length() > 25 || pw2.length() < 8 || pw2.length() > 25) {
            try {
                password2Layout.setError(getResources().getString(R.string.setting_error1));
                password2Layout.setErrorEnabled(true);
            } catch (Exception e) {
                DialogUtil.showMessage(this, R.string.setting_error1);
            }
            return false;
        }
        if(!pw.equals(pw2)) {
            try {
                password2Layout.setError(getResources().getString(R.string.setting_error));
                password2Layout.setErrorEnabled(true);
            } catch (Exception e) {
                DialogUtil.showMessage(this, R.string.setting_error);
            }
            return false;
        }
        return true;
    }

    private void initDelayedViews() {
        // Delays the policy texts, date picker and country loading by 400 ms; onDestroy cancels
        // the runnable if it has not yet run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                privacyCheck1.setText(LocalizedText.buildLinkText(AmSignUpDetailActivity.this
                        , presenter.getFirstPolicyText()), TextView.BufferType.SPANNABLE);
                privacyCheck1.setMovementMethod(LinkMovementMethod.getInstance());
                privacyCheck2.setText(LocalizedText.buildLinkText(AmSignUpDetailActivity.this
                        , presenter.getSecondPolicyText()), TextView.BufferType.SPANNABLE);
                privacyCheck2.setMovementMethod(LinkMovementMethod.getInstance());

                birthdayPicker = new MyDatePicker(AmSignUpDetailActivity.this);
                birthdayPicker.setOnDateSetListener(dateSetListener);
                birthdayView.setOnClickListener(AmSignUpDetailActivity.this);

                // Countries arrive through setCountries, and setCountry selects an entry and
                // enables the spinner.
                presenter.loadCountries();

            }
        },400);
    }

    /**
     * On any failure the getters return an empty string, which isFormIncomplete treats as a
     * missing field.
     */
    private String getAccount() {
        try {
            return accountEdit.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getPassword2() {
        try {
            return password2Edit.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getPassword() {
        try {
            return passwordEdit.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Opens the form for a result under signUpRequestCode with a fade transition.
     */
    public static void start(Activity context) {
        context.startActivityForResult(new Intent(context, AmSignUpDetailActivity.class), signUpRequestCode);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected Locale getLocale() {
        return AppSettings.getLocale();
    }

    protected int getLayoutId() {
        return R.layout.am_signupdetail_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.attachView(this);
        // The presenter is attached before setContentView, because setting the content calls
        // onContentChanged, which wires everything up.
        setContentView(getLayoutId());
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

    /**
     * Country and the newsletter box are not required; every other field and both policy boxes
     * are.
     */
    protected boolean isFormIncomplete() {
        return
                getAccount().isEmpty() ||
                getPassword().isEmpty() ||
                getPassword2().isEmpty() ||
                !privacyCheck1.isChecked() ||
                !privacyCheck2.isChecked() ||
                birthdayView.getText().toString().isEmpty();
    }

    /**
     * The country name shown in the spinner is turned into a code, the newsletter box becomes "1"
     * or "0", and the birthday is sent as displayed, for example "1990/3/7".
     */
    protected JsonObject buildSignUpJson() {
        JsonObject jobj = new JsonObject();
        jobj.addProperty("country", CountryHelper.getCountryCode(countrySpinner.getSelectedItem().toString()));
        jobj.addProperty("c_01", receiveCheck.isChecked() ? "1" : "0");
        jobj.addProperty("login", getAccount());
        jobj.addProperty("birthdate", birthdayView.getText().toString());
        // The second password field is used; after validatePasswords passes it equals the first.
        jobj.addProperty("passwd", getPassword2());
        return jobj;
    }

    @Override
    public void showLoadingView() {
        componentManager.showLoading();
    }

    @Override
    public void setCountry(int i) {
        countrySpinner.setSelection(i);
        countrySpinner.setEnabled(true);
    }

    protected void bindViews() {
        accountLayout = ((TextInputLayout)findViewById(R.id.account_layout));
        password2Layout = ((TextInputLayout) findViewById(R.id.pReg_p1_pw2_rl));
        accountEdit = ((EditText) findViewById(R.id.pReg_p1_account));
        passwordEdit = ((EditText) findViewById(R.id.pReg_p1_pw));
        password2Edit = ((EditText) findViewById(R.id.pReg_p1_pw2));
        countrySpinner = ((Spinner)findViewById(R.id.country_spinner));
        birthdayView = ((TextView)findViewById(R.id.bir));
        receiveCheck = (CheckBox)findViewById(R.id.receive_check);
        // The newsletter box starts checked.
        receiveCheck.setChecked(true);
        privacyCheck1 = (CheckBox)findViewById(R.id.privacy_policy_1);
        privacyCheck2 = (CheckBox)findViewById(R.id.privacy_policy_2);
        nextButton = ((Button)findViewById(R.id.pReg_p3_next));

        countryAdapter = new CountryAdapter(this);
        countrySpinner.setAdapter(countryAdapter);
        // The spinner stays disabled until setCountry picks an entry.
        countrySpinner.setEnabled(false);

        // Next starts disabled and is enabled only by the listeners once the form is complete.
        nextButton.setEnabled(false);
    }

    protected void bindListeners() {
        nextButton.setOnClickListener(this);
        privacyCheck1.setOnCheckedChangeListener(checkedListener);
        privacyCheck2.setOnCheckedChangeListener(checkedListener);
        accountEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);
        password2Edit.addTextChangedListener(textWatcher);
        birthdayView.addTextChangedListener(textWatcher);
    }

    /**
     * Views must be found before listeners are added, since the listeners read those fields, and
     * the delayed setup comes last.
     */
    @Override
    public void onContentChanged() {
        bindViews();
        bindListeners();
        initDelayedViews();
    }

    @Override
    protected void onStop() {
        // Closes an open date picker when the activity stops.
        if(birthdayPicker != null) {
            birthdayPicker.dismiss();
        }
        super.onStop();
    }

    protected void submitSignUp() {
        presenter.signUp(buildSignUpJson());
    }

    @Override
    public void dismissLoadingView() {
        componentManager.hideLoading();
    }

    @Override
    public void onSignUpError(String errorType, String message) {
        // An empty error type means no specific reason, so the generic error is shown; otherwise
        // the presenter's message is displayed as is.
        if (errorType.isEmpty()) {
            DialogUtil.showError(this);
        } else {
            DialogUtil.showText(this, message);
        }
    }

    @Override
    public void onSignUpSuccess(JsonObject signUps) {
        Intent intent = new Intent();
        // The calling activity parses this extra and reads its login and passwd fields to sign in.
        intent.putExtra("signupJobj", signUps.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void setCountries(ArrayList<String> countryNames) {
        // Appends the names to the adapter already set on the spinner and refreshes it.
        countryAdapter.addAll(countryNames);
        countryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pReg_p3_next:
                // Both checks run before the test, so the e-mail and password errors can show
                // together.
                boolean isEmail = validateEmail();
                boolean isPassword = validatePasswords();
                if(isEmail && isPassword) {
                    submitSignUp();
                }
                break;
                case R.id.bir:
                    // If the current text cannot be set on the picker, for example before a date
                    // was chosen, the error is logged and the picker opens without it.
                    if(birthdayPicker != null)
                        try {
                            birthdayPicker.setDate(birthdayView.getText().toString());
                            birthdayPicker.show();
                        } catch (Exception e) {
                            LogTool.error(logTag, "birthday_listener", e);
                            birthdayPicker.show();
                            }
                    break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending delayed setup so it never touches views after destroy.
        handler.removeCallbacksAndMessages(null);
        presenter.detachView();
        super.onDestroy();
    }

    /**
     * Applies only to DatePickerDialog; the picker month is zero-based, so 7 March 1990 reads as
     * month 2 and becomes "1990/3/7", with no zero padding.
     */
    private DialogInterface.OnClickListener dateSetListener = new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            if(dialogInterface instanceof DatePickerDialog) {
                DatePickerDialog dialog = (DatePickerDialog) dialogInterface;
                int year = dialog.getDatePicker().getYear()
                        , month = dialog.getDatePicker().getMonth() + 1
                        , day = dialog.getDatePicker().getDayOfMonth();
                String dateText = year + "/" + month + "/" + day;
                birthdayView.setText(dateText);
            }
        }
    };
}
