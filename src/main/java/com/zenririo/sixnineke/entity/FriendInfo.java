/*
 * Wraps one Friend record under data. Unlike the other reply classes here, it does not extend
 * Response. Friend's three values, the friend count, the money earned through friends and the
 * user's own code, are all strings, so any arithmetic on them needs parsing first.
 */
package com.zenririo.sixnineke.entity;

public class FriendInfo {    
	private Friend data;

	public Friend getData() {
		return data;
	}

	public void setData(Friend data) {
		this.data = data;
	}
	
	
	public static class Friend{
		private String friends;
		private String byFriendsMoney;
		private String myCode;
		
		public String getFriends() {
			return friends;
		}
		public void setFriends(String friends) {
			this.friends = friends;
		}
		public String getByFriendsMoney() {
			return byFriendsMoney;
		}
		public void setByFriendsMoney(String byFriendsMoney) {
			this.byFriendsMoney = byFriendsMoney;
		}
		public String getMyCode() {
			return myCode;
		}
		public void setMyCode(String myCode) {
			this.myCode = myCode;
		}
	}

}
