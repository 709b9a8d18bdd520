/*
 * Phone-and-password login screen that checks input locally and hands a valid pair to the
 * inherited login request. It also links to password recovery and registration. Both edit fields
 * report to this activity as its TextWatcher, which only hides the error label when a field is
 * emptied. onDestroy cancels operation 100 on the inherited request object.
 */
package com.zenririo.sixnineke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.util.RegexUtils;
import com.zenririo.sixnineke.util.Util;
import com.zenririo.sixnineke.view.SpaceVolatileTextView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class LoginActivity extends BaseActivity implements TextWatcher {
	// 用户账号的输入框
	@ViewInject(R.id.edt_phoneNumber)
	private EditText edtPhoneNumber;

	// 用户密码的输入框
	@ViewInject(R.id.edt_password)
	private EditText edtPassword;

	// 错误提示显示的控件
	@ViewInject(R.id.tv_error_input)
	private TextView tvErrorInput;

	@ViewInject(R.id.tv_pwd_desc)
	private SpaceVolatileTextView tvPassword;

	// 用户的手机号
	private String mPhoneNumber;

	// 用户的密码
	private String mPassword;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before ViewUtils.inject, which looks up the annotated views in
		// this layout.
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		addTitleView(R.string.sixnineke_login_title);
		tvPassword.setText(Util.getResString(R.string.login_password));
		tvPassword.setLetterSpacing(20f);
		// One watcher serves both fields, so clearing either of them hides the error label.
		edtPhoneNumber.addTextChangedListener(this);
		edtPassword.addTextChangedListener(this);
	}

	/**
	 * 跳转到找回密码界面
	 */
	@OnClick(R.id.tv_find_password)
	public void doForgetPassword(View v) {
		if (Util.isFastDoubleClick()) {
			return;
		}
		Intent intent = new Intent(this, FindPasswordActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.bt_register)
	public void doRegister(View v) {
		if (Util.isFastDoubleClick()) {
			return;
		}
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.iv_back)
	public void doBack(View v) {
		if (Util.isFastDoubleClick()) {
			return;
		}
		finish();
	}

	@OnClick(R.id.btn_login)
	public void doLogin(View v) {
		// Not trimmed, so surrounding spaces reach the phone-format check as typed.
		mPhoneNumber = edtPhoneNumber.getText().toString();
		mPassword = edtPassword.getText().toString();
		// Checks stop at the first failure: empty phone, empty password, then phone format. Only
		// valid input hides the label, and the request is sent only while the inherited hasNet
		// flag is true.
		if (TextUtils.isEmpty(mPhoneNumber)) {
			Util.toastMessage(R.string.input_phone_number_empty);
			tvErrorInput.setVisibility(View.VISIBLE);
		} else if (TextUtils.isEmpty(mPassword)) {
			Util.toastMessage(R.string.input_password_empty);
			tvErrorInput.setVisibility(View.VISIBLE);
		} else if (!RegexUtils.isPhone(mPhoneNumber)) {
			Util.toastMessage(R.string.input_phone_number_illegal);
			tvErrorInput.setVisibility(View.VISIBLE);
		} else {
			tvErrorInput.setVisibility(View.GONE);
			if (hasNet) {
				LogUtils.e("用户手机号登录,手机号为:" + mPhoneNumber);
				sendDefaultLoginRequest(mPhoneNumber, mPassword, channel);
			} else {
				Util.toastMessage(R.string.network_error);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String content = s.toString();
		// Only an emptied field hides the label; typing text never shows it again.
		if (content.length() == 0) {
			tvErrorInput.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels operation code 100 on the inherited loginRequstImpl when that object exists.
		if (loginRequstImpl != null) {
			loginRequstImpl.cancelRequest(100);
		}
	}
}
