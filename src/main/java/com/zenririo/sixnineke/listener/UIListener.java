package com.zenririo.sixnineke.listener;

/**
 * Arguments are untyped, so callers and implementers must agree on their order and types.
 */
public interface UIListener {

	/**
	 * 通知UI更新的方法
	 * 
	 * @param object
	 *            参数值
	 */
	public void notifyUI(Object... object);
}
