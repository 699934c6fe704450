/*
 * Reaches Edit/Delete the way a user does: Home's profile image, then Profile's edit button, with
 * three of ME's friends stored. It then checks the listing, search, delete with confirmation, the
 * jump to the edit form and the return to Profile. Assertions read both the adapter and the
 * database, so each step is seen to change both.
 */
package com.miravex.birthdaycontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.helper.DBConnector;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 5: Edit/Delete, reached from Profile (the Calendar way in and back is in FacebookImportTest). */
public class EditDeleteTest extends AppFlow {
	private DBConnector db;
	private EditDeleteBirthdayActivity screen;
	private ListView list;

	@Before
	public void openFromProfile() throws Exception {
		// Home and the screens after it look up ME's friends through this id.
		pref().edit().putString("facebook_id", ME).commit();
		db = friends(ME, new String[] { "Ann Lee", "04-10", "200001" }, new String[] { "Ben O'Neil", "01-15", "200002" },
				new String[] { "Cara Diaz", "12-24", "200003" });
		HomeActivity home = home();
		home.findViewById(R.id.img_profile).performClick();
		ProfileActivity profile = next(home);
		profile.findViewById(R.id.btn_edit_delete).performClick();
		screen = next(profile);
		list = (ListView) screen.findViewById(R.id.list_friends);
	}

	private View row(int position) {
		// A fresh view is built on each call, so it reflects the adapter's current rows after
		// filtering or deleting.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void listSearchEditDeleteAndBackToProfile() throws Exception {
		assertEquals(3, list.getAdapter().getCount());
		// The displayed name loses its apostrophe.
		assertEquals("Ben ONeil", ((TextView) row(1).findViewById(R.id.txt_friends_name)).getText().toString());
		((EditText) screen.findViewById(R.id.edt_search_box)).setText("DIAZ");
		// The search ignores case.
		assertEquals(1, list.getAdapter().getCount());
		((EditText) screen.findViewById(R.id.edt_search_box)).setText("");
		assertEquals(3, list.getAdapter().getCount());

		row(1).findViewById(R.id.btn_delete_birthday).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to delete this birthday ?", shadowOf(confirm).getMessage().toString());
		// Cancelling keeps all three rows.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(3, db.getMyFriendList().size());
		row(1).findViewById(R.id.btn_delete_birthday).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the delete and the list refresh run.
		ShadowLooper.idleMainLooper();
		assertEquals(2, list.getAdapter().getCount());
		// With Ben deleted, Cara moves to second place.
		assertEquals("Cara Diaz", db.getMyFriendList().get(1).get("name"));

		row(1).findViewById(R.id.btn_edit_birthday).performClick();
		Intent edit = shadowOf(screen).getNextStartedActivity();
		assertEquals(CustomBirthdayActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(false, edit.getBooleanExtra("add", true));
		// The form receives the stored row itself in edit mode.
		assertEquals(db.getMyFriendList().get(1), (HashMap<?, ?>) edit.getSerializableExtra("user_details"));
		assertTrue(screen.isFinishing());

		screen.onBackPressed();
		// Back from this screen goes to Profile.
		Intent back = shadowOf(screen).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), back.getComponent().getClassName());
	}

	@Test
	public void aRowDeletedFromTheSearchStaysGone() throws Exception {
		((EditText) screen.findViewById(R.id.edt_search_box)).setText("cara");
		// In the filtered list Cara is row 0.
		row(0).findViewById(R.id.btn_delete_birthday).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		((EditText) screen.findViewById(R.id.edt_search_box)).setText("");
		// Clearing the search does not bring the deleted row back, either in the database or in
		// the list.
		assertEquals(2, db.getMyFriendList().size());
		assertEquals(2, list.getAdapter().getCount());
	}
}
