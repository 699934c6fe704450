/*
 * Base class for the job tests. Before each test it writes a Graph folder holding me.json for user
 * ME, passes it to Host.install, and resets the static login, registration and Home state that
 * would otherwise leak between tests. Subclasses start at Home with home() and follow each screen
 * with next(), which builds whatever activity the previous screen last started. They seed the
 * database with friends(), and sent() and pref() expose what the app wrote out.
 */
package com.miravex.birthdaycontact;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.Session;
import com.helper.DBConnector;
import com.melrovex.Constants;
import com.miravex.host.AppStart;
import com.miravex.host.Host;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the job tests share: the stand-ins with a fresh Graph folder (me.json of user 100001), the
 * app's static state reset, and following the screens that the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFlow {
	/**
	 * Must match the id written into me.json.
	 */
	static final String ME = "100001";
	File graph;
	Application app;

	@Before
	public void resetApp() throws Exception {
		// Each test gets a new temporary folder, so files such as sent.log from an earlier test
		// are not seen.
		graph = Files.createTempDirectory("graph").toFile();
		write("me.json", "{\"id\":\"100001\",\"first_name\":\"Asha\",\"last_name\":\"Rao\","
				+ "\"email\":\"asha@example.org\",\"gender\":\"female\",\"birthday\":\"06/21/1990\"}");
		// The folder is installed only after me.json is in it.
		Host.install(graph);
		app = RuntimeEnvironment.getApplication();
		Constants.logged_in_fb_id = "";
		Constants.isLogin = false;
		Constants.registered_email = "";
		Constants.isPasswordValidated = false;
		DBConnector.sInstance = null;
		HomeActivity.lst_birthday = new ArrayList<HashMap<String, String>>();
		Session.setActiveSession(null);
		// showFriendRequest is not accessible from here, so reflection sets it back to 0. Without
		// this, a value left by an earlier test would carry over.
		Field starts = HomeActivity.class.getDeclaredField("showFriendRequest");
		starts.setAccessible(true);
		starts.setInt(null, 0);
	}

	void write(String name, String text) throws Exception {
		Files.write(new File(graph, name).toPath(), text.getBytes("UTF-8"));
	}

	String sent() throws Exception {
		File log = new File(graph, "sent.log");
		// Returns an empty string when nothing has been sent yet.
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
	}

	SharedPreferences pref() {
		return app.getSharedPreferences(Constants.APP_NAME, Context.MODE_PRIVATE);
	}

	/** Stores friends of the given user as the import does; rows are {name, "MM-dd", Facebook id}. */
	DBConnector friends(String user, String[]... rows) throws Exception {
		// A new connector rather than the shared instance. createDataBase must run before
		// setFriends can write.
		DBConnector db = new DBConnector(app);
		db.createDataBase();
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (String[] row : rows) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", row[0]);
			map.put("birthday", row[1]);
			map.put("id", row[2]);
			map.put("url", "");
			list.add(map);
		}
		db.setFriends(list, user);
		return db;
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T home() {
		return (T) AppStart.launch("HomeActivity");
	}

	/** Shows the screen that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		// Robolectric hands back the most recently started intent and removes it from the queue.
		// When nothing was started it returns null, and the next line then throws
		// NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// setup runs create, start and resume with the started intent, so its extras reach the new
		// screen.
		return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}
}
