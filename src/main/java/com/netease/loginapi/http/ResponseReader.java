package com.netease.loginapi.http;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reads a reply of the login server: a JSON object whose "code" is the reply's code and whose
 * members fill the wanted class's fields of the same name.
 */
public class ResponseReader {

	public int readCode(String body) throws Exception {
		return new JSONObject(body).getInt("code");
	}

	public Object read(String body, Class<?> want) throws Exception {
		if (want == null) {
			return body;
		}
		return fill(want, new JSONObject(body));
	}

	private static Object fill(Class<?> type, JSONObject json) throws Exception {
		Constructor<?> c = type.getDeclaredConstructor();
		c.setAccessible(true);
		Object target = c.newInstance();
		for (Class<?> t = type; t != null && t != Object.class; t = t.getSuperclass()) {
			for (Field f : t.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || !json.has(f.getName()) || json.isNull(f.getName())) {
					continue;
				}
				f.setAccessible(true);
				f.set(target, convert(f.getType(), json.get(f.getName())));
			}
		}
		return target;
	}

	private static Object convert(Class<?> type, Object v) throws Exception {
		if (type == String.class) {
			return String.valueOf(v);
		} else if (type == int.class || type == Integer.class) {
			return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString());
		} else if (type == long.class || type == Long.class) {
			return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString());
		} else if (type == double.class || type == Double.class) {
			return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString());
		} else if (type == boolean.class || type == Boolean.class) {
			return v instanceof Boolean ? v : Boolean.parseBoolean(v.toString());
		} else if (type == JSONObject.class || type == JSONArray.class || type == Object.class) {
			return v;
		} else if (v instanceof JSONObject) {
			return fill(type, (JSONObject) v);
		}
		throw new IllegalArgumentException("cannot read " + v + " as " + type.getName());
	}
}
