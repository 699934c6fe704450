/*
 * Drives HttpHelper directly against the Host backend, using a bare HelperActivity subclass
 * instead of the app's screens. Screen records each (api, answer) pair handed to
 * setBackApiResponse, and call() posts one request and waits for a new entry. Answers are matched
 * by position, and each must carry the api id that was posted. The tests cover login's effect on
 * the preferences, each other API's reply, and null answers when the server is unreachable or the
 * device is offline.
 */
package com.miravex.birthdaycontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melrovex.Constants;
import com.melrovex.HttpHelper;
import com.miravex.host.Host;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

	/** A screen that keeps every answer HttpHelper hands it, then lets the base act on it. */
	public static class Screen extends HelperActivity {
		/**
		 * Answers in arrival order; call() reads the one at the index the list had before posting.
		 */
		final List<Object[]> answers = new ArrayList<Object[]>();

		@Override
		public void setBackApiResponse(int api, JSONObject object) {
			answers.add(new Object[] { api, object });
			// The base class still runs, so its handling of the answer takes place; the login test
			// reads the preferences that result.
			super.setBackApiResponse(api, object);
		}
	}

	private Screen screen;
	private SharedPreferences pref;

	@Before
	public void setUp() {
		Host.install(null);
		// isLogin is static and would otherwise carry over from an earlier test.
		Constants.isLogin = false;
		screen = Robolectric.buildActivity(Screen.class).setup().get();
		// The app's preferences live in a file named Constants.APP_NAME.
		pref = screen.getSharedPreferences(Constants.APP_NAME, Context.MODE_PRIVATE);
	}

	/** Posts one call and returns the answer that reached the screen. */
	private JSONObject call(int api, String... values) {
		final int before = screen.answers.size();
		// values holds the URL first, then the form fields in the order the API takes them.
		new HttpHelper(api, screen, "Loading...").execute(values);
		Host.waitFor(() -> screen.answers.size() > before);
		assertEquals(api, screen.answers.get(before)[0]);
		return (JSONObject) screen.answers.get(before)[1];
	}

	@Test
	public void loginAnswerReachesThePreferences() throws Exception {
		JSONObject answer = call(Constants.LOGIN_API, Constants.LOGIN_URL, "Ann", "Lee", "ann@example.com", "fb-ann",
				"female", "ann@example.com", "01/02/1990");
		assertEquals("1", answer.getString("status"));
		// A successful login stores the returned user_id and sets both the preference and the
		// static login flag.
		assertEquals(answer.getString("user_id"), pref.getString("user_id", ""));
		assertTrue(pref.getBoolean("islogin", false));
		assertTrue(Constants.isLogin);
	}

	@Test
	public void eachApiPostsItsFormAndHandsTheAnswerOn() throws Exception {
		String email = "bob@example.com";
		// The user_id from registration is reused by the backup and resend calls below.
		String userId = call(Constants.REGISTER_USER_API, Constants.REGISTER_USER_URL, email).getString("user_id");
		assertEquals("1", call(Constants.SAVE_PASSWORD_API, Constants.SAVE_PASSWORD_URL, email, "4321").getString("status"));
		// The PIN saved just above is 4321, so 1111 is rejected and 4321 then passes.
		assertEquals("Wrong PIN", call(Constants.CHECK_PASSWORD_API, Constants.CHECK_PASSWORD_URL, email, "1111").getString("message"));
		assertEquals("1", call(Constants.CHECK_PASSWORD_API, Constants.CHECK_PASSWORD_URL, email, "4321").getString("status"));
		assertEquals("1", call(Constants.SEND_PASSWORD_API, Constants.SEND_PASSWORD_URL, email).getString("status"));
		assertEquals(0, call(Constants.PREVIOUS_BACKUP_API, Constants.PREVIOUS_BACKUP_URL, userId).getJSONArray("data").length());
		assertEquals("0", call(Constants.RESEND_EMAIL_API, Constants.RESEND_EMAIL_URL, userId, "none.vcf").getString("status"));
		// None of these APIs sets the login preference.
		assertFalse(pref.contains("islogin"));
	}

	@Test
	public void offlineOrFailedCallsHandNullOnAndLeaveTheLoginAlone() throws Exception {
		// A refused login and a backend that does not answer.
		assertEquals("0", call(Constants.LOGIN_API, Constants.LOGIN_URL, "", "", "", "", "", "", "").getString("status"));
		// Binds a free local port and closes it at once, so a connection there is refused and the
		// answer is null.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		String nowhere = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		closed.close();
		assertNull(call(Constants.REGISTER_USER_API, nowhere, "x@example.com"));

		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks every network disconnected. The login then answers null, shows the offline toast
		// and leaves both login flags unset.
		for (NetworkInfo info : cm.getAllNetworkInfo())
			shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
		assertNull(call(Constants.LOGIN_API, Constants.LOGIN_URL, "Ann", "Lee", "a@example.com", "fb-ann", "female",
				"a@example.com", "01/02/1990"));
		Host.waitFor(() -> "No internet connection".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pref.contains("islogin"));
		assertFalse(Constants.isLogin);
	}
}
