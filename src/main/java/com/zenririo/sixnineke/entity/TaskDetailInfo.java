/*
 * Gson target for one task's details, with a TaskDetail under data beside the inherited code and
 * message. TaskDetail holds the app's name, size, image, link and URL scheme. It also holds three
 * numbered slots of detail text, money and status, all as strings. It implements Serializable so
 * the whole object can be put into an Intent extra.
 */
package com.zenririo.sixnineke.entity;

import com.zenririo.sixnineke.request.Response;

import java.io.Serializable;

/**
 * 任务详情
 */
public class TaskDetailInfo extends Response {

	private TaskDetail data;

	public TaskDetail getData() {
		return data;
	}

	/**
	 * Serializable, so DoTaskService and DownloadService receive it in an Intent.
	 * subTaskId is "-1" when the task has one step only.
	 */
	public static class TaskDetail implements Serializable {
		/**
		 * A fixed serial version lets a copy written into an Intent be read back by this same
		 * class. Changing fields while keeping 1L can break reading copies written before the
		 * change.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * name and subTaskId are public and can be written from outside; every other field is
		 * private and has only a getter.
		 */
		public String name;
		public String subTaskId;
		private String taskId;
		private String appSize;
		private String context;
		private String info;
		private String descColor;
		private String imageUrl;
		private String url;
		private String urlScheme;
		private String usingTime;
		private String taskDetail1;
		private String taskDetail2;
		private String taskDetail3;
		private String money1;
		private String money2;
		private String money3;
		private String status1;
		private String status2;
		private String status3;

		public String getName() {
			return name;
		}

		public String getSubTaskId() {
			return subTaskId;
		}

		public String getTaskId() {
			return taskId;
		}

		public String getAppSize() {
			return appSize;
		}

		public String getContext() {
			return context;
		}

		public String getInfo() {
			return info;
		}

		public String getDescColor() {
			return descColor;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public String getUrl() {
			return url;
		}

		public String getUrlScheme() {
			return urlScheme;
		}

		public String getUsingTime() {
			return usingTime;
		}

		public String getTaskDetail1() {
			return taskDetail1;
		}

		public String getTaskDetail2() {
			return taskDetail2;
		}

		public String getTaskDetail3() {
			return taskDetail3;
		}

		public String getMoney1() {
			return money1;
		}

		public String getMoney2() {
			return money2;
		}

		public String getMoney3() {
			return money3;
		}

		public String getStatus1() {
			return status1;
		}

		public String getStatus2() {
			return status2;
		}

		public String getStatus3() {
			return status3;
		}
	}
}
