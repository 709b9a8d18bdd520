/*
 * Gson target for the account reply: the inherited code and message, plus a data object with
 * balance, today's income and total income, all kept as strings.
 */
package com.zenririo.sixnineke.entity;

import com.zenririo.sixnineke.request.Response;

/**
 * 用户账户详情：余额、今日收入、累计收入
 */
public class AccoutInfo extends Response {

	private Account data;

	public Account getData() {
		return data;
	}

	public static class Account {
		private String money;
		private String todayMoney;
		private String totalMoney;

		public String getMoney() {
			return money;
		}

		public String getTodayMoney() {
			return todayMoney;
		}

		public String getTotalMoney() {
			return totalMoney;
		}
	}
}
