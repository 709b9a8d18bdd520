/*
 * Gson target for official notices: the inherited code and message, plus a list of title and URL
 * pairs that NotificationAdapter shows and opens.
 */
package com.zenririo.sixnineke.entity;

import com.zenririo.sixnineke.request.Response;

import java.util.List;

/**
 * 官方公告
 */
public class Notification extends Response {

	private List<CommonUrlInfo> data;

	public List<CommonUrlInfo> getData() {
		return data;
	}

	/**
	 * 一条公告：标题和打开的网页地址
	 */
	public static class CommonUrlInfo {
		private String title;
		private String url;

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}
	}
}
