package com.zenririo.sixnineke.listener;

/**
 * Callbacks for a countdown: remaining milliseconds on each tick, then completion.
 */
public interface CountDownTimerListener {

	/**
	 * 提供倒计时的方法
	 * 
	 * @param millisUntilFinished
	 *            倒计时剩余的时间
	 */
	public void countDown(long millisUntilFinished);

	/**
	 * 计时是否完成
	 * 
	 * @param isFinished
	 */
	public void isOverTime(boolean isFinished);
}
