/*
 * Reports connectivity from the active network: a single static listener gets a connected flag
 * when it is set, and getNetWorkType names the current type.
 */
package com.zenririo.sixnineke.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenririo.sixnineke.activity.BaseApplication;
import com.zenririo.sixnineke.listener.UIListener;

/**
 * 网络连接状态的转发和网络类型
 */
public class NetworkUtil {

	/**
	 * Static, so the listener stays referenced until a later call replaces it.
	 */
	private static UIListener networkListener;

	/**
	 * 设置网络状态监听者（替换之前的），并立即把当前是否联网（Boolean）交给它
	 */
	public static void setNetworkListener(UIListener listener) {
		networkListener = listener;
		ConnectivityManager cm = (ConnectivityManager) BaseApplication.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network counts as disconnected, so the listener gets false.
		networkListener.notifyUI(info != null && info.isConnected());
	}

	/**
	 * 当前网络类型
	 * @return "wifi"、"mobile"，没有网络时为 ""
	 */
	public static String getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		// Any connected type other than Wi-Fi, such as Ethernet, is reported as "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}
}
