/*
 * Shows a time picker for a TimePreference in a preference dialog and saves the chosen time as
 * minutes after midnight. newInstance puts the preference key in the arguments, and the base class
 * uses that key to find the preference. onBindDialogView reads the stored minutes, writes a
 * zero-padded 12-hour "hh:mm AM/PM" summary and moves the picker to that time. onDialogClosed, on
 * a positive result only, turns the picker back into minutes, offers the value to the change
 * listener and, if accepted, stores it and rebuilds the same summary. The picker field is set
 * during binding and read on close, so binding must happen first.
 */
package com.obvavan.admin.misheeldicandroid.wordOfToday;

import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.TimePicker;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.obvavan.admin.misheeldicandroid.R;

public class TimePreferenceDialogFragmentCompat extends PreferenceDialogFragmentCompat {

    /**
     * Null until onBindDialogView finds it; onDialogClosed reads it.
     */
    private TimePicker mTimePicker;

    /**
     * The key under ARG_KEY is how getPreference() later finds the preference this dialog edits.
     */
    public static TimePreferenceDialogFragmentCompat newInstance(String key) {
        final TimePreferenceDialogFragmentCompat
                fragment = new TimePreferenceDialogFragmentCompat();
        final Bundle b = new Bundle(1);
        b.putString(ARG_KEY, key);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        mTimePicker = view.findViewById(R.id.dialog_time_picker);
        // Fails at bind time so that onDialogClosed never works with a missing picker.
        if (mTimePicker == null) {
            throw new IllegalStateException("Dialog view must contain a TimePicker with id 'edit'");
        }

        // Stays null unless the preference is a TimePreference with a stored time; then the picker
        // keeps its default time and the summary is left alone.
        Integer minutesAfterMidnight = null;
        DialogPreference preference = getPreference();
        if (preference instanceof TimePreference) {
            TimePreference timePreference = ((TimePreference) preference);
            minutesAfterMidnight = timePreference.getTime();
            Log.d("minutesAfterMidnight", String.valueOf(minutesAfterMidnight));
        }

        if (minutesAfterMidnight != null) {
            String summaryMinute;
            String summaryHour;

            int hour = minutesAfterMidnight/ 60;
            int minute = minutesAfterMidnight% 60;
            // The picker follows the device's 12/24-hour setting, while the summary is always in
            // 12-hour form.
            boolean is24hour = DateFormat.is24HourFormat(getContext());

            summaryMinute = String.valueOf(minute);
            // Hours 0 and 12 both become "12". For example, hour 15 gives "3", which the next step
            // pads to "03".
            summaryHour = String.valueOf(hour % 12 == 0 ? 12 : hour % 12);

            if (summaryHour.length() == 1)
                summaryHour = '0' + summaryHour;

            if (minute <= 9)
                summaryMinute = '0' + summaryMinute;

            // The hour is shown in 12-hour form before the suffix. For example, 810 gives hour 13
            // and minute 30, so the summary is "01:30 PM"; 30 gives "12:30 AM".
            String summaryTime = summaryHour + ":" + summaryMinute + " ";
            if(hour >= 12)
                summaryTime += "PM";
            else
                summaryTime += "AM";

            preference.setSummary(summaryTime);
            mTimePicker.setIs24HourView(is24hour);
            // Takes the 0–23 hour whatever the display mode is.
            mTimePicker.setCurrentHour(hour);
            mTimePicker.setCurrentMinute(minute);
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {

        if (positiveResult) {
            int hours;
            int minutes;
            // getHour and getMinute exist only from API 23, so older devices use the getCurrent
            // variants.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hours = mTimePicker.getHour();
                minutes = mTimePicker.getMinute();
            } else {
                hours = mTimePicker.getCurrentHour();
                minutes = mTimePicker.getCurrentMinute();
            }
            // Same encoding that onBindDialogView decodes. For example, 13:30 gives 810.
            int minutesAfterMidnight = (hours * 60) + minutes;
            DialogPreference preference = getPreference();


            if (preference instanceof TimePreference) {
                TimePreference timePreference = ((TimePreference) preference);
                // A listener that returns false vetoes the change, so nothing is stored and the
                // summary stays as it was.
                if (timePreference.callChangeListener(minutesAfterMidnight)) {
                    timePreference.setTime(minutesAfterMidnight);
                    String summaryMinute;
                    String summaryHour;
                    summaryMinute = String.valueOf(minutes);
                    // Same format as in onBindDialogView. For example, 0 hours and 5 minutes give
                    // "12:05 AM".
                    summaryHour = String.valueOf(hours % 12 == 0 ? 12 : hours % 12);
                    if (summaryHour.length() == 1) summaryHour='0' + summaryHour;
                    if (minutes<=9) summaryMinute='0' + summaryMinute;
                    String summaryTime = summaryHour + ":"+ summaryMinute + " ";
                    if(hours>=12) summaryTime += "PM";
                    else summaryTime += "AM";
                    preference.setSummary(summaryTime);

                }
            }
        }
    }

}
