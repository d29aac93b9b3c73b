/*
 * Re-arms the daily word-of-today alarm after the device finishes booting, because AlarmManager
 * alarms do not survive a reboot. setAlarm reads the reminder time and the push switch from
 * default shared preferences and enables AlarmReceiver. It then either schedules or cancels the
 * repeating broadcast that AlarmReceiver handles.
 */
package com.obvavan.admin.misheeldicandroid.wordOfToday;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.util.Calendar;

public class AlarmBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null || context == null) {
            return;
        }

        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.d("AlarmBootReceiver", "BOOT_COMPLETED");
            setAlarm(context);
        }
    }

    public void setAlarm(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The time is stored as minutes since midnight, with 720 (12:00) as the default; for
        // example, 510 splits into hour 8 and minute 30.
        int timeTarget = prefs.getInt("pref_pref4", 12*60);
        Boolean pushEnabled = prefs.getBoolean("pref_pref1", true);
        int timeHour = timeTarget / 60;
        int timeMinute = timeTarget % 60;

        // Set the alarm to start at the time stored in preferences (minutes since midnight)
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, timeHour);
        calendar.set(Calendar.MINUTE, timeMinute);
        calendar.set(Calendar.SECOND, 0);
        // When today's time has already passed, the first trigger moves to tomorrow; a stored
        // 08:30 read at 10:00 first fires at 08:30 the next day.
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DATE, 1);
        }

        // Enable AlarmReceiver
        ComponentName receiver = new ComponentName(context, AlarmReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        // Schedule a repeating alarm for once a day
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent morphIntent = new Intent(context, AlarmReceiver.class);
        // This uses the same request code and target as scheduleTodayWord, so FLAG_UPDATE_CURRENT
        // matches the PendingIntent that method set, and cancel removes that same alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, AlarmReceiver.DAILY_REMINDER_REQUEST_CODE,
                morphIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pushEnabled) {
            Log.d("scheduled", "push");
            // The repeat is inexact, so the system may shift delivery to batch wakeups.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, alarmIntent);
        } else {
            Log.d("canceled", "push");
            alarmManager.cancel(alarmIntent);
        }
    }
}
