/*
 * Splash screen that, on each resume, chooses login credentials and then either sends a login
 * after a one-second delay or posts message 1. The stored phone number and password come first,
 * then SDK-supplied credentials, then the idfa with an empty password when no phone number is
 * stored. handleMessage opens NavigationActivity for message 1 and finishes this screen for any
 * message.
 */
package com.zenririo.sixnineke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.util.PreferencesUtils;
import com.zenririo.sixnineke.util.StringUtil;

/**
 * 首次进入应用程序显示界面
 * 
 */
public class WelcomeActivity extends BaseActivity implements Handler.Callback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String phoneNumber = PreferencesUtils
				.getString(getApplicationContext(),
						"phone_number");
		String pwd = PreferencesUtils.getString(getApplicationContext(),
				"password");

		
		// Example: a stored phone number with an empty password, and SDK values equal to empty
		// strings, skip every login and only post the delayed message.
		if (!StringUtil.isEmpty(pwd)&&(!StringUtil.isEmpty(phoneNumber))) {//用户名密码均不为空
			loginInWelcomeAcitivity(phoneNumber, pwd, channel);
		} else if(!"".equals(phonenumberBySdk)&&!"".equals(passwordBySdk)){//SDK登陆
			loginInWelcomeAcitivity(phonenumberBySdk, passwordBySdk, channel);
		}else if(StringUtil.isEmpty(phoneNumber)){
			loginInWelcomeAcitivity(idfa, "", channel);
		}else{//不登录直接进入
			mHander.sendEmptyMessageDelayed(1, 1000);
		}

	}

	/**
	 * 欢迎界面登录
	 * 
	 */
	private void loginInWelcomeAcitivity(final String phoneNumber,
			final String pwd, final String channel) {
		// Without a network no login is attempted, and the same delayed message 1 is sent instead.
		if (hasNet) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					sendDefaultLoginRequest(phoneNumber, pwd, channel);
				}
			}, 1000);
		} else {
			mHander.sendEmptyMessageDelayed(1, 1000);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// 收到延迟消息后进入导航页
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			Intent intent = new Intent(WelcomeActivity.this,
					NavigationActivity.class);
			startActivity(intent);
		}
		// Runs for every message, not only when what equals 1.
		finish();
		return false;
	}
}
