/*
 * Tests DBConnector against a real database file. Each test starts from a freshly copied database,
 * writes friends and custom birthdays through the connector, and checks what its queries return.
 * The helpers build friend maps and join one field of the result rows, so each assertion compares
 * one ordered, comma-separated string. Which user's rows a query sees depends on shared static
 * state: the active user written through setUserData, or Constants.logged_in_fb_id. For that
 * reason setUp resets both, along with the connector's static instance and database, before every
 * test.
 */
package com.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.melrovex.Constants;
import com.miravex.host.Backend;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBConnectorTest {

	private Context context;
	private DBConnector db;

	@Before
	public void setUp() throws Exception {
		// Constants takes the backend's address when it loads, whichever test class runs first.
		Backend.start();
		context = RuntimeEnvironment.getApplication();
		// A login left over from an earlier test would otherwise take over from the active user.
		Constants.logged_in_fb_id = "";
		// Clearing the static instance and database makes getInstance build a new connector for
		// this test's application instead of reusing one an earlier test left open.
		DBConnector.sInstance = null;
		DBConnector.database = null;
		db = DBConnector.getInstance(context);
		// Must run before any query. The deleteDatabase test shows it copies the database asset
		// when no file exists.
		db.createDataBase();
	}

	private static HashMap<String, String> row(String id, String name, String birthday) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("name", name);
		map.put("birthday", birthday);
		map.put("url", "http://example.com/" + id);
		return map;
	}

	/**
	 * Rows keep the order they are given in, so setFriends receives them in that order.
	 */
	private static ArrayList<HashMap<String, String>> rows(HashMap<String, String>... maps) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (HashMap<String, String> map : maps)
			list.add(map);
		return list;
	}

	/** The given field of each row, joined. */
	private static String names(List<HashMap<String, String>> list, String key) {
		// A separator goes before every value but the first, so values "a" and "b" give "a,b" and
		// an empty list gives "". A missing key is appended as "null".
		String out = "";
		for (HashMap<String, String> map : list)
			out += (out.length() > 0 ? "," : "") + map.get(key);
		return out;
	}

	private void activeUser(String fbId) {
		HashMap<String, String> user = new HashMap<String, String>();
		user.put("fb_id", fbId);
		user.put("firstname", "Ann");
		// The first call stores the user, the second makes it the active one.
		db.setUserData(rows(user));
		db.setUserData(rows(user));
	}

	@Test
	public void savesFriendsAndReadsThemForTheActiveUser() {
		activeUser("fb1");
		db.setFriends(rows(row("11", "Bob", "05-20"), row("12", "O'Neil", "05-02")), "fb1");
		// A known facebook_id is skipped for its own user, and stored again for another.
		db.setFriends(rows(row("11", "Bobby", "01-01"), row("13", "Cid", "06-01")), "fb2");
		// Id 12 is already stored for fb1, so this row is dropped and the stored name stays
		// O'Neil.
		db.setFriends(rows(row("12", "Olly", "05-02")), "fb1");
		// A custom row, id "0", appears in the friend list but not in the Facebook list.
		db.addCustomBirthday(rows(row("0", "Dan", "05-10")), "fb1");
		db.setFriends(rows(row("14", "Eve", "05-02")), "fb2");

		// The rows come back in name order, with the custom row among them. Bobby, Cid and Eve
		// belong to fb2 and are left out.
		assertEquals("Bob,Dan,O'Neil", names(db.getMyFriendList(), "name"));
		assertEquals("Bob,O'Neil", names(db.getFacebookFriendList(), "name"));
		// Eve shares 05-02 but belongs to fb2.
		assertEquals("O'Neil", names(db.getSelectedGridBirthday("05-02"), "name"));
		assertEquals("O'Neil", names(db.getSearchResult("Ne"), "name"));
		// The order follows birthday, not name: 05-02, then 05-10, then 05-20.
		assertEquals("O'Neil,Dan,Bob", names(db.getMyFriendListOrderByBirthday("05-01", "05-31"), "name"));

		// A logged-in Facebook id takes over from the active user.
		Constants.logged_in_fb_id = "fb2";
		assertEquals("Bobby,Cid,Eve", names(db.getMyFriendList(), "name"));
	}

	@Test
	public void editAndDeleteTouchOnlyTheirRow() {
		activeUser("fb1");
		db.addCustomBirthday(rows(row("0", "Ann", "01-01"), row("0", "Bob", "02-02"), row("0", "Cid", "03-03")), "fb1");
		List<HashMap<String, String>> list = db.getMyFriendList();
		// In name order Ann, Bob, Cid, position 1 is the Bob row. Its map carries friend_db_id.
		HashMap<String, String> bob = list.get(1);
		bob.put("name", "Bobby");
		bob.put("birthday", "12-12");
		// Every custom row has id "0", so the edit and the delete can only tell rows apart by
		// friend_db_id. The final assertion shows the ids are left as they were.
		db.editBirthday(bob);
		db.deleteBirthday(list.get(0).get("friend_db_id"));

		list = db.getMyFriendList();
		assertEquals("Bobby,Cid", names(list, "name"));
		assertEquals("12-12,03-03", names(list, "birthday"));
		assertEquals("0,0", names(list, "id"));
	}

	@Test
	public void todaysBirthdayListHoldsOnlyToday() {
		String today = new SimpleDateFormat("MM-dd").format(new Date());
		// "13-40" can never equal a formatted date, so this row never appears.
		db.addCustomBirthday(rows(row("0", "Ann", today), row("0", "Bob", "13-40")), "fb1");
		db.setFriends(rows(row("21", "Cid", today)), "fb2");
		// No active user is set here, and rows of both fb1 and fb2 are listed.
		assertEquals("Ann,Cid", names(db.getTodaysBirthdayList(), "name"));
	}

	@Test
	public void showAppRequestOncePerDate() {
		// The first call for a date returns true, a repeat returns false, and a new date returns
		// true again.
		assertTrue(db.showAppRequest("2024-05-01"));
		assertFalse(db.showAppRequest("2024-05-01"));
		assertTrue(db.showAppRequest("2024-05-02"));
	}

	@Test
	public void deleteDatabaseThenCreateCopiesTheAssetAgain() throws Exception {
		db.addCustomBirthday(rows(row("0", "Ann", "01-01")), "fb1");
		assertTrue(db.deleteDatabse());
		assertFalse(new File(DBConnector.DB_PATH + DBConnector.DB_NAME).exists());
		db.createDataBase();
		// The fresh copy holds neither the row added before the delete nor the recorded
		// app-request date.
		assertEquals(0, db.getTodaysBirthdayList().size());
		assertTrue(db.showAppRequest("2024-05-01"));
	}

	@Test
	public void folderPathIsOnTheCardOrInTheCache() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String card = DBConnector.getFolderPath(context);
		// On mounted storage the path ends with a slash.
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/BContactbackup/", card);
		assertTrue(new File(card).isDirectory());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		String cache = DBConnector.getFolderPath(context);
		// With storage removed, the folder falls back to the cache directory and its path has no
		// trailing slash.
		assertEquals(new File(context.getCacheDir(), "BContactbackup").getAbsolutePath(), cache);
		assertTrue(new File(cache).isDirectory());
	}
}
