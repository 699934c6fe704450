// Stand-in for the Facebook SDK 3 (sign-in and Graph, which can't be reached here): why a Graph request failed.
package com.facebook;

public class FacebookRequestError {

	private final String errorMessage;

	/**
	 * Holds only a message in this stub. The SDK's error also carries an error code, type and
	 * category.
	 */
	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
