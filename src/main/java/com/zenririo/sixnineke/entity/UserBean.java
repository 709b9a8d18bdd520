/*
 * Gson target for login and registration replies: the inherited code and message, plus a user
 * object with the completed task count.
 */
package com.zenririo.sixnineke.entity;

import com.zenririo.sixnineke.request.Response;

/**
 * 登录和注册的返回
 */
public class UserBean extends Response {

	public User data;

	public User getData() {
		return data;
	}

	public static class User {
		/** 已完成的任务数 **/
		private int complateTask;

		public int getComplateTask() {
			return complateTask;
		}
	}
}
