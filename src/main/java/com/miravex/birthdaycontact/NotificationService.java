/*
 * A started service that checks the local database for today's birthdays and, if there are any,
 * posts a notification that opens CalendarView. Each start opens a fresh DBConnector, stores it in
 * a static field, and sets Constants.notificationFirstPlayed once the notification is posted.
 */
package com.miravex.birthdaycontact;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.helper.DBConnector;
import com.melrovex.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationService extends Service {
	/**
	 * Overwritten with a new connector on every start.
	 */
	public static DBConnector dbConnector;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		dbConnector = new DBConnector(NotificationService.this);
		try {
			dbConnector.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		List<HashMap<String, String>> friendsBirthday = dbConnector.getTodaysBirthdayList();
		// With no rows, nothing is posted and notificationFirstPlayed keeps its previous value.
		if (friendsBirthday.size() > 0) {
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Intent intent1 = new Intent(getApplicationContext(),CalendarView.class);
			// CLEAR_TOP with SINGLE_TOP reuses a CalendarView already on top of the task instead
			// of stacking a new one.
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingNotificationIntent = PendingIntent.getActivity(getApplicationContext(),0, intent1,PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder notification = new NotificationCompat.Builder(this);
			notification.setContentTitle("Internal:" + Constants.APP_LABEL);
			List<String> friendsName = new ArrayList<>();
			for (int i = 0; i < friendsBirthday.size(); i++) {
				friendsName.add(friendsBirthday.get(i).get("name"));
			}
			// The suffix is the same whatever the count, e.g. "A, B birthday is today."
			notification.setContentText(friendsName.toString().replace("[", "").replace("]","") + " birthday is today.");
			notification.setContentIntent(pendingNotificationIntent);
			notification.setWhen(System.currentTimeMillis());
			notification.setSound(soundUri);
			notification.setSmallIcon(R.drawable.ic_launcher);
			// The tap and both actions fire the same PendingIntent, so View and Remind each open
			// CalendarView.
			notification.addAction(R.drawable.ic_launcher, "View",pendingNotificationIntent);
			notification.addAction(0, "Remind",pendingNotificationIntent);
			notification.setAutoCancel(true);
			NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Id 0 differs from GcmIntentService's 1, so both notifications can show at once.
			notificationManager.notify(0, notification.build());
			Constants.notificationFirstPlayed = true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
