/*
 * Adapts CountDownTimer to a CountDownTimerListener. The listener must not be null, since both
 * callbacks call it without a check. start() must be called before any tick arrives.
 */
package com.zenririo.sixnineke.util;

import android.os.CountDownTimer;

import com.zenririo.sixnineke.listener.CountDownTimerListener;

/**
 * 倒计时：每次计时回调剩余毫秒数，结束时回调 isOverTime(true)
 */
public class MyCountDownTimer extends CountDownTimer {

	private CountDownTimerListener listener;

	public MyCountDownTimer(long millisInFuture, long countDownInterval, CountDownTimerListener listener) {
		super(millisInFuture, countDownInterval);
		this.listener = listener;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		listener.countDown(millisUntilFinished);
	}

	@Override
	public void onFinish() {
		listener.isOverTime(true);
	}
}
