/*
 * Collects a customer booking for a company and promoter, hands it to an embedded web page, and on
 * success can copy it into the device calendar. The booking source arrives as JSON through launch,
 * which stores it in a static field and also passes it as an intent extra; onCreate parses that
 * extra only when the static field is still null. setContentView triggers onContentChanged, which
 * shows the company name, today's date and 12:00, and wires the listeners. The page pulls the
 * booking through JavascriptBridge. The presenter reports the result to getConnectState, whose
 * success dialog can lead to setCalendarContract, addCalendarEvent and addReminder, which finishes
 * the activity.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.Appointment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.Phone.StoreManager.StoreConstants;
import com.teltario.ia.asusapp.Phone.StoreManager.ChatView.BaseWebActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import core.base.app.api.member.LoginState;

public class BookingActivity extends BaseWebActivity implements BookingView {
    private final String TAG = BookingActivity.class.getSimpleName();
    BookingPresenter presenter = new BookingPresenter();
    /**
     * Upper bound of the date picker, counted in days from now.
     */
    private int daysAhead = 14;
    /**
     * Static, so it outlives a single instance and is shared by all of them; each call to launch
     * overwrites it.
     */
    private static JsonObject bookingData;
    private TextView companyText;
    private Button cancelButton;
    private Button saveButton;
    private TextView infoText;
    TextView dayText;
    TextView hourText;
    private EditText nameEdit;
    private EditText noticeEdit;
    private EditText phoneEdit;
    private RadioGroup radioGroup;
    private RadioButton radioType1;
    private RadioButton radioType2;
    private Calendar calendar;
    private ProgressDialog progressDialog;
    /**
     * Set by the page through FinishSend and read back through ckeckState.
     */
    boolean submitted = false;

    private View.OnClickListener dayClickListener = new DateClickListener(this);
    private View.OnClickListener hourClickListener = new TimeClickListener(this);
    private View.OnClickListener cancelClickListener = new CancelClickListener(this);
    private View.OnClickListener saveClickListener = new SaveClickListener(this);
    private View.OnFocusChangeListener focusChangeListener = new FocusChangeListener(this);
    private View.OnClickListener infoClickListener = new InfoClickListener(this);

    @Override
    public boolean ckeckState() {
        return submitted;
    }

    /**
     * The web page calls these methods from JavaScript. Android invokes them on a WebView
     * background thread, not on the main thread.
     */
    class JavascriptBridge {
        @JavascriptInterface
        public String getBookingJson(){
            // Joins the two labels into "yyyy-MM-dd HH:mm", the form parseTimestamp expects before
            // it appends the seconds.
            String schedule = dayText.getText().toString() + " " + hourText.getText().toString();
            long ts = parseTimestamp(schedule);
            return buildBookingJson(ts).toString();
        }

        @JavascriptInterface
        public String getSystemKey(){
            String key = getConfing().toString();
            return key;
        }

        @JavascriptInterface
        public void FinishSend(){
            submitted = true;
        }
    }

    final void showDatePicker() {
        AnalyticsTracker.trackEvent("Dealersales_AddBK_Date_clicked_button", "ServiceTab/Dealersales/AddBooking/Date");
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dateDialog = new DatePickerDialog(this, new DateSetListener(this), year, month, day);
        // The earliest selectable day is the instant held in calendar, which onContentChanged sets
        // to now. The latest is now plus daysAhead, 14 days by default.
        dateDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        Calendar max = Calendar.getInstance();
        max.add(Calendar.DATE, daysAhead);
        dateDialog.getDatePicker().setMaxDate(max.getTimeInMillis());
        dateDialog.show();
    }

    final void showTimePicker(){
        AnalyticsTracker.trackEvent("Dealersales_AddBK_Time_clicked_button", "ServiceTab/Dealersales/AddBooking/Time");
        // Opens at 12:00 in 24-hour mode and limits the choices to 12:00 through 21:00.
        CustomTimePickerDialog dialog = new CustomTimePickerDialog(BookingActivity.this, new TimeSetListener(this), 12, 0, true);
        dialog.setMinTime(12,0);
        dialog.setMaxTime(21,0);
        dialog.show();
    }

    public static void launch(Activity activity, JsonObject bookingInfo){
        // Both routes carry the same booking: the static field serves onCreate directly, and the
        // extra is parsed when that field is null.
        activity.startActivity(new Intent(activity, BookingActivity.class).putExtra("booking_json", bookingInfo.toString()));
        bookingData = bookingInfo;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setCalendarContract() {
        Cursor calCursor = null;
        try {
            calCursor = getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    null, CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + ">= " + CalendarContract.Calendars.CAL_ACCESS_OWNER + " ", null, null);
            // -1 marks that no calendar was found. The break after the first row keeps the first
            // match.
            long Id = -1;
            while (calCursor.moveToNext()) {
                // Get the field values
                Id = calCursor.getLong(calCursor.getColumnIndex(CalendarContract.Calendars._ID));
                String displayName = calCursor.getString(calCursor
                        .getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
                String accountName = calCursor.getString(calCursor
                        .getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME));
                String ownerName = calCursor.getString(calCursor
                        .getColumnIndex(CalendarContract.Calendars.OWNER_ACCOUNT));
                String accountType = calCursor.getString(calCursor
                        .getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE));
                String visible = calCursor.getString(calCursor
                        .getColumnIndex(CalendarContract.Calendars.VISIBLE));
                String access = calCursor.getString(calCursor
                        .getColumnIndex(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL));
                break;
            }
            if (Id < 0)
                return;
            addCalendarEvent(Id);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (calCursor != null)
                calCursor.close();
        }
    }


    // Returns true when neither calendar permission is granted.
    final boolean lacksCalendarPermission(){
        int hasAppReadCalendarPermission = androidx.core.content.ContextCompat.checkSelfPermission(BookingActivity.this,
                Manifest.permission.READ_CALENDAR);
        int hasAppWriteCalendarPermission = androidx.core.content.ContextCompat.checkSelfPermission(BookingActivity.this,
                Manifest.permission.WRITE_CALENDAR);
        return hasAppReadCalendarPermission != PackageManager.PERMISSION_GRANTED &&
                hasAppWriteCalendarPermission != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only an exactly empty string counts as missing, so a field holding only spaces passes.
     */
    final boolean isFormFilled(){
        return !nameEdit.getText().toString().equals("") &&
                !phoneEdit.getText().toString().equals("") &&
                !noticeEdit.getText().toString().equals("");
    }

    // Booking type codes: 911 for the first option, 912 for the second.
    private int getSelectedType(){
        int type = 911;
        // Any checked id other than the second button, including no selection at all, keeps 911.
        switch (radioGroup.getCheckedRadioButtonId()){
            case R.id.rsel2_rb:
                type = 912;
                break;
        }
        return type;
    }

    /**
     * Timestamp.valueOf needs "yyyy-[m]m-[d]d hh:mm:ss", so appending ":00" completes the label
     * text; "…-03-05 09:30" becomes "…-03-05 09:30:00". The result is read in the default time
     * zone and returned as epoch milliseconds. On a parse failure the trace is printed and 0 is
     * returned.
     */
    private long parseTimestamp(String time){
        long ts = 0;
        try{
            ts = Timestamp.valueOf(time + ":00").getTime();
        }catch(Exception e){
            e.printStackTrace();
        }
        return ts;
    }

    /**
     * bookingData must hold the company and promoter ids. The customer entry nests the signed-in
     * user id with the typed name and phone. The booking time is sent as epoch milliseconds.
     */
    private JsonObject buildBookingJson(long timestamp){
        JsonObject req = new JsonObject();
        req.addProperty(StoreConstants.KEY_COMPANY_ID, bookingData.get(StoreConstants.KEY_COMPANY_ID).getAsString());
        req.addProperty(StoreConstants.KEY_PROMOTER_ID, bookingData.get(StoreConstants.KEY_PROMOTER_ID).getAsString());

        JsonObject proItem = new JsonObject();
        proItem.addProperty(StoreConstants.KEY_USER_ID, LoginState.getInstance().getUserId());
        proItem.addProperty(StoreConstants.KEY_NAME, nameEdit.getText().toString());
        proItem.addProperty(StoreConstants.KEY_PHONE, phoneEdit.getText().toString());
        req.add(StoreConstants.KEY_CUSTOMER, proItem);

        req.addProperty(StoreConstants.KEY_BOOKING_TYPE, getSelectedType());
        req.addProperty(StoreConstants.KEY_NOTE, noticeEdit.getText().toString());
        req.addProperty(StoreConstants.KEY_BOOKING_TIME, timestamp);
        return req;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    void addReminder(long ID){
        ContentResolver cr = getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.MINUTES, 24 * 60);
        values.put(CalendarContract.Reminders.EVENT_ID, ID);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
        BookingActivity.this.finish();
    }

    /**
     * The event starts at the chosen slot and ends 30 minutes later, since 30*60*1000 = 1,800,000
     * ms is added to the start. Its title comes from promoter_name and its location from
     * company_lname.
     */
    void addCalendarEvent(long Id){
        String time = dayText.getText().toString() + " " + hourText.getText().toString();
        long begin = parseTimestamp(time);
        long end = begin + 30*60*1000;
        int ti = getSelectedType();
        String type = "";
        // Maps the type code back to its label. getSelectedType returns only 911 or 912, so one of
        // the two cases always matches.
        switch (ti){
            case 911:
                type = getResources().getString(R.string.stroe_booking_type_txt1);
                break;
            case 912:
                type = getResources().getString(R.string.stroe_booking_type_txt2);
                break;
        }
        String desc = type + ": " + "\n\r" + noticeEdit.getText().toString();

        ContentResolver cr = getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, begin);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.TITLE, bookingData.get("promoter_name").getAsString());
        values.put(CalendarContract.Events.DESCRIPTION, desc);
        values.put(CalendarContract.Events.EVENT_LOCATION, bookingData.get("company_lname").getAsString());
        values.put(CalendarContract.Events.CALENDAR_ID, Id);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
        // The provider returns the new row's URI. Its last segment is the event id that the
        // reminder must reference.
        long eventID = Long.parseLong(uri.getLastPathSegment());
        addReminder(eventID);
    }

    @Override
    public void getConnectState(int code) {
        webview.loadUrl("javascript:quit()");
        if (code == 0){
            AnalyticsTracker.trackEvent("Dealersales_AddBK_Suc_displayed_toast", "ServiceTab/Dealersales/AddBooking/Success");
            androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(this);
            b.setMessage(R.string.stroe_Booking_Add_to);
            b.setPositiveButton(R.string.ok_txt, new OkClickListener(this));
            b.setNegativeButton(R.string.but_cancel, new CancelDialogListener(this));
            b.create().show();
        } else {
            AnalyticsTracker.trackEvent("Dealersales_AddBK_Fail_displayed_toast", "ServiceTab/Dealersales/AddBooking/Fail");
            String msg = getResources().getString(R.string.stroe_connect_error);
            androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(this);
            b.setMessage(msg);
            b.setPositiveButton(R.string.ok_txt, new ErrorOkListener(this));
            b.create().show();
        }
    }

    /**
     * Zero-pads each part to two digits, so (9, 5) gives "09:05".
     */
    final String formatTime(int hour, int minute){
        String h = hour < 10?"0"+hour:""+hour;
        String min = minute < 10?"0"+minute:""+minute;
        return h+":"+min;
    }

    /**
     * Expects a 1-based month, which is why onContentChanged adds 1 to Calendar.MONTH. Month 3 and
     * day 5 give "-03-05" after the year.
     */
    final String formatDate(int year, int month, int day){
        String mon = month < 10?"0"+month:""+month;
        String d = day<10?"0"+day:""+day;
        String h = ""+year;
        return h+"-"+mon+"-"+d;
    }

    @Override
    public void dismissLoadingView() {
        saveButton.setEnabled(true);
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onContentChanged() {
        // Holds the current time, which also becomes the earliest day the date picker allows.
        calendar =  Calendar.getInstance();
        companyText = (TextView) findViewById(R.id.sfs_txt);
        companyText.setText(bookingData.get("company_lname").getAsString());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        dayText = (TextView) findViewById(R.id.time_day_pick);
        dayText.setText(formatDate(year, month+1, day));
        dayText.setOnClickListener(dayClickListener);

        hourText = (TextView) findViewById(R.id.time_hour_pick);
        hourText.setText("12:00");
        hourText.setOnClickListener(hourClickListener);

        infoText = (TextView) findViewById(R.id.info_txt);
        infoText.setOnClickListener(infoClickListener);

        nameEdit = (EditText) findViewById(R.id.name_edit);
        nameEdit.setOnFocusChangeListener(focusChangeListener);

        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        phoneEdit.setOnFocusChangeListener(focusChangeListener);

        noticeEdit = (EditText) findViewById(R.id.notice_edit);

        cancelButton = (Button) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(cancelClickListener);
        saveButton = (Button) findViewById(R.id.save_btn);
        saveButton.setOnClickListener(saveClickListener);

        radioGroup = (RadioGroup) findViewById(R.id.rg);
        radioType1 = (RadioButton) findViewById(R.id.rsel1_rb);
        radioType1.setOnClickListener(infoClickListener);
        radioType2 = (RadioButton) findViewById(R.id.rsel2_rb);
        radioType2.setOnClickListener(infoClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra is read only when the static field is empty, so a value left by launch takes
        // precedence.
        if (bookingData == null) {
            bookingData = new JsonParser().parse(getIntent().getStringExtra("booking_json")).getAsJsonObject();
        }
        presenter.attachView(this);
        super.onCreate(savedInstanceState);
        // bookingData must be set before this call, because onContentChanged, which setContentView
        // triggers, reads company_lname from it.
        setContentView(R.layout.stroe_booling);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the page script, then clears the WebView cache and history before destroying it.
        if(webview!= null) {
            webview.loadUrl("javascript:quit()");
            webview.clearCache(true);
            webview.clearHistory();
            webview.destroy();
        }
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    protected void onResume(){
        super.onResume();
        AnalyticsTracker.trackScreen(this, "ServiceTab-Dealersales-AddBooking");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The page script is also stopped whenever the activity leaves the screen.
        if(webview!= null) {
            webview.loadUrl("javascript:quit()");
        }
    }

    @Override
    public void showLoadingView() {
        // The button stays disabled while the request is in flight, and dismissLoadingView enables
        // it again.
        saveButton.setEnabled(false);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(getResources().getString(R.string.stroe_booking_progress));
        progressDialog.show();
    }

}
