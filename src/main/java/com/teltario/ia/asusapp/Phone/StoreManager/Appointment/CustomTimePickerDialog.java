/*
 * A TimePickerDialog that clamps every time change into a range of minutes of the day, counted as
 * hour * 60 + minute.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.Appointment;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/** A time picker that keeps its time between a earliest and a latest time of day. */
public class CustomTimePickerDialog extends TimePickerDialog {
    private int minMinutes = 0;
    /**
     * The defaults 0 and 1439 span 00:00 to 23:59, so without setMinTime or setMaxTime nothing is
     * clamped.
     */
    private int maxMinutes = 24 * 60 - 1;

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hour, int minute, boolean is24Hour) {
        super(context, listener, hour, minute, is24Hour);
    }

    public void setMinTime(int hour, int minute) {
        minMinutes = hour * 60 + minute;
    }

    public void setMaxTime(int hour, int minute) {
        maxMinutes = hour * 60 + minute;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute) {
        // With min 09:00 (540) and max 18:00 (1080), picking 19:30 (1170) clamps to 1080 and the
        // picker is reset to 18:00. If min is set above max, every time becomes min, because
        // Math.max is applied last.
        int t = Math.max(minMinutes, Math.min(maxMinutes, hour * 60 + minute));
        // The picker is written back only when clamping changed the time.
        if (t != hour * 60 + minute) {
            updateTime(t / 60, t % 60);
        }
    }
}
