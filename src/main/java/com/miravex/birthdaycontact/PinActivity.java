/*
 * Puts ContactActivity behind a PIN that the backend checks. On first use the email goes to
 * registerUser; once that succeeds, email and PIN go to savePassword, and the email and user id
 * are stored. Later uses post the registered email and the PIN for checking, and the forgot button
 * asks the backend to send the PIN. Every answer comes back through setBackApiResponse, which
 * chains these calls and opens the contacts on success.
 */
package com.miravex.birthdaycontact;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melrovex.Constants;
import com.melrovex.HttpHelper;

import org.json.JSONObject;

/**
 * The 4-digit PIN in front of the contact backup. Without a registered email it registers one
 * with a new PIN; otherwise it checks the PIN. A right PIN (or one just saved) opens
 * ContactActivity.
 */
public class PinActivity extends HelperActivity {

	private TextView txt_pin_title;
	private EditText edt_email;
	private EditText edt_pin;
	private Button btn_submit;
	private Button btn_forgot;
	private SharedPreferences pref;
	// True while no email is registered: the email field shows and the PIN is a new one.
	private boolean isRegister = false;
	// What was posted to registerUser, kept for savePassword and the preferences.
	private String email = "";
	private String pin = "";
	private String user_id = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pin);

		pref = getSharedPreferences(Constants.APP_NAME, MODE_PRIVATE);
		// Constants holds the email in memory. When it is empty, the stored value is loaded so
		// that a fresh process still finds it.
		if (Constants.registered_email.equalsIgnoreCase(""))
			Constants.registered_email = pref.getString("registered_email", "");
		// The mode is fixed for this screen's life: a registration that succeeds opens the
		// contacts rather than switching to checking.
		isRegister = Constants.registered_email.equalsIgnoreCase("");

		txt_pin_title = (TextView) findViewById(R.id.txt_pin_title);
		edt_email = (EditText) findViewById(R.id.edt_email);
		edt_pin = (EditText) findViewById(R.id.edt_pin);
		btn_submit = (Button) findViewById(R.id.btn_pin_submit);
		btn_forgot = (Button) findViewById(R.id.btn_forgot_pin);

		if (isRegister) {
			txt_pin_title.setText("Enter your email and choose a 4 digit PIN");
			edt_email.setVisibility(View.VISIBLE);
			btn_forgot.setVisibility(View.GONE);
		} else {
			txt_pin_title.setText("Enter your 4 digit PIN");
			edt_email.setVisibility(View.GONE);
			btn_forgot.setVisibility(View.VISIBLE);
		}

		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read on every tap, so the values posted, and later reused by setBackApiResponse,
				// are those of the last submit.
				pin = edt_pin.getText().toString().trim();
				if (isRegister) {
					email = edt_email.getText().toString().trim();
					if (email.equalsIgnoreCase("")) {
						Toast.makeText(PinActivity.this, "Please enter your email", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// Exactly four ASCII digits: "0123" passes, while "123" and "12a4" do not.
				if (!pin.matches("[0-9]{4}")) {
					Toast.makeText(PinActivity.this, "Please enter a 4 digit PIN", Toast.LENGTH_SHORT).show();
					return;
				}
				if (isRegister) {
					new HttpHelper(Constants.REGISTER_USER_API, PinActivity.this, "Please wait...")
							.execute(Constants.REGISTER_USER_URL, email);
				} else {
					new HttpHelper(Constants.CHECK_PASSWORD_API, PinActivity.this, "Checking PIN...")
							.execute(Constants.CHECK_PASSWORD_URL, Constants.registered_email, pin);
				}
			}
		});

		btn_forgot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new HttpHelper(Constants.SEND_PASSWORD_API, PinActivity.this, "Please wait...")
						.execute(Constants.SEND_PASSWORD_URL, Constants.registered_email);
			}
		});
	}

	@Override
	public void setBackApiResponse(int api, JSONObject object) {
		// Only these four APIs belong to this screen; anything else, such as the login answer,
		// goes to HelperActivity.
		if (api != Constants.REGISTER_USER_API && api != Constants.SAVE_PASSWORD_API
				&& api != Constants.CHECK_PASSWORD_API && api != Constants.SEND_PASSWORD_API) {
			super.setBackApiResponse(api, object);
			return;
		}
		// HttpHelper has already said why a request failed.
		if (object == null)
			return;
		boolean success = object.optString("status").equals("1");
		if (!success) {
			String message = object.optString("message");
			if (message.equalsIgnoreCase(""))
				message = api == Constants.CHECK_PASSWORD_API ? "Wrong PIN" : "Please try again";
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			return;
		}

		if (api == Constants.REGISTER_USER_API) {
			// The user id is only held in memory until the PIN is saved, so nothing is stored if
			// the second call fails.
			user_id = object.optString("user_id");
			new HttpHelper(Constants.SAVE_PASSWORD_API, this, "Saving PIN...")
					.execute(Constants.SAVE_PASSWORD_URL, email, pin);
		} else if (api == Constants.SAVE_PASSWORD_API) {
			// Email and user id are stored only after both calls succeed; the PIN itself is not
			// written to the preferences here.
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("registered_email", email);
			edit.putString("user_id", user_id);
			edit.commit();
			Constants.registered_email = email;
			// The PIN was just chosen, so it counts as validated.
			openContacts();
		} else if (api == Constants.CHECK_PASSWORD_API) {
			openContacts();
		} else if (api == Constants.SEND_PASSWORD_API) {
			Toast.makeText(this, "Your PIN has been sent to " + Constants.registered_email, Toast.LENGTH_LONG).show();
		}
	}

	private void openContacts() {
		// The validated flag is set in Constants before ContactActivity starts, and this screen
		// finishes so the back key does not return to the PIN.
		Constants.isPasswordValidated = true;
		Intent intent = new Intent(PinActivity.this, ContactActivity.class);
		startActivity(intent);
		finish();
	}
}
