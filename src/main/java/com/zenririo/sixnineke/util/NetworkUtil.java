package com.zenririo.sixnineke.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenririo.sixnineke.activity.BaseApplication;
import com.zenririo.sixnineke.listener.UIListener;

/**
 * 网络连接状态的转发
 */
public class NetworkUtil {

	private static UIListener networkListener;

	/**
	 * 设置网络状态监听者（替换之前的），并立即把当前是否联网（Boolean）交给它
	 */
	public static void setNetworkListener(UIListener listener) {
		networkListener = listener;
		ConnectivityManager cm = (ConnectivityManager) BaseApplication.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		networkListener.notifyUI(Boolean.valueOf(info != null && info.isConnected()));
	}
}
