// Stand-in for the Facebook SDK 3 (sign-in and Graph, which can't be reached here): the Graph's "me".
package com.facebook.model;

import org.json.JSONObject;

/**
 * The SDK declares GraphUser as an interface.
 */
public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return field("id");
	}

	public String getFirstName() {
		return field("first_name");
	}

	public String getLastName() {
		return field("last_name");
	}

	/**
	 * "MM/dd/yyyy", "MM/dd" or "yyyy" as the user shares it; null when not shared.
	 */
	public String getBirthday() {
		return field("birthday");
	}

	private String field(String name) {
		return json.isNull(name) ? null : json.optString(name);
	}
}
