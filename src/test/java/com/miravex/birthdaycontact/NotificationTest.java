/*
 * Tests birthday notifications from the boot-time daily alarm and from GCM pushes. setUp clears
 * static state in Constants, DBConnector and NotificationService, then creates a fresh database.
 * birthday() stores a custom birthday, and push() broadcasts a GCM receive intent. push() then
 * takes the service intent the receiver starts and runs GcmIntentService.onHandleIntent on it.
 * posted, text, opens and tap read back what NotificationManager holds and where tapping it leads.
 */
package com.miravex.birthdaycontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.helper.DBConnector;
import com.melrovex.Constants;
import com.miravex.host.Host;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	private Application app;
	private DBConnector db;

	@Before
	public void setUp() throws Exception {
		Host.install(null);
		app = RuntimeEnvironment.getApplication();
		Constants.logged_in_fb_id = "";
		Constants.notificationFirstPlayed = false;
		// Clears the static handles so this test's connector and service don't reuse ones left
		// from an earlier test.
		DBConnector.sInstance = null;
		DBConnector.database = null;
		NotificationService.dbConnector = null;
		db = new DBConnector(app);
		db.createDataBase();
	}

	private void birthday(String name, String date) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		map.put("birthday", date);
		map.put("id", "0");
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		list.add(map);
		// Each entry is a map with name, birthday and id "0", passed as a one-item list with an
		// empty second argument.
		db.addCustomBirthday(list, "");
	}

	private static String today() {
		return new SimpleDateFormat("MM-dd").format(new Date());
	}

	private Notification posted(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private static String text(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private static Intent opens(Notification notification) {
		// Reads the intent the PendingIntent wraps without sending it.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	/** Taps the notification: sends its content intent and returns the activity intent it started. */
	private Intent tap(Notification notification) throws Exception {
		notification.contentIntent.send();
		return shadowOf(app).getNextStartedActivity();
	}

	/** A GCM message as GcmBroadcastReceiver gets it, run through the service it hands on to. */
	private void push(String messageType, String type, String message, String link) {
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("from", "sender");
		if (messageType != null)
			gcm.putExtra("message_type", messageType);
		if (type != null)
			gcm.putExtra("type", type).putExtra("message", message).putExtra("link", link);
		app.sendBroadcast(gcm);
		// Runs the broadcast delivery so the receiver's service start is recorded before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent handed = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), handed.getComponent().getClassName());
		// onHandleIntent is called directly on the test thread, so the notification is posted
		// before push() returns.
		Robolectric.buildService(GcmIntentService.class, handed).create().get().onHandleIntent(handed);
	}

	@Test
	public void bootSchedulesTheDailyAlarmThatPostsTodaysBirthdays() {
		birthday("O'Neil", today());
		// "13-40" can never be today's MM-dd, so only the first birthday is named.
		birthday("Bob", "13-40");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// 86400000 ms is 24 hours, so the alarm repeats daily.
		assertEquals(86400000L, alarm.getIntervalMs());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		// Hour and minute are joined without zero padding, so 09:35 reads as 9:35.
		assertEquals("9:35", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));

		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);

		// The alarm's service posts under id 0 and ends its sentence with a period; the type-1
		// push below posts under NOTIFICATION_ID without one.
		Notification notification = posted(0);
		assertEquals("O'Neil birthday is today.", text(notification));
		assertEquals(CalendarView.class.getName(), opens(notification).getComponent().getClassName());
	}

	@Test
	public void pushTypeOneNamesTodaysBirthdays() {
		birthday("Ann", today());
		push(null, "1", "birthdays", null);
		Notification notification = posted(GcmIntentService.NOTIFICATION_ID);
		assertEquals("Ann birthday is today", text(notification));
		assertEquals(CalendarView.class.getName(), opens(notification).getComponent().getClassName());
	}

	@Test
	public void pushTypeTwoOpensHomeWithTheLinkDialogAndTypeThreeWithout() throws Exception {
		push(null, "2", "New version", "http://example.com/new");
		// Type 2 opens Home, whose dialog shows the message; its positive button views the pushed
		// link.
		Intent intent = tap(posted(GcmIntentService.NOTIFICATION_ID));
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New version", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/new", view.getDataString());

		// Clears the recorded dialogs so any dialog found below must come from the type-3 Home.
		ShadowAlertDialog.reset();
		push(null, "3", "Hello", null);
		Notification notification = posted(GcmIntentService.NOTIFICATION_ID);
		assertEquals("Hello", text(notification));
		Robolectric.buildActivity(HomeActivity.class, tap(notification)).setup();
		// A type-3 tap opens Home without the message dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void sendErrorAndDeletedMessagesNameTodaysBirthdaysOnlyWhenThereAreSome() {
		// With no birthdays, neither the deleted-messages push nor the service posts anything, and
		// notificationFirstPlayed stays false.
		push(GoogleCloudMessaging.MESSAGE_TYPE_DELETED, null, null, null);
		assertNull(posted(GcmIntentService.NOTIFICATION_ID));
		Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		assertNull(posted(0));
		assertFalse(Constants.notificationFirstPlayed);

		birthday("Ann", today());
		birthday("Bob", today());
		push(GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR, null, null, null);
		// Several names are joined with a comma and a space, and the sentence switches to "are
		// having".
		assertEquals("Ann, Bob are having birthday today.", text(posted(GcmIntentService.NOTIFICATION_ID)));
	}
}
