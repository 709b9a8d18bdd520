/*
 * Null-safe emptiness checks; isBlank trims first, so "  " is blank but not empty.
 */
package com.zenririo.sixnineke.util;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * 是否为null或长度为0
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 是否为null或只有空白字符
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
