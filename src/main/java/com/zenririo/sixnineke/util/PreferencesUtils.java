/*
 * Reads and writes strings in one private SharedPreferences file named sixnineke, shared by every
 * caller of this class.
 */
package com.zenririo.sixnineke.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类
 */
public class PreferencesUtils {

	public static final String PREFERENCE_NAME = "sixnineke";

	/**
	 * 读取字符串，没有保存过时返回null
	 */
	public static String getString(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return settings.getString(key, null);
	}

	/**
	 * 保存字符串
	 */
	public static boolean putString(Context context, String key, String value) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously and returns whether the write reached storage, so the
		// calling thread waits on disk.
		return settings.edit().putString(key, value).commit();
	}
}
