/*
 * Home screen of the birthday and contact app: it loads today's birthdays from the local database,
 * shows contact and backup figures, and hosts a settings dialog plus links to the other screens.
 * The Facebook import is a chain of callbacks. getBirthdaysWithLogin opens a session, then asks
 * the user to confirm. It then fetches the user's profile, stores it in preferences and sends it
 * through HttpHelper. getBirthday then fetches the friend list into the static lst_birthday, and
 * saveRecordAsynk writes that list to the database and relaunches this screen. These steps share
 * the syncProgress dialog, lst_birthday and the pref file, and they copy login state into static
 * Constants fields.
 */
package com.miravex.birthdaycontact;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends HelperActivity implements
		android.view.View.OnClickListener {
	TextView msg, bday, backup;
	private LinearLayout lin_birthday_not_presents;
	private LinearLayout lin_birthday_presents;
	private TextView txt_birthday_counts;
	private TextView txt_birthday_names;
	/**
	 * Replaced in onCreate by the database's list for today; each map is read only for its "name"
	 * key.
	 */
	private List<HashMap<String, String>> arrTodaysBirthday = new ArrayList<HashMap<String, String>>();
	/**
	 * One progress dialog slot shared by the whole import chain: shown when the user confirms the
	 * sync, swapped for a horizontal bar in saveRecordAsynk, and dismissed on each failure path.
	 */
	private ProgressDialog syncProgress = null;
	private DBConnector dbConnector;
	/**
	 * Static, so it outlives the relaunch that ends an import. getBirthday fills it with maps
	 * holding id, name, url and a "MM-DD" birthday, and saveRecordAsynk drains it into the
	 * database.
	 */
	public static  ArrayList<HashMap<String, String>> lst_birthday =new ArrayList<HashMap<String,String>>();
	/**
	 * Read permissions requested when getBirthdaysWithLogin opens the Facebook session.
	 */
	private final List<String> PERMISSIONS = Arrays.asList("email","user_birthday");
	private List<String> BIRTHDAY = Arrays.asList("friends_birthday");
	private ImageView img_invite;
	private ImageView img_custom;
	private ImageView img_import_fb_birthday;

	private TextView txt_all_contatcs;
	private TextView txt_last_backup;
	private ImageView img_profile;
	private ImageView img_share;
	private ImageView img_rateus;
	private ImageView img_moreapp;
	private ImageView img_settings;
	private SharedPreferences pref;
	private Dialog setting_dialog=null;
	private LinearLayout lin_takeTour;
	private ImageView img_fb_link;
	private ImageView img_twitter_link;
	private ImageView img_linkedin_link;
	private LinearLayout lin_restApp;
	private LinearLayout lin_appRequest;
	private LinearLayout lin_aboutApp;
	private LinearLayout lin_help;
	private LinearLayout lin_report;
	/**
	 * Request code that onActivityResult matches to reload this screen after a custom birthday is
	 * saved.
	 */
	private int ADD_EDIT_CUSTOM=1999;
	private ImageView imp_fb;
	// Counts starts after Facebook login; the invite prompt shows on every sixth one.
	private static int showFriendRequest=0;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.home);
		// The database must be created before the birthday and friend queries below; a failure is
		// only printed, so those queries still run.
		dbConnector = new DBConnector(HomeActivity.this);
		try {
			dbConnector.createDataBase();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Only the msg label gets this font.
		Typeface fontFace = Typeface.createFromAsset(getAssets(),
				"Raleway-Light.ttf");

		msg = (TextView) findViewById(R.id.msg);
		msg.setTypeface(fontFace);
		bday = (TextView) findViewById(R.id.bday_reminder);
		bday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this,
						CalendarView.class);
				startActivity(intent);
				
			}
		});

		backup = (TextView) findViewById(R.id.contact_backup);

		backup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The backup label always goes to the PIN screen, unlike contact(), which skips
				// the PIN once it is validated.
				Intent intent = new Intent(HomeActivity.this, PinActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			}
		});

		
		lin_birthday_not_presents = (LinearLayout) findViewById(R.id.lin_birthday_not_presents);
		lin_birthday_presents = (LinearLayout) findViewById(R.id.lin_birthday_presents);
		txt_birthday_counts = (TextView) findViewById(R.id.txt_birthday_count);
		txt_birthday_names = (TextView) findViewById(R.id.txt_birthday_names);
		img_invite = (ImageView) findViewById(R.id.img_invite);
		img_custom = (ImageView) findViewById(R.id.img_import_custom);
		img_import_fb_birthday = (ImageView) findViewById(R.id.img_import_fb_birthday);
		imp_fb = (ImageView) findViewById(R.id.img_import_fb);
		

		// These views share onClick(View) below, which tells them apart by reference comparison.
		img_import_fb_birthday.setOnClickListener(this);
		img_custom.setOnClickListener(this);
		img_invite.setOnClickListener(this);

		txt_all_contatcs = (TextView) findViewById(R.id.txt_all_contacts);
		txt_last_backup = (TextView) findViewById(R.id.txt_last_back_up);
	    img_profile = (ImageView) findViewById(R.id.img_profile);
	    img_share = (ImageView) findViewById(R.id.img_share);
	    img_rateus = (ImageView) findViewById(R.id.img_rateus);
	    img_moreapp = (ImageView) findViewById(R.id.img_moreapp);
	    img_settings = (ImageView) findViewById(R.id.img_settings);

		img_profile.setOnClickListener(this);
		img_share.setOnClickListener(this);
		img_rateus.setOnClickListener(this);
		img_moreapp.setOnClickListener(this);
		img_settings.setOnClickListener(this);

		syncProgress = new ProgressDialog(HomeActivity.this);
		syncProgress.setMessage("Loading....");
		// Not cancelable, so the user can't dismiss it while a sync is still running.
		syncProgress.setCancelable(false);


		// These values are copied into static Constants fields so other screens can read them
		// without this preference file.
		pref = getSharedPreferences(Constants.APP_NAME, MODE_PRIVATE);
		Constants.logged_in_fb_id = pref.getString("facebook_id", "");
		Constants.isLogin = pref.getBoolean("islogin", false);
		Constants.registered_email = pref.getString("registered_email", "");

		arrTodaysBirthday = dbConnector.getTodaysBirthdayList();
		ArrayList<HashMap<String, String>> lst = new ArrayList<HashMap<String, String>>();
		// A non-empty friend table counts as a finished Facebook import and is recorded through
		// PefUtils.
		if(dbConnector.getMyFriendList().size()>0)
		{
		    PefUtils.setFacebookStatus(pref, true);
		}
		// Until a Facebook login is recorded, the import button is shown and the birthday panel is
		// left as laid out.
		if(!pref.getBoolean("isfacebookLoginDone", false))
		{
			imp_fb.setVisibility(View.VISIBLE);
		}
		else
		{
			imp_fb.setVisibility(View.GONE);
		// The count shows the list size, and the names are joined one per line with apostrophes
		// removed. For example, "Ann" and "O'Neil" give "2" and "Ann\nONeil\n".
		if (arrTodaysBirthday.size() > 0) {
			String names = "";

			txt_birthday_counts.setText("" + arrTodaysBirthday.size());
			for (int i = 0; i < arrTodaysBirthday.size(); i++) {
				HashMap<String, String> map = arrTodaysBirthday.get(i);
				names = names + map.get("name").replace("'", "")
						+ "\n";
			}
			txt_birthday_names.setText(names);
		} else {
			txt_birthday_names.setVisibility(View.VISIBLE);
			txt_birthday_names.setText("No Friend's Birthday");
		}
		}
		
		// Built once and reused: a translucent, title-less dialog anchored bottom-right, shown
		// from onClick. Each item below dismisses it before acting.
		setting_dialog= new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
		setting_dialog.getWindow().setGravity(Gravity.RIGHT|Gravity.BOTTOM);
		setting_dialog.setContentView(R.layout.settings);
		ImageView setting_close =(ImageView) setting_dialog.findViewById(R.id.setting_close);
		setting_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(setting_dialog.isShowing())
				{
					setting_dialog.dismiss();
				}
				
			}
		});
		
		lin_restApp =(LinearLayout) setting_dialog.findViewById(R.id.lin_resetApp);
		lin_restApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(setting_dialog.isShowing())
				{
					setting_dialog.dismiss();
				}
			
				// Here "Ok" is the negative button and performs the reset; "Cancel" is the
				// positive one and only closes.
				AlertDialog.Builder alert = new AlertDialog.Builder(HomeActivity.this);
				alert.setTitle("Are you sure ?");
			    alert.setMessage("It will reset all your data and It cannot be undone");
			    alert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface alertdialog, int arg1) {
			    	  // Reset order: close the Facebook session, delete the database, clear this
			    	  // preference file, reset the login fields in Constants, start SplashScreen,
			    	  // then clear SplashScreen's own preference file.
			    	  Session session = Session.getActiveSession();
			        if (session != null) {
			          
			            session.closeAndClearTokenInformation();
			        }
			        dbConnector.deleteDatabse();
			        try {
						// Wrapped in a catch-all so a missing active session can't stop the reset
						// partway.
						Session.getActiveSession().closeAndClearTokenInformation();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					SharedPreferences.Editor edit =pref.edit();
					// This wipes every key this class reads, including islogin, facebook_id,
					// last_backup_date and isfacebookLoginDone.
					edit.clear();
					edit.commit();
					Constants.isLogin=false;
					Constants.logged_in_fb_id="";
					Constants.isPasswordValidated=false;
					Intent intent = new Intent(HomeActivity.this, SplashScreen.class);
					startActivity(intent);
					// finish() only schedules the close, so the preference clearing below still
					// runs.
					finish();
					
					// This preference file is named after the SplashScreen class, so it is
					// separate from the Constants.APP_NAME file cleared above.
					SharedPreferences gcmPref =getSharedPreferences(SplashScreen.class.getSimpleName(), MODE_PRIVATE);
					SharedPreferences.Editor gcmedit =gcmPref.edit();
					gcmedit.clear();
					gcmedit.commit();
			       
			        alertdialog.cancel();
			      }
			    }).setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface alertdialog, int arg1) {
			        alertdialog.cancel();
			      }
			    });

			    alert.show();
				
			}
		});
		
		lin_appRequest =(LinearLayout) setting_dialog.findViewById(R.id.lin_sendAppRequest);
		lin_appRequest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(setting_dialog.isShowing())
				{
					setting_dialog.dismiss();
				}
				// Sending invites opens the same FriendsList screen as the invite button and the
				// periodic prompt in onStart.
				Intent intent = new Intent(HomeActivity.this, FriendsList.class);
				startActivity(intent);
				
			}
		});
		
		lin_aboutApp =(LinearLayout) setting_dialog.findViewById(R.id.lin_AboutApp);
		lin_aboutApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(setting_dialog.isShowing())
				{
					setting_dialog.dismiss();
				}
				Intent intent = new Intent(HomeActivity.this, ExternalData.class);
				startActivity(intent);
				
				
			}
		});
		
		lin_report =(LinearLayout) setting_dialog.findViewById(R.id.lin_reportProblem);
		lin_report.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(setting_dialog.isShowing())
				{
					setting_dialog.dismiss();
				}
				// A plain-text send intent with the recipient prefilled, shown through a chooser
				// so the user picks the mail app.
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "info@acmeapps.example" });
				startActivity(Intent.createChooser(intent, "Send Email"));
				
				
			}
		});
		
		lin_takeTour =(LinearLayout) setting_dialog.findViewById(R.id.lin_takeTour);
		lin_takeTour.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(setting_dialog.isShowing())
				{
					setting_dialog.dismiss();
				}
				Intent intent = new Intent(HomeActivity.this, TourActivity.class);
				startActivity(intent);
				
				
			}
		});
		
		img_fb_link =(ImageView) setting_dialog.findViewById(R.id.img_fb_link);
		img_fb_link.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(setting_dialog.isShowing())
				{
					setting_dialog.dismiss();
				}
				// The three social links open their Constants URLs in whatever app handles
				// ACTION_VIEW for them.
				Intent intent =new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.companyFacebookLink));
				startActivity(intent);

			}
		});
		
		img_twitter_link =(ImageView) setting_dialog.findViewById(R.id.img_twitter_link);
		img_twitter_link.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(setting_dialog.isShowing())
				{
					setting_dialog.dismiss();
				}
				Intent intent =new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.companyTwitterLink));
				startActivity(intent);
				
			}
		});
		
		img_linkedin_link =(ImageView) setting_dialog.findViewById(R.id.img_linkedin_link);
		img_linkedin_link.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(setting_dialog.isShowing())
				{
					setting_dialog.dismiss();
				}
				Intent intent =new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.companyLinkedinLink));
				startActivity(intent);
			}
		});

	TextView txt_about_company =(TextView) setting_dialog.findViewById(R.id.txt_about_company);
	
	try {
		// The label is the app label plus the installed versionName. If the package lookup fails,
		// only the stack trace is printed and the text stays as laid out.
		txt_about_company.setText(Constants.APP_LABEL+" ("+getPackageManager().getPackageInfo(getPackageName(), 0).versionName+")\n Acme Apps"+"\n"+"info@acmeapps.example");
	} catch (PackageManager.NameNotFoundException e1) {
		e1.printStackTrace();
	}
		
		// A launch intent with shownotify true carries a message and a link. Ok opens the link
		// with ACTION_VIEW, and Cancel only closes the dialog.
		boolean shownotify =getIntent().getBooleanExtra("shownotify", false);
		Log.d("Home notify", " "+shownotify);
		if(shownotify)
		{
		String message=getIntent().getStringExtra("message");
		String type=getIntent().getStringExtra("type");
		final String link=getIntent().getStringExtra("link");
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(HomeActivity.this);
		alertBuilder.setMessage(message);
		alertBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					// The link is parsed only when Ok is tapped.
					Intent intent =new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					startActivity(intent);
						
					}
				});
		AlertDialog alert = alertBuilder.create();
		alert.show();
		
		}

	}

	@Override
	public void onStart() {
		super.onStart();

		ContentResolver cr = getContentResolver();
		// Counts rows of the phone-number table, not people, so a contact with two numbers adds 2.
		// Querying this runs on each start, so the figure stays current after returning from other
		// screens.
		Cursor cur = cr.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
				null, null);
		int numberOfContacts = cur.getCount();
		cur.close();
		txt_all_contatcs.setText("Total Contacts : " + numberOfContacts);
		// Empty means no backup has been recorded, and the label then keeps its layout visibility.
		String lastbackup = pref.getString("last_backup_date", "");

		if (!lastbackup.equalsIgnoreCase("")) {
			txt_last_backup.setVisibility(View.VISIBLE);
			txt_last_backup.setText("Last Backup : " + lastbackup);
		}
		boolean isfacebookLoginDone =pref.getBoolean("isfacebookLoginDone", false);
		// The counter moves only after a Facebook login. Values 0 to 4 are incremented; at 5 the
		// prompt is shown and the counter returns to 0. Being static, it is shared by every
		// instance in the process and starts at 0 again in a new process.
		if(isfacebookLoginDone)
		{
			if (this.showFriendRequest == 5) {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						HomeActivity.this);
				alert.setTitle("Invites");
				alert.setMessage("If you enjoy using " + Constants.APP_LABEL
						+ ", Send invites to your friends!");
				alert.setNegativeButton("Invite now",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int arg1) {

								Intent intent = new Intent(HomeActivity.this,
										FriendsList.class);
								startActivity(intent);

							}
						});

				alert.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {

								arg0.dismiss();
							}
						});

				alert.show();
				this.showFriendRequest = 0;
			} else {
				this.showFriendRequest++;
			}
		}
	}

	@TargetApi(11)
	@Override
	public void onClick(View v) {
		// The custom birthday screen is opened for a result in add mode; onActivityResult reloads
		// this screen when it returns RESULT_OK.
		if (v == img_custom) {
			Intent intent = new Intent(HomeActivity.this,
					CustomBirthdayActivity.class);
			intent.putExtra("add", true);
			startActivityForResult(intent, ADD_EDIT_CUSTOM);
		} else if (v == img_invite) {
			Intent intent = new Intent(HomeActivity.this, FriendsList.class);
			startActivity(intent);
			
		} else if (v == img_import_fb_birthday) {
			// Starts the Facebook import chain: login, profile, friends, then the database write.
			getBirthdaysWithLogin();
		} else if (v == img_profile) {
			Intent intent = new Intent(HomeActivity.this, ProfileActivity.class);
			startActivity(intent);
		} else if (v == img_settings) {
			
			setting_dialog.show();

		} else if (img_rateus == v) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// The market: scheme is handled by an installed store app; the fallback below is tried
			// if none is present.
			i.setData(Uri.parse("market://details?id=com.miravex.birthdaycontact"));
			boolean marketFound = MyStartActivity(i);
			// Without a market app the store's web page is tried; the toast appears only when
			// neither opens.
			if (!marketFound
					&& !(marketFound = (MyStartActivity(i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.miravex.birthdaycontact")))))) {
				Toast.makeText(
						HomeActivity.this,
						"Could not open Android market, please install the market app.",
						Toast.LENGTH_SHORT).show();
			}
		} else if (v == img_share) {
			// Keys read by AppSharer, which is shown as a dialog fragment through the platform
			// fragment manager; getFragmentManager is why the method needs API 11.
			HashMap<String, String> infoMap = new HashMap<String, String>();
			infoMap.put("name", Constants.APP_NAME);
			infoMap.put("caption", Constants.caption);
			infoMap.put("description", "it's awessome movie quiz game !!!");
			infoMap.put("link", Constants.link);
			infoMap.put("picture", Constants.picture);

			AppSharer appSharer = new AppSharer(infoMap, HomeActivity.this);
			appSharer.show(this.getFragmentManager(), null);
		} else if (v == img_moreapp) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// Same store search with a web fallback as the rating button above.
			i.setData(Uri.parse("market://search?q=acmeapps"));
			boolean marketFound = MyStartActivity(i);
			if (!marketFound
					&& !(marketFound = (MyStartActivity(i.setData(Uri.parse("https://play.google.com/store/search?q=acmeapps")))))) {
				Toast.makeText(
						HomeActivity.this,
						"Could not open Android market, please install the market app.",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Lets the store buttons fall back quietly: it returns false instead of throwing when no
	 * installed activity can handle the intent.
	 */
	public boolean MyStartActivity(Intent aIntent) {
		try {
			startActivity(aIntent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * Builds a new Session on each call. It opens the session for reading if a cached token was
	 * loaded or login UI is allowed, and returns null otherwise. The login result comes back
	 * through onActivityResult, which forwards it to the active session.
	 */
	private static Session openActiveSession(HomeActivity activity,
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



	void getBirthdaysWithLogin() {
		// allowLoginUI is true, so the session is always opened here; the callback then fires on
		// session state changes.
		openActiveSession(this, true, new Session.StatusCallback() {

			@Override
			public void call(final Session session, SessionState state,
					Exception exception) {
				Log.d("session", session.isOpened() + "");
				// Only an opened session continues. The user must accept the notice before any
				// network request is made.
				if (session.isOpened()) {
					Constants.isFirstLogin = true;
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
							HomeActivity.this);
					alertBuilder.setMessage("Syncying your data from Facebook may take time. Please be patient and use 3G/WIFI for better performance. ");
					alertBuilder.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// This is the shared syncProgress dialog; every later step
									// either replaces it or dismisses it.
									syncProgress.show();
									Request me = Request.newMeRequest(session,
											new Request.GraphUserCallback() {

												@Override
												public void onCompleted(
														GraphUser user,
														Response response) {
													// Re-registered so that getBirthday, which reads the
													// active session, finds this one.
													Session.setActiveSession(session);
													if (user != null) {

														Log.d("Dev",
																user.toString());
														final String firstname = user
																.getFirstName();
														final String lastname = user
																.getLastName();
														String email = "";
														// Missing fields get defaults: email falls back to
														// the stored device_email, and gender falls back to
														// "male".
														if (user.asMap()
																.containsKey(
																		"email")) {
															email = user.asMap()
																	.get(
																			"email")
																	.toString();
														} else {
															pref = getSharedPreferences(
																	Constants.APP_NAME,
																	MODE_PRIVATE);
															email = pref
																	.getString(
																			"device_email",
																			"");
														}

														final String tempEmail = email;
														final String fb_id = user
																.getId();
														String gen = "male";
														if (user.asMap()
																.containsKey(
																		"gender")) {
															gen = user.asMap()
																	.get(
																			"gender")
																	.toString();
														}
														final String gender = gen;

														String birthday = "";
														// A missing birthday makes the call throw, which
														// leaves the empty string.
														try {
															birthday = user
																	.getBirthday()
																	.toString();
														} catch (Exception e) {
															e.printStackTrace();
														}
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
														// registered_email is stored again from Constants,
														// which onCreate read from this same file.
														edit.putString(
																"registered_email",
																Constants.registered_email);
														edit.putString(
																"facebook_id",
																fb_id);
														edit.putString(
																"birthday",
																birthday);
														edit.commit();

														final String bdayString = birthday;
														// The extra thread only hands the login call back to
														// the UI thread. The arguments are, in order: URL,
														// first name, last name, email, Facebook id, gender,
														// registered email and birthday.
														new Thread(
																new Runnable() {

																	@Override
																	public void run() {
																		HomeActivity.this
																				.runOnUiThread(new Runnable() {

																					@Override
																					public void run() {
																						try {
																							HttpHelper httpHelper = new HttpHelper(
																									Constants.LOGIN_API,
																									HomeActivity.this,
																									"Loading..");

																							httpHelper
																									.execute(
																											Constants.LOGIN_URL,
																											firstname,
																											lastname,
																											tempEmail,
																											fb_id,
																											gender,
																											Constants.registered_email,
																											bdayString);


																						} catch (Exception e) {
																							e
																									.printStackTrace();
																							if (syncProgress
																									.isShowing()) {
																								syncProgress
																										.dismiss();
																							}
																						}
																					}
																				});
																	}
																})
																.start();
														// The friend request is started right away, without
														// waiting for the login call above.
														getBirthday();
														// This is set before getBirthday's callback can run,
														// so saveRecordAsynk stores the friends under this
														// id.
														Constants.logged_in_fb_id = fb_id;


													} else if (syncProgress.isShowing()) {
														syncProgress.dismiss();
													}


												}
											});
									me.executeAsync();

								}
							});
					AlertDialog alert = alertBuilder.create();
					alert.show();

				}
			}


		}, PERMISSIONS);
	}


	/**
	 * Writes lst_birthday to the database with a determinate progress bar. For example, 3 friends
	 * give max 3 and progress steps 0, 1, 2.
	 */
	public void saveRecordAsynk() {
		new AsyncTask<Void, Integer, Long>() {
			@Override
			protected void onPreExecute() {

				if (syncProgress.isShowing()) {
					syncProgress.dismiss();
				}
				// A new dialog replaces the spinner, because the style and max are set before it
				// is shown.
				syncProgress = new ProgressDialog(HomeActivity.this);
				syncProgress.setMessage("Importing friends birthday....");
				syncProgress.setCancelable(false);
				syncProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				syncProgress.setMax(lst_birthday.size());
				syncProgress.setProgress(0);
				syncProgress.show();

			}

			@Override
			protected Long doInBackground(Void... params) {
				
				for (int i = 0; i < lst_birthday.size(); i++) {
					ArrayList<HashMap<String, String>> arr = new ArrayList<HashMap<String, String>>();
					arr.add(lst_birthday.get(i));
					// Each friend is passed as a one-element list, so the bar can advance per
					// record.
					dbConnector.setFriends(arr, Constants.logged_in_fb_id);
					syncProgress.setProgress(i);

				}
				lst_birthday.clear();
				// After the clear, the static field is pointed at the list returned by the
				// database.
				lst_birthday = dbConnector.getMyFriendList();
				return null;
			}

			@Override
			protected void onPostExecute(Long result) {
				if (syncProgress.isShowing()) {
					syncProgress.dismiss();
				}
				// Records the import as done, so the relaunched screen hides the import button and
				// fills the birthday panel.
				PefUtils.setFacebookStatus(pref, true);
				// The relaunched screen gets this screen's intent without shownotify, so a push
				// message's dialog isn't shown again.
				getIntent().removeExtra("shownotify");
				// Restarting this screen is how the new birthdays are reloaded;
				// overridePendingTransition(0, 0) suppresses the animation.
				startActivity(getIntent());
				overridePendingTransition(0, 0);
				finish();

			}
		}.execute();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A saved custom birthday reloads this screen. The removed extra stops a push message's
		// dialog from showing twice.
		if (requestCode == ADD_EDIT_CUSTOM && resultCode == RESULT_OK) {

			getIntent().removeExtra("shownotify");
			startActivity(getIntent());
			overridePendingTransition(0, 0);
			finish();
		}

		// The result is forwarded in every case, so a Facebook login started in
		// getBirthdaysWithLogin can complete.
		Session activeSession = Session.getActiveSession();
		if (activeSession != null) {
			activeSession.onActivityResult(this, requestCode,
					resultCode, data);
		}
	}


	/**
	 * Returns false at the first element the superset lacks. An empty subset gives true.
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

	/**
	 * Does nothing without an active session. Otherwise it requests the friends edge with the
	 * listed fields and handles the reply on a callback.
	 */
	public void getBirthday() {

		Session session = Session.getActiveSession();
		if (session != null) {
			Bundle params = new Bundle();
			params.putString("fields",
					"id,name,email,installed,picture,birthday");
			Request.Callback callback = new Request.Callback() {

				@Override
				public void onCompleted(Response response) {

					// Cleared first, so a reply replaces any earlier list instead of adding to it.
					lst_birthday.clear();
					try {
						// A failed request has no graph object; it ends up in the catch below
						// like a parse error.
						JSONObject graphResponse = response.getGraphObject()
								.getInnerJSONObject();
						JSONArray jsonArray = graphResponse.getJSONArray("data");
						// A missing name, id or picture in any entry throws, which abandons the
						// whole list and skips the save.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);

							String birthday = object.optString("birthday");

							String name = object.getString("name");
							String id = object.getString("id");
							// The picture value is a nested object; getString returns its JSON
							// text, which is parsed again to reach data.url.
							String picture = object.getString("picture");
							JSONObject obj =new JSONObject(picture);
							JSONObject pictureObject=obj.getJSONObject("data");
							String url=pictureObject.getString("url");

							HashMap<String, String> map = new HashMap<String, String>();
							map.put("id", id);
							map.put("name", name);
							map.put("url", url);
							if (!birthday.equalsIgnoreCase("")
									&& birthday.contains("/")) {
								// Facebook birthdays read "MM/DD/YYYY", "MM/DD" or "YYYY"; "03/14/1990"
								// becomes "03-14", and a year alone is skipped like a missing one.
								String arrBirthday[] = birthday.split("/");
								map.put("birthday", arrBirthday[0] + "-"
										+ arrBirthday[1]);
								lst_birthday.add(map);

								Log.d("Dev", lst_birthday.toString());
							}


						}

						// saveRecordAsynk creates and executes an AsyncTask, so it is posted back
						// to the UI thread. It runs even when no friend had a usable birthday,
						// which still ends in a relaunch.
						new Thread(new Runnable() {

							@Override
							public void run() {
								HomeActivity.this.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										saveRecordAsynk();
									}
								});

							}
						}).start();

					} catch (Exception e) {
						e.printStackTrace();
						if (syncProgress.isShowing()) {
							syncProgress.dismiss();
						}
					}

					// Reached after both success and failure; it only logs the Graph error.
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

	/**
	 * calendar, contact and Duplicate take a View so they can serve as XML onClick handlers.
	 */
	public void calendar(View view) {
		Intent intent = new Intent(HomeActivity.this, CalendarView.class);
		startActivity(intent);
		
	}

	public void contact(View view) {
		// Once the PIN has been validated in this process, contacts open directly; the app reset
		// sets the flag false again.
		if(Constants.isPasswordValidated)
		{
		Intent intent = new Intent(HomeActivity.this, ContactActivity.class);
		startActivity(intent);
		}
		else{
			
		Intent intent = new Intent(HomeActivity.this, PinActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
		}
	}

	public void Duplicate(View view) {
		Intent intent = new Intent(HomeActivity.this, DuplicateContactActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
		
		
	}
	
	@Override
    public void onBackPressed() {

		// Back opens a dialog instead of leaving. "Rate us" is the negative button, and "Exit" is
		// the positive one.
		AlertDialog.Builder alert = new AlertDialog.Builder(HomeActivity.this);
		alert.setTitle("Rate " + Constants.APP_LABEL);
		alert.setMessage("If you enjoy using " + Constants.APP_LABEL + ", please take a moment to rate it. Thanks for your support!");
		alert.setNegativeButton("Rate us",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {

						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse("market://details?id=" + getPackageName()));
						boolean marketFound = MyStartActivity(i);
						if (!marketFound && !(marketFound = (MyStartActivity(i)))) {
							Toast.makeText(
											HomeActivity.this,
											"Could not open Android market, please install the market app.",Toast.LENGTH_SHORT).show();
						}
					}
				});
		alert.setPositiveButton("Exit",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// Exit shows the launcher home screen and finishes this activity, rather
						// than returning to the previous screen.
						Intent apphome= new Intent(Intent.ACTION_MAIN);
		                apphome.addCategory(Intent.CATEGORY_HOME);
		                apphome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                startActivity(apphome);
		                finish();
				
		}
		});
	alert.show();
}
}
