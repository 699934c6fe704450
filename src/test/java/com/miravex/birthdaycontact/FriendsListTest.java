/*
 * Tests the screen that sends app requests to imported Facebook friends, opened from Home's invite
 * icon. open() stores 100 friends for the signed-in user and waits for the request the screen
 * sends on its own to 49 of them. The tests then tick rows, press the first menu item and read
 * what reached the backend through sent(), one JSON line per request. Rows already asked have
 * their boxes disabled, which tick and disabled rely on.
 */
package com.miravex.birthdaycontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ListView;

import com.miravex.host.Host;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 7: app requests to the imported Facebook friends, from Home's invite icon. */
public class FriendsListTest extends AppFlow {

	@Before
	public void user() {
		// Every test runs as ME, so friends stored under ME belong to the signed-in user.
		pref().edit().putString("facebook_id", ME).commit();
	}

	/** Opens the screen with 100 friends and waits for the 49 random picks to be sent. */
	private FriendsList open() throws Exception {
		String[][] rows = new String[100][];
		for (int i = 0; i < rows.length; i++) {
			// Names run from Friend 100 to Friend 199 and ids from 300100 to 300199, all with
			// birthday 01-01.
			rows[i] = new String[] { "Friend " + (100 + i), "01-01", String.valueOf(300100 + i) };
		}
		friends(ME, rows);
		HomeActivity home = home();
		home.findViewById(R.id.img_invite).performClick();
		FriendsList screen = next(home);
		Host.waitFor(() -> "Request sent".equals(ShadowToast.getTextOfLatestToast()));
		// The request's "to" field lists the ids joined by a comma and a space.
		String[] to = new JSONObject(sent().trim()).getString("to").split(", ");
		assertEquals(49, to.length);
		return screen;
	}

	private static CheckBox box(ListView list, int position) {
		// Builds a fresh row view for the position, with no view to recycle, and returns its check
		// box.
		return (CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.chk_friends);
	}

	/** Ticks the first n rows that are still enabled, and returns their Facebook ids. */
	private static List<String> tick(ListView list, int n) {
		List<String> ids = new ArrayList<String>();
		// The loop has no bound on i and stops only once n ids are collected, so at least n
		// enabled rows must exist.
		for (int i = 0; ids.size() < n; i++) {
			if (box(list, i).isEnabled()) {
				box(list, i).setChecked(true);
				ids.add(((HashMap<?, ?>) list.getAdapter().getItem(i)).get("id").toString());
			}
		}
		return ids;
	}

	private static int disabled(ListView list) {
		int disabled = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			disabled += box(list, i).isEnabled() ? 0 : 1;
		}
		return disabled;
	}

	@Test
	public void picksAreSentOnOpenThenContinueSendsTheTickedOnesAndDisablesThem() throws Exception {
		FriendsList screen = open();
		ListView list = (ListView) screen.findViewById(R.id.lst_friends);
		// Rows disabled after the automatic request are the ones already asked.
		int picked = disabled(list);
		assertTrue(picked > 0 && picked <= 49);

		List<String> ticked = tick(list, 2);
		ShadowToast.reset();
		shadowOf(screen).clickMenuItem(0);
		Host.waitFor(() -> "Request sent".equals(ShadowToast.getTextOfLatestToast()));
		String[] lines = sent().split("\n");
		assertEquals(2, lines.length);
		// The second line is the Continue request, whose "to" holds the two ticked ids in list
		// order.
		assertEquals(ticked.get(0) + ", " + ticked.get(1), new JSONObject(lines[1]).getString("to"));
		// Sending disables exactly the two newly ticked rows.
		assertEquals(picked + 2, disabled(list));
	}

	@Test
	public void selectAllTicksEveryFriendNotYetAskedSoMoreThanFiftyAreRefused() throws Exception {
		FriendsList screen = open();
		((CheckBox) screen.findViewById(R.id.chk_all)).setChecked(true);
		shadowOf(screen).clickMenuItem(0);
		ShadowLooper.idleMainLooper();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You can't select more than 50 friends at a time", shadowOf(alert).getMessage().toString());
		// The refusal sends nothing beyond the automatic request.
		assertEquals(1, sent().split("\n").length);
	}

	@Test
	public void continueComesBackWhenTheSignedInUserCantBeRead() throws Exception {
		FriendsList screen = open();
		// The user file is removed only after open(), so just the Continue press fails to read the
		// user.
		assertTrue(new File(graph, "me.json").delete());
		shadowOf(screen).clickMenuItem(0);
		MenuItem item = shadowOf(screen).getOptionsMenu().getItem(0);
		// The item is disabled while the attempt runs and enabled again when it gives up, without
		// sending.
		assertFalse(item.isEnabled());
		Host.waitFor(() -> item.isEnabled());
		assertEquals(1, sent().split("\n").length);
	}

	@Test
	public void withoutFriendsItAsksForTheImport() throws Exception {
		HomeActivity home = home();
		home.findViewById(R.id.img_invite).performClick();
		FriendsList screen = next(home);
		// With no friends stored, the screen asks for an import at once.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Import friends birthday for sending app request", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(EditDeleteBirthdayActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Accepting sends the user to Edit/Delete and closes this screen, with nothing sent.
		assertTrue(screen.isFinishing());
		assertEquals("", sent());
	}
}
