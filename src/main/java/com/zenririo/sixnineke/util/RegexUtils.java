/*
 * String.matches tests the whole string, so a 12-digit value such as 138000000011 fails.
 */
package com.zenririo.sixnineke.util;

/**
 * 正则校验工具类
 */
public class RegexUtils {

	/**
	 * 是否为大陆手机号：1开头的11位数字
	 */
	public static boolean isPhone(String str) {
		return str != null && str.matches("1\\d{10}");
	}
}
