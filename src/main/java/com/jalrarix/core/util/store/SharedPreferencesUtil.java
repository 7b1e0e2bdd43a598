package com.jalrarix.core.util.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.json.JSONArray;
import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.reflect.ReflectException;
import com.jalrarix.core.reflect.ReflectUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** One SharedPreferences file; lists of SharedPreferencesDTO are kept as JSON arrays, oldest first. */
public class SharedPreferencesUtil {
	private final SharedPreferences prefs;

	public SharedPreferencesUtil(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public SharedPreferences getSharedPreferences() {
		return prefs;
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public void putBoolean(String key, boolean v) {
		prefs.edit().putBoolean(key, v).commit();
	}

	public String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	public void putString(String key, String v) {
		prefs.edit().putString(key, v).commit();
	}

	public void clean(String key) {
		prefs.edit().remove(key).commit();
	}

	public void cleanContain(String part) {
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : prefs.getAll().keySet()) {
			if (key.contains(part))
				editor.remove(key);
		}
		editor.commit();
	}

	public JSONArray getList(String key) throws JSONException {
		return new JSONArray(prefs.getString(key, "[]"));
	}

	@SuppressWarnings("unchecked")
	public <T extends SharedPreferencesDTO<T>> List<T> getListWithCast(T prototype, String key)
			throws ReflectException, JSONException {
		JSONArray array = getList(key);
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++)
			list.add((T) ReflectUtil.copy(prototype.getClass(), array.getJSONObject(i)));
		return list;
	}

	public <T extends SharedPreferencesDTO<T>> boolean hasListItem(String key, T item) {
		for (T stored : load(key, item)) {
			if (stored.isSame(item))
				return true;
		}
		return false;
	}

	public <T extends SharedPreferencesDTO<T>> void removeListItem(String key, T item) {
		List<T> list = load(key, item);
		List<T> kept = new ArrayList<T>();
		for (T stored : list) {
			if (!stored.isSame(item))
				kept.add(stored);
		}
		save(key, kept);
	}

	public <T extends SharedPreferencesDTO<T>> void addListItem(String key, T item) {
		List<T> list = load(key, item);
		list.add(item);
		save(key, list);
	}

	private <T extends SharedPreferencesDTO<T>> List<T> load(String key, T prototype) {
		try {
			return getListWithCast(prototype, key);
		} catch (Exception e) {
			CorePreferences.ERROR(e);
			return new ArrayList<T>();
		}
	}

	private void save(String key, List<?> list) {
		try {
			putString(key, toJson(list).toString());
		} catch (Exception e) {
			CorePreferences.ERROR(e);
		}
	}

	private static Object toJson(Object o) throws Exception {
		if (o instanceof String || o instanceof Number || o instanceof Boolean)
			return o;
		if (o instanceof Collection) {
			org.json.JSONArray array = new org.json.JSONArray();
			for (Object e : (Collection<?>) o)
				array.put(e == null ? org.json.JSONObject.NULL : toJson(e));
			return array;
		}
		org.json.JSONObject json = new org.json.JSONObject();
		for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || json.has(f.getName()))
					continue;
				f.setAccessible(true);
				Object v = f.get(o);
				if (v != null)
					json.put(f.getName(), toJson(v));
			}
		}
		return json;
	}
}
