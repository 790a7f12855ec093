/*
 * Collects sign-up details in the setup wizard, either for a password account or for an OpenID
 * account whose email arrives in the launching Intent, and hands them as JSON to a
 * SignUpPresenter. onCreate reads the Intent and picks the mode before setContentView, because the
 * framework's onContentChanged callback then binds every view, fills the country spinner, wires
 * the listeners and starts a task that fetches privacy-policy URLs when they are missing. Text and
 * checkbox listeners keep the next button enabled only while isFormIncomplete is false. Tapping it
 * runs validateForm and, if that passes, sends buildSignUpJson to the presenter. The presenter
 * answers through the SignUpView callbacks, and on success the JSON is returned to the caller as
 * the activity result.
 */
package com.teltario.setupwizard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.LocalizedText;
import core.base.app.api.country.CountryHelper;
import core.base.app.settings.AppSettings;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.tasks.BackgroundTask;
import com.teltario.ia.asusapp.MyDatePicker;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.util.KeyboardHelper;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SUWSignUpDetail2Activity extends BaseSetupWizardActivity implements SignUpPresenter.SignUpView {
    private final String TAG = "SUWSignUpDetail2Activity";
    private EditText accountInput;
    private EditText openIdAccountInput;
    private EditText passwordInput;
    private EditText passwordConfirmInput;
    private TextView birthdayView;

    private Button nextButton;
    private CheckBox privacyCheckBox1;
    private CheckBox privacyCheckBox2;
    private CheckBox receiveCheckBox;
    private Spinner countrySpinner;

    private ArrayList<String> countryNames = new ArrayList<>();
    private MyDatePicker datePickerHelper;

    /**
     * Filled only in onCreate from the Intent extras, and read only in OpenID mode.
     */
    private String openIdUid;
    private String openIdEmail;
    /**
     * Decided in onCreate before the views are bound, then read by onContentChanged,
     * isFormIncomplete, validateForm and buildSignUpJson.
     */
    private boolean isOpenIdSignUp = false;

    /**
     * -1 means no country has been chosen yet; onContentChanged replaces it with the locale
     * default the first time it runs.
     */
    private int selectedCountryIndex = -1;

    private SignUpPresenter presenter = new SignUpPresenter();

    /**
     * Opens the picker preset to the date currently shown. If the text does not parse as
     * yyyy/MM/dd, for example before any date is picked, the exception is logged and the picker
     * opens with whatever date it already holds.
     */
    private View.OnClickListener birthClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (datePickerHelper != null) {
                try {
                    Date date = new SimpleDateFormat("yyyy/MM/dd").parse(birthdayView.getText().toString());
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    // Calendar.MONTH is zero-based, which is also what the picker takes, so it is
                    // passed through unchanged; Calendar.DATE is the day of the month.
                    datePickerHelper.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                    datePickerHelper.show();
                } catch (Exception e) {
                    LogTool.logError(TAG, "birthday_listener", e);
                    datePickerHelper.show();
                }
            }
        }
    };

    /**
     * Writes the picked date back in the same yyyy/MM/dd pattern the click listener parses, so
     * reopening the picker shows the saved date.
     */
    private DialogInterface.OnClickListener dateListener = new DialogInterface.OnClickListener() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only a DatePickerDialog has a DatePicker to read; any other dialog is ignored.
            if (dialog instanceof DatePickerDialog) {
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd");
                DatePickerDialog tmpDialog = (DatePickerDialog) dialog;

                Calendar newBirth = Calendar.getInstance();
                // The picker's month is zero-based like Calendar's, so no adjustment is needed.
                // The time-of-day fields keep the current time, but the formatter drops them.
                newBirth.set(tmpDialog.getDatePicker().getYear(), tmpDialog.getDatePicker().getMonth(), tmpDialog.getDatePicker().getDayOfMonth());
                birthdayView.setText(dateFormatter.format(newBirth.getTime()));
            }
        }
    };

    /**
     * Shared by both agreement checkboxes, so every toggle recomputes the next button state.
     */
    private CompoundButton.OnCheckedChangeListener  agreementCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            nextButton.setEnabled(!isFormIncomplete());
        }
    };

    /**
     * Attaches one watcher to the account, password and confirmation fields. It is only called in
     * password mode, because in OpenID mode only the checkboxes decide the button state.
     */
    private void addInputListeners() {
        LogTool.logTrace(TAG, "setListener", LogTool.InAndOut.In);

        TextWatcher textListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                nextButton.setEnabled(!isFormIncomplete());
            }
        };

        accountInput.addTextChangedListener(textListener);
        passwordInput.addTextChangedListener(textListener);
        passwordConfirmInput.addTextChangedListener(textListener);

        LogTool.logTrace(TAG, "setListener", LogTool.InAndOut.Out);
    }

    /**
     * True while the next button must stay disabled. In OpenID mode only the two checkboxes count;
     * otherwise the account, password and confirmation must also be non-empty. Length and matching
     * are left to validateForm, so a short password still enables the button.
     */
    private boolean isFormIncomplete() {
        if (isOpenIdSignUp) {
            return !(privacyCheckBox1.isChecked() && privacyCheckBox2.isChecked());
        } else {
            return accountInput.getText().toString().isEmpty()
                    || passwordInput.getText().toString().isEmpty()
                    || passwordConfirmInput.getText().toString().isEmpty()
                    || !(privacyCheckBox1.isChecked() && privacyCheckBox2.isChecked());
        }
    }

    /**
     * Runs on tap and shows the first rule that fails. Password mode checks, in order: empty
     * account, then a password length outside 8 to 25 inclusive (7 characters fails, 25 passes),
     * then a password that differs from the confirmation. Both modes then require a spinner
     * position other than -1 and a checked agreement box; the last check returns false without
     * showing a message.
     */
    private boolean validateForm() {
        if (!isOpenIdSignUp) {
            if (accountInput.getText().toString().isEmpty()) {
                DialogUtil.showMessage(this, R.string.setting_null);
                return false;
            } else if (passwordInput.getText().toString().length() < 8 || passwordInput.getText().toString().length() > 25) {
                DialogUtil.showMessage(this, R.string.setting_error1);
                return false;
            } else if (!passwordInput.getText().toString().equals(passwordConfirmInput.getText().toString())) {
                DialogUtil.showMessage(this, R.string.setting_error);
                return false;
            }
        }

        if (countrySpinner.getSelectedItemPosition() < 0) {
            DialogUtil.showMessage(this, R.string.setting_modify_5);
            return false;
        } else if (!(privacyCheckBox1.isChecked() || privacyCheckBox2.isChecked())) {
            return false;
        }

        return true;
    }

    /**
     * Wraps the privacy_policy phrase inside the localized agreement sentence in an anchor that
     * points at the current locale's policy URL. If the sentence does not contain the phrase,
     * replace leaves it unchanged and no link appears.
     */
    public String getPrivacyPolicyText() {
        String text = getString(R.string.privacy_policy);
        String url = AppSettings.getPrivacyPolicyUrl(locale);

        return getString(R.string.agree_asus_privacy_policy).replace(text, buildLink(text, url));
    }

    /**
     * Produces a raw HTML anchor with an unquoted href; makeUrlsClickable later parses it through
     * LocalizedText.fromHtml.
     */
    private String buildLink(String text, String url) {
        return "<a href=" + url + ">" + text + "</a>";
    }

    /**
     * Builds the second agreement sentence the same way as getPrivacyPolicyText, but with a fixed
     * URL and the same privacy_policy phrase as link text.
     */
    public String getWebStoragePolicyText() {
        String text = getString(R.string.privacy_policy);
        String url = "https://service.cloud-drive.example/privacy/";

        return getString(R.string.agree_asuswebstorage_privacy_policy).replace(text, buildLink(text, url));
    }

    /**
     * Finds the current locale's country code in CountryHelper.getCountries(), ignoring case, and
     * falls back to position 0 when nothing matches. The index is applied to a spinner built from
     * getCountryNames(), so the code relies on the two lists sharing the same order.
     */
    private int findDefaultCountryIndex() {
        String defaultCountry = AppSettings.getCountryCode(AppSettings.getCurrentLocale());

        for (int i = 0; i < CountryHelper.getCountries().size(); ++i) {
            if (CountryHelper.getCountries().get(i).code.equalsIgnoreCase(defaultCountry)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Builds the request body: the country code of the selected spinner name, c_01 as "1" or "0"
     * from the receive checkbox, and the birthdate text as shown. It then adds either the OpenID
     * login and uid with openid_type "GM", or the account and password. Any exception part-way is
     * printed, and the partly filled object is still returned.
     */
    private JsonObject buildSignUpJson() {
        JsonObject jObj = new JsonObject();
        try {
            jObj.addProperty("country", CountryHelper.getCountryCode(countryNames.get(countrySpinner.getSelectedItemPosition())));
            jObj.addProperty("c_01", receiveCheckBox.isChecked() ? "1" : "0");
            jObj.addProperty("birthdate", birthdayView.getText().toString());
            if (isOpenIdSignUp) {
                jObj.addProperty("login", openIdAccountInput.getText().toString());
                jObj.addProperty("openid_type", "GM");
                jObj.addProperty("openid_uid", openIdUid);
            } else {
                jObj.addProperty("login", accountInput.getText().toString());
                jObj.addProperty("passwd", passwordInput.getText().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jObj;
    }

    @Override
    public void showLoadingView() {
        componentHelper.showLoading();
    }

    @Override
    public void dismissLoadingView() {
        componentHelper.hideLoading();
    }

    /**
     * Returns the response under "signupJobj" with RESULT_OK and closes, so the caller that
     * launched with request code 98 or 99 gets it as the activity result.
     */
    @Override
    public void onRegisterSuccess(JsonObject jsonObject) {
        Intent intent = new Intent();
        intent.putExtra("signupJobj", jsonObject.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Maps two exact server messages to dedicated strings; any other message, whatever resCode is,
     * shows the generic error.
     */
    @Override
    public void onRegisterFailed(String resCode, String resMsg) {
        if (resMsg.equals("This account already registered")) {
            DialogUtil.showMessage(this, R.string.register_repeat);
        } else if (resMsg.equals("EU GDPR user under 16")) {
            DialogUtil.showMessage(this, R.string.register_gdpr_years_error);
        } else {
            DialogUtil.showMessage(this, R.string.register_error);
        }
    }

    // Spinner item layout depends on the device type
    private int getSpinnerLayoutRes() {
        // deviceType 1 and 2 each pick their own item layout; any other value gets the default
        // one.
        switch (deviceType) {
            case 1:
                return R.layout.suw_spinner_layout_zf7;

            case 2:
                return R.layout.suw_spinner_layout_go;

            default:
                return R.layout.suw_spinner_layout;
        }
    }

    /**
     * Called by the framework from setContentView, so it runs after onCreate has set the mode
     * fields, and it binds the views before any listener can fire.
     */
    @Override
    public void onContentChanged() {
        receiveCheckBox = findViewById(R.id.receive_check);
        // Starts checked, so c_01 is sent as "1" unless the user unticks it.
        receiveCheckBox.setChecked(true);
        privacyCheckBox1 = findViewById(R.id.privacy_policy_1);
        privacyCheckBox2 = findViewById(R.id.privacy_policy_2);
        nextButton = findViewById(R.id.pReg_p3_next);
        accountInput = findViewById(R.id.pReg_p1_account);
        openIdAccountInput = findViewById(R.id.pReg_p1_account_openid);
        // In OpenID mode the email is shown read-only; buildSignUpJson sends it as the login.
        if (isOpenIdSignUp) {
            openIdAccountInput.setText(openIdEmail);
            openIdAccountInput.setEnabled(false);
        }
        passwordInput = findViewById(R.id.pReg_p1_pw);
        passwordConfirmInput = findViewById(R.id.pReg_p1_pw2);
        countrySpinner = findViewById(R.id.country_spinner);
        countryNames = CountryHelper.getCountryNames();
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(activity, getSpinnerLayoutRes(), countryNames);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);
        birthdayView = findViewById(R.id.bir);

        // Keeps an index that is already set if this callback runs again; only the first run looks
        // up the locale default.
        if (selectedCountryIndex == -1) {
            selectedCountryIndex = findDefaultCountryIndex();
            countrySpinner.setSelection(selectedCountryIndex);
        } else {
            countrySpinner.setSelection(selectedCountryIndex);
        }

        // The second agreement uses a fixed URL, so its text is set right away; the first one
        // waits for SignUpTask to make sure a policy URL exists.
        privacyCheckBox2.setText(makeUrlsClickable(getWebStoragePolicyText()), TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is needed for the ClickableSpans to receive taps inside the checkbox
        // text.
        privacyCheckBox2.setMovementMethod(LinkMovementMethod.getInstance());

        LinearLayout normalSignUpForm = findViewById(R.id.normal_signup_layout);
        LinearLayout openIdSignUpForm = findViewById(R.id.openid_signup_layout);
        if (isOpenIdSignUp) {
            normalSignUpForm.setVisibility(View.GONE);
            openIdSignUpForm.setVisibility(View.VISIBLE);
            // OpenID mode has no text watchers, so the state is computed once here. Password mode
            // starts disabled because its fields are empty.
            nextButton.setEnabled(!isFormIncomplete());
        } else {
            normalSignUpForm.setVisibility(View.VISIBLE);
            openIdSignUpForm.setVisibility(View.GONE);
            nextButton.setEnabled(false);
            addInputListeners();
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateForm()) {
                    presenter.register(buildSignUpJson());
                }
            }
        });

        birthdayView.setOnClickListener(birthClickListener);
        privacyCheckBox1.setOnCheckedChangeListener(agreementCheckChangeListener);
        privacyCheckBox2.setOnCheckedChangeListener(agreementCheckChangeListener);

        // For deviceType other than 2, the navbar next button is hidden and back calls
        // onBackPressed. Back is also hidden when deviceType is 1. Null checks allow layouts
        // without these buttons.
        if (deviceType != 2) {
            Button back = findViewById(R.id.suw_navbar_back);
            Button next = findViewById(R.id.suw_navbar_next);

            if (back != null) {
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

                if (deviceType == 1) {
                    back.setVisibility(View.GONE);
                }
            }

            if (next != null) {
                next.setVisibility(View.GONE);
            }
        }

        // Uses a new single-thread executor on each run; shutdown() refuses later submissions but
        // does not cancel work already given to it.
        SignUpTask signUpTask = new SignUpTask();
        ExecutorService signUpExecutor = Executors.newSingleThreadExecutor();
        signUpTask.executeOnExecutor(signUpExecutor);
        signUpExecutor.shutdown();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Attached before any view can trigger register, and detached in onDestroy.
        presenter.attachView(this);
        datePickerHelper = new MyDatePicker(this);
        datePickerHelper.setOnDateSetListener(dateListener);

        // The presence of the openid_email extra selects OpenID mode. This must come before
        // setContentView, because onContentChanged reads these fields.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("openid_email") != null) {
            isOpenIdSignUp = true;
            openIdUid = getIntent().getStringExtra("openid_uid");
            openIdEmail = getIntent().getStringExtra("openid_email");
        }

        setContentView(theme.signUpDetail2);
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        KeyboardHelper.hideKeyboard(activity);
        super.onPause();
    }

    /**
     * Request code 98 here versus 99 in start() lets the caller tell the OpenID flow apart from
     * the password flow when the result arrives.
     */
    public static void startForOpenId(Activity activity, String loginType, String uid, String email) {
        Intent intent = new Intent(activity, SUWSignUpDetail2Activity.class);
        intent.putExtra("openid_type", loginType);
        intent.putExtra("openid_uid", uid);
        intent.putExtra("openid_email", email);
        activity.startActivityForResult(intent, 98);
        activity.overridePendingTransition(R.anim.sud_slide_back_in, R.anim.sud_slide_back_out);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SUWSignUpDetail2Activity.class);
        activity.startActivityForResult(intent, 99);
        activity.overridePendingTransition(R.anim.sud_slide_back_in, R.anim.sud_slide_back_out);
    }

    // Replaces URL spans with spans that open the link inside the setup wizard
    private SpannableStringBuilder makeUrlsClickable(String inputText) {
        // The cast relies on LocalizedText.fromHtml returning a SpannableStringBuilder.
        SpannableStringBuilder spannableString = (SpannableStringBuilder) LocalizedText.fromHtml(inputText);

        int end = spannableString.length();
        // Each URLSpan is swapped for a ClickableSpan over the same range, so a tap opens the link
        // in SUWWebActivity inside the wizard. An empty URL shows the link-unavailable message
        // instead.
        for (final URLSpan span : spannableString.getSpans(0, end, URLSpan.class)) {
            int ostart = spannableString.getSpanStart(span);
            int oend = spannableString.getSpanEnd(span);

            // The original span is removed first, so only the new span handles the tap.
            spannableString.removeSpan(span);

            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    String url = span.getURL();

                    if (TextUtils.isEmpty(url)) {
                        DialogUtil.showLinkUnavailable(activity);
                    } else {
                        SUWWebActivity.start(activity, url);
                    }
                }
            }, ostart, oend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * Shows the loading view and, off the main flow, fetches policy URLs only when the current
     * locale has none. It then always hides the loading view and sets the first agreement text,
     * whether or not the fetch failed.
     */
    private class SignUpTask extends BackgroundTask<Void, Exception> {
        @Override
        protected void onPreExecute() {
            showLoadingView();
        }

        @Override
        protected Exception doInBackground(Void value) {
            if (TextUtils.isEmpty(AppSettings.getPrivacyPolicyUrl(AppSettings.getCurrentLocale()))) {
                try {
                    AppSettings.fetchPrivacyPolicyUrls();
                } catch (Exception error) {
                    error.printStackTrace();
                    return error;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception error) {
            dismissLoadingView();
            // The returned error is not checked here; if the URL is still empty, the span's
            // empty-URL branch covers the tap.
            updatePrivacyText();
        }

        private void updatePrivacyText() {
            privacyCheckBox1.setText(makeUrlsClickable(getPrivacyPolicyText()), TextView.BufferType.SPANNABLE);
            privacyCheckBox1.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
