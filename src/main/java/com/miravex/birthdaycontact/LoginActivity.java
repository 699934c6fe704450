/*
 * Opens HomeActivity at once, without a transition animation, and finishes, so this screen never
 * stays in the back stack.
 */
package com.miravex.birthdaycontact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * SplashScreen's next screen: the Facebook login itself is offered from Home, so this goes on.
 */
public class LoginActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		finish();
	}
}
