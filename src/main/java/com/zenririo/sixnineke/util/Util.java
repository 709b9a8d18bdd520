/*
 * Static helpers for device, resource, display and input checks; several read
 * BaseApplication.appContext, which must be set first. The double-click guard keeps one static
 * timestamp, so one tap anywhere blocks taps everywhere for 500 ms.
 */
package com.zenririo.sixnineke.util;

import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.zenririo.sixnineke.activity.BaseApplication;

import java.util.Collection;
import java.util.List;

/**
 * 通用工具类
 */
public class Util {

	/** 上一次有效点击的时间，0 表示还没有点击过 */
	private static long lastClickTime;

	/**
	 * 获取手机设备号(IMEI)，没有权限或取不到时为null
	 */
	public static String getIMEI() {
		TelephonyManager tm = (TelephonyManager) BaseApplication.appContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取字符串资源
	 */
	public static String getResString(int resId) {
		return BaseApplication.appContext.getString(resId);
	}

	/**
	 * dp 转为 px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel before truncating: 15 dp at density 1.5 gives
		// 22.5 + 0.5 = 23 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 弹出字符串资源的提示
	 */
	public static void toastMessage(int resId) {
		ToastUtils.show(BaseApplication.appContext, resId);
	}

	/**
	 * 是否为空：null、长度为0的字符串或没有元素的集合
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		// Any other type, including arrays and maps, counts as non-empty.
		return false;
	}

	/**
	 * 列表是否为null或没有元素
	 */
	public static boolean isListEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * 防止快速多次点击：距离上一次有效点击不到500毫秒时返回true
	 */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		long timeD = time - lastClickTime;
		// Example: if the last accepted tap was at 1000, a tap at 1300 (gap 300) is blocked and
		// one at 1600 (gap 600) is accepted. A gap of zero or less counts as a new click. Blocked
		// taps leave lastClickTime unchanged.
		if (lastClickTime != 0 && 0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 是否只由数字组成
	 */
	public static boolean isNumeric(String str) {
		// The empty string fails because \d+ needs at least one digit, and \d matches only 0 to 9.
		return str != null && str.matches("\\d+");
	}
}
