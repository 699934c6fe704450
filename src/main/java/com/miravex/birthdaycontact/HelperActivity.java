/*
 * Gives every screen one callback for API answers. Only a successful login answer is acted on
 * here, by saving the user id and the logged-in state; subclasses handle their own APIs and pass
 * the rest back through super.
 */
package com.miravex.birthdaycontact;

import android.content.SharedPreferences;
import android.support.v7.app.ActionBarActivity;

import com.melrovex.Constants;

import org.json.JSONObject;

/**
 * Base of the app's screens. HttpHelper hands every API answer to setBackApiResponse; this base
 * acts on the login answer, and screens that post other APIs override it.
 */
public class HelperActivity extends ActionBarActivity {

	/**
	 * A null object means the request failed; HttpHelper has already said why.
	 */
	public void setBackApiResponse(int api, JSONObject object) {
		// Success means status "1"; a failed or null answer changes nothing.
		if (api == Constants.LOGIN_API && object != null && object.optString("status").equals("1")) {
			// Keeps the backend's user id and the logged-in flag that HomeActivity reads back.
			SharedPreferences.Editor edit = getSharedPreferences(Constants.APP_NAME, MODE_PRIVATE).edit();
			edit.putString("user_id", object.optString("user_id"));
			edit.putBoolean("islogin", true);
			edit.commit();
			Constants.isLogin = true;
		}
	}
}
