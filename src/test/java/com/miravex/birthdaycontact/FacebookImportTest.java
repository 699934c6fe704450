/*
 * Runs the Facebook birthday import end to end, starting from Home or from the Edit/Delete screen.
 * Before each test a friends file is written around today's date, so exactly one friend has a
 * birthday today. runImport confirms the import and waits until the screen has logged in and
 * started a fresh copy of itself. The tests then check the stored rows and what the relaunched
 * screen shows. failedImport covers imports that never complete: the loading dialog must close,
 * with nothing stored and nothing relaunched.
 */
package com.miravex.birthdaycontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.helper.DBConnector;
import com.miravex.host.Host;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 3: the Facebook birthday import, from Home and from Edit/Delete. */
public class FacebookImportTest extends AppFlow {
	/**
	 * Today as MM/dd, the slash form the friends file uses; stored rows use dashes instead, as the
	 * first test's replace shows.
	 */
	private String today;

	@Before
	public void friendsOnFacebook() throws Exception {
		today = new SimpleDateFormat("MM/dd").format(new Date());
		// The second friend gets 12/24, or 12/25 when today is 12/24, so that friend never shares
		// today's date. The third friend has no birthday and the fourth has only a year. The
		// import is expected to keep just the first two rows.
		write("me_friends.json", "{\"data\":["
				+ "{\"id\":\"200001\",\"name\":\"Ben O'Neil\",\"birthday\":\"" + today + "/1988\",\"picture\":{\"data\":{\"url\":\"\"}}},"
				+ "{\"id\":\"200002\",\"name\":\"Chloe Park\",\"birthday\":\"" + (today.equals("12/24") ? "12/25" : "12/24") + "\",\"picture\":{\"data\":{\"url\":\"\"}}},"
				+ "{\"id\":\"200003\",\"name\":\"Dev Mehta\",\"picture\":{\"data\":{\"url\":\"\"}}},"
				+ "{\"id\":\"200004\",\"name\":\"Emma\",\"birthday\":\"1992\",\"picture\":{\"data\":{\"url\":\"\"}}}]}");
	}

	/** Taps the import button, confirms, and waits until the screen relaunches itself. */
	private <T extends Activity> T runImport(Activity screen, int button) throws Exception {
		screen.findViewById(button).performClick();
		// Runs the queued main-thread work so the confirm dialog raised by the click is showing
		// before it is fetched.
		ShadowLooper.idleMainLooper();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The import finishes asynchronously. The wait needs both the queued relaunch and the
		// stored login flag, since either could be seen before the other.
		Host.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null
				&& pref().getBoolean("islogin", false));
		// Login must have filled in the signed-in user's name, Facebook id and birthday. user_id
		// must be a positive decimal with no leading zero: "42" passes, while "0" or "" fail.
		assertEquals("Asha", pref().getString("u_firstname", ""));
		assertEquals(ME, pref().getString("facebook_id", ""));
		assertEquals("06/21/1990", pref().getString("birthday", ""));
		assertTrue(pref().getString("user_id", "").matches("[1-9][0-9]*"));
		// The screen relaunches by finishing itself; next() hands back the activity it started,
		// typed as the caller's T.
		assertTrue(screen.isFinishing());
		return next(screen);
	}

	/** Confirms an import that can't finish, and waits for its loading dialog to close. */
	private void failedImport(Activity screen, int button) throws Exception {
		screen.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One task at a time, so the import can't end before its dialog is seen, and a login post
		// left from an earlier import can't be taken for the click.
		while (confirm.isShowing()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Because tasks ran one at a time, the newest dialog is still the loading one, caught
		// before the import could close it.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog && loading.isShowing());
		Host.waitFor(() -> !loading.isShowing());
		// A failed import must not relaunch the screen or store any row.
		assertEquals(null, shadowOf(screen).peekNextStartedActivity());
		assertEquals(0, stored().size());
	}

	/**
	 * Reads every stored friend row through a new DBConnector on the application context.
	 */
	private ArrayList<HashMap<String, String>> stored() {
		return new DBConnector(app).getMyFriendList();
	}

	@Test
	public void importFromHomeStoresFriendsWithBirthdaysAndShowsTodays() throws Exception {
		Activity home = runImport(home(), R.id.img_import_fb_birthday);
		ArrayList<HashMap<String, String>> rows = stored();
		assertEquals(2, rows.size());
		assertEquals("Ben O'Neil", rows.get(0).get("name"));
		// Rows store MM-dd, so a file date of 03/07 becomes 03-07.
		assertEquals(today.replace('/', '-'), rows.get(0).get("birthday"));
		// The second row is 12-24 or 12-25, depending on which value the setup chose.
		assertTrue(rows.get(1).get("birthday").matches("12-2[45]"));
		// The progress dialog may already be closed, so every dialog shown is scanned for one
		// whose max equals the two friends saved.
		boolean progress = false;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			progress |= d instanceof ProgressDialog && ((ProgressDialog) d).getMax() == 2;
		}
		assertTrue(progress);
		assertEquals(HomeActivity.class, home.getClass());
		// Only the friend born today is counted. The name is shown without its apostrophe, and
		// each name ends in a newline.
		assertEquals("1", ((TextView) home.findViewById(R.id.txt_birthday_count)).getText().toString());
		assertEquals("Ben ONeil\n", ((TextView) home.findViewById(R.id.txt_birthday_names)).getText().toString());
	}

	/** How many times the push message's dialog has been shown. */
	private static int pushDialogs() {
		// Counts every shown AlertDialog carrying the push text, across the whole test, so the
		// count can only grow.
		int shown = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			shown += d instanceof AlertDialog && "New version".equals(shadowOf((AlertDialog) d).getMessage()) ? 1 : 0;
		}
		return shown;
	}

	@Test
	public void homeOpenedFromAPushMessageDoesntShowItsDialogAgainWhenItRelaunches() throws Exception {
		home();
		// The extras ask Home to show the push message in a dialog as it is built.
		Intent push = new Intent(app, HomeActivity.class).putExtra("shownotify", true).putExtra("message", "New version");
		HomeActivity pushed = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
		assertEquals(1, pushDialogs());
		runImport(pushed, R.id.img_import_fb_birthday);
		// Still 1, so Home relaunched by the import must not show the message again.
		assertEquals(1, pushDialogs());

		// Building a second Home from the same intent shows the dialog a second time. The relaunch
		// after the custom import must not add a third, so the count ends at 2.
		pushed = Robolectric.buildActivity(HomeActivity.class, push.putExtra("shownotify", true)).setup().get();
		pushed.findViewById(R.id.img_import_custom).performClick();
		// Returns RESULT_OK for the activity the custom-import button started, which makes Home
		// relaunch itself.
		shadowOf(pushed).receiveResult(shadowOf(pushed).getNextStartedActivity(), Activity.RESULT_OK, null);
		next(pushed);
		assertEquals(2, pushDialogs());
	}

	@Test
	public void importFromEditDeleteReloadsTheList() throws Exception {
		HomeActivity home = home();
		home.findViewById(R.id.bday_reminder).performClick();
		CalendarView calendar = next(home);
		calendar.findViewById(R.id.btn_edit_delete).performClick();
		Activity list = runImport(next(calendar), R.id.btn_import_fb_birthday);
		// The relaunched list shows the two imported friends.
		assertEquals(2, ((ListView) list.findViewById(R.id.list_friends)).getAdapter().getCount());
		list.onBackPressed();
		// Back from the list starts CalendarView rather than only finishing.
		assertEquals(CalendarView.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anImportThatCantFinishClosesItsLoadingDialog() throws Exception {
		HomeActivity home = home();
		// First failure: the friends file is gone.
		assertTrue(new File(graph, "me_friends.json").delete());
		failedImport(home, R.id.img_import_fb_birthday);
		// Second failure: a friends file whose only entry has no picture object.
		write("me_friends.json", "{\"data\":[{\"id\":\"200005\",\"name\":\"Finn\",\"birthday\":\"01/02\"}]}");
		failedImport(home, R.id.img_import_fb_birthday);
		// Third failure: the signed-in user's file is removed as well.
		assertTrue(new File(graph, "me.json").delete());
		failedImport(home, R.id.img_import_fb_birthday);

		home.findViewById(R.id.bday_reminder).performClick();
		CalendarView calendar = next(home);
		calendar.findViewById(R.id.btn_edit_delete).performClick();
		// The same failure must also close the loading dialog when the import starts from
		// Edit/Delete.
		failedImport(next(calendar), R.id.btn_import_fb_birthday);
	}
}
