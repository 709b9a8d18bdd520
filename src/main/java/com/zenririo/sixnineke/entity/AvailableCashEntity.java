/*
 * Models the withdrawable-cash reply: it extends Response with one data object whose only value is
 * the withdrawable amount, kept as a string.
 */
package com.zenririo.sixnineke.entity;

import com.zenririo.sixnineke.request.Response;

public class AvailableCashEntity extends Response {
	
	public static class AvailableCash {
		/**
		 * Kept as text; CashOutFragment shows it and later parses it as an integer.
		 */
		public String withdrawsCash;

		public String getWithdrawsCash() {
			return withdrawsCash;
		}

		public void setWithdrawsCash(String withdrawsCash) {
			this.withdrawsCash = withdrawsCash;
		}
	}
	
	public AvailableCash data;

	public AvailableCash getData() {
		return data;
	}

	public void setData(AvailableCash data) {
		this.data = data;
	}
	
	

}
