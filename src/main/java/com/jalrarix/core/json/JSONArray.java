package com.jalrarix.core.json;

// org.json array behind this library's checked JSONException
public class JSONArray {
	final org.json.JSONArray a;

	JSONArray(org.json.JSONArray a) {
		this.a = a;
	}

	public JSONArray(String json) throws JSONException {
		try {
			a = new org.json.JSONArray(json);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public int length() {
		return a.length();
	}

	public Object opt(int index) {
		return JSONObject.wrap(a.opt(index));
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return new JSONObject(a.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return a.toString();
	}
}
