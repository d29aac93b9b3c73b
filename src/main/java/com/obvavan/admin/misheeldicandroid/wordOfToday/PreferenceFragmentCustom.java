package com.obvavan.admin.misheeldicandroid.wordOfToday;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.obvavan.admin.misheeldicandroid.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings screen. It shows the reminder time as a summary, and the time can be changed only while
 * push is on.
 */
public class PreferenceFragmentCustom extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.app_preferences);

        ListPreference word_level = findPreference(getString(R.string.word_level));
        word_level.setSummary(word_level.getEntry());

        TimePreference timePreference = findPreference(getString(R.string.pref_pref4));
        // Minutes since midnight.
        Integer timePref = timePreference.getTime();
        int timeHour = timePref/60;
        int timeMinute = timePref%60;
        String strHour = String.valueOf(timeHour % 12 == 0 ? 12 : timeHour % 12);
        String strMinute = String.valueOf(timeMinute);
        // Zero-padded 12-hour hour and minute, with AM or PM chosen by hour: 510 gives "08:30 AM"
        // and 785 gives "01:05 PM". This summary is set only here.
        timePreference.setSummary(((strHour.length() == 1 ? "0" + strHour: strHour)+":"+(timeMinute<=9 ? "0" + strMinute: strMinute) + " " + (timeHour >= 12 ? "PM" : "AM") ));
        SwitchPreferenceCompat pushSwitch = findPreference(getString(R.string.pref_pref1));

            // Only these two get change listeners; the time summary is not refreshed when the time
            // changes.
            bindPreferenceSummaryToValue(word_level);
            bindPreferenceSummaryToValue(pushSwitch);
            // The time picker is usable only while the push switch is on.
            if (pushSwitch.isChecked()) {
                timePreference.setEnabled(true);
            } else {
                timePreference.setEnabled(false);
            }


    }

    private void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                String stringValue = value.toString();

                if (preference instanceof ListPreference) {
                    ListPreference listPreference = (ListPreference) preference;
                    int prefIndex = listPreference.findIndexOfValue(stringValue);
                    // An unknown value (index -1) clears the summary.
                    preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);
                } else if (preference instanceof SwitchPreferenceCompat) {
                    TimePreference timePreference = findPreference(getString(R.string.pref_pref4));
                    ListPreference wordLevel = findPreference(getString(R.string.word_level));
                    // isChecked() still holds the value from before this change
                    SwitchPreferenceCompat pushSwitch = (SwitchPreferenceCompat) preference;
                    Log.d("ischecked", String.valueOf(pushSwitch.isChecked()));
                    // Checked before the change means the switch is being turned off, so the time
                    // is disabled.
                    if (pushSwitch.isChecked()) {
                        timePreference.setEnabled(false);

                    } else {
                        timePreference.setEnabled(true);
                    }
                }


                // Returning true lets the new value be saved.
                return true;
            }
        });
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Try if the preference is one of our custom Preferences
        DialogFragment dialogFragment = null;
        // Exact match against Build.VERSION.RELEASE. On those releases no dialog is shown, not
        // even the default one.
        List<String> deviceList = new ArrayList<String>(Arrays.asList("6.0.1", "5.0.2", "5.1.1"));
        if (preference instanceof TimePreference) {
            if(deviceList.contains(Build.VERSION.RELEASE)) // No time dialog on these Android releases
            {
                return;
            }
            // Create a new instance of TimePreferenceDialogFragment with the key of the related
            // Preference
            dialogFragment = TimePreferenceDialogFragmentCompat.newInstance(preference.getKey());
        }


        // If it was one of our custom Preferences, show its dialog
        if (dialogFragment != null) {
            // The dialog finds its preference through the target fragment.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(this.getFragmentManager(), "android.preference.PreferenceFragment.DIALOG");
        }
        // Could not be handled here. Try with the super method.
        else {
            // Other preference types get their default dialogs.
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
