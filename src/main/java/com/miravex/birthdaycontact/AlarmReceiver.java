/*
 * Starts NotificationService each time the alarm broadcast arrives. The receiver does no work of
 * its own, so what gets posted is up to the service.
 */
package com.miravex.birthdaycontact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the daily alarm that MyStartupIntentReceiver sets; posts today's birthdays.
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, NotificationService.class));
	}
}
