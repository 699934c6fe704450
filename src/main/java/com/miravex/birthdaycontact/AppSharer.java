/*
 * Shows a dialog grid of share targets and sends an invite message built from the name,
 * description, link and picture passed to the constructor. onCreateView always lists a Facebook
 * entry, then adds an entry for each recognised messaging or social package that can take a
 * plain-text send. Each tap dismisses the dialog and launches the matching app. The Facebook entry
 * shows a feed dialog when a session is active. Otherwise it opens a session, loads the user's
 * profile, stores it in shared preferences, sends it to the login API and then shows the feed
 * dialog. Only the two-argument constructor sets activity, and both onCreateView and the Facebook
 * path use it.
 */
package com.miravex.birthdaycontact;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.google.android.gms.plus.PlusShare;
import com.melrovex.Constants;
import com.melrovex.HttpHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSharer extends DialogFragment {

	private static final String ARG_PARAM2 = "param2";

	Activity activity;

	/**
	 * Read permissions asked for when fbLogin opens a new Facebook session.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("email",
			"user_birthday");

	private String mParam2;

	private WebDialog feedDialog = null;
	String appName, description, link, picture, operation;

	/**
	 * Static, so every instance shares it. onCreateView assigns it, and fbLogin later reads it for
	 * the fallback email and writes the profile to it.
	 */
	private static SharedPreferences pref;
	private String url;
	private HashMap map;

	public AppSharer() {
		// Required empty public constructor
	}

	/**
	 * Copies the share fields out of the map. A missing key leaves its field null, and string
	 * concatenation then renders it as the text null.
	 */
	@SuppressLint("ValidFragment")
	public AppSharer(HashMap<String, String> map, Activity activity) {
		this.map = map;
		appName = map.get("name");
		description = map.get("description");
		link = map.get("link");
		picture = map.get("picture");
		this.activity = activity;
	}

	public static AppSharer newInstance(String param1, String param2) {
		AppSharer fragment = null;

		return fragment;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads param2 only when the fragment was given arguments.
		if (getArguments() != null) {
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// pref is assigned here, so the Facebook login path depends on this view having been
		// created first.
		pref = activity.getSharedPreferences(Constants.APP_NAME,
				Activity.MODE_PRIVATE);

		// requestFeature must run before the dialog's content is set, which happens after this
		// method returns the inflated layout.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog()
				.getWindow()
				.setBackgroundDrawable(
						activity.getResources().getDrawable(
								R.drawable.round_corner_layout_brown));
		View layoutView = inflater.inflate(R.layout.app_sharer, container, false);

		final GridView gridview = (GridView) layoutView
				.findViewById(R.id.gridView);
		Button ok = (Button) layoutView.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();

			}
		});

		// share targets shown in the grid, depending on installed apps
		ArrayList<String> aList = new ArrayList<String>();
		// Facebook is always offered because it shares through its SDK, not through an installed
		// app found by the query below.
		aList.add("facebook_round");

		// Only activities that accept a plain-text ACTION_SEND are returned, so a target appears
		// only if it can receive text.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");

		List<ResolveInfo> resInfos = activity.getPackageManager()
				.queryIntentActivities(intent, 0);

		if (!resInfos.isEmpty()) {
			// Matching is by lowercased package-name prefix. The contains checks stop a key being
			// added twice when one package exposes several send activities, so two matching
			// activities from one app still give a single entry.
			for (ResolveInfo resInfo : resInfos) {
				if ((resInfo.activityInfo.packageName.toLowerCase()
						.startsWith("com.whatsapp"))
						&& !aList.contains("whatsapp_round")) {
					aList.add("whatsapp_round");

				}
				if ((resInfo.activityInfo.packageName.toLowerCase()
						.startsWith("com.tencent.mm"))
						&& !aList.contains("wechat")) {
					aList.add("wechat");

				}

				if ((resInfo.activityInfo.packageName.toLowerCase()
						.startsWith("com.viber.voip"))
						&& !aList.contains("Viber")) {
					aList.add("Viber");

				}

				if ((resInfo.activityInfo.packageName.toLowerCase()
						.startsWith("com.twitter.android"))
						&& !aList.contains("twitter")) {
					aList.add("twitter");

				}

				if ((resInfo.activityInfo.packageName.toLowerCase()
						.startsWith("com.google.android.apps.plus"))
						&& !aList.contains("googleplus")) {
					aList.add("googleplus");

				}

				if ((resInfo.activityInfo.packageName.toLowerCase()
						.startsWith("com.google.android.talk"))
						&& !aList.contains("hangouts")) {
					aList.add("hangouts");

				}

				if ((resInfo.activityInfo.packageName.toLowerCase()
						.startsWith("com.android.mms"))
						&& !aList.contains("sms")) {
					aList.add("sms");

				}
				if ((resInfo.activityInfo.packageName.toLowerCase()
						.startsWith("com.google.android.gm"))
						&& !aList.contains("mail")) {
					aList.add("mail");

				}
			}

		}

		// The click handler switches on each cell's tag, so cells must carry exactly these key
		// strings, matching case, for example "Viber".
		shareAdpater adapter = new shareAdpater(activity, aList);
		gridview.setAdapter(adapter);

		// Built once per view creation from the constructor fields. The twitter branch builds its
		// own variant that leaves out the description.
		final String msg = appName + "\n Hi, i am using " + appName + " "
				+ description + "you will surely like this game wanna try ? "
				+ link;

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View v,
					int position, long id) {
				// The grid closes before any branch runs, so the chosen target opens without this
				// dialog behind it.
				dismiss();
				Intent intent;
				switch (v.getTag().toString()) {
				case "facebook_round":
					// With an active session the code goes straight to the feed dialog. Otherwise
					// fbLogin logs in first and posts once the profile has loaded.
					if (Session.getActiveSession() != null)
						postOnWall("");
					else
						fbLogin("");
					break;

				case "whatsapp_round":
					// setPackage sends the intent only to this app, so no chooser appears. These
					// branches rely on the query above having found the package.
					intent = new Intent();
					intent.setPackage("com.whatsapp");
					intent.setAction(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
					startActivity(intent);
					break;
				case "wechat":
					intent = new Intent();
					intent.setPackage("com.tencent.mm");
					intent.setAction(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
					startActivity(intent);
					break;
				case "Viber":
					intent = new Intent();
					intent.setPackage("com.viber.voip");
					intent.setAction(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
					startActivity(intent);
					break;

				case "twitter":
					intent = new Intent();
					// Names the composer activity directly as well as the package, and attaches
					// the picture URI as a stream.
					intent.setClassName("com.twitter.android",
							"com.twitter.android.composer.ComposerActivity");
					intent.setPackage("com.twitter.android");
					intent.setAction(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(android.content.Intent.EXTRA_STREAM,
							Uri.parse(picture));
					intent.putExtra(android.content.Intent.EXTRA_TEXT, appName
							+ "\n Hi, i am using " + appName
							+ " you will surely like this game wanna try ? "
							+ link);
					startActivity(intent);
					break;

				case "hangouts":
					intent = new Intent();
					intent.setPackage("com.google.android.talk");
					intent.setAction(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
					startActivity(intent);
					break;

				case "googleplus":
					// Uses link as both the content URL and the stream. The result comes back
					// through onActivityResult, which passes it on to any active Facebook session.
					Intent shareIntent = new PlusShare.Builder(activity)
							.setType("text/plain").setText(msg)
							.setContentUrl(Uri.parse(link))
							.setStream(Uri.parse(link)).getIntent();
					startActivityForResult(shareIntent, 0);
					break;

				case "sms":
					intent = new Intent();
					intent.setPackage("com.android.mms");
					intent.setAction(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
					startActivity(intent);
					break;

				case "mail":
					intent = new Intent();
					intent.setPackage("com.google.android.gm");
					intent.setAction(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					// Mail is the only branch that sets a subject, using the app name.
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT, appName);
					intent.putExtra(android.content.Intent.EXTRA_STREAM,
							Uri.parse(picture));
					intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
					startActivity(intent);
					break;
				}
			}
		});

		return layoutView;
	}

	/**
	 * Contract for receiving an API response as JSON. Implementers may throw JSONException while
	 * reading it.
	 */
	public interface ResponseTrigger {
		public void SetBackApiResponse(JSONObject obj) throws JSONException;
	}

	/**
	 * user_id is only passed through to postOnWall as the feed recipient.
	 */
	public void fbLogin(final String user_id) {
		// allowLoginUI is true, so a fresh session is always opened for read with PERMISSIONS. The
		// callback can fire on several state changes, but only an opened session goes on to the
		// profile request.
		openActiveSession(activity, true,
				new Session.StatusCallback() {

					@Override
					public void call(final Session session, SessionState state,
							Exception exception) {
						if (session.isOpened()) {
							// The profile request is asynchronous. Its callback does the storing,
							// the login call and the wall post.
							Request me = Request.newMeRequest(session,
									new Request.GraphUserCallback() {

										@Override
										public void onCompleted(GraphUser user,
												Response response) {

											// Makes this session the one that postOnWall reads
											// through getActiveSession.
											Session.setActiveSession(session);
											if (user != null) {

												final String firstname = user
														.getFirstName();
												final String lastname = user
														.getLastName();
												// Gender stays "male" when the profile map has no
												// gender key.
												String gen = "male";

												final String email;
												// Email falls back to the stored device_email, or to
												// "" if that was never saved.
												if (user.asMap().containsKey(
														"email"))
													email = user.asMap()
															.get("email")
															.toString();

												else
													email = pref.getString(
															"device_email", "");

												final String fb_id = user
														.getId();

												if (user.asMap().containsKey(
														"gender"))
													gen = user.asMap()
															.get("gender")
															.toString();

												final String gender = gen;

												final String birthday = user
														.getBirthday();

												// The worker thread only hands the request back to
												// the UI thread, so HttpHelper is created and
												// started there. The cast requires activity to be a
												// HomeActivity; any other Activity throws, and the
												// catch only logs it.
												new Thread(new Runnable() {
													@Override
													public void run() {
														activity.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																try {
																	HttpHelper httpHelper = new HttpHelper(
																			Constants.LOGIN_API,
																			(HomeActivity) activity,
																			"Loading..");
																	httpHelper
																			.execute(Constants.LOGIN_URL,
																					firstname,
																					lastname,
																					email,
																					fb_id,
																					gender,
																					Constants.registered_email,
																					birthday);
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														});
													}
												}).start();

												// The profile is saved locally whether or not the
												// server request, which runs later on the UI thread,
												// succeeds. commit writes synchronously.
												SharedPreferences.Editor edit = pref.edit();
												edit.putString("u_firstname",
														firstname);
												edit.putString("u_lastname",
														lastname);
												edit.putString("u_email", email);
												edit.putString(
														"registered_email",
														Constants.registered_email);
												edit.putString("facebook_id",
														fb_id);
												edit.putString("birthday",
														birthday);
												edit.commit();

												// Posting waits until the profile has arrived. A
												// null user skips the storing, the login call and
												// the post.
												postOnWall(user_id);
												// Keeps the Facebook id in a static field of
												// Constants for other code to read.
												Constants.logged_in_fb_id = fb_id;

											}
										}

									});
							me.executeAsync();

						}
					}
				}, PERMISSIONS);

	}

	/**
	 * The post is built from fixed Constants values, not from the constructor map, so the name,
	 * description, link and picture given to this dialog do not appear in it. getActiveSession
	 * must return a session, which is why callers run fbLogin first when there is none.
	 */
	public void postOnWall(String user_id) {
		Bundle postParams = new Bundle();
		postParams.putString("name", Constants.APP_LABEL);
		postParams.putString("message", Constants.APP_LABEL);
		postParams
				.putString(
						"caption",
						("Try " + Constants.APP_LABEL + " app.. Its awesome.. \n\n Also available on play store "
								+ Constants.link + "\n\n iTunes Link  https://itunes.apple.com/us/app/cell-phone-manager/id827642824?ls=1&mt=8"));
		postParams.putString("description", "Try " + Constants.APP_LABEL
				+ " app.. Its awesome.");
		postParams.putString("link", Constants.smartLink);
		postParams
				.putString("picture",
						"http://media.example/shareimage/birthday2.jpg");

		feedDialog = (new WebDialog.FeedDialogBuilder(activity,
				Session.getActiveSession(), postParams)).setTo(user_id)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						// Runs on every completion. Neither values nor error is inspected before
						// the toast is shown.
						Toast.makeText(activity,
								"Posted on wall successfully", Toast.LENGTH_LONG).show();
						feedDialog.dismiss();
					}

				}).build();

		// Back presses and touches outside the dialog cannot close it, so only the completion
		// listener dismisses it.
		feedDialog.setCancelable(false);
		feedDialog.setCanceledOnTouchOutside(false);
		feedDialog.show();
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the result to the active session so a Facebook login started from this fragment
		// can finish.
		super.onActivityResult(requestCode, resultCode, data);
		if (Session.getActiveSession() != null)
			Session.getActiveSession().onActivityResult(activity, requestCode,
					resultCode, data);

	}

	/**
	 * Builds a new session on each call instead of reusing a cached one. It is made active before
	 * openForRead so getActiveSession finds it. Returns null only when no token was loaded and
	 * login UI is not allowed.
	 */
	private static Session openActiveSession(Activity activity,
			boolean allowLoginUI, Session.StatusCallback callback,
			List<String> permissions) {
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


}
