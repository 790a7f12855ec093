/*
 * Wraps a DatePickerDialog that cannot go past the current moment, and offers two ways to use it.
 * The datePicker overloads build and show a dialog at once. When its confirm button is pressed,
 * they write the picked date into the given TextView as year/month/day with a 1-based month.
 * setOnDateSetListener, setDate and show instead build the dialog through create and pass the
 * confirm click to the caller's listener. That listener must be set before setDate or show builds
 * the dialog. All paths share dlg, so show and dismiss act on the most recently built dialog.
 */
package com.teltario.ia.asusapp;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

import java.util.Calendar;
import java.util.Date;

public class MyDatePicker {

	private final String className = MyDatePicker.class.getSimpleName();
	/**
	 * Most recently built dialog, replaced by every datePicker call and by every call to create.
	 */
	private DatePickerDialog dlg;
	private Context mContext;
	/**
	 * Target that updateDisplay writes to; only the datePicker overloads set it.
	 */
	private TextView dateEdit;

	public MyDatePicker(Context context){
		LogTool.FunctionInAndOut(className, "MyDatePicker", InAndOut.In);

		mContext = context;
		LogTool.FunctionInAndOut(className, "MyDatePicker", InAndOut.Out);

	}

	/**
	 * Does nothing when no dialog has been built or when it is not showing.
	 */
	public void dismiss(){

		LogTool.FunctionInAndOut(className, "dismiss", InAndOut.In);

		if(dlg != null){
			if(dlg.isShowing()){
				dlg.dismiss();
			}
		}

		LogTool.FunctionInAndOut(className, "dismiss", InAndOut.Out);
	}

	/**
	 * yearStr, mStr and dStr must parse as integers, or Integer.parseInt throws. mStr is 1-based
	 * and is converted to the 0-based month the dialog expects. Always returns null.
	 */
	public String datePicker(TextView _dateEdit,String yearStr,String mStr, String dStr) {

		LogTool.FunctionInAndOut(className, "datePicker", InAndOut.In);

		dateEdit = _dateEdit;

		int year = Integer.parseInt(yearStr);
		int month = Integer.parseInt(mStr) - 1;
		int day = Integer.parseInt(dStr);
		dlg = new DatePickerDialog(mContext, mDateSetListener, year, month, day);
		// Setting the maximum to the current time keeps future dates out of reach.
		dlg.getDatePicker().setMaxDate((new Date()).getTime());
		// Replaces the dialog's positive button, so confirming calls date_check, which copies the
		// picked date into dateEdit.
		dlg.setButton(DialogInterface.BUTTON_POSITIVE
				, mContext.getResources().getString(R.string.check)
				, date_check);
		dlg.show();

		LogTool.FunctionReturn(className, "datePicker");

		return null;
	}

	/**
	 * create reads this when it builds the dialog, so a listener set afterwards does not reach a
	 * dialog that already exists.
	 */
	private DialogInterface.OnClickListener confirmListener;

	/** Called with the picker's dialog (a DatePickerDialog) when the user confirms a date. */
	public void setOnDateSetListener(DialogInterface.OnClickListener listener) {
		confirmListener = listener;
	}

	/** Presets the picker: "yyyy/M/d" or "yyyy-MM-dd"; other text throws. */
	public void setDate(String date) {
		// Splits on either separator and makes the middle part 0-based, so a month part of 3
		// becomes month index 2.
		String[] parts = date.split("[/-]");
		create(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
	}

	/** Presets the picker; the month counts from 0, as in Calendar. */
	public void setDate(int year, int month, int day) {
		create(year, month, day);
	}

	/** Shows the picker, at the preset date or else today. */
	public void show() {
		// Reuses any dialog already built, including one from a datePicker overload, whose confirm
		// button then goes to date_check.
		if (dlg == null) {
			Calendar today = Calendar.getInstance();
			create(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		}
		dlg.show();
	}

	private void create(int year, int month, int day) {
		dlg = new DatePickerDialog(mContext, mDateSetListener, year, month, day);
		dlg.getDatePicker().setMaxDate((new Date()).getTime());
		dlg.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(R.string.check), confirmListener);
	}

	/**
	 * Day of month last reported by onDateSet; it is only read for the debug log in the datePicker
	 * overloads.
	 */
	private int mDay;
	public String datePicker(TextView _dateEdit) {
		LogTool.FunctionInAndOut(className, "datePicker", InAndOut.In);

		Date myDate = new Date(mDay);
		LogTool.Message(Log.DEBUG, "QS2", "myDate = " + myDate);

		dateEdit = _dateEdit;
		// Opens the dialog at today's date.
		Calendar d = Calendar.getInstance();

		int year = d.get(Calendar.YEAR);
		int month = d.get(Calendar.MONTH);
		int day = d.get(Calendar.DAY_OF_MONTH);


		dlg = new DatePickerDialog(mContext, mDateSetListener, year, month, day);
		dlg.getDatePicker().setMaxDate((new Date()).getTime());
		dlg.setButton(DialogInterface.BUTTON_POSITIVE
				, mContext.getResources().getString(R.string.check)
				, date_check);
		dlg.show();

		LogTool.FunctionReturn(className, "datePicker");
		return null;

	}
	public String datePicker(TextView _dateEdit, int _year, int _month, int _date) {
		LogTool.FunctionInAndOut(className, "datePicker", InAndOut.In);

		Date myDate = new Date(mDay);
		LogTool.Message(Log.DEBUG, "QS2", "myDate = " + myDate);

		dateEdit = _dateEdit;

		// _month is 1-based here, unlike setDate(int, int, int), which takes a 0-based month.
		dlg = new DatePickerDialog(mContext, mDateSetListener, _year, _month-1, _date);
		dlg.getDatePicker().setMaxDate((new Date()).getTime());
		dlg.setButton(DialogInterface.BUTTON_POSITIVE
				, mContext.getResources().getString(R.string.check)
				, date_check);
		dlg.show();

		LogTool.FunctionReturn(className, "datePicker");

		return null;
	}
	private DialogInterface.OnClickListener date_check = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			LogTool.FunctionInAndOut(className, "date_check", InAndOut.In);

			updateDisplay();
			LogTool.FunctionInAndOut(className, "date_check", InAndOut.Out);

		}
	};


	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
		// Records only the day; updateDisplay reads the full date from the picker itself.
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			LogTool.FunctionInAndOut(className, "onDateSet", InAndOut.In);

			mDay = dayOfMonth;
			LogTool.FunctionInAndOut(className, "onDateSet", InAndOut.Out);

		}
	};

	private void updateDisplay() {
		LogTool.FunctionInAndOut(className, "updateDisplay", InAndOut.In);

		// The month is shifted back to 1-based, so a picker month index of 2 shows as 3.
		dateEdit.setText(
				new StringBuilder()
				.append(dlg.getDatePicker().getYear())
				.append("/")
				.append(dlg.getDatePicker().getMonth() + 1)
				.append("/")
				.append(dlg.getDatePicker().getDayOfMonth()));

		LogTool.FunctionInAndOut(className, "updateDisplay", InAndOut.Out);

	}
}
