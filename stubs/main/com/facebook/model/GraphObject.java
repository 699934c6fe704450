// Stand-in for the Facebook SDK 3 (sign-in and Graph, which can't be reached here): a Graph JSON object.
package com.facebook.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK declares GraphObject as an interface made through its Factory.
 */
public class GraphObject {

	protected final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}

	/**
	 * Every field of the object, nested objects left as JSON.
	 */
	public Map<String, Object> asMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, json.opt(key));
		}
		return map;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
