/*
 * Compares two objects property by property, reading each one through a public no-argument getter
 * found by reflection and comparing the resulting text with a collator for the China locale; the
 * first field that differs decides the result.
 */
package com.evtenor.utils;

import java.lang.reflect.Method;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 按对象的若干属性（通过 getXxx 取值）依次比较，文字按中文排序；order 为 1 升序，其它降序
 */
public class NameComparator implements Comparator<Object> {

	private final String[] fields;
	private final int order;
	private final Collator collator = Collator.getInstance(Locale.CHINA);

	public NameComparator(String[] fields, int order) {
		this.fields = fields;
		this.order = order;
	}

	@Override
	public int compare(Object first, Object second) {
		for (String field : fields) {
			String a = value(first, field);
			String b = value(second, field);
			int result = collator.compare(a, b);
			if (result != 0) {
				// The sign is flipped for any order other than 1, so 0 or -1 both sort in
				// descending order.
				return order == 1 ? result : -result;
			}
		}
		return 0;
	}

	private static String value(Object object, String field) {
		try {
			// A field "name" maps to getName(); the field must not be empty. A missing getter or a
			// getter that throws becomes IllegalArgumentException, which escapes compare and
			// aborts any sort that uses it.
			Method getter = object.getClass().getMethod(
					"get" + Character.toUpperCase(field.charAt(0)) + field.substring(1));
			Object value = getter.invoke(object);
			// A null property compares as empty text, so it sorts next to other empty values.
			return value == null ? "" : value.toString();
		} catch (Exception e) {
			throw new IllegalArgumentException("no getter for " + field, e);
		}
	}
}
