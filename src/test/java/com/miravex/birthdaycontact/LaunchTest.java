/*
 * Starts the app from its launch screen through AppStart and follows it to Home. The flow must
 * create the database and store a push registration id in SplashScreen's preferences. The backend
 * must record that id for the device, and Home must open with no contacts.
 */
package com.miravex.birthdaycontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.helper.DBConnector;
import com.miravex.host.AppStart;
import com.miravex.host.Backend;
import com.miravex.host.Host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchRegistersTheDeviceAndReachesHome() {
		Host.install(null);
		Activity home = AppStart.launch("HomeActivity");

		assertTrue(new File(DBConnector.DB_PATH + DBConnector.DB_NAME).exists());
		String regid = home.getSharedPreferences(SplashScreen.class.getSimpleName(), Context.MODE_PRIVATE)
				.getString(SplashScreen.PROPERTY_REG_ID, "");
		assertTrue(regid.length() > 0);
		// The backend's device table must hold the same id the app saved.
		assertEquals(regid, Backend.devices().get("000000000000000"));
		assertEquals("Total Contacts : 0", ((TextView) home.findViewById(R.id.txt_all_contacts)).getText().toString());
	}
}
