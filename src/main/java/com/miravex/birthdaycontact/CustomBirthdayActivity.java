/*
 * Form for one name and a month/day birthday, saved to the database through DBConnector. In add
 * mode the entry is stored with id "0" and the screen returns RESULT_OK. In edit mode the passed
 * row's friend_db_id and url are kept, and the edit list is opened again. The month picker limits
 * the day picker to that month's length, so the saved "MM-dd" never names a day past the month's
 * end.
 */
package com.miravex.birthdaycontact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.helper.DBConnector;
import com.melrovex.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adds a birthday by hand ("add" true), or edits the row given as "user_details" ("add" false).
 * Birthdays are stored as "MM-dd", like the ones imported from Facebook.
 */
public class CustomBirthdayActivity extends HelperActivity {

	// Days of each month; February allows the 29th, since no year is kept.
	private static final int[] MONTH_DAYS = { 31, 29, 31, 30, 31, 30, 31, 31,
			30, 31, 30, 31 };

	DBConnector dbConnector = null;
	private EditText edt_name;
	private NumberPicker picker_month, picker_day;
	private Button btn_save;
	/**
	 * Read once from the "add" extra; a missing extra means add mode.
	 */
	private boolean isAdd = true;
	/**
	 * Set only in edit mode; save reads friend_db_id and url from it.
	 */
	private HashMap<String, String> user_details;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_birthday);
		dbConnector = new DBConnector(CustomBirthdayActivity.this);
		try {
			dbConnector.createDataBase();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		isAdd = getIntent().getBooleanExtra("add", true);
		getSupportActionBar().setTitle(isAdd ? "Add Birthday" : "Edit Birthday");

		edt_name = (EditText) findViewById(R.id.edt_name);
		picker_month = (NumberPicker) findViewById(R.id.picker_month);
		picker_month.setMinValue(1);
		picker_month.setMaxValue(12);
		// Values run 1 to 12 while the names are indexed from zero, so value 4 shows MONTHS[3],
		// April.
		picker_month.setDisplayedValues(CalendarView.MONTHS);
		picker_month.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Switching to a shorter month lowers the maximum, and NumberPicker moves a larger
				// current day down to it: the 31st in March becomes the 30th in April.
				picker_day.setMaxValue(MONTH_DAYS[newVal - 1]);
			}
		});
		picker_day = (NumberPicker) findViewById(R.id.picker_day);
		picker_day.setMinValue(1);
		// Starts with January's 31 days, matching the month picker's first value.
		picker_day.setMaxValue(MONTH_DAYS[0]);

		if (!isAdd) {
			user_details = (HashMap<String, String>) getIntent()
					.getSerializableExtra("user_details");
			edt_name.setText(user_details.get("name"));
			String birthday = user_details.get("birthday");
			// Only a value of two dash-separated parts is parsed; otherwise the pickers keep their
			// starting values. Example: "07-15" selects July and day 15.
			if (birthday != null && birthday.split("-").length == 2) {
				String[] arrBirthday = birthday.split("-");
				int month = Integer.parseInt(arrBirthday[0]);
				picker_month.setValue(month);
				// setValue does not call the change listener, so the day limit for the loaded
				// month is set here by hand.
				picker_day.setMaxValue(MONTH_DAYS[month - 1]);
				picker_day.setValue(Integer.parseInt(arrBirthday[1]));
			}
		}

		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		// Trimmed, so a name of only spaces is rejected like an empty one.
		String name = edt_name.getText().toString().trim();
		if (name.equals("")) {
			Toast.makeText(CustomBirthdayActivity.this, "Please enter name",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Built as "MM-dd" through twoDigits, e.g. March 5 gives "03-05".
		String birthday = CalendarView.twoDigits(picker_month.getValue()) + "-"
				+ CalendarView.twoDigits(picker_day.getValue());

		if (isAdd) {
			// A custom birthday has no Facebook id; id 0 keeps it out of getFacebookFriendList.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", name);
			map.put("birthday", birthday);
			map.put("url", "");
			map.put("id", "0");
			// addCustomBirthday takes a list, so the single row is wrapped in one and stored under
			// Constants.logged_in_fb_id.
			ArrayList<HashMap<String, String>> lst = new ArrayList<HashMap<String, String>>();
			lst.add(map);
			dbConnector.addCustomBirthday(lst, Constants.logged_in_fb_id);
			// The caller reloads on RESULT_OK.
			setResult(RESULT_OK);
			finish();
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			// friend_db_id picks the row to change; the url is carried over unchanged because the
			// form cannot edit it.
			map.put("friend_db_id", user_details.get("friend_db_id"));
			map.put("name", name);
			map.put("birthday", birthday);
			map.put("url", user_details.get("url"));
			dbConnector.editBirthday(map);
			// The list finished itself when it opened this screen, so it is opened again.
			Intent i = new Intent(CustomBirthdayActivity.this,
					EditDeleteBirthdayActivity.class);
			startActivity(i);
			finish();
		}
	}
}
