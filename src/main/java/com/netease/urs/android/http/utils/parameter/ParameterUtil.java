/*
 * Turns a Parameterizable into an ordered map from name to text. It first lets the object prepare
 * its appended parameters, then reads its fields by reflection, and adds the appended entries
 * last.
 */
package com.netease.urs.android.http.utils.parameter;

import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParameterUtil {

	/**
	 * The parameters of p: each non-static, non-transient field that has a value, by its name
	 * (superclass fields first), then the appended ones.
	 */
	public static Map<String, String> toParameters(Parameterizable p) {
		// Runs first, so that anything it appends is in getAppendedParameters by the end; a throw
		// here stops before any field is read.
		p.onPreSerialize();
		Map<String, String> params = new LinkedHashMap<String, String>();
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Class<?> c = p.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			classes.add(c);
		}
		// Reversing the list puts the topmost superclass first, and the LinkedHashMap keeps that
		// insertion order.
		Collections.reverse(classes);
		for (Class<?> c : classes) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Synthetic fields are not declared in source, so they are skipped together with
				// static and transient ones.
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
					continue;
				}
				try {
					f.setAccessible(true);
					Object v = f.get(p);
					if (v != null) {
						params.put(f.getName(), String.valueOf(v));
					}
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		// Appended entries come last. One with a field's name replaces that field's value, and on
		// LinkedHashMap a repeated key keeps its first position.
		params.putAll(p.getAppendedParameters());
		return params;
	}
}
