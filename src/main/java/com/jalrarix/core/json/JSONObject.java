/*
 * Gives ReflectUtil a JSON object view with has and opt, converting org.json's unchecked errors
 * and nested values to this package's types.
 */
package com.jalrarix.core.json;

// org.json object (from the Android platform) behind this library's checked JSONException
public class JSONObject {
	final org.json.JSONObject object;

	JSONObject(org.json.JSONObject object) {
		this.object = object;
	}

	public JSONObject(String json) throws JSONException {
		try {
			object = new org.json.JSONObject(json);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public boolean has(String name) {
		// Also true for a key whose value is JSON null.
		return object.has(name);
	}

	// JSONObject, JSONArray, String, Number, Boolean, or null for absent and JSON null
	public Object opt(String name) {
		return wrap(object.opt(name));
	}

	@Override
	public String toString() {
		return object.toString();
	}

	static Object wrap(Object v) {
		if (v instanceof org.json.JSONObject)
			return new JSONObject((org.json.JSONObject) v);
		if (v instanceof org.json.JSONArray)
			return new JSONArray((org.json.JSONArray) v);
		// org.json marks JSON null with its NULL sentinel, which becomes Java null here; other
		// values pass through.
		return v == org.json.JSONObject.NULL ? null : v;
	}
}
