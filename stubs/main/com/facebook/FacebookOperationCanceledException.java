// Stand-in for the Facebook SDK 3 (sign-in and Graph, which can't be reached here): the user closed a dialog.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
