/*
 * Gson target for money records: the inherited code and message, plus a list of entries with
 * remark, budget and time strings.
 */
package com.zenririo.sixnineke.entity;

import com.zenririo.sixnineke.request.Response;

import java.util.List;

/**
 * 账户明细和提现记录
 */
public class MoneyInfo extends Response {

	private List<Money> data;

	public List<Money> getData() {
		return data;
	}

	public static class Money {
		private String remark;
		private String budget;
		private String time;

		public String getRemark() {
			return remark;
		}

		public String getBudget() {
			return budget;
		}

		public String getTime() {
			return time;
		}
	}
}
