/*
 * Tests the birthday screens (calendar, custom birthday form, profile) against custom rows stored
 * for fb1. setUp makes fb1 both the stored facebook_id and the logged-in id, so the screens and
 * the test's own queries read the same rows. Dates are built from the current calendar, which
 * keeps each test valid whatever day it runs. Clicks idle the main looper so the work they post
 * has run before the assertions.
 */
package com.miravex.birthdaycontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.helper.DBConnector;
import com.melrovex.Constants;
import com.miravex.host.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BirthdayScreensTest {

	private DBConnector db;

	@Before
	public void setUp() throws Exception {
		// Constants takes the backend's address when it loads, whichever test class runs first.
		Backend.start();
		Context context = RuntimeEnvironment.getApplication();
		// The screens and the test's queries both look up fb1 through these two settings.
		context.getSharedPreferences(Constants.APP_NAME, Context.MODE_PRIVATE).edit()
				.putString("facebook_id", "fb1").commit();
		Constants.logged_in_fb_id = "fb1";
		db = new DBConnector(context);
		db.createDataBase();
	}

	private void add(String name, String birthday) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		map.put("birthday", birthday);
		map.put("url", "");
		// Id "0" marks a custom birthday rather than an imported friend.
		map.put("id", "0");
		ArrayList<HashMap<String, String>> lst = new ArrayList<HashMap<String, String>>();
		lst.add(map);
		db.addCustomBirthday(lst, "fb1");
	}

	private static CustomBirthdayActivity custom(boolean add, HashMap<String, String> row) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomBirthdayActivity.class);
		// In add mode the row is null.
		intent.putExtra("add", add).putExtra("user_details", row);
		return Robolectric.buildActivity(CustomBirthdayActivity.class, intent).setup().get();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String mm(Calendar c) {
		// Calendar.MONTH counts from 0, hence the +1. Locale.US and %02d give two ASCII digits,
		// for example "04".
		return String.format(java.util.Locale.US, "%02d", c.get(Calendar.MONTH) + 1);
	}

	@Test
	public void calendarShowsTheTappedDayAndTheMonthInDateOrder() {
		Calendar now = Calendar.getInstance();
		Calendar next = (Calendar) now.clone();
		// Moving to the 1st before adding a month means a date such as 31 January lands on 1
		// February rather than being clamped. Stepping back a month later then gives the 1st of
		// the current month.
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		add("Ann", mm(now) + "-10");
		add("Bob", mm(now) + "-03");
		add("Cy", mm(next) + "-05");

		CalendarView activity = Robolectric.buildActivity(CalendarView.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.grid_calendar);
		int position = 0;
		// Scans the grid cells for the day label "10".
		while (!grid.getAdapter().getItem(position).equals("10")) {
			position++;
		}
		// Back to the 1st of this month. If it falls on a Wednesday, the expected position is 4 -
		// 1 + 9 = 12: day 1 sits in cell 3 and day 10 nine cells later.
		next.add(Calendar.MONTH, -1);
		// Blanks before the 1st put each day under its weekday, Sunday first.
		assertEquals(next.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 9, position);
		// Restores next so the later month-name check names next month.
		next.add(Calendar.MONTH, 1);
		grid.performItemClick(null, position, 0);
		shadowOf(Looper.getMainLooper()).idle();

		ListView day = (ListView) activity.findViewById(R.id.list_day_birthdays);
		// Only Ann has a birthday on the 10th.
		assertEquals(1, day.getAdapter().getCount());
		View row = day.getAdapter().getView(0, null, day);
		assertEquals("Ann", text(row, R.id.txt_friends_name));
		assertEquals(CalendarView.getMonth(mm(now)) + " 10", text(row, R.id.txt_friends_birthday));

		ListView month = (ListView) activity.findViewById(R.id.list_month_birthdays);
		assertEquals(2, month.getAdapter().getCount());
		// The month list is in date order, so Bob on the 3rd comes before Ann on the 10th even
		// though Ann was added first.
		assertEquals("Bob", ((HashMap<?, ?>) month.getAdapter().getItem(0)).get("name"));

		click(activity, R.id.btn_next_month);
		assertTrue(text(activity.getWindow().getDecorView(), R.id.txt_month)
				.startsWith(CalendarView.getMonth(mm(next))));
		assertEquals(1, month.getAdapter().getCount());
		assertEquals("Cy", ((HashMap<?, ?>) month.getAdapter().getItem(0)).get("name"));
	}

	@Test
	public void calendarRowsCountWholeDaysAcrossDaylightSaving() {
		// Kept so the finally block can restore the default zone for other tests.
		TimeZone given = TimeZone.getDefault();
		try {
			// A zone and a date whose midnights lie a daylight-saving hour short of whole days apart.
			String birthday = null;
			// Tries each zone and date pair and keeps the first whose gap falls an hour short of
			// whole days.
			long days = 0;
			for (String zone : new String[] { "Australia/Sydney", "America/New_York" }) {
				for (String monthDay : new String[] { "01-15", "07-15" }) {
					ZoneId id = ZoneId.of(zone);
					LocalDate today = LocalDate.now(id);
					LocalDate date = LocalDate.parse(today.getYear() + "-" + monthDay);
					long ms = Duration.between(today.atStartOfDay(id), date.atStartOfDay(id)).toMillis();
					// For example, 100 days less an hour is 99.96 days. Division truncates that to
					// 99 while rounding gives 100, so the pair is chosen.
					if (birthday == null && ms / 86400000L != Math.round(ms / 86400000.0)) {
						// The app then computes in this zone.
						TimeZone.setDefault(TimeZone.getTimeZone(zone));
						birthday = monthDay;
						// The expected count is calendar days between the two dates.
						days = ChronoUnit.DAYS.between(today, date);
					}
				}
			}
			add("Ann", birthday);
			CalendarView activity = Robolectric.buildActivity(CalendarView.class).setup().get();
			ListView list = (ListView) activity.findViewById(R.id.list_day_birthdays);
			// The row is built straight from the adapter over fb1's list, so the day count is
			// checked whichever list the screen shows.
			View row = new FriendsBirthdayAdapter(activity, db.getMyFriendList(), true).getView(0, null, list);
			// A count based on millisecond division would show one day fewer.
			assertEquals(" " + days + " days left", text(row, R.id.txt_when));
		} finally {
			TimeZone.setDefault(given);
		}
	}

	@Test
	public void customBirthdayAddsAndRefusesAnEmptyName() {
		CustomBirthdayActivity activity = custom(true, null);
		// An empty name shows a toast, stores nothing and leaves the screen open.
		click(activity, R.id.btn_save);
		assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());
		assertEquals(0, db.getMyFriendList().size());
		assertFalse(activity.isFinishing());

		((EditText) activity.findViewById(R.id.edt_name)).setText("Dee");
		((NumberPicker) activity.findViewById(R.id.picker_month)).setValue(2);
		((NumberPicker) activity.findViewById(R.id.picker_day)).setValue(29);
		// Saving stores 29 February as "02-29", zero-padded, and the screen then finishes with
		// RESULT_OK.
		click(activity, R.id.btn_save);
		ArrayList<HashMap<String, String>> rows = db.getMyFriendList();
		assertEquals(1, rows.size());
		assertEquals("Dee", rows.get(0).get("name"));
		assertEquals("02-29", rows.get(0).get("birthday"));
		assertEquals("0", rows.get(0).get("id"));
		assertEquals(CustomBirthdayActivity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void customBirthdayEditsTheRowAndReopensTheList() {
		add("Ann O'Hara", "04-10");
		// Edit mode receives the stored row, including its ids.
		CustomBirthdayActivity activity = custom(false, db.getMyFriendList().get(0));
		EditText name = (EditText) activity.findViewById(R.id.edt_name);
		assertEquals("Ann O'Hara", name.getText().toString());
		assertEquals(4, ((NumberPicker) activity.findViewById(R.id.picker_month)).getValue());
		// Both pickers are filled from "04-10".
		assertEquals(10, ((NumberPicker) activity.findViewById(R.id.picker_day)).getValue());

		((NumberPicker) activity.findViewById(R.id.picker_day)).setValue(12);
		click(activity, R.id.btn_save);
		ArrayList<HashMap<String, String>> rows = db.getMyFriendList();
		// Still one row, so the edit updated the stored row rather than inserting a new one. The
		// apostrophe in the name survives the save.
		assertEquals(1, rows.size());
		assertEquals("Ann O'Hara", rows.get(0).get("name"));
		assertEquals("04-12", rows.get(0).get("birthday"));
		// After an edit, the form opens the Edit/Delete list.
		assertEquals(EditDeleteBirthdayActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void profileShowsTheLoginAndGoesToEditDeleteAndBack() {
		// The profile reads these preference keys.
		RuntimeEnvironment.getApplication().getSharedPreferences(Constants.APP_NAME,
				Context.MODE_PRIVATE).edit().putString("u_firstname", "Ann")
				.putString("u_lastname", "Lee").putString("u_email", "ann@example.com")
				.putString("birthday", "04/10/1990").putString("registered_email", "reg@example.com")
				.commit();
		ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		View screen = activity.getWindow().getDecorView();
		// First and last name are joined with a space. The other fields are only checked to
		// contain their value, since text surrounds it.
		assertEquals("Ann Lee", text(screen, R.id.txt_profile_name));
		assertTrue(text(screen, R.id.txt_profile_email).contains("ann@example.com"));
		assertTrue(text(screen, R.id.txt_profile_birthday).contains("04/10/1990"));
		assertTrue(text(screen, R.id.txt_profile_registered_email).contains("reg@example.com"));

		click(activity, R.id.btn_edit_delete);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditDeleteBirthdayActivity.class.getName(), edit.getComponent().getClassName());
		// The profile flag is what makes Back on the edit screen return to Profile.
		assertTrue(edit.getBooleanExtra("profile", false));

		EditDeleteBirthdayActivity editActivity = Robolectric.buildActivity(
				EditDeleteBirthdayActivity.class, edit).setup().get();
		editActivity.onBackPressed();
		assertEquals(ProfileActivity.class.getName(),
				shadowOf(editActivity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void getMonthNamesTheMonth() {
		assertEquals("April", CalendarView.getMonth("04"));
		assertEquals("December", CalendarView.getMonth("12"));
	}
}
