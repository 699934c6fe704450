/*
 * Drives HomeActivity through two flows under Robolectric. The first is the settings dialog's tour
 * entry: TourActivity is swiped with synthesized touch events and checked page by page against its
 * flipper and five dots. The second is the share icon, whose dialog grid lists share targets. Each
 * test starts from the Home screen that openHome gets from home(). The share tests tap a grid cell
 * by building its view through the adapter, then check either the JSON that sent() returns or the
 * ACTION_SEND intent that Home starts.
 */
package com.miravex.birthdaycontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.melrovex.Constants;
import com.miravex.host.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12 (tour, from the settings dialog) and 13 (share, from Home's share icon). */
public class TourShareTest extends AppFlow {
	/**
	 * Reassigned before every test by openHome, so each test begins on its own Home screen.
	 */
	private HomeActivity home;

	@Before
	public void openHome() {
		home = home();
	}

	/**
	 * Sends a DOWN at x=from and then an UP at x=to, both at y=300 and 10 ms apart, straight to
	 * the activity's onTouchEvent. The test below shows that from > to (500 to 100) moves to the
	 * next page and from < to moves back.
	 */
	private void swipe(TourActivity tour, float from, float to) {
		tour.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 300, 0));
		tour.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, to, 300, 0));
	}

	/**
	 * Checks that the flipper shows the page and that only that page's dot was created from the
	 * green drawable, all others from the white one. For page 2 that means white, white, green,
	 * white, white.
	 */
	private void assertPage(TourActivity tour, int page) {
		assertEquals(page, ((ViewFlipper) tour.findViewById(R.id.flipper_tour)).getDisplayedChild());
		int[] dots = { R.id.pagination0, R.id.pagination1, R.id.pagination2, R.id.pagination3, R.id.pagination4 };
		for (int i = 0; i < dots.length; i++) {
			assertEquals(i == page ? R.drawable.dot_green_tour : R.drawable.dot_white_tour,
					shadowOf(((ImageView) tour.findViewById(dots[i])).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void tourSwipesThroughFivePagesWithTheDotsAndSkipCloses() throws Exception {
		// Opens settings, taps the tour row in the dialog that just opened, and takes the activity
		// Home started next.
		home.findViewById(R.id.img_settings).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.lin_takeTour).performClick();
		TourActivity tour = next(home);
		assertPage(tour, 0);
		// A backward swipe on the first page leaves the tour on page 0.
		swipe(tour, 100, 500);
		assertPage(tour, 0);
		for (int page = 1; page <= 4; page++) {
			swipe(tour, 500, 100);
			assertPage(tour, page);
		}
		// A forward swipe on the last page (4) stays on 4 rather than wrapping to 0.
		swipe(tour, 500, 100);
		assertPage(tour, 4);
		swipe(tour, 100, 500);
		assertPage(tour, 3);
		// Skip finishes the tour from a middle page, not only from the last one.
		tour.findViewById(R.id.txt_skip).performClick();
		assertTrue(tour.isFinishing());
	}

	/** Taps Home's share icon and returns the grid of targets. */
	private GridView share() {
		home.findViewById(R.id.img_share).performClick();
		// Runs the main looper so the dialog posted after the click is shown before it is read.
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return (GridView) dialog.findViewById(R.id.gridView);
	}

	/**
	 * Builds the cell through the adapter with no recycled view, then fires the grid's item click
	 * at that 0-based position with id 0, as a user tap would.
	 */
	private void tap(GridView grid, int position) {
		View cell = grid.getAdapter().getView(position, null, grid);
		grid.performItemClick(cell, position, 0);
	}

	@Test
	public void facebookIsAlwaysOfferedAndPostsOnTheWall() throws Exception {
		GridView grid = share();
		// With no share app installed, Facebook is the only target.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("facebook_round", grid.getAdapter().getItem(0));
		tap(grid, 0);
		// The post completes asynchronously, so this runs the main looper for up to 10 s until the
		// success toast appears.
		Host.waitFor(() -> "Posted on wall successfully".equals(ShadowToast.getTextOfLatestToast()));
		// The recorded request must be a feed dialog carrying the smart link, and sharing must
		// also store ME as facebook_id.
		JSONObject post = new JSONObject(sent().trim());
		assertEquals("feed", post.getString("dialog"));
		assertEquals(Constants.smartLink, post.getString("link"));
		assertEquals(ME, pref().getString("facebook_id", ""));
	}

	@Test
	public void anInstalledAppThatSendsTextGetsTheMessage() throws Exception {
		ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
		// Registers an activity under a messaging app's package with a DEFAULT-category
		// ACTION_SEND filter for text/plain, so the package manager resolves it as a text share
		// target.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);

		GridView grid = share();
		// Facebook keeps position 0 and the installed app follows at 1.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("whatsapp_round", grid.getAdapter().getItem(1));
		tap(grid, 1);
		// The tap must start a plain-text send aimed at that package, whose text contains the
		// greeting and ends with Constants.link.
		Intent sent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.whatsapp", sent.getPackage());
		assertEquals("text/plain", sent.getType());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Hi, i am using")
				&& sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(Constants.link));
	}
}
