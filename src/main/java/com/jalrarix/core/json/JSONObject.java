package com.jalrarix.core.json;

import java.util.Iterator;

// org.json object (from the Android platform) behind this library's checked JSONException
public class JSONObject {
	final org.json.JSONObject o;

	JSONObject(org.json.JSONObject o) {
		this.o = o;
	}

	public JSONObject() {
		this(new org.json.JSONObject());
	}

	public JSONObject(String json) throws JSONException {
		try {
			o = new org.json.JSONObject(json);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public int length() {
		return o.length();
	}

	public boolean has(String name) {
		return o.has(name);
	}

	public Iterator<String> keys() {
		return o.keys();
	}

	// JSONObject, JSONArray, String, Number, Boolean, or null for absent and JSON null
	public Object opt(String name) {
		return wrap(o.opt(name));
	}

	public String getString(String name) throws JSONException {
		try {
			return o.getString(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONObject put(String name, Object value) throws JSONException {
		try {
			o.put(name, unwrap(value));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
		return this;
	}

	@Override
	public String toString() {
		return o.toString();
	}

	static Object wrap(Object v) {
		if (v instanceof org.json.JSONObject)
			return new JSONObject((org.json.JSONObject) v);
		if (v instanceof org.json.JSONArray)
			return new JSONArray((org.json.JSONArray) v);
		return v == org.json.JSONObject.NULL ? null : v;
	}

	static Object unwrap(Object v) {
		if (v instanceof JSONObject)
			return ((JSONObject) v).o;
		if (v instanceof JSONArray)
			return ((JSONArray) v).a;
		return v;
	}
}
