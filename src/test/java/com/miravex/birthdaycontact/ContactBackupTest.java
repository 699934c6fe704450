/*
 * Drives PIN registration and checking, the forgotten-PIN mail, and contact backups through their
 * activities. Replies arrive asynchronously, so tests poll with Host.waitFor until the screen
 * finishes or the expected toast appears. Registering stores registered_email and user_id in
 * preferences, and later PIN checks, the forgot-PIN mail and the backup list depend on them. Sent
 * mail is counted as files in the backend's outbox folder.
 */
package com.miravex.birthdaycontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.helper.DBConnector;
import com.melrovex.Constants;
import com.miravex.host.Backend;
import com.miravex.host.ContactsStandIn;
import com.miravex.host.Host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactBackupTest {

	private SharedPreferences pref;

	@Before
	public void setUp() {
		Host.install(null);
		// Without this, a registration or validation from an earlier test would carry over.
		Constants.registered_email = "";
		Constants.isPasswordValidated = false;
		pref = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.APP_NAME, Context.MODE_PRIVATE);
	}

	private PinActivity pin(String email, String pin, int button) {
		PinActivity activity = Robolectric.buildActivity(PinActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.edt_email)).setText(email);
		((EditText) activity.findViewById(R.id.edt_pin)).setText(pin);
		// Returns as soon as the click is made. Any request it starts completes later.
		activity.findViewById(button).performClick();
		return activity;
	}

	private void register(String email) {
		final PinActivity activity = pin(email, "1234", R.id.btn_pin_submit);
		Host.waitFor(() -> activity.isFinishing());
		// The registration stays in preferences, but the test resumes from an unvalidated state.
		Constants.isPasswordValidated = false;
	}

	private static void waitForToast(final String text) {
		Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static int mails(String containing) throws Exception {
		int count = 0;
		File[] files = new File(Backend.dir(), "outbox").listFiles();
		// A missing outbox folder makes listFiles return null, which counts as 0.
		for (int i = 0; files != null && i < files.length; i++)
			if (new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8).contains(containing))
				count++;
		return count;
	}

	@Test
	public void registersThenChecksThePin() {
		PinActivity activity = pin("ann@example.com", "1234", R.id.btn_pin_submit);
		Host.waitFor(() -> activity.isFinishing());
		assertTrue(Constants.isPasswordValidated);
		assertEquals(ContactActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("ann@example.com", pref.getString("registered_email", ""));
		// Registration also stored a user id, which the backups folder is keyed by.
		assertFalse(pref.getString("user_id", "").isEmpty());

		Constants.isPasswordValidated = false;
		// With no email entered, the second check runs against the stored registration.
		PinActivity again = pin("", "1234", R.id.btn_pin_submit);
		Host.waitFor(() -> again.isFinishing());
		assertTrue(Constants.isPasswordValidated);
		assertEquals(ContactActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWrongPinIsRefused() {
		register("bob@example.com");
		// 9999 does not match the 1234 registered above.
		PinActivity activity = pin("", "9999", R.id.btn_pin_submit);
		waitForToast("Wrong PIN");
		assertFalse(Constants.isPasswordValidated);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aForgottenPinIsMailed() throws Exception {
		register("cy@example.com");
		// Both fields are empty. The mail goes to the registered address.
		pin("", "", R.id.btn_forgot_pin);
		waitForToast("Your PIN has been sent to cy@example.com");
		assertEquals(1, mails("cy@example.com"));
	}

	@Test
	public void aShortPinOrNoEmailIsRefusedAndNothingPosted() {
		pin("dee@example.com", "12", R.id.btn_pin_submit);
		// No waiting is needed: these inputs are refused before any request is made, and idling
		// only shows the toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Please enter a 4 digit PIN", ShadowToast.getTextOfLatestToast());
		// Nothing has been registered in this test, so an empty email is refused.
		pin("", "1234", R.id.btn_pin_submit);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
		// HttpHelper shows its progress dialog as soon as a request starts.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void backupWritesTheContactsAndHomeShowsTheDate() throws Exception {
		ContactsStandIn.add(RuntimeEnvironment.getApplication().getContentResolver(), "Ann Lee",
				new String[] { "555-0101" }, new String[] { "ann@example.com" });
		// A name containing a comma, two numbers and no email.
		ContactsStandIn.add(RuntimeEnvironment.getApplication().getContentResolver(), "Bob, Jr",
				new String[] { "555-0102", "555-0103" }, new String[0]);
		ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
		activity.findViewById(R.id.btn_backup).performClick();
		final File folder = new File(DBConnector.getFolderPath(activity));
		// Any toast means the backup has finished.
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		File[] files = folder.listFiles((dir, name) -> name.startsWith("contacts_") && name.endsWith(".vcf"));
		assertEquals(1, files.length);
		assertEquals("Backup saved to " + files[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		String vcf = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
		// Lines end in CRLF. The comma is escaped with a backslash, each number gets its own TEL
		// line, and the EMAIL line is left out when there is none.
		assertEquals("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Lee\r\nTEL:555-0101\r\nEMAIL:ann@example.com\r\nEND:VCARD\r\n"
				+ "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bob\\, Jr\r\nTEL:555-0102\r\nTEL:555-0103\r\nEND:VCARD\r\n", vcf);

		// Home shows the last backup date in dd-MM-yyyy format.
		String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals("Last Backup : " + today, ((TextView) home.findViewById(R.id.txt_last_back_up)).getText().toString());
	}

	@Test
	public void previousBackupsAreListedAndOneIsSentAgain() throws Exception {
		register("eve@example.com");
		String user_id = pref.getString("user_id", "");
		// The server keeps backups in a folder named after the registered user_id.
		File backups = new File(Backend.dir(), "backups/" + user_id);
		backups.mkdirs();
		// Written directly into the backend, so the list can only come from the server.
		Files.write(new File(backups, "contacts_1.vcf").toPath(),
				"BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann\r\nEND:VCARD\r\n".getBytes(StandardCharsets.UTF_8));
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

		ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list_backups);
		// The list loads asynchronously.
		Host.waitFor(() -> list.getAdapter().getCount() == 1);
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("contacts_1.vcf", ((TextView) row.findViewById(R.id.txt_backup_name)).getText().toString());
		// The file was just written, so its date is today, in yyyy-MM-dd format.
		assertEquals(today, ((TextView) row.findViewById(R.id.txt_backup_date)).getText().toString());

		// Counting first keeps the check independent of mail sent by earlier tests.
		int before = mails("FN:Ann");
		row.findViewById(R.id.btn_send_again).performClick();
		waitForToast("Backup sent to your email");
		assertEquals(before + 1, mails("FN:Ann"));
	}
}
