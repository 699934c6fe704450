/*
 * Shows the name, email, birthday and registered email kept in the app's preferences; each falls
 * back to an empty string when it was never stored. A button opens the birthday editor with the
 * "profile" extra set.
 */
package com.miravex.birthdaycontact;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrovex.Constants;

/**
 * Shows the profile that the Facebook login stored in the preferences.
 */
public class ProfileActivity extends HelperActivity {

	private TextView txt_profile_name, txt_profile_email, txt_profile_birthday,
			txt_profile_registered_email;
	private Button btn_edit_delete;
	private SharedPreferences pref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		getSupportActionBar().setTitle("Profile");
		pref = getSharedPreferences(Constants.APP_NAME, MODE_PRIVATE);

		txt_profile_name = (TextView) findViewById(R.id.txt_profile_name);
		// First and last name are joined with a space, so with neither stored the name shows as a
		// single space.
		txt_profile_name.setText(pref.getString("u_firstname", "") + " "
				+ pref.getString("u_lastname", ""));
		txt_profile_email = (TextView) findViewById(R.id.txt_profile_email);
		txt_profile_email.setText("Email : " + pref.getString("u_email", ""));
		txt_profile_birthday = (TextView) findViewById(R.id.txt_profile_birthday);
		// The birthday is shown exactly as stored, with no formatting.
		txt_profile_birthday.setText("Birthday : "
				+ pref.getString("birthday", ""));
		txt_profile_registered_email = (TextView) findViewById(R.id.txt_profile_registered_email);
		txt_profile_registered_email.setText("Registered email : "
				+ pref.getString("registered_email", ""));

		btn_edit_delete = (Button) findViewById(R.id.btn_edit_delete);
		btn_edit_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit/Delete's back key opens a new profile screen, so this one is finished.
				Intent i = new Intent(ProfileActivity.this,
						EditDeleteBirthdayActivity.class);
				// CalendarView opens the same screen without this extra, so the extra is what
				// tells the two callers apart.
				i.putExtra("profile", true);
				startActivity(i);
				finish();
			}
		});
	}
}
