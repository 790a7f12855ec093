/*
 * Shows the privacy policy as a consent screen, stores the user's choice in GdprConsent and
 * returns RESULT_OK to the caller that opened it with REQUEST_CODE. Reject stores a declined
 * status. Accept either stores ACCEPTED and sends a ConsentRequest with the checkbox state on a
 * background thread, or, when an age check is required, swaps the policy for a birthday form.
 * Submitting that form checks whether the picked date is at least 16 years back, stores ACCEPTED
 * or DECLINED, sends the request off the UI thread and returns the result in the extra "is16Y".
 * Back presses do nothing, so only a button closes the screen.
 */
package com.teltario.ia.asusapp.Phone.GDPR;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.api.ApiClient;
import com.teltario.api.request.ConsentRequest;
import core.shared.app.consent.GdprConsent;

import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.MyDatePicker;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GDPRPrivacyPolicyActivity extends BaseActivity implements View.OnClickListener{
    public static int REQUEST_CODE = 99;
    private final String tag = "GDPRPrivacyPolicyActivity";
    /**
     * The picker writes the birthday field in this format and isAtLeast16 parses it back, which
     * relies on the ISO yyyy-MM-dd form.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private TextView birthdayText;
    private ScrollView scrollView;
    private RelativeLayout birthdayLayout;
    private Button submitButton;
    private CheckBox receiveCheckBox;
    private MyDatePicker birthdayPicker;
    /**
     * Opened for a result, so the caller gets RESULT_OK from each button exit and, after the
     * birthday form, the is16Y flag as well.
     */
    public static void start(FragmentActivity activity) {
        Intent intent = new Intent(activity, GDPRPrivacyPolicyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, REQUEST_CODE);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Returns true when the birthday lies 16 or more whole years before today, and false on any
     * parse error. On API 26 and later, Period.between counts complete years. Below that, the year
     * difference decides unless it is exactly 16; then the month and after it the day break the
     * tie. Example: born on the 20th, and today is the 19th of the same month sixteen years later,
     * so age is 16, the months are equal and 19 < 20, giving false. On the 20th the result is
     * true.
     */
    private boolean isAtLeast16(String birtheday) {
        LogTool.trace(tag,"is16YearsOld", LogTool.InAndOut.In);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                LocalDate today = LocalDate.now();
                LocalDate birth = LocalDate.parse(birtheday);

                Period p = Period.between(birth, today);
                int age = p.getYears();

                if (age >= 16) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        } else {
            try {
                LogTool.info(tag, "is16YearsOld", "birthday: " + birtheday);
                //birthday
                Calendar birthday = Calendar.getInstance();
                // Locale.ENGLISH keeps date parsing independent of the device locale. The hour is
                // zeroed, but only year, month and day are compared.
                birthday.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(birtheday));
                birthday.set(Calendar.HOUR_OF_DAY, 0);
                int b_year = birthday.get(Calendar.YEAR);
                int b_month = birthday.get(Calendar.MONTH) + 1;
                int b_day = birthday.get(Calendar.DAY_OF_MONTH);

                //TODAY
                Calendar today = Calendar.getInstance();
                today.setTime(new Date());
                today.set(Calendar.HOUR_OF_DAY, 0);
                int t_year = today.get(Calendar.YEAR);
                int t_month = today.get(Calendar.MONTH) + 1;
                int t_day = today.get(Calendar.DAY_OF_MONTH);

                int age = t_year - b_year; // year difference only; month and day decide the boundary year below
                if (age > 16) {
                    // The logged value, 0 to 3, records which branch decided.
                    LogTool.logValue(tag, "is16YearsOld", 0);
                    return true;
                } else if (age == 16 && t_month > b_month) {
                    LogTool.logValue(tag, "is16YearsOld", 1);
                    return true;
                } else if (age == 16 && t_month == b_month && t_day >= b_day) {
                    LogTool.logValue(tag, "is16YearsOld", 2);
                    return true;
                } else {
                    LogTool.logValue(tag, "is16YearsOld", 3);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogTool.error(tag, "is16YearsOld", e);
                return false;
            }
        }
    }

    /**
     * Left empty, so Back does not close the screen and only the buttons finish it.
     */
    @Override
    public void onBackPressed() {
    }


    private final TextWatcher birthdayTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Submit stays disabled until a birthday has been entered. It is also disabled up
            // front in onContentChanged.
            submitButton.setEnabled(!birthdayText.getText().toString().isEmpty());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        birthdayPicker = new MyDatePicker(this);
        birthdayPicker.setOnDateSetListener(dateSetListener);
        // setContentView triggers onContentChanged, where the views are looked up and their
        // listeners set.
        setContentView(R.layout.asus_pp_activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onContentChanged() {
        scrollView = (ScrollView)findViewById(R.id.asus_pp_layout);
        birthdayLayout = (RelativeLayout)findViewById(R.id.asus_pp_birthday_layout);
        Button rej = (Button)findViewById(R.id.reject_btn);
        Button acc = (Button)findViewById(R.id.accept_btn);
        submitButton = (Button)findViewById(R.id.submit_btn);
        receiveCheckBox = (CheckBox)findViewById(R.id.receive_check);
        birthdayText = (TextView)findViewById(R.id.bir);

        birthdayText.addTextChangedListener(birthdayTextWatcher);

        birthdayText.setOnClickListener(this);
        rej.setOnClickListener(this);
        acc.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        submitButton.setEnabled(false);
    }

    /**
     * Fires on the picker dialog's button. DatePicker months are 0-based, as Calendar.set expects.
     * The date is written as yyyy-MM-dd, which also fires the text watcher that enables submit.
     */
    private DialogInterface.OnClickListener dateSetListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (dialog instanceof DatePickerDialog) {
                DatePickerDialog datePickerDialog = (DatePickerDialog)dialog;
                Calendar calendar = Calendar.getInstance();
                calendar.set(datePickerDialog.getDatePicker().getYear(),
                        datePickerDialog.getDatePicker().getMonth(),
                        datePickerDialog.getDatePicker().getDayOfMonth());
                birthdayText.setText(dateFormat.format(calendar.getTime()));
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.reject_btn :
                // While an age check is required, a rejection is stored as AGE_CHECK_DECLINED
                // rather than DECLINED.
                if(GdprConsent.isAgeCheckRequired()) {
                    GdprConsent.setStatus(GdprConsent.AGE_CHECK_DECLINED);
                }
                else{
                    GdprConsent.setStatus(GdprConsent.DECLINED);
                }
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.accept_btn:
                if(GdprConsent.isAgeCheckRequired()) {
                    // the birthday has to be entered before consent is given
                    scrollView.setVisibility(View.GONE);
                    birthdayLayout.setVisibility(View.VISIBLE);
                    // Consent stays DECLINED until the birthday form is submitted.
                    GdprConsent.setStatus(GdprConsent.DECLINED);
                }
                else{
                    // ApiClient.send runs on a new thread so the screen can finish at once. A
                    // failure is only printed.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ConsentRequest agree = new ConsentRequest(receiveCheckBox.isChecked());
                                ApiClient.send(agree);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                    GdprConsent.setStatus(GdprConsent.ACCEPTED);
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case R.id.submit_btn:
                // The age check runs on the UI thread before the thread starts. Its result is
                // captured in the final k, which both the thread and the result intent use.
                final boolean k = isAtLeast16(birthdayText.getText().toString());
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The ConsentRequest is sent whether or not the age check passed; only
                            // the stored status differs.
                            if (k) {
                                GdprConsent.setStatus(GdprConsent.ACCEPTED);
                            } else {
                                GdprConsent.setStatus(GdprConsent.DECLINED);
                            }

                            ConsentRequest agree = new ConsentRequest(receiveCheckBox.isChecked());
                            ApiClient.send(agree);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
                Intent intent = new Intent();
                intent.putExtra("is16Y",k);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.bir:
                if(birthdayPicker != null){
                    try {
                        // The picker opens either way. A text that setDate rejects is ignored.
                        birthdayPicker.setDate(birthdayText.getText().toString());
                        birthdayPicker.show();
                    } catch (Exception e) {
                        birthdayPicker.show();
                    }
                }
                break;
        }

    }

}
