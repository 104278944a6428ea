/* Stand-in for the missing framework class com.ellenix.cf.util.HashMapArrayCompare: orders row maps by one key, written from its callers. */
package com.ellenix.cf.util;

import java.util.Comparator;
import java.util.Map;

public class HashMapArrayCompare implements Comparator {

	private String key;

	public HashMapArrayCompare(String key) {
		this.key = key;
	}

	/** Ascending by the key's value as text; a missing value sorts first. Numbers compare as numbers. */
	public int compare(Object o1, Object o2) {
		Object v1 = o1 == null ? null : ((Map) o1).get(key);
		Object v2 = o2 == null ? null : ((Map) o2).get(key);
		if (v1 == null) return v2 == null ? 0 : -1;
		if (v2 == null) return 1;
		if (v1 instanceof Number && v2 instanceof Number) {
			return new java.math.BigDecimal(v1.toString()).compareTo(new java.math.BigDecimal(v2.toString()));
		}
		return v1.toString().compareTo(v2.toString());
	}
}
