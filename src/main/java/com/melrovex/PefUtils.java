/*
 * Writes one boolean flag into the preferences the caller passes and commits it at once, so it is
 * on disk before the method returns.
 */
package com.melrovex;

import android.content.SharedPreferences;

/**
 * Preference flags shared by the screens.
 */
public class PefUtils {

	/**
	 * Stores whether the Facebook birthday import was done; HomeActivity reads it back as
	 * "isfacebookLoginDone".
	 */
	public static void setFacebookStatus(SharedPreferences pref, boolean status) {
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("isfacebookLoginDone", status);
		edit.commit();
	}
}
