/*
 * Gson target for the income ranking: the inherited code and message, plus a list of user ids with
 * their total income as strings.
 */
package com.zenririo.sixnineke.entity;

import com.zenririo.sixnineke.request.Response;

import java.util.List;

/**
 * 收入排行榜
 */
public class SortInfo extends Response {

	private List<Sort> data;

	public List<Sort> getData() {
		return data;
	}

	public static class Sort {
		private String userId;
		private String totalMoney;

		public String getUserId() {
			return userId;
		}

		public String getTotalMoney() {
			return totalMoney;
		}
	}
}
