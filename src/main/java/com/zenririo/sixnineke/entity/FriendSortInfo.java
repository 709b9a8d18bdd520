/*
 * Models the friend ranking reply: a Response subclass whose data is a list of per-friend rows.
 * Each row carries a user name, counts of completed and incomplete tasks, and a total amount of
 * money.
 */
package com.zenririo.sixnineke.entity;

import com.zenririo.sixnineke.request.Response;

import java.util.List;

/**
 * @Description: 好友排行榜
 *
 */
public class FriendSortInfo extends Response {

	/**
	 * Never initialised here, so it stays null until the reply sets it; getData passes it through
	 * unchanged.
	 */
	private List<FriendSort> data;

	public List<FriendSort> getData() {
		return data;
	}

	public void setData(List<FriendSort> data) {
		this.data = data;
	}

	public static class FriendSort {

		private String userName;
		/**
		 * The task counts are ints. totalMoney stays a string, like the other money values in
		 * these entities.
		 */
		private int complateTask;
		private int incompleteTask;
		private String totalMoney;

		public int getComplateTask() {
			return complateTask;
		}

		public void setComplateTask(int complateTask) {
			this.complateTask = complateTask;
		}

		public int getIncompleteTask() {
			return incompleteTask;
		}

		public void setIncompleteTask(int incompleteTask) {
			this.incompleteTask = incompleteTask;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getTotalMoney() {
			return totalMoney;
		}

		public void setTotalMoney(String totalMoney) {
			this.totalMoney = totalMoney;
		}

	}

}
