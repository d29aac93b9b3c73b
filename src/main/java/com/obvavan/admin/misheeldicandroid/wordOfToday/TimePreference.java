/*
 * A dialog preference that holds one int, the time of day in minutes. The value is loaded in
 * onSetInitialValue, and every setTime writes it to the preference store, which is where other
 * code reads it.
 */
package com.obvavan.admin.misheeldicandroid.wordOfToday;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.obvavan.admin.misheeldicandroid.R;

/**
 * The reminder time, kept as minutes after midnight (default 720 = 12:00), edited in
 * TimePreferenceDialogFragmentCompat.
 */
public class TimePreference extends DialogPreference {
    /**
     * Minutes after midnight; for example, 13:30 is stored as 13 × 60 + 30 = 810.
     */
    private int mTime;

    public TimePreference(Context context) {
        this(context, null);
    }

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getTime() {
        return mTime;
    }

    public void setTime(int time) {
        mTime = time;
        // Others read the same key with getInt("pref_pref4", 720).
        persistInt(time);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 720);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // A stored value wins over the default; when there is neither a stored value nor an XML
        // default, 720 is used.
        setTime(getPersistedInt(defaultValue == null ? 720 : (Integer) defaultValue));
    }

    @Override
    public int getDialogLayoutResource() {
        return R.layout.pref_dialog_time;
    }
}
