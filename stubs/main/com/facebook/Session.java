// Stand-in for the Facebook SDK 3 (sign-in and Graph, which can't be reached here): signing in
// always succeeds, without a login screen.
package com.facebook;

import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class Session {

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	/**
	 * Signs in at once; the callback hears OPENED from the main thread.
	 */
	public void openForRead(final OpenRequest openRequest) {
		// No check of the current state is made here, while the SDK throws when asked to open a
		// session that is already opening or open.
		state = SessionState.OPENING;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				state = SessionState.OPENED;
				if (openRequest.callback != null) {
					openRequest.callback.call(Session.this, state, null);
				}
			}
		});
	}

	/**
	 * There is no login screen whose result would come back here.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Only the state changes here, and no callback hears it; the SDK also notifies callbacks and
	 * clears its token cache.
	 */
	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {

		public Builder(Context context) {
		}

		/**
		 * No token is cached, so the session starts as CREATED.
		 */
		public Session build() {
			return new Session();
		}
	}

	public static class OpenRequest {

		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		/**
		 * Every permission asked for is granted.
		 */
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}
}
