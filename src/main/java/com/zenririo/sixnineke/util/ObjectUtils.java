/*
 * Null-safe equality, where a non-null actual decides through its own equals.
 */
package com.zenririo.sixnineke.util;

/**
 * 对象工具类
 */
public class ObjectUtils {

	/**
	 * 两个对象是否相等，两个都为null时也相等
	 */
	public static boolean isEquals(Object actual, Object expected) {
		return actual == null ? expected == null : actual.equals(expected);
	}
}
