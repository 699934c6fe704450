// Stand-in for the Facebook SDK 3 (sign-in and Graph, which can't be reached here).
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
