/*
 * Every part of this screen follows the one Calendar field selected. Grid taps change only the day
 * and call showDay. The arrow buttons move the month and call showMonth, which rebuilds the grid
 * and then calls showDay, so both lists always match selected. Rows come from DBConnector, and
 * createDataBase is called before any query.
 */
package com.miravex.birthdaycontact;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.helper.DBConnector;
import com.melrovex.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Birthday calendar: a grid of the shown month's days, the birthdays of the selected day, and the
 * shown month's birthdays in date order.
 */
public class CalendarView extends HelperActivity {

	/**
	 * Indexed by month number minus one. CustomBirthdayActivity also shows these names in its
	 * month picker, so the order must stay January to December.
	 */
	static final String[] MONTHS = { "January", "February", "March", "April",
			"May", "June", "July", "August", "September", "October",
			"November", "December" };

	DBConnector dbConnector = null;
	private GridView grid_calendar;
	private TextView txt_month, txt_day_title, txt_month_title;
	private ListView list_day_birthdays, list_month_birthdays;
	private Button btn_prev_month, btn_next_month, btn_edit_delete;
	// The selected day; its month is the one shown. Calendar.add keeps the day within the new
	// month (January 31 + 1 month gives the last day of February).
	private Calendar selected = Calendar.getInstance();
	/**
	 * Labels of the grid cells: blank strings for the weekdays before the 1st, then "1" up to the
	 * month's last day. The click handler reads a tapped day's number back from here.
	 */
	private ArrayList<String> days = new ArrayList<String>();

	/**
	 * Gives the month's name for its two-digit number: "04" gives "April". Anything else is
	 * returned unchanged.
	 */
	public static String getMonth(String month) {
		try {
			// parseInt accepts "4" as well as "04". A non-number throws, and so does a value
			// outside 1 to 12 (through the array index); both go to the catch.
			return MONTHS[Integer.parseInt(month) - 1];
		} catch (Exception e) {
			return month;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_view);
		getSupportActionBar().setTitle("Birthday Calendar");
		dbConnector = new DBConnector(CalendarView.this);
		try {
			// A failure is only printed and the screen still opens.
			dbConnector.createDataBase();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// A notification can open this screen in a new process, before Home has copied the
		// logged-in id, so it is read here as EditDeleteBirthdayActivity does.
		SharedPreferences pref = getSharedPreferences(Constants.APP_NAME, MODE_PRIVATE);
		Constants.logged_in_fb_id = pref.getString("facebook_id", "");

		txt_month = (TextView) findViewById(R.id.txt_month);
		txt_day_title = (TextView) findViewById(R.id.txt_day_title);
		txt_month_title = (TextView) findViewById(R.id.txt_month_title);
		list_day_birthdays = (ListView) findViewById(R.id.list_day_birthdays);
		list_day_birthdays.setEmptyView(findViewById(R.id.txt_day_empty));
		list_month_birthdays = (ListView) findViewById(R.id.list_month_birthdays);
		list_month_birthdays.setEmptyView(findViewById(R.id.txt_month_empty));
		grid_calendar = (GridView) findViewById(R.id.grid_calendar);
		grid_calendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The blank cells before the 1st do nothing.
				if (!days.get(position).equals("")) {
					// Only the day changes, so the grid and the month list stay as they are.
					selected.set(Calendar.DAY_OF_MONTH,
							Integer.parseInt(days.get(position)));
					showDay();
				}
			}
		});

		btn_prev_month = (Button) findViewById(R.id.btn_prev_month);
		btn_prev_month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moving the month can shorten the selected day, as the field comment shows, and
				// showMonth then lists that shortened day.
				selected.add(Calendar.MONTH, -1);
				showMonth();
			}
		});
		btn_next_month = (Button) findViewById(R.id.btn_next_month);
		btn_next_month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selected.add(Calendar.MONTH, 1);
				showMonth();
			}
		});
		btn_edit_delete = (Button) findViewById(R.id.btn_edit_delete);
		btn_edit_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit/Delete's back key opens a new calendar, so this one is finished.
				Intent i = new Intent(CalendarView.this,
						EditDeleteBirthdayActivity.class);
				startActivity(i);
				finish();
			}
		});

		showMonth();
	}

	/**
	 * Pads to two digits so values match the stored "MM-dd" text: 4 gives "04" and 12 gives "12".
	 * Only values below 10 get the leading zero.
	 */
	static String twoDigits(int value) {
		if (value < 10) {
			return "0" + value;
		}
		return value + "";
	}

	/**
	 * Fills the grid with the shown month's days, Sunday first, and reloads both lists.
	 */
	private void showMonth() {
		// Calendar.MONTH counts from 0, so March (2) becomes "03".
		String month = twoDigits(selected.get(Calendar.MONTH) + 1);
		txt_month.setText(getMonth(month) + " " + selected.get(Calendar.YEAR));

		// A copy is moved to the 1st so that the selected day itself is left alone.
		Calendar first = (Calendar) selected.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		days.clear();
		// Calendar.SUNDAY is 1, so a month that starts on a Wednesday (4) gets three blank cells,
		// which lines its days up under Sunday-first columns.
		for (int i = Calendar.SUNDAY; i < first.get(Calendar.DAY_OF_WEEK); i++) {
			days.add("");
		}
		// getActualMaximum follows the shown year, so February has 29 cells in a leap year and 28
		// otherwise.
		for (int i = 1; i <= first.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
			days.add(i + "");
		}
		grid_calendar.setAdapter(new ArrayAdapter<String>(CalendarView.this,
				android.R.layout.simple_list_item_1, days));

		// Birthdays are stored as "MM-dd" text, so the month's rows lie between "MM-01" and
		// "MM-31".
		txt_month_title.setText("Birthdays in " + getMonth(month));
		ArrayList<HashMap<String, String>> lst_month = dbConnector
				.getMyFriendListOrderByBirthday(month + "-01", month + "-31");
		list_month_birthdays.setAdapter(new UpcomingAdapter(CalendarView.this,
				lst_month));

		// The day list is reloaded last so it shows the day now in selected, which the month
		// change may have clamped.
		showDay();
	}

	/**
	 * Lists the birthdays of the selected day.
	 */
	private void showDay() {
		// Builds the same "MM-dd" key as stored birthdays, e.g. March 5 gives "03-05", and passes
		// it to getSelectedGridBirthday.
		String month = twoDigits(selected.get(Calendar.MONTH) + 1);
		String day = twoDigits(selected.get(Calendar.DAY_OF_MONTH));
		txt_day_title.setText("Birthdays on " + getMonth(month) + " "
				+ selected.get(Calendar.DAY_OF_MONTH));
		ArrayList<HashMap<String, String>> lst_day = dbConnector
				.getSelectedGridBirthday(month + "-" + day);
		list_day_birthdays.setAdapter(new FriendsBirthdayAdapter(
				CalendarView.this, lst_day, true));
	}
}
