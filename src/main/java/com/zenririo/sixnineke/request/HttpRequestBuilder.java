/*
 * Builds the form parameter map for each server call, one method per call. Each method passes
 * alternating names and values to a private helper. Every call returns a new map, which becomes
 * the params a GsonRequest sends. One lazily created instance is shared through getInstance.
 */
package com.zenririo.sixnineke.request;

import java.util.HashMap;
import java.util.Map;

/**
 * 组装各个接口的表单参数，参数名即与服务器约定的字段名
 */
public class HttpRequestBuilder {

	private static HttpRequestBuilder instance;

	/**
	 * synchronized stops two threads from each creating an instance on first use.
	 */
	public static synchronized HttpRequestBuilder getInstance() {
		if (instance == null) {
			instance = new HttpRequestBuilder();
		}
		return instance;
	}

	/**
	 * 依次取参数名和值，空值作空串提交
	 */
	private Map<String, String> params(String... namesAndValues) {
		Map<String, String> params = new HashMap<String, String>();
		// Names and values come in pairs, so the loop steps by two. An odd count throws
		// ArrayIndexOutOfBoundsException at the last name, and a repeated name keeps its last
		// value. For example, ("qq", null, "content", "hi") yields qq="" and content=hi.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.put(namesAndValues[i], namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1]);
		}
		return params;
	}

	public Map<String, String> getTaskList(String userName, String password, String itemStatus) {
		return params("userName", userName, "password", password, "itemStatus", itemStatus);
	}

	public Map<String, String> getSubTaskList(String userName, String taskIds) {
		return params("userName", userName, "taskIds", taskIds);
	}

	public Map<String, String> login(String userName, String password, String channel) {
		return params("userName", userName, "password", password, "channel", channel);
	}

	/**
	 * Both passwords are sent exactly as given; nothing here checks that they match or what format
	 * they have.
	 */
	public Map<String, String> register(String userName, String password, String confirmPassword,
			String channel, String inviteId) {
		return params("userName", userName, "password", password, "confirmPassword", confirmPassword,
				"channel", channel, "inviteId", inviteId);
	}

	/**
	 * Only the user name and channel are sent, with no password.
	 */
	public Map<String, String> registerByIdfa(String userName, String channel) {
		return params("userName", userName, "channel", channel);
	}

	public Map<String, String> findPassword(String userName, String password, String confirmPassword,
			String verifyString) {
		return params("userName", userName, "password", password, "confirmPassword", confirmPassword,
				"verifyString", verifyString);
	}

	/**
	 * Produces the same map as getUserAccountDetails.
	 */
	public Map<String, String> getMoneyDetails(String userName, String password) {
		return params("userName", userName, "password", password);
	}

	public Map<String, String> getUserAccountDetails(String userName, String password) {
		return params("userName", userName, "password", password);
	}

	public Map<String, String> sendMessage(String phoneNumber, String message) {
		return params("phoneNumber", phoneNumber, "message", message);
	}

	public Map<String, String> getUserFriendsDetails(String userName) {
		return params("userName", userName);
	}

	/**
	 * cash is sent as text exactly as given, with no parsing or rounding of the amount here.
	 */
	public Map<String, String> cashOut(String userName, String realName, String payAccount, String cash,
			String verifyString) {
		return params("userName", userName, "realName", realName, "payAccount", payAccount, "cash", cash,
				"verifyString", verifyString);
	}

	public Map<String, String> getSortList(String userName) {
		return params("userName", userName);
	}

	public Map<String, String> submitFeedback(String qq, String content) {
		return params("qq", qq, "content", content);
	}

	public Map<String, String> getFriendsSortList(String userName) {
		return params("userName", userName);
	}

	public Map<String, String> getTaskDetail(String userName, String taskId) {
		return params("userName", userName, "taskId", taskId);
	}

	/**
	 * All four values go into one map unchecked, each one empty when null.
	 */
	public Map<String, String> getDownloadOrOpen(String userName, String taskId, String subTaskId, String status) {
		return params("userName", userName, "taskId", taskId, "subTaskId", subTaskId, "status", status);
	}

	public Map<String, String> getAvailableCash(String userName) {
		return params("userName", userName);
	}
}
