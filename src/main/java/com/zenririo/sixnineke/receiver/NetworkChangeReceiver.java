/*
 * Reacts to connectivity-change broadcasts by logging the active network's type name or, when
 * there is none, showing a network-error toast. It then registers with NetworkUtil a UIListener
 * that passes the first notified value on as a boolean to the onNetworkChangeListener. That
 * listener is read from the field each time a notification arrives, so one set after the broadcast
 * still gets later notifications.
 */
package com.zenririo.sixnineke.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.listener.UIListener;
import com.zenririo.sixnineke.util.NetworkUtil;
import com.zenririo.sixnineke.util.Util;
import com.lidroid.xutils.util.LogUtils;

/**
 * 网络状态变化广播接受者
 * 
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	private ConnectivityManager connectivityManager;
	private NetworkInfo networkInfo;

	public onNetworkChangeListener listener;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action are ignored entirely.
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			LogUtils.d("网络状态已经改变");
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			networkInfo = connectivityManager.getActiveNetworkInfo();
			// getActiveNetworkInfo gives null when no network is active, so null counts as no
			// network.
			if (networkInfo != null && networkInfo.isAvailable()) {
				String name = networkInfo.getTypeName();
				LogUtils.d("当前网络名称：" + name);

			} else {
				LogUtils.d("没有可用网络");
				Util.toastMessage(R.string.network_error);
			}

			// 将网络状态回调转发给监听者
			NetworkUtil.setNetworkListener(new UIListener() {

				@Override
				public void notifyUI(Object... object) {
					// The first argument must be a Boolean; the cast unboxes it.
					boolean isNet = (Boolean) object[0];
					// Notifications that arrive before setOnNetworkChangeListener is called are
					// dropped.
					if (listener != null) {
						listener.onNetChange(isNet);
					}

				}
			});
		}
	}

	/**
	 * 提供一个回调接口
	 */
	public interface onNetworkChangeListener {
		public void onNetChange(boolean isNet);
	}

	/**
	 * 将listener赋值，方便回调
	 */
	public void setOnNetworkChangeListener(onNetworkChangeListener l){
		listener = l;
	}
}
