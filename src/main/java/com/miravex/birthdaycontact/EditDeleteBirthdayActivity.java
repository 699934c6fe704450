/*
 * Shows the friend birthdays stored in the local database, with a search box and three actions:
 * add a custom birthday, import birthdays from Facebook, or open the friend list screen. An import
 * runs in stages. It opens a Facebook session with email and birthday permissions, asks for
 * confirmation, fetches the user's profile, saves it to preferences and starts a login post. It
 * then requests me/friends, keeps the friends that have a birthday, and writes them to the
 * database in a background task. After a custom add returns OK or an import finishes, the activity
 * restarts itself without animation so the list is reloaded. The syncProgress dialog is shared by
 * these stages.
 */
package com.miravex.birthdaycontact;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.helper.DBConnector;
import com.melrovex.Constants;
import com.melrovex.HttpHelper;
import com.melrovex.PefUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class EditDeleteBirthdayActivity extends HelperActivity implements
		View.OnClickListener {

	// Facebook
	private static final List<String> PERMISSIONS = Arrays.asList("email",
			"user_birthday");
	private ImageView btn_add_birthday, btn_import_fb_birthday,
			btn_send_app_request;
	DBConnector dbConnector = null;
	private ListView list_friends;
	private EditText edt_search_box;
	/**
	 * Holds the database list shown at start, and is reused as the buffer for imported friends.
	 */
	private ArrayList<HashMap<String, String>> lst_friends = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> searched_list = new ArrayList<HashMap<String, String>>();
	ProgressDialog syncProgress = null;
	/**
	 * Request code for the custom birthday screen, matched in onActivityResult.
	 */
	private int ADD_EDIT_CUSTOM = 1999;
	/**
	 * Set from the "profile" extra; it chooses which screen the back button opens.
	 */
	private boolean iscalledfromProfile = false;
	private FriendsBirthdayAdapter friendsAdapter;
	private SharedPreferences pref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_delete);
		getSupportActionBar().setTitle("Edit/Delete Birthday");
		pref = getSharedPreferences(Constants.APP_NAME, MODE_PRIVATE);
		dbConnector = new DBConnector(EditDeleteBirthdayActivity.this);
		try {
			// An IOException is only printed, and the activity carries on.
			dbConnector.createDataBase();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		iscalledfromProfile = getIntent().getBooleanExtra("profile", false);
		btn_import_fb_birthday = (ImageView) findViewById(R.id.btn_import_fb_birthday);
		btn_add_birthday = (ImageView) findViewById(R.id.btn_add_birthday);
		btn_import_fb_birthday.setOnClickListener(this);
		btn_add_birthday.setOnClickListener(this);
		btn_send_app_request = (ImageView) findViewById(R.id.btn_send_app_request);
		btn_send_app_request.setOnClickListener(this);
		list_friends = (ListView) findViewById(R.id.list_friends);
		lst_friends = dbConnector.getMyFriendList();
		friendsAdapter = new FriendsBirthdayAdapter(
				EditDeleteBirthdayActivity.this, lst_friends);
		list_friends.setAdapter(friendsAdapter);
		edt_search_box = (EditText) findViewById(R.id.edt_search_box);
		edt_search_box.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String searchText = s.toString();
				searchResultset(searchText);
			}
		});
		// This dialog is shown while the Facebook profile request runs.
		syncProgress = new ProgressDialog(EditDeleteBirthdayActivity.this);
		syncProgress.setMessage("Loading....");
		syncProgress.setCancelable(false);

		pref = getSharedPreferences(Constants.APP_NAME, MODE_PRIVATE);
		// Copies the saved login values into static fields of Constants.
		Constants.logged_in_fb_id = pref.getString("facebook_id", "");
		Constants.isLogin = pref.getBoolean("islogin", false);
		Constants.registered_email = pref.getString("registered_email", "");
	}

	@SuppressLint("DefaultLocale")
	private void searchResultset(String searchText) {
		// Case-insensitive substring match on "name"; empty text matches every friend. lst_friends
		// is read again, so a row deleted from a search result stays gone, and only the adapter is
		// swapped.
		lst_friends = dbConnector.getMyFriendList();
		searched_list.clear();
		for (int i = 0; i < lst_friends.size(); i++) {
			HashMap<String, String> h = lst_friends.get(i);
			String name = h.get("name").toLowerCase();
			if (name.contains(searchText.toLowerCase())) {
				searched_list.add(h);
			}
		}
		friendsAdapter = new FriendsBirthdayAdapter(
				EditDeleteBirthdayActivity.this, searched_list);
		list_friends.setAdapter(friendsAdapter);
		friendsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// Back starts either the profile or the calendar screen and finishes this one, instead of
		// returning to the previous screen.
		if (iscalledfromProfile) {
			Intent i = new Intent(EditDeleteBirthdayActivity.this,
					ProfileActivity.class);
			startActivity(i);
			finish();
		} else {
			Intent i = new Intent(EditDeleteBirthdayActivity.this,
					CalendarView.class);
			startActivity(i);
			finish();
		}

	}

	/**
	 * Builds a new session and opens it for reading when a cached token was loaded or login UI is
	 * allowed, returning null otherwise. getBirthdaysWithLogin passes true, so there it always
	 * opens. Making it the active session lets onActivityResult pass login results on to it.
	 */
	private static Session openActiveSession(EditDeleteBirthdayActivity activity,
			boolean allowLoginUI, Session.StatusCallback callback, List<String> permissions) {
		Session.OpenRequest openRequest = new Session.OpenRequest(activity)
				.setPermissions(permissions).setCallback(callback);
		Session session = new Session.Builder(activity).build();
		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState())
				|| allowLoginUI) {
			Session.setActiveSession(session);
			session.openForRead(openRequest);
			return session;
		}
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result from the add screen reloads the list by restarting this intent. Any other
		// request code goes to the active Facebook session.
		if (requestCode == ADD_EDIT_CUSTOM) {
			if (resultCode == RESULT_OK) {
				startActivity(getIntent());
				overridePendingTransition(0, 0);
				finish();
			}
		} else {

			if (Session.getActiveSession() != null) {
				Session.getActiveSession().onActivityResult(this, requestCode,
						resultCode, data);
			}
		}
	}

	/**
	 * Returns true when every element of subset is in superset; an empty subset gives true.
	 */
	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	public void getBirthday() {
		Session session = Session.getActiveSession();

		// make request to the me/friends API
		if (session != null) {
			Bundle params = new Bundle();
			// These are the fields requested for each friend.
			params.putString("fields", "id,name,email,installed,picture,birthday");
			Request.Callback callback = new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					// A new list, so the response replaces the previous one rather than adding
					// to it, and the shown adapter's list is left alone.
					lst_friends = new ArrayList<HashMap<String, String>>();
					try {
						// A failed request has no graph object; it ends up in the catch below
						// like a parse error.
						JSONObject graphResponse = response.getGraphObject()
								.getInnerJSONObject();
						JSONArray dataArray = graphResponse.getJSONArray("data");
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject obj = dataArray.getJSONObject(i);
							String birthday = "";
							String img_url = "";
							birthday = obj.optString("birthday");
							String name = obj.getString("name");
							String id = obj.getString("id");
							// "picture" is parsed as JSON text and its data.url is taken. A friend
							// missing name, id or picture throws and ends the whole loop in the
							// catch, so the save is never started.
							String data = obj.getString("picture");
							JSONObject obj_img = new JSONObject(data);
							JSONObject dataObj = obj_img.getJSONObject("data");
							img_url = dataObj.getString("url");
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("id", id);
							map.put("name", name);
							map.put("url", img_url);
							// Only friends with a birthday are kept. The first two "/"-separated
							// parts are joined with "-": "03/15/1990" and "03/15" both give
							// "03-15". A year alone, without "/", is skipped too.
							if (!birthday.equalsIgnoreCase("")
									&& birthday.contains("/")) {
								// for birthday
								String[] arrBirthday = birthday.split("/");
								map.put("birthday", arrBirthday[0] + "-"
										+ arrBirthday[1]);
								lst_friends.add(map);
							}
						}

						// The thread only posts saveRecordAsynk back to the main thread, so the
						// AsyncTask is created and executed there.
						Thread mSubmitThread = new Thread(new Runnable() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										saveRecordAsynk();
									}
								});
							}
						});
						mSubmitThread.start();

					} catch (Exception e) {
						e.printStackTrace();
						if (syncProgress.isShowing()) {
							syncProgress.dismiss();
						}
					}
					// This runs whether or not parsing succeeded, and only logs the error.
					FacebookRequestError error = response.getError();
					if (error != null) {
						Log.d("Error", "" + error.getErrorMessage());
					}

				}
			};
			Request request = new Request(session, "me/friends", params,
					HttpMethod.GET, callback);
			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		}
	}

	void getBirthdaysWithLogin() {
		openActiveSession(EditDeleteBirthdayActivity.this, true,
				new Session.StatusCallback() {
					@Override
					public void call(final Session session, SessionState state,
							Exception exception) {
						Log.d("open yes", "" + session.isOpened());
						if (session.isOpened()) {
							// Set only once the session is open, before the confirmation dialog
							// appears.
							Constants.isFirstLogin = true;
							final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
									EditDeleteBirthdayActivity.this);
							alertBuilder
									.setMessage("Syncying your data from Facebook may take time. Please be patient and use 3G/WIFI for better performance. ");
							alertBuilder.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												final DialogInterface alert,
												int which) {
											alert.dismiss();
											syncProgress.show();

											Request request = Request
													.newMeRequest(
															session,
															new Request.GraphUserCallback() {

																@Override
																public void onCompleted(
																		GraphUser user,
																		Response response) {
																	Session.setActiveSession(session);
																	if (user != null) {
																		final String firstname;
																		final String lastname;
																		final String finalBday;
																		final String email;
																		final String fb_id;
																		final String gender;
																		firstname = user
																				.getFirstName();
																		lastname = user
																				.getLastName();


																		// Uses the profile's email if present, or else the
																		// saved "device_email" preference, which defaults to
																		// "".
																		if (user.asMap()
																				.containsKey(
																						"email")) {

																			email = user.asMap()
																					.get("email")
																					.toString();

																		} else {
																			pref = getSharedPreferences(
																					Constants.APP_NAME,
																					MODE_PRIVATE);
																			email = pref.getString(
																					"device_email",
																					"");

																		}

																		fb_id = user
																				.getId();
																		// Gender defaults to "male" when the profile has
																		// none.
																		String gen = "male";
																		if (user.asMap()
																				.containsKey(
																						"gender")) {

																			gen = user.asMap()
																					.get("gender")
																					.toString();

																		}
																		gender = gen;
																		String birthday = "";
																		// A null birthday throws on toString, is caught, and
																		// leaves the birthday empty.
																		try {
																			birthday = user
																					.getBirthday()
																					.toString();
																		} catch (Exception e) {
																			e.printStackTrace();
																		}
																		finalBday = birthday;
																		SharedPreferences.Editor edit = pref
																				.edit();
																		edit.putString(
																				"u_firstname",
																				firstname);
																		edit.putString(
																				"u_lastname",
																				lastname);
																		edit.putString(
																				"u_email",
																				email);
																		edit.putString(
																				"registered_email",
																				Constants.registered_email);
																		edit.putString(
																				"facebook_id",
																				fb_id);
																		edit.putString(
																				"birthday",
																				finalBday);
																		edit.commit();

																		// HttpHelper is started on the main thread with the
																		// login URL and the profile values in this order.
																		Thread mSubmitThread = new Thread(
																				new Runnable() {
																					@Override
																					public void run() {
																						runOnUiThread(new Runnable() {
																							@Override
																							public void run() {
																								try {
																									HttpHelper httpHelper = new HttpHelper(
																											Constants.LOGIN_API,
																											EditDeleteBirthdayActivity.this,
																											"Loading..");

																									httpHelper
																											.execute(
																													Constants.LOGIN_URL,
																													firstname,
																													lastname,
																													email,
																													fb_id,
																													gender,
																													Constants.registered_email,
																													finalBday);

																								} catch (Exception e) {
																									e.printStackTrace();
																									if (syncProgress
																											.isShowing()) {
																										syncProgress
																												.dismiss();
																									}
																								}
																							}
																						});
																					}
																				});
																		mSubmitThread
																				.start();

																		// The friends request starts at once, without
																		// waiting for the login post.
																		getBirthday();

																		Constants.logged_in_fb_id = fb_id;
																	} else if (syncProgress.isShowing()) {
																		syncProgress.dismiss();
																	}
																}
															});
											request.executeAsync();
										}
									});
							AlertDialog alert = alertBuilder.create();
							alert.show();
						}
					}
				}, PERMISSIONS);
	}

	/**
	 * Replaces the loading dialog with a horizontal bar whose maximum is the number of friends
	 * that were kept. It then writes them to the database, marks the Facebook status as true and
	 * restarts the activity.
	 */
	public void saveRecordAsynk() {
		new AsyncTask<Void, Integer, Long>() {
			@SuppressWarnings("deprecation")
			@Override
			protected void onPreExecute() {
				if (syncProgress.isShowing()) {
					syncProgress.dismiss();
				}

				syncProgress = new ProgressDialog(
						EditDeleteBirthdayActivity.this);
				syncProgress.setMessage("Importing friends birthday....");
				syncProgress.setCancelable(false);
				syncProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				syncProgress.setMax(lst_friends.size());
				syncProgress.setProgress(0);
				syncProgress.show();

			}

			@Override
			protected Long doInBackground(Void... params) {
				// Each friend is stored by its own setFriends call under logged_in_fb_id. The
				// progress value is the index, so for 3 friends it shows 0, 1 and 2 out of 3.
				for (int i = 0; i < lst_friends.size(); i++) {
					ArrayList<HashMap<String, String>> arr = new ArrayList<HashMap<String, String>>();
					arr.add(lst_friends.get(i));
					dbConnector.setFriends(arr, Constants.logged_in_fb_id);
					syncProgress.setProgress(i);
				}
				lst_friends.clear();
				lst_friends = dbConnector.getMyFriendList();
				return null;

			}

			@Override
			protected void onPostExecute(Long result) {
				if (syncProgress.isShowing()) {
					syncProgress.dismiss();
				}
				PefUtils.setFacebookStatus(pref, true);

				startActivity(getIntent());
				overridePendingTransition(0, 0);
				finish();

			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by view identity.
		if (v == btn_add_birthday) {
			Intent i = new Intent(EditDeleteBirthdayActivity.this,
					CustomBirthdayActivity.class);
			i.putExtra("add", true);
			startActivityForResult(i, ADD_EDIT_CUSTOM);
		} else if (v == btn_import_fb_birthday) {
			getBirthdaysWithLogin();
		} else if (v == btn_send_app_request) {
			Intent i = new Intent(EditDeleteBirthdayActivity.this,
					FriendsList.class);
			startActivity(i);
		}

	}

}
