package com.miravex.birthdaycontact;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Sets up the daily birthday alarm again whenever this receiver is triggered.
 */
public class MyStartupIntentReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Schedule the daily birthday alarm for 9:35 AM.
		Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // HOUR_OF_DAY and HOUR with AM_PM both give 9 AM; seconds and milliseconds keep their
        // current values.
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 35);
        calendar.set(Calendar.HOUR, 9);
        calendar.set(Calendar.AM_PM, Calendar.AM);
        // After 9:35 the first alarm is tomorrow's, not one that fires at once.
        if (calendar.getTimeInMillis() < System.currentTimeMillis())
            calendar.add(Calendar.DATE, 1);
		Intent myIntent = new Intent(context, AlarmReceiver.class);
        Toast.makeText(context, "Wake up service after reboot", Toast.LENGTH_LONG).show();
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, 0);
		Log.d("Time in millis",""+calendar.toString());
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Removes any alarm already set with this pending intent (request code 0, AlarmReceiver)
		// before setting it again.
		alarmManager.cancel(pendingIntent);
		// The alarm is inexact, so when it fires can drift.
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY, pendingIntent);
	}
}
