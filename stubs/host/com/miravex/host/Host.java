// Stand-in for the device and servers around the app, put in place for a test or the start: the
// backend, the contacts storage, the Play services package, the granted permissions, a device id
// and the Facebook Graph folder.
package com.miravex.host;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

public class Host {

	/**
	 * graphDir holds the Graph JSON (me.json, me_friends.json) and gets sent.log; null leaves
	 * Facebook without data.
	 */
	public static void install(File graphDir) {
		Backend.start();
		ContactsStandIn.install();
		Application application = RuntimeEnvironment.getApplication();
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		playServices.applicationInfo = new ApplicationInfo();
		playServices.applicationInfo.packageName = playServices.packageName;
		shadowOf(application.getPackageManager()).installPackage(playServices);
		shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
		shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("000000000000000");
		if (graphDir != null) {
			System.setProperty("facebook.graph.dir", graphDir.getPath());
		} else {
			System.clearProperty("facebook.graph.dir");
		}
	}

	/**
	 * Runs the main looper until the condition holds, for up to 10 s.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("Timed out waiting");
	}
}
