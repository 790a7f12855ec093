/*
 * Collects sign-up details in one of two modes picked from the launching intent's action: an email
 * mode that asks for an email, a password and its confirmation, and an OpenID mode that shows a
 * locked, prefilled email and needs only the two agreement checkboxes. The static start methods
 * launch it for a result. onCreate sets the mode before setContentView, so onContentChanged, which
 * binds views and listeners, already knows which layout to show. Watchers on the fields and
 * checkboxes keep the submit button enabled only while isFormIncomplete is false, and the button
 * runs validateForm before handing the data to SignUpPresenter, whose callbacks either return a
 * result intent or show error toasts. A background task fetches region info when no terms URL is
 * known, then fills in the terms link.
 */
package com.teltario.myasussuwmodule;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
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

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.teltario.ia.asusapp.tasks.BackgroundTask;
import common.core.app.DeviceInfo;
import core.base.app.LocalizedText;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import core.base.app.api.country.Country;
import core.base.app.api.country.CountryHelper;
import dialog.CountryPickerDialog;
import json.JsonData;
import core.base.app.settings.AppSettings;
import com.teltario.ia.asusapp.util.KeyboardHelper;
import com.teltario.ia.asusapp.util.ToastUtil;

public class SUWSignUpDetail2Activity extends BaseSetupWizardActivity implements SignUpPresenter.SignUpView {
    private final String tag = "SUWSignUpDetail2Activity";
    /**
     * Created in the constructor, attached to this view in onCreate and detached in onDestroy, so
     * its callbacks only reach this activity while it exists.
     */
    private final SignUpPresenter signUpPresenter;
    private EditText emailEditText, passwordEditText, confirmPasswordEditText;
    private EditText openIdEmailEditText; // OpenID 信箱輸入框
    private CheckBox newsletterCheckBox, termsCheckBox, privacyCheckBox;
    private Button submitButton;
    private Spinner countrySpinner;
    private CountryPickerDialog regionDialog;
    private TextView regionTextView, termsTextView, privacyTextView;
    /**
     * Set only in onCreate from the intent action. It chooses the visible layout, which checks run
     * in isFormIncomplete and validateForm, which presenter call submit makes, and the action put
     * on the result intent.
     */
    private boolean isOpenIdSignUp = false;
    /**
     * Read from the openid_uid and openid_email extras; the uid goes to signUpWithOpenId and the
     * email is prefilled into the locked email field.
     */
    private String openIdUid, openIdEmail; // 從啟動 Activity 傳入的 OpenID 資訊

    // 支援國家清單
    private ArrayList countryList = new ArrayList<>();
    /**
     * -1 means no index has been chosen yet, so onContentChanged picks the locale's country; any
     * other value is reapplied to the spinner as is.
     */
    private int selectedCountryIndex = -1;

    public SUWSignUpDetail2Activity() {
        signUpPresenter = new SignUpPresenter();
    }

    /**
     * Preselects the region currently shown so the dialog opens on it.
     */
    private final View.OnClickListener regionClickListener = v -> {
        if (regionDialog != null) {
            regionDialog.setSelected(regionTextView.getText().toString());
            regionDialog.show();
        }
    };

    /**
     * The picked name becomes the region text, which submit sends as the region argument.
     */
    private final DialogInterface.OnClickListener regionPickListener = (dialog, which) -> {
        if (dialog instanceof CountryPickerDialog) {
            CountryPickerDialog pickerDialog = (CountryPickerDialog) dialog;
            regionTextView.setText(pickerDialog.getSelected());
        }
    };

    /**
     * Shared by the terms and privacy checkboxes so that toggling either one re-evaluates the
     * button.
     */
    private final CompoundButton.OnCheckedChangeListener formChangeListener = (buttonView, isChecked) -> {
        // 根據模式決定檢查哪些欄位，並更新按鈕狀態
        submitButton.setEnabled(!isFormIncomplete());
    };

    // 檢查表單是否完整 (包含條款檢查)
    private boolean isFormIncomplete() {
        // Only presence is checked here; length and match rules wait for validateForm, so an
        // 8-character limit is not enforced until submit.
        if (isOpenIdSignUp) {
            // OpenID 模式：只需條款檢查
            return !(termsCheckBox.isChecked() && privacyCheckBox.isChecked());
        }
        else {
            // 一般 Email 註冊模式：需要檢查所有欄位
            return emailEditText.getText().toString().isEmpty() ||
                   passwordEditText.getText().toString().isEmpty() ||
                   confirmPasswordEditText.getText().toString().isEmpty() ||
                   !(termsCheckBox.isChecked() && privacyCheckBox.isChecked());
        }
    }

    // 提交前驗證 (包含 Spinner 檢查)
    private boolean validateForm() {
        // Checks run in order, and the first failure shows its toast and stops.
        if (!isOpenIdSignUp) { // 只有 Email 模式需要驗證信箱與密碼
            // 1. 驗證信箱不能為空
            if (emailEditText.getText().toString().isEmpty()) {
                ToastUtil.showToast(this, R.string.email_empty);
                return false;
            }

            // 2. 驗證密碼長度
            if (passwordEditText.getText().toString().length() < 8 || passwordEditText.getText().toString().length() > 25) {
                // Reached for lengths below 8 or above 25, so 8 and 25 pass while 7 and 26 fail;
                // the toast joins the invalid text with the length hint.
                ToastUtil.showToast(this, getString(R.string.password_invalid) + getString(R.string.password_length_hint));
                return false;
            }

            // 3. 驗證兩次密碼是否一致
            if (!passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
                ToastUtil.showToast(this, R.string.password_mismatch);
                return false;
            }
        }

        // 4. 所屬地檢查 (兩種模式都需要)
        if (countrySpinner.getSelectedItemPosition() < 0) {
            ToastUtil.showToast(this, R.string.country_not_selected);
            return false;
        }

        // 5. 條款檢查 (兩種模式都需要)
        if (!termsCheckBox.isChecked() && !privacyCheckBox.isChecked()) {
            // Fails only when both boxes are unchecked, and shows no toast.
            return false;
        }

        return true;
    }

    /**
     * Wraps key in an anchor tag pointing at value, for the string replacements below; linkifyUrls
     * later turns the anchor into a clickable span.
     */
    private String buildLink(String key, String value) {
        return "<a href=" +value +">" +key +"</a>";
    }

    public String getTermsText() {
        String keyS = getString(R.string.link_text);
        // Replaces the link_text placeholder inside the terms string with an anchor to the terms
        // URL for region. If that URL is empty, the anchor has an empty href and a click shows the
        // no-response toast.
        String spec = getString(R.string.terms_of_use).replace(keyS, buildLink(keyS, AppSettings.getTermsUrl(region)));
        return spec;
    }

    public String getPrivacyText() {
        String keyS = getString(R.string.link_text);
        String dataRetentionSpec = "https://service.vendor.example/privacy/";
        // Same replacement as the terms text, but with a fixed privacy address.
        String spec = getString(R.string.privacy_policy).replace(keyS, buildLink(keyS, dataRetentionSpec));
        return spec;
    }

    private int findDefaultCountryIndex() {
        // Compares the locale's country code case-insensitively with each Country code and returns
        // the first match, or 0 when none match. The index is applied to the spinner built from
        // getCountryNames, so both lists are expected in the same order.
        String currCountry = AppSettings.getCurrentLocale().getCountry();
        for (int i=0; i<CountryHelper.getCountries().size(); i++) {
            Country item = (Country) CountryHelper.getCountries().get(i);
            if (item.code.equalsIgnoreCase(currCountry)) {
                return i;
            } 
        }
        return 0;
    }

    // 依裝置類型與系統夜間模式決定對話框的主題模式
    private int getThemeForNightMode(int basicActivityDeviceTheme) {
        // Device theme 4 always yields 2; for other themes, night mode yes yields 2 and anything
        // else yields 3.
        int nightMode = ((UiModeManager) getSystemService(Context.UI_MODE_SERVICE)).getNightMode();
        if (basicActivityDeviceTheme == 4)
            return 2;
        return nightMode == UiModeManager.MODE_NIGHT_YES ? 2 : 3;
    }

    public static void startOpenIdSignUp(Activity activity, ActivityResultLauncher<Intent> resultLauncher,
                                         String type, String uid, String email) {
        Intent intent = new Intent(activity, com.teltario.myasussuwmodule.SUWSignUpDetail2Activity.class);
        // onCreate matches this action to switch into OpenID mode.
        intent.setAction("ACTION_OPENID_SIGNUP");
        intent.putExtra("openid_type", type);
        intent.putExtra("openid_uid", uid);
        intent.putExtra("openid_email", email);
        // Launching through the launcher lets the setResult in onSignUpSuccess reach the caller.
        resultLauncher.launch(intent);
        activity.overridePendingTransition(R.anim.transition_enter, R.anim.transition_exit);
    }

    public static void startEmailSignUp(Activity activity, ActivityResultLauncher<Intent> resultLauncher) {
        Intent intent = new Intent(activity, com.teltario.myasussuwmodule.SUWSignUpDetail2Activity.class);
        intent.setAction("ACTION_EMAIL_SIGNUP");
        resultLauncher.launch(intent);
        activity.overridePendingTransition(R.anim.transition_enter_alt, R.anim.transition_exit_alt);
    }

    private SpannableStringBuilder linkifyUrls(String html) {
        // The cast assumes fromHtml returns a SpannableStringBuilder; setSpan and removeSpan below
        // need a mutable spannable.
        SpannableStringBuilder spannable = (SpannableStringBuilder) LocalizedText.fromHtml(html);
        final int length = spannable.length();

        // 尋找所有 URLSpan
        for (final URLSpan span : spannable.getSpans(0, length, URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);

            // 先移除原本的 URLSpan，改由內建網頁頁面開啟連結
            spannable.removeSpan(span);

            // Puts a ClickableSpan over the same start and end range, so the link text opens
            // SUWWebActivity instead of following the URLSpan's default handling.
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // span is captured from the loop, so each clickable range keeps its own URL.
                    String url = span.getURL();
                    if (TextUtils.isEmpty(url))
                        ToastUtil.showNoResponseToast(activity);
                    else
                        SUWWebActivity.openUrl(activity, url);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        }
        return spannable;
    }

    /**
     * One watcher is shared by the three email-mode fields; it is attached only in email mode.
     */
    private void setupTextWatchers() {
        LogTool.trace(tag, "setListener", LogTool.InAndOut.In);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so clearing any field disables the button again.
                submitButton.setEnabled(!isFormIncomplete());
            }
        };
        emailEditText.addTextChangedListener(textWatcher);
        passwordEditText.addTextChangedListener(textWatcher);
        confirmPasswordEditText.addTextChangedListener(textWatcher);

        LogTool.trace(tag, "setListener", LogTool.InAndOut.Out);
    }

    @Override
    public void showLoadingView() {
        loadingController.show();
    }

    @Override
    public void dismissLoadingView() {
        loadingController.dismiss();
    }

    @Override
    public void onSignUpSuccess(JsonData signupJobj) {
        // 返回成功結果給啟動的 Activity
        Intent resultIntent = new Intent();
        // The result carries the response JSON as a string and an action matching the mode, so the
        // caller can tell which flow finished.
        resultIntent.putExtra("signupJobj", signupJobj.toString());
        resultIntent.setAction(this.isOpenIdSignUp ? "ACTION_OPENID_SIGNUP" : "ACTION_EMAIL_SIGNUP");
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void showSignUpError(int errorCode, String error) {
        // -1 gets the no-response toast, 301 reuses the password length message, 31 and 302 have
        // their own strings, and every other code gets the generic failure text.
        switch (errorCode) {
            case -1:
                ToastUtil.showNoResponseToast(this);
                break;
            case 31:
                ToastUtil.showToast(this, R.string.sign_up_error_31);
                break;
            case 301:
                ToastUtil.showToast(this, getString(R.string.password_invalid) + getString(R.string.password_length_hint));
                break;
            case 302:
                ToastUtil.showToast(this, R.string.sign_up_error_302);
                break;
            default:
                ToastUtil.showToast(this, R.string.sign_up_failed);
        }
    }

    @LayoutRes
    private int findSpinnerLayout() {
        // Device types 1, 4 and 2 each have their own spinner item layout; any other value uses
        // the default.
        switch (deviceType) {
            case 1:
                return R.layout.spinner_item_type1;
            case 4:
                return R.layout.spinner_item_type4;
            case 2:
                return R.layout.spinner_item_type2;
            default:
                return R.layout.spinner_item;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Attached first so presenter callbacks can reach this view as soon as submit is possible.
        signUpPresenter.attachView(this);

        regionDialog = CountryPickerDialog.create(this, getThemeForNightMode(deviceType));
        regionDialog.setOnPickListener(regionPickListener);

        // 檢查 Activity 啟動模式
        String action = getIntent().getAction();
        // The action is compared case-insensitively; any other action, including null, leaves the
        // activity in email mode.
        if ("ACTION_OPENID_SIGNUP".equalsIgnoreCase(action)) {
            isOpenIdSignUp = true;
            // 獲取 OpenID 相關資訊
            this.openIdUid = getIntent().getStringExtra("openid_uid");
            this.openIdEmail = getIntent().getStringExtra("openid_email");
        }

        // setContentView triggers onContentChanged, so the mode flag, the OpenID extras and
        // regionDialog must already be set here.
        setContentView(ThemeProvider.suwAsusSignupActLayoutId());
    }

    @Override
    protected void onDestroy() {
        signUpPresenter.detachView();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        KeyboardHelper.notifyPaused(activity);
        super.onPause();
    }

    @Override
    public void onContentChanged() {
        newsletterCheckBox = findViewById(R.id.subscribe_check_box);
        // The newsletter option starts checked and is sent as subscribeNews on submit.
        newsletterCheckBox.setChecked(true);

        termsCheckBox = findViewById(R.id.terms_check_box);
        privacyCheckBox = findViewById(R.id.privacy_check_box);
        termsTextView = findViewById(R.id.terms_text);
        privacyTextView = findViewById(R.id.privacy_text);
        submitButton = findViewById(R.id.sign_up_button);
        emailEditText = findViewById(R.id.email_edit);
        openIdEmailEditText = findViewById(R.id.openid_email_edit);
        // In OpenID mode the email comes from the launcher and cannot be edited.
        if (this.isOpenIdSignUp) {
            openIdEmailEditText.setText(openIdEmail);
            openIdEmailEditText.setEnabled(false);
        }
        passwordEditText = findViewById(R.id.password_edit);
        confirmPasswordEditText = findViewById(R.id.confirm_password_edit);

        countrySpinner = findViewById(R.id.country_spinner);
        // Replaces the list on every content change; submit indexes this list with the spinner
        // position.
        countryList = CountryHelper.getCountryNames();
        ArrayAdapter countryAdapter = new ArrayAdapter(activity,
                findSpinnerLayout(), countryList);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);
        regionTextView = findViewById(R.id.region_text);

        if (selectedCountryIndex == -1) {
            selectedCountryIndex = findDefaultCountryIndex();
            countrySpinner.setSelection(selectedCountryIndex);
        } else {
            countrySpinner.setSelection(selectedCountryIndex);
        }

        // Only the privacy text is set here; the terms text waits for RegionLoadTask, because its
        // URL may still need to be fetched.
        privacyTextView.setText(linkifyUrls(getPrivacyText()), TextView.BufferType.SPANNABLE);
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        LinearLayout signUpLayout = findViewById(R.id.sign_up_layout);
        LinearLayout openIdSignUpLayout = findViewById(R.id.openid_sign_up_layout);

        if (this.isOpenIdSignUp) {
            // --- OpenID 模式：直接顯示 openIdSignUpLayout，隱藏信箱和密碼輸入框 ---
            signUpLayout.setVisibility(View.GONE);
            openIdSignUpLayout.setVisibility(View.VISIBLE);

            // 初始化註冊按鈕狀態 (檢查條款)
            submitButton.setEnabled(!isFormIncomplete());
        } else {
            // --- 一般 Email 註冊模式：顯示 signUpLayout，隱藏 OpenID 布局 ---
            signUpLayout.setVisibility(View.VISIBLE);
            openIdSignUpLayout.setVisibility(View.GONE);
            // The fields start empty, so the button starts disabled until the watchers see all
            // three filled.
            submitButton.setEnabled(false); // 預設禁用

            // 設定所有欄位監聽器
            setupTextWatchers();
        }

        // 1. 設定「註冊」按鈕的點擊事件
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateForm()) {
                    // 驗證通過，執行註冊邏輯
                    String language = CountryHelper.getCountryCode((String) countryList.get(countrySpinner.getSelectedItemPosition()));
                    boolean subscribeNews = newsletterCheckBox.isChecked();
                    // Sends the region text as displayed, whether or not the picker was used.
                    String region = regionTextView.getText().toString();

                    if (SUWSignUpDetail2Activity.this.isOpenIdSignUp) {
                        // Reads the locked field prefilled from openid_email; the uid comes from
                        // the intent extra.
                        String openIdEmail = openIdEmailEditText.getText().toString(); // OpenID 信箱就是輸入的信箱

                        // 使用 SignUpPresenter 的方法來執行 OpenID 註冊
                        signUpPresenter.signUpWithOpenId(SUWSignUpDetail2Activity.this.openIdUid,
                                openIdEmail,
                                language,
                                region,
                                DeviceInfo.getInfo(),
                                subscribeNews, false);
                    } else {
                        String email = emailEditText.getText().toString();
                        String password = passwordEditText.getText().toString();

                        // 使用 SignUpPresenter 的方法來執行註冊
                        signUpPresenter.signUp(email, password, language, region, subscribeNews, false);
                    }
                }
            }
        });

        // 2. 設定「地區」選單的監聽器
        regionTextView.setOnClickListener(regionClickListener);

        termsCheckBox.setOnCheckedChangeListener(formChangeListener);
        privacyCheckBox.setOnCheckedChangeListener(formChangeListener);

        // Device type 2 keeps its layout's buttons untouched. Other types hide skip, type 1 also
        // hides back, and the null checks allow layouts without these buttons.
        if (BaseSetupWizardActivity.deviceType != 2) {
            Button backBtn = (Button) findViewById(R.id.back_button);
            Button skipBtn = (Button) findViewById(R.id.skip_button);

            if (backBtn != null) {
                backBtn.setOnClickListener(v -> {
                    SUWSignUpDetail2Activity.this.onBackPressed();
                });
                if (BaseSetupWizardActivity.deviceType == 1)
                    backBtn.setVisibility(View.GONE);
            }

            if (skipBtn != null) {
                skipBtn.setVisibility(View.GONE);
            }
        }

        // A new single-thread executor is made for each content change; shutdown after submitting
        // lets the queued task finish before the thread ends.
        ExecutorService regionExecutor = Executors.newSingleThreadExecutor();
        new RegionLoadTask().executeOn(regionExecutor);
        regionExecutor.shutdown();
    }

    /**
     * onPreExecute shows the loading view, doInBackground may query region info, and onPostExecute
     * dismisses the loading view and sets the terms text.
     */
    private class RegionLoadTask extends BackgroundTask {

        @Override
        protected Object doInBackground(Object o) {
            return loadRegionInfo((Void) o);
        }

        // Load region info via API
        protected Exception loadRegionInfo(Void unused) {
            Exception ex = null;
            // Queries only when no terms URL exists for the current locale. An exception is
            // captured and returned instead of thrown, so the task always reaches onPostExecute.
            if (TextUtils.isEmpty(AppSettings.getTermsUrl(AppSettings.getCurrentLocale()))) {
                try {
                    AppSettings.queryRegionInfo();
                } catch (Exception e) {
                    ex = e;
                    e.printStackTrace();
                }
            }
            return ex;
        }

        @Override
        protected void onPreExecute() {
            showLoadingView();
        }

        @Override
        protected void onPostExecute(Object o) {
            onLoadFinished((Exception) o);
        }

        /**
         * Behaves the same whether ex is null or not: the terms text is built from whatever URL is
         * available by then.
         */
        protected void onLoadFinished(Exception ex) {
            dismissLoadingView();
            updateTermsView();
        }
        private void updateTermsView() {
            termsTextView.setText(linkifyUrls(getTermsText()), TextView.BufferType.SPANNABLE);
            termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
