/*
 * Tests the duplicate-contact screen over contacts added to the content resolver through
 * ContactsStandIn. open() reaches the screen from Home and waits for the scan to finish. Each test
 * then checks the count shown and the list, presses proceed or redo, and reads the contacts back
 * through contacts(). That helper flattens phone rows into one sorted string, so merges and
 * deletions can be compared in a single assertion.
 */
package com.miravex.birthdaycontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.helper.DBConnector;
import com.melrovex.Constants;
import com.miravex.host.ContactsStandIn;
import com.miravex.host.Host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DuplicateContactTest {

	private ContentResolver cr;

	@Before
	public void setUp() {
		Host.install(null);
		Constants.logged_in_fb_id = "";
		// Home then starts from a new connector instead of one left by an earlier test.
		DBConnector.sInstance = null;
		DBConnector.database = null;
		cr = RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** Opens the screen from Home's Duplicate(View) and waits for the scan. */
	private DuplicateContactActivity open() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.Duplicate(null);
		final DuplicateContactActivity activity = Robolectric
				.buildActivity(DuplicateContactActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// Both results contain "FOUND": "NO DUPLICATE FOUND" and "DUPLICATE FOUND : n".
		Host.waitFor(() -> text(activity, R.id.duplicate).contains("FOUND"));
		return activity;
	}

	private static String text(DuplicateContactActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** One "name=numbers" per contact, sorted. */
	private String contacts() {
		Map<String, String> byId = new TreeMap<String, String>();
		// Sorting by number puts each contact's numbers in ascending order.
		Cursor c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "data1");
		while (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex("contact_id"));
			// The first number seen for a contact_id is prefixed with its display name and "=",
			// and later numbers follow after commas. For example, Ann with 111 and 222 gives
			// "Ann=111,222".
			byId.put(id, (byId.containsKey(id) ? byId.get(id) + "," : c.getString(c.getColumnIndex("display_name")) + "=")
					+ c.getString(c.getColumnIndex("data1")));
		}
		c.close();
		List<String> all = new ArrayList<String>(byId.values());
		// Results are sorted by text, so the order does not depend on contact ids.
		Collections.sort(all);
		return all.toString();
	}

	@Test
	public void scanFromHomeThenProceedMergesEachNameOnce() {
		// The scan groups names case-insensitively; the merge must keep every number of the group.
		ContactsStandIn.add(cr, "Ann", new String[] { "111", "222" }, new String[] { "ann@example.com" });
		ContactsStandIn.add(cr, "ann", new String[] { "222", "333" }, new String[0]);
		ContactsStandIn.add(cr, "Bob", new String[] { "444" }, new String[0]);
		final DuplicateContactActivity activity = open();
		// Ann and ann make two rows. Bob is not a duplicate.
		assertEquals("DUPLICATE FOUND : 2", text(activity, R.id.duplicate));
		assertEquals(2, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());

		activity.findViewById(R.id.proceed).performClick();
		Host.waitFor(() -> activity.isFinishing());
		// One contact now holds all three numbers, with the shared 222 appearing once. Bob is
		// unchanged.
		assertEquals("[Ann=111,222,333, Bob=444]", contacts());
	}

	@Test
	public void noDuplicateThenRedoFindsTheNewOne() {
		ContactsStandIn.add(cr, "Ann", new String[] { "111" }, new String[0]);
		ContactsStandIn.add(cr, "Bob", new String[] { "222" }, new String[0]);
		final DuplicateContactActivity activity = open();
		assertEquals("NO DUPLICATE FOUND", text(activity, R.id.duplicate));
		// With nothing found, only redo is offered.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.redoOperation).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.actionLayout).getVisibility());

		// Added after the first scan, so only redo can find it.
		ContactsStandIn.add(cr, "Bob", new String[] { "333" }, new String[0]);
		activity.findViewById(R.id.redoOperation).performClick();
		Host.waitFor(() -> text(activity, R.id.duplicate).startsWith("DUPLICATE"));
		assertEquals("DUPLICATE FOUND : 2", text(activity, R.id.duplicate));
		// A duplicate found swaps redo for the proceed actions.
		assertEquals(View.GONE, activity.findViewById(R.id.redoOperation).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.actionLayout).getVisibility());
	}

	@Test
	public void ticksToggleTheirOwnRowAndAllTickedIsDeleted() {
		// A number repeated within one contact gives that contact a second row.
		ContactsStandIn.add(cr, "Cid", new String[] { "555", "555" }, new String[0]);
		ContactsStandIn.add(cr, "Dan", new String[] { "666" }, new String[0]);
		final DuplicateContactActivity activity = open();
		// The repeated number gives Cid two rows.
		assertEquals("DUPLICATE FOUND : 2", text(activity, R.id.duplicate));
		ListView list = (ListView) activity.findViewById(R.id.listView);
		Contact first = (Contact) list.getAdapter().getItem(0);
		View tick = list.getAdapter().getView(0, null, list).findViewById(R.id.isCheck);
		assertFalse(first.isShouldCheck());
		// Each click toggles both the view's selection and the Contact's flag.
		tick.performClick();
		assertTrue(tick.isSelected());
		assertTrue(first.isShouldCheck());
		tick.performClick();
		assertFalse(first.isShouldCheck());
		// An odd number of clicks leaves the row ticked.
		tick.performClick();

		activity.findViewById(R.id.proceed).performClick();
		Host.waitFor(() -> activity.isFinishing());
		// After proceed, Cid is gone and Dan is untouched.
		assertEquals("[Dan=666]", contacts());
	}
}
