// Stand-in for the Facebook SDK 3 (sign-in and Graph, which can't be reached here): a Graph request's method.
package com.facebook;

public enum HttpMethod {
	GET,
	POST,
	DELETE
}
