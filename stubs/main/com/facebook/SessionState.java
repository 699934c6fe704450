// Stand-in for the Facebook SDK 3 (sign-in and Graph, which can't be reached here): a session's states.
package com.facebook;

public enum SessionState {
	CREATED,
	CREATED_TOKEN_LOADED,
	OPENING,
	OPENED,
	CLOSED;

	public boolean isClosed() {
		return this == CLOSED;
	}
}
