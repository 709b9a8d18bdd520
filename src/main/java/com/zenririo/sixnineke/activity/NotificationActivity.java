/*
 * Loads official notices with request code 111 into a pull-to-refresh list and shows a placeholder
 * layout when there are none. The first load and every refresh use the same request object and
 * adapter, and onDestroy cancels that code.
 */
package com.zenririo.sixnineke.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.adapter.NotificationAdapter;
import com.zenririo.sixnineke.entity.Notification;
import com.zenririo.sixnineke.request.BasicRequestDao;
import com.zenririo.sixnineke.request.BasicRequestImpl;
import com.zenririo.sixnineke.request.DefaultRequestListener;
import com.zenririo.sixnineke.request.Response;
import com.zenririo.sixnineke.util.Util;
import com.zenririo.sixnineke.view.CustomListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 官方公告页面
 */
@ContentView(R.layout.activity_notification)
public class NotificationActivity extends BaseActivity {

	@ViewInject(R.id.lv_notification)
	private CustomListView mListView;
	@ViewInject(R.id.llyt_no_notification)
	private LinearLayout noNotificationLayout;

	/**
	 * Created lazily on the first load and reused by later refreshes and by the cancel in
	 * onDestroy.
	 */
	private BasicRequestDao getNotificationRequest;
	private Context context;
	/** 官方公告 **/
	private List<Notification.CommonUrlInfo> mNotificationList = new ArrayList<Notification.CommonUrlInfo>();
	private NotificationAdapter mNotificationAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		context = this;

		addTitleView(R.string.more_notification);
		sendGetNotificationRequest();
		mListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				sendGetNotificationRequest();
			}
		});
	}

	/**
	 * 获取官方公告
	 */
	private void sendGetNotificationRequest() {
		if (getNotificationRequest == null) {
			getNotificationRequest = new BasicRequestImpl();
		}
		// Request code 111 is the same tag that onDestroy cancels.
		getNotificationRequest.getNotification(
				111,
				new DefaultRequestListener<Notification>() {

					@Override
					public void onRequestSuccess(int operationCode,
							Notification object) {
						// A null result leaves the views and the refresh indicator unchanged.
						if (object != null) {

							// The field is replaced by the response list, so each refresh shows
							// only the latest notices.
							mNotificationList = object.getData();
							if (!Util.isListEmpty(mNotificationList)) {
								noNotificationLayout.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);

								// The adapter is built on the first non-empty result only, and
								// later results hand it the new list.
								if (mNotificationAdapter == null) {
									mNotificationAdapter = new NotificationAdapter(
											context, mNotificationList);
									mListView.setAdapter(mNotificationAdapter);
								} else {
									mNotificationAdapter.notifyChanged(mNotificationList);
								}

								mListView.onRefreshComplete();

							} else {
								noNotificationLayout.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
								mListView.onRefreshComplete();
							}
						}

					}

					// A failure ends only the refresh indicator and keeps the previous content.
					@Override
					public void onRequestFailure(int operationCode,
							Response object) {
						mListView.onRefreshComplete();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (getNotificationRequest != null) {
			getNotificationRequest
					.cancelRequest(111);
		}
	}
}
