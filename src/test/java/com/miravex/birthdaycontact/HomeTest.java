/*
 * Covers Home's summary panel, its settings dialog and its rate, more-apps and exit actions. Each
 * test signs in as ME, stores friends through friends() and contacts through ContactsStandIn, then
 * builds Home and reads its views and the intents it starts. getNextStartedActivity removes
 * intents in start order, so each click's intent is checked before the next click.
 */
package com.miravex.birthdaycontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.helper.DBConnector;
import com.melrovex.Constants;
import com.miravex.host.ContactsStandIn;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 (Home summary), 11 (settings dialog) and 14 (rate, more apps, exit). */
public class HomeTest extends AppFlow {
	private String today;

	@Before
	public void user() {
		pref().edit().putString("facebook_id", ME).commit();
		// MM-dd, the form stored birthdays use.
		today = new SimpleDateFormat("MM-dd").format(new Date());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void summaryShowsTodaysBirthdaysContactsAndLastBackup() throws Exception {
		// Two friends are born today. The third gets 12-31, or 01-01 when today is 12-31, so
		// exactly two match.
		friends(ME, new String[] { "Ben O'Neil", today, "200001" }, new String[] { "Ann", today, "200002" },
				new String[] { "Cy", "12-31".equals(today) ? "01-01" : "12-31", "200003" });
		ContactsStandIn.add(app.getContentResolver(), "Dee", new String[] { "555-0101" }, new String[0]);
		ContactsStandIn.add(app.getContentResolver(), "Eve", new String[] { "555-0102" }, new String[0]);
		pref().edit().putString("last_backup_date", "2024-05-01").commit();

		HomeActivity home = home();
		assertEquals("2", text(home, R.id.txt_birthday_count));
		// The apostrophe is dropped from the displayed name, and each name ends with a newline.
		assertEquals("Ben ONeil\nAnn\n", text(home, R.id.txt_birthday_names));
		// The import icon is hidden once this user has friends stored.
		assertEquals(View.GONE, home.findViewById(R.id.img_import_fb).getVisibility());
		// Counts the two contacts added through ContactsStandIn.
		assertEquals("Total Contacts : 2", text(home, R.id.txt_all_contacts));
		assertEquals(View.VISIBLE, home.findViewById(R.id.txt_last_back_up).getVisibility());
		assertEquals("Last Backup : 2024-05-01", text(home, R.id.txt_last_back_up));
	}

	@Test
	public void todaysBirthdaysWaitForTheImport() throws Exception {
		// Stored for another account: this user has imported nothing yet.
		friends("999", new String[] { "Ann", today, "200002" });

		HomeActivity home = home();
		// A birthday stored under another account is ignored, even when it falls today. The import
		// icon shows and the names stay empty.
		assertEquals(View.VISIBLE, home.findViewById(R.id.img_import_fb).getVisibility());
		assertEquals("", text(home, R.id.txt_birthday_names));
		assertFalse(pref().getBoolean("isfacebookLoginDone", false));
		// Without last_backup_date the backup line is hidden.
		assertEquals(View.GONE, home.findViewById(R.id.txt_last_back_up).getVisibility());
	}

	@Test
	public void settingsDialogOpensEachEntryAndResetsTheApp() throws Exception {
		friends(ME, new String[] { "Ann", today, "200002" });
		HomeActivity home = home();
		home.findViewById(R.id.img_settings).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		assertTrue(settings.isShowing());
		// The about text joins the app label, version 1.0, the company name and its contact
		// address on separate lines.
		assertEquals(Constants.APP_LABEL + " (1.0)\n Acme Apps\ninfo@acmeapps.example",
				((TextView) settings.findViewById(R.id.txt_about_company)).getText().toString());

		settings.findViewById(R.id.lin_sendAppRequest).performClick();
		// Each entry closes the dialog before starting its screen.
		assertFalse(settings.isShowing());
		assertEquals(FriendsList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.lin_AboutApp).performClick();
		ExternalData about = next(home);
		// About opens ExternalData, whose WebView loads Constants.aboutData.
		assertEquals(Constants.aboutData, shadowOf((WebView) about.findViewById(R.id.webview_external_data))
				.getLastLoadDataWithBaseURL().data);
		settings.findViewById(R.id.lin_reportProblem).performClick();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Report a problem goes through a chooser. The wrapped ACTION_SEND mail is addressed to
		// the contact shown in the about text.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("info@acmeapps.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		settings.findViewById(R.id.lin_takeTour).performClick();
		assertEquals(TourActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		int[] links = { R.id.img_fb_link, R.id.img_twitter_link, R.id.img_linkedin_link };
		// Icons and links are paired by index, and each must open its Constants link with
		// ACTION_VIEW.
		String[] urls = { Constants.companyFacebookLink, Constants.companyTwitterLink, Constants.companyLinkedinLink };
		for (int i = 0; i < links.length; i++) {
			settings.findViewById(links[i]).performClick();
			Intent link = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals(urls[i], link.getDataString());
		}

		settings.findViewById(R.id.lin_resetApp).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The button labelled "Ok" is the negative one, and it resets.
		assertEquals("Ok", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Reset deletes the database file, clears every preference, starts SplashScreen and
		// finishes Home.
		assertFalse(new File(DBConnector.DB_PATH + DBConnector.DB_NAME).exists());
		assertTrue(pref().getAll().isEmpty());
		assertEquals(SplashScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void rateAndMoreAppsOpenTheMarketOrSaySoAndBackOffersRateOrExit() throws Exception {
		HomeActivity home = home();
		// With activity checking on, starting an intent no activity resolves throws. With no
		// market handler, Rate us must show the toast and start nothing.
		shadowOf(app).checkActivities(true);
		home.findViewById(R.id.img_rateus).performClick();
		assertEquals("Could not open Android market, please install the market app.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		ComponentName market = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(market);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("market");
		// Registers a handler for market-scheme VIEW intents so More apps can start.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(market, filter);
		home.findViewById(R.id.img_moreapp).performClick();
		// More apps searches the market for the publisher's apps.
		assertEquals("market://search?q=acmeapps", shadowOf(home).getNextStartedActivity().getDataString());

		home.onBackPressed();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		// Back shows a dialog whose negative button is labelled Rate us; it opens this app's
		// market page.
		assertEquals("Rate us", rate.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("market://details?id=com.miravex.birthdaycontact", shadowOf(home).getNextStartedActivity().getDataString());
		// Checking is turned off so the HOME intent sent on exit is recorded without a resolving
		// activity.
		shadowOf(app).checkActivities(false);
		home.onBackPressed();
		// The positive button exits: Home goes to the launcher and finishes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(home.isFinishing());
	}
}
