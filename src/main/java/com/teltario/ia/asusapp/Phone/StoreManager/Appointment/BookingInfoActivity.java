/*
 * Shows one existing booking in form fields, lets the user pick a new day and hour, and rebuilds
 * the booking JSON from the edited fields. onCreate restores the static bookingJson from the
 * Intent extra when it is null, attaches the presenter, then calls setContentView, which leads to
 * onContentChanged filling the views and hiding both buttons for past bookings or status 2.
 * Listener objects wired to the day, hour, delete and modify views call back into this activity,
 * and the BookingView callbacks show or dismiss a progress dialog and report the result in an
 * alert. buildBookingJson writes the edits back into the shared bookingJson object. The JS bridge
 * gives the web page that JSON and the config, and records FinishSend in sendFinished, which
 * ckeckState returns.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.Appointment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.Phone.StoreManager.ChatView.BaseWebActivity;
import com.teltario.ia.asusapp.Phone.StoreManager.StoreConstants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

/**
 * Screen to view, reschedule or delete one existing booking. The booking arrives through the
 * static bookingJson set by launch; the Intent carries it too, for a screen restored without it.
 */
public class BookingInfoActivity extends BaseWebActivity implements BookingView {
    private final String logTag = BookingInfoActivity.class.getSimpleName();

    /**
     * Shared by every instance: launch sets it, onContentChanged reads it, and buildBookingJson
     * edits this same object in place.
     */
    static JsonObject bookingJson;
    BookingPresenter presenter = new BookingPresenter();
    /**
     * Set only from the page through the bridge's FinishSend and read back by ckeckState.
     */
    boolean sendFinished = false;

    private Calendar calendar;
    /**
     * Upper bound for the date picker, in days counted from the moment the picker opens.
     */
    private int maxDaysAhead = 14;

    TextView dayText;
    TextView hourText;

    private TextView companyText;
    private EditText nameEdit;
    private EditText phoneEdit;
    private RadioGroup matterGroup;

    private EditText noticeEdit;

    private Button deleteButton;
    private Button modifyButton;

    private ProgressDialog loadingDialog;

    private View.OnClickListener dayClickListener = new DayClickListener(this);
    private View.OnClickListener hourClickListener = new TimeClickListener(this);
    private View.OnClickListener deleteClickListener = new DeleteClickListener(this);
    private View.OnClickListener modifyClickListener = new ModifyClickListener(this);

    /**
     * Message shown by getConnectState when the state is 0. It is compared with the delete string
     * to decide whether to log the delete analytics event.
     */
    String pendingText = "";
    /**
     * Maps the checked radio button to 911 or 912. When nothing is checked,
     * getCheckedRadioButtonId returns -1 and the default case also gives 911.
     */
    private int selectedMatter() {
        int matter = 0;

        switch (matterGroup.getCheckedRadioButtonId()) {
            case R.id.rsel1_rb: matter = 911; break;
            case R.id.rsel2_rb: matter = 912; break;

            default: matter = 911; break;
        }

        return matter;
    }


    /**
     * Exposed to the web page. Its methods run on the WebView's background thread, not the UI
     * thread.
     */
    class BookingJsBridge
    {
        public BookingJsBridge() {
        }

        @JavascriptInterface
        public String getBookingJson() {
            return bookingJson.toString();
        }


        @JavascriptInterface
        public String getSystemKey() {
            return getConfing().toString();
        }

        @JavascriptInterface
        public void FinishSend() {
            sendFinished = true;
        }
    }


    @Override
    public void getConnectState(int state) {
        String alertTxt = "";

        // State 0 shows pendingText. Any other state shows the generic connection error, and
        // OkClickListener receives the state either way.
        if (state == 0) {
            alertTxt = pendingText;

            if (pendingText.equals(this.getResources().getString(R.string.stroe_del_booking_txt))) {
                AnalyticsTracker.trackEvent("Dealersales_BK_DeleteYes_displayed_toast","ServiceTab/Dealersales/Booking/Delete/Success");
            }
        } else {
            alertTxt = this.getResources().getString(R.string.stroe_connect_error);
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(alertTxt).setPositiveButton(R.string.ok_txt, new OkClickListener(this, state));

        dialogBuilder.create().show();
    }


    @Override
    public void showLoadingView() {
        // Modify stays disabled while the dialog is up, and dismissLoadingView enables it again.
        modifyButton.setEnabled(false);

        // The dialog is created once and reused, and it cannot be cancelled by the user. Only the
        // message is refreshed on each call.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(false);
        }

        loadingDialog.setMessage(this.getResources().getString(R.string.stroe_booking_progress));
        loadingDialog.show();
    }


    @Override
    public void dismissLoadingView() {
        modifyButton.setEnabled(true);

        if (loadingDialog != null)
            loadingDialog.dismiss();
    }


    /**
     * Opens on the booking's own date held in calendar. Selection runs from the current moment up
     * to 14 days later.
     */
    final void showDatePicker() {
        Calendar limit;

        limit = Calendar.getInstance();
        int iyear = calendar.get(Calendar.YEAR);
        int imonth = calendar.get(Calendar.MONTH);
        int iday = calendar.get(Calendar.DATE);

        DatePickerDialog datePicker = new DatePickerDialog(this, new DateSetListener(this), iyear, imonth, iday);

        datePicker.getDatePicker().setMinDate(limit.getTimeInMillis());

        // The same limit instance supplies both bounds, so this add must come after setMinDate.
        // Otherwise the minimum would also move 14 days ahead.
        limit.add(Calendar.DAY_OF_MONTH, maxDaysAhead);
        datePicker.getDatePicker().setMaxDate(limit.getTimeInMillis());

        datePicker.show();
    }


    /**
     * Opens at 12:00 in 24-hour mode, with selection limited to 12:00 through 21:00.
     */
    final void showTimePicker() {
        CustomTimePickerDialog timePicker = new CustomTimePickerDialog(this,new TimeSetListener(this), 12, 0, true);

        timePicker.setMinTime(12, 0);
        timePicker.setMaxTime(21, 0);

        timePicker.show();
    }


    /**
     * Zero-pads month and day to two digits, so month 3 and day 5 become "03" and "05". The month
     * is printed exactly as passed, so January must arrive as 1.
     */
    final String formatDate(int year, int month, int day) {
        String yearStr = "" + year;
        String monthStr = "" + month;
        if (month < 10) {
            monthStr = "0" + monthStr;
        }
        String dayStr = "" + day;
        if (day < 10) {
            dayStr = "0" + dayStr;
        }

        return yearStr + "-" + monthStr + "-" + dayStr;
    }


    /**
     * Zero-pads both parts, so (9, 5) gives "09:05". Joined with formatDate's output, this matches
     * what toTimestamp parses.
     */
    final String formatTime(int hour, int minute) {
        String hourStr = "" + hour;
        if (hour < 10) {
            hourStr = "0" + hourStr;
        }
        String minuteStr = "" + minute;
        if (minute < 10) {
            minuteStr = "0" + minuteStr;
        }

        return hourStr + ":" + minuteStr;
    }

    @Override
    protected boolean isNavigable() {
        return true;
    }


    /**
     * Runs after setContentView. Requires company_lname, the time, the appointer object, status
     * and appointMatters in bookingJson, since Gson's get returns null for a missing key. Name,
     * phone and notice are optional and guarded by has.
     */
    @Override
    public void onContentChanged() {
        calendar = Calendar.getInstance();

        companyText = (TextView)findViewById(R.id.sfs_txt);
        companyText.setText(bookingJson.get("company_lname").getAsString());

        // Epoch milliseconds, turned into a Date and formatted in the device's default time zone.
        Long stampLong = bookingJson.get(StoreConstants.TIME_KEY).getAsLong();

        Date curDate = new Date(stampLong);
        calendar.setTime(curDate);

        // Locale.US keeps the digits ASCII, so the text can be parsed back by Timestamp.valueOf in
        // toTimestamp.
        SimpleDateFormat DayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String dayStr = DayFormat.format(calendar.getTime());

        SimpleDateFormat fullFormat = new SimpleDateFormat("HH:mm", Locale.US);
        String timeText = fullFormat.format(calendar.getTime());

        dayText = (TextView) findViewById(R.id.time_day_pick);
        dayText.setText(dayStr);
        dayText.setOnClickListener(dayClickListener);

        hourText = (TextView) findViewById(R.id.time_hour_pick);
        hourText.setText(timeText);
        hourText.setOnClickListener(hourClickListener);

        JsonObject appoiner = bookingJson.get(StoreConstants.APPOINTER_KEY).getAsJsonObject();

        nameEdit = (EditText) findViewById(R.id.name_edit);
        if (appoiner.has(StoreConstants.APPOINTER_NAME_KEY)) {
            nameEdit.setText(appoiner.get(StoreConstants.APPOINTER_NAME_KEY).getAsString());
        }

        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        if (appoiner.has(StoreConstants.APPOINTER_PHONE_KEY)) {
            phoneEdit.setText(appoiner.get(StoreConstants.APPOINTER_PHONE_KEY).getAsString());
        }

        noticeEdit = (EditText) findViewById(R.id.notice_edit);
        if (bookingJson.has(StoreConstants.NOTICE_KEY)) {
            noticeEdit.setText(bookingJson.get(StoreConstants.NOTICE_KEY).getAsString());
        }

        deleteButton = (Button) findViewById(R.id.del_btn);
        deleteButton.setOnClickListener(deleteClickListener);

        modifyButton = (Button) findViewById(R.id.modify_btn);
        modifyButton.setOnClickListener(modifyClickListener);

        Long systemStampLong = System.currentTimeMillis();
        int stuateInt = bookingJson.get("status").getAsInt();
        // Bookings whose time has already passed, and those with status 2, are read-only.
        if (stampLong < systemStampLong || stuateInt == 2) {
            modifyButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
        }

        matterGroup = (RadioGroup) findViewById(R.id.rg);
        int appointMatters = bookingJson.get("appointMatters").getAsInt();
        LogTool.debug("", "appointMatters", ":" + appointMatters);
        RadioButton rsel1_rb = (RadioButton) findViewById(R.id.rsel1_rb);
        RadioButton rsel2_rb = (RadioButton) findViewById(R.id.rsel2_rb);
        // Any other value leaves both buttons unchecked, and selectedMatter then falls back to
        // 911.
        switch (appointMatters) {
            case 911:
                rsel1_rb.setChecked(true);
                break;
            case 912:
                rsel2_rb.setChecked(true);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle bundle) {
        // The extra is parsed only when the static is empty, for example when the screen is
        // recreated without launch having run.
        if (bookingJson == null) {
            bookingJson = new JsonParser().parse(getIntent().getStringExtra("booking_json")).getAsJsonObject();
        }
        presenter.attachView(this);
        super.onCreate(bundle);
        setContentView(R.layout.stroe_booling_info);
    }


    @Override
    public boolean ckeckState() {
        return sendFinished;
    }


    /**
     * Returns the shared bookingJson itself, not a copy. The appointer object is replaced by a new
     * one holding only name and phone, and matter, notice and time are overwritten.
     */
    final JsonObject buildBookingJson() {
        String day = this.dayText.getText().toString();
        String time = this.hourText.getText().toString();
        // The day and hour text, for example "…-03-05" plus "14:30", become one local-time stamp.
        // Text that fails to parse gives 0.
        long stamp = this.toTimestamp(day + " " + time);

        JsonObject json = bookingJson;
        JsonObject appointer = new JsonObject();

        appointer.addProperty(StoreConstants.APPOINTER_NAME_KEY, this.nameEdit.getText().toString());
        appointer.addProperty(StoreConstants.APPOINTER_PHONE_KEY, this.phoneEdit.getText().toString());
        json.add(StoreConstants.APPOINTER_KEY, appointer);

        json.addProperty(StoreConstants.MATTER_KEY, this.selectedMatter());
        json.addProperty(StoreConstants.NOTICE_KEY, this.noticeEdit.getText().toString());
        json.addProperty(StoreConstants.TIME_KEY, stamp);

        return json;
    }


    /**
     * Appends ":00" to fit Timestamp.valueOf's "yyyy-[m]m-[d]d hh:mm:ss" form and reads it in the
     * default time zone. On any parse failure it prints the trace and returns 0.
     */
    private long toTimestamp(String time) {
        long stamp = 0;

        try {
            stamp = Timestamp.valueOf(time.trim() + ":00").getTime();
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return stamp;
    }


    /**
     * The JSON travels as an Intent string. The static is assigned right after startActivity,
     * before the new activity's onCreate runs on the main thread.
     */
    public static void launch(Activity context, JsonObject json) {
        Intent intent = new Intent(context, com.teltario.ia.asusapp.Phone.StoreManager.Appointment.BookingInfoActivity.class);
        intent.putExtra("booking_json", json.toString());
        context.startActivity(intent);
        bookingJson = json;
    }


    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, "ServiceTab-Dealersales-Booking");
    }
}
