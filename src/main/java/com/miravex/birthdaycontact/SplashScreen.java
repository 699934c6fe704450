/*
 * Shows a splash screen with an animated line of dots while a background task prepares the local
 * database, checks Google Play services and makes sure a GCM registration id exists. The id is
 * cached in preferences together with the app's versionCode. If none is cached, or the version has
 * changed, the task registers with GCM and posts the device id, the first email-like account name
 * and the registration id to the server, caching the id once a response body arrives. The dot
 * thread runs until isCompleted is set, and the activity moves on to LoginActivity one second
 * after the task ends, but only when Play services were found.
 */
package com.miravex.birthdaycontact;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.helper.DBConnector;
import com.melrovex.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SplashScreen extends Activity {

	/**
	 * Animation thread, started in onPreExecute, that loops until isCompleted turns true.
	 */
	Thread th;
	/**
	 * Counter for the dot animation; i % 5 selects one to five dots.
	 */
	int i = 1;
	TextView sp_text;
	/**
	 * Written by the background task and the delayed runnable, and read by the animation thread to
	 * end its loop.
	 */
	private boolean isCompleted = false;
	/** The background check's result, so its dialog isn't shown a second time. */
	private boolean playServicesFound = false;
	/**
	 * An empty string means there is no usable id; it is filled by getRegistrationId or by a
	 * successful register call.
	 */
	String regid;
	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Keys in the preferences file from getGCMPreferences; the version is stored beside the id so
	 * that an app update invalidates it.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Request code handed to the Play services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Sender id passed to gcm.register.
	 */
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	* Tag used on log messages.
	*/
	static final String TAG = "GCMDemo";
	GoogleCloudMessaging gcm;
	/**
	 * Application context, set in doInBackground and used by the registration calls.
	 */
	Context context;
	/**
	 * Read from TelephonyManager in doInBackground and sent to the server as device_id.
	 */
	String deviceid;
	SharedPreferences application_pref;
	ProgressDialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		sp_text = (TextView) findViewById(R.id.splash_text);
        // Each pass posts one UI update and then sleeps a second, so i=1 shows ".", i=5 shows
        // "....." and i=6 starts again at ".".
        th = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!isCompleted) {
					runOnUiThread(new Runnable() {
						public void run() {
							// do stuff with UI here
							if (i % 5 == 1) {
								sp_text.setText(".");
							} else if (i % 5 == 2) {
								sp_text.setText("..");
							} else if (i % 5 == 3) {
								sp_text.setText("...");
							} else if (i % 5 == 4) {
								sp_text.setText("....");
							} else if (i % 5 == 0) {
								sp_text.setText(".....");
							}
							// i is only touched inside this runnable, which runs on the UI thread.
							i++;
						}
					});
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});

		AsyncTask<String, Integer, Long> asyncTaskRunner = new AsyncTask<String, Integer, Long>(){
			@Override
            protected void onPreExecute() {
				// Started here, on the UI thread before doInBackground, so the dots animate for
				// the whole background task.
				th.start();
            }

            protected Long doInBackground(final String... url) {
				DBConnector controller = DBConnector.getInstance(SplashScreen.this);
				try {
					controller.createDataBase();
				} catch (IOException e) {
					e.printStackTrace();
				}
				TelephonyManager telephoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				deviceid = telephoneManager.getDeviceId();
				context = getApplicationContext();
				// checkPlayServices runs on this worker thread; it shows its dialog through
				// runOnUiThread and may finish the activity.
				playServicesFound = checkPlayServices();
				if (playServicesFound) {
					gcm = GoogleCloudMessaging.getInstance(SplashScreen.this);
					regid = getRegistrationId(context);
					Log.d("if condition", regid);
					// registerInBackground is called directly, so the network registration and
					// upload block this worker thread, and onPostExecute waits for them.
					if(regid.equalsIgnoreCase("")){
						registerInBackground();
					}
				} else {
					Log.i(TAG, "No valid Google Play Services APK found.");
				}
                return null;
            }

            protected void onPostExecute(Long result) {
            	// The one-second delay keeps the splash visible after the work is done. When Play
            	// services are missing, nothing navigates and the user is left with the error
            	// dialog, or with an activity that checkPlayServices has already finished.
            	new Handler().postDelayed(new Runnable() {
	       			@Override
	       			public void run() {
       					// Stops the dot thread at its next loop check.
       					isCompleted = true;
       					if (playServicesFound) {
							Intent intent = new Intent();
							intent.setClass(SplashScreen.this, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivity(intent);
							finish();
						}
	       			}
	       		},1000);
            }
        };
        asyncTaskRunner.execute("");
	}

	/**
	* Check the device to make sure it has the Google Play Services APK. If
	* it doesn't, display a dialog that allows users to download the APK from
	* the Google Play Store or enable it in the device's system settings.
	*/
	private boolean checkPlayServices() {
		final int resultCode =
		GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		Log.d("Is present ",resultCode +" present");
		// For a recoverable error, a dialog offers to install or enable Play services; in every
		// non-success case the method returns false.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				runOnUiThread(new Runnable() {
					public void run() {
						GooglePlayServicesUtil.getErrorDialog(resultCode, SplashScreen.this,
								PLAY_SERVICES_RESOLUTION_REQUEST).show();
					}
				});

				Log.d("Errorororo ",GooglePlayServicesUtil.isUserRecoverableError(resultCode) +" 0");
			} else {
				Log.i("Examples ", "This device is not supported.");
				// On a device that cannot be helped, the splash closes itself.
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	* Stores the registration ID and the app versionCode in the application's
	* {@code SharedPreferences}.
	*
	* @param context application's context.
	* @param regId registration ID
	*/
	private void storeRegistrationId(Context context, String regId) {
		// Called only after a response body arrives; commit writes synchronously, which is fine on
		// the worker thread.
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * Returns the cached id, or "" when none is stored or when it was stored under a different
	 * versionCode; "" makes doInBackground register again.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.equalsIgnoreCase("")) {
			Log.i(TAG, "Registration not found.");
			return "";
		}else{
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		// The Integer.MIN_VALUE default never equals a positive versionCode, so an id saved
		// without a version is treated as stale.
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
		}
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		// Stored in a private file named after this class, "SplashScreen".
		return getSharedPreferences(SplashScreen.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	/**
	* Registers the application with GCM servers and sends the registration ID
	* to the backend. Must be called off the UI thread.
	*/
	private void registerInBackground() {
		try {
			// Reuses gcm when it is already set, and otherwise fetches the instance for context.
			if (gcm == null) {
				gcm = GoogleCloudMessaging.getInstance(context);
			}
			// register blocks on the network; if it throws IOException, regid keeps its earlier
			// value and nothing is sent or stored.
			regid = gcm.register(SENDER_ID);
			Log.d("register in background", "i m here");
			sendRegistrationIdToBackend();
		} catch (IOException ex) {
			// Registration is attempted again on the next launch.
		}
	}
	
	/**
	* Sends the device ID, the first account email and the registration ID to
	* the server, and stores the registration ID once the server has answered.
	*/
	private void sendRegistrationIdToBackend() {
        String possibleEmail = null;
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // Takes the first account whose name matches Patterns.EMAIL_ADDRESS; possibleEmail stays
        // null if none matches.
        Account[] accounts = AccountManager.get(context).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                possibleEmail = account.name;
                break;
            }
        }
        application_pref = getSharedPreferences(Constants.APP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = application_pref.edit();
        // Passing null to putString removes the key, so device_email is cleared when no account
        // matched.
        edit.putString("device_email",possibleEmail);
        edit.commit();
        Log.d("Prefutils email ",application_pref.getString("u_email", ""));
		try
        {
            // The connection times out after 5 s and each read after 10 s; setParams below
            // replaces the request's own params with these.
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10000);
            DefaultHttpClient hc = new DefaultHttpClient();
            HttpPost post = new HttpPost(Constants.SAVEDEVICEID_URL);
            post.setParams(httpParameters);
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("device_id", deviceid));
            nameValuePairs.add(new BasicNameValuePair("email_id", possibleEmail));
            nameValuePairs.add(new BasicNameValuePair("registration_id", regid));
            Log.d("name paistrsss ",nameValuePairs.toString());
            // The three fields are sent as an application/x-www-form-urlencoded body.
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = hc.execute(post);
            Log.d("response code" , ""+response.getStatusLine());
            InputStream content = response.getEntity().getContent();
            if(content != null)
            {
            	StringBuilder sb = new StringBuilder();
            	int data = -1;
            	// Reads one byte at a time and casts each to a char; the result is only logged.
            	while((data = content.read()) != -1)
            	{
            		sb.append((char) data);
            	}
            	content.close();
            	Log.d("Response %@", sb.toString());
            	// The id is cached whenever a body stream exists, and the status line is only
            	// logged; once cached, later launches skip registration.
            	storeRegistrationId(context, regid);
            	// Stops the dot animation before onPostExecute's delayed runnable runs.
            	isCompleted = true;
            }
            else
            {
            	isCompleted = true;
            }
        }
        catch (IOException ex)
        {
            // On IOException nothing is cached and isCompleted is left alone, so getRegistrationId
            // returns "" again on the next launch.
            ex.printStackTrace();
        }
	}
}
