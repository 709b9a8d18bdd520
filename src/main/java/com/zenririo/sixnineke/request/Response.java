/*
 * Base for every Gson reply type, holding the server's returnCode and result message as strings
 * beside each subclass's data.
 */
package com.zenririo.sixnineke.request;

/**
 * 服务器返回的基础结果：返回码和对应信息
 */
public class Response {

	private String returnCode;
	private String result;

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
