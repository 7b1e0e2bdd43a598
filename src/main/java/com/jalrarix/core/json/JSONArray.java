/*
 * Wraps an org.json array so callers see only this package's checked JSONException and wrapped
 * element types.
 */
package com.jalrarix.core.json;

// org.json array behind this library's checked JSONException
public class JSONArray {
	final org.json.JSONArray array;

	/**
	 * Wraps without parsing; used for arrays already parsed inside a JSONObject.
	 */
	JSONArray(org.json.JSONArray array) {
		this.array = array;
	}

	public JSONArray(String json) throws JSONException {
		try {
			array = new org.json.JSONArray(json);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public int length() {
		return array.length();
	}

	public Object opt(int index) {
		// Elements come back wrapped, with JSON null as null, through JSONObject.wrap.
		return JSONObject.wrap(array.opt(index));
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return new JSONObject(array.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return array.toString();
	}
}
