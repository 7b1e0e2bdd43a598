/*
 * Fills bean objects from parsed JSON by reflection, matching each key to a field of the same name
 * and recursing into nested objects and lists. copy creates the instance and walks the class
 * chain; convert decides each value by the field's declared type.
 */
package com.jalrarix.core.reflect;

import com.jalrarix.core.json.JSONArray;
import com.jalrarix.core.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ReflectUtil {

	// New instance of clazz whose fields (its own and inherited) take the JSON values of the same
	// names; absent keys and JSON null keep the field's default.
	public static <T> T copy(Class<T> clazz, JSONObject json) throws ReflectException {
		try {
			// A no-argument constructor is required, private ones included; without one, the
			// NoSuchMethodException comes out as a ReflectException.
			Constructor<T> c = clazz.getDeclaredConstructor();
			c.setAccessible(true);
			T bean = c.newInstance();
			for (Class<?> k = clazz; k != null && k != Object.class; k = k.getSuperclass()) {
				for (Field f : k.getDeclaredFields()) {
					if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0
							|| !json.has(f.getName()))
						continue;
					Object v = convert(f.getGenericType(), json.opt(f.getName()));
					if (v != null) {
						f.setAccessible(true);
						f.set(bean, v);
					}
				}
			}
			return bean;
		} catch (ReflectException e) {
			// Passed on as is, so a nested failure keeps its own message.
			throw e;
		} catch (Exception e) {
			throw new ReflectException("cannot copy JSON into " + clazz.getName(), e);
		}
	}

	private static Object convert(Type type, Object v) throws ReflectException {
		if (v == null)
			return null;
		Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
		// Any JSON value fits a String field as its text: number 12 gives 12, and a nested object
		// gives its JSON text.
		if (c == String.class)
			return v.toString();
		// the beans' numbers are int and long, sent as numbers or as texts
		if (c == int.class || c == long.class) {
			String s = v.toString().trim();
			// A blank text leaves the field at its default.
			if (s.length() == 0)
				return null;
			// BigDecimal accepts texts such as 12.7, which intValue truncates to 12; too large a
			// value keeps only the low bits, so 3000000000 gives -1294967296 for an int field.
			BigDecimal n = number(s);
			if (c == int.class)
				return n.intValue();
			return n.longValue();
		}
		if (Collection.class.isAssignableFrom(c)) {
			// A non-array value for a collection field is skipped.
			if (!(v instanceof JSONArray))
				return null;
			Type e = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
			JSONArray a = (JSONArray) v;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < a.length(); i++)
				list.add(convert(e, a.opt(i)));
			return list;
		}
		return v instanceof JSONObject ? copy(c, (JSONObject) v) : null;
	}

	private static BigDecimal number(String s) throws ReflectException {
		try {
			return new BigDecimal(s);
		} catch (NumberFormatException e) {
			throw new ReflectException("not a number: " + s, e);
		}
	}
}
