/*
 * Resets a forgotten password by phone number. One button asks the server for a verification code
 * and turns itself into a 60-second countdown. The other button validates all four fields, sends
 * the reset and, when the server returns "1", logs straight in with the new password. Both buttons
 * go through doClick, which copies the trimmed inputs into member strings before branching. Both
 * requests share one lazily created BasicRequestDao under operation codes 108 (code) and 102
 * (reset), and mTimer is kept as a field so failure handling and onDestroy can stop it.
 */
package com.zenririo.sixnineke.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.entity.UserBean;
import com.zenririo.sixnineke.listener.CountDownTimerListener;
import com.zenririo.sixnineke.request.BasicRequestDao;
import com.zenririo.sixnineke.request.BasicRequestImpl;
import com.zenririo.sixnineke.request.DefaultRequestListener;
import com.zenririo.sixnineke.request.Response;
import com.zenririo.sixnineke.util.MyCountDownTimer;
import com.zenririo.sixnineke.util.ObjectUtils;
import com.zenririo.sixnineke.util.RegexUtils;
import com.zenririo.sixnineke.util.StringUtil;
import com.zenririo.sixnineke.util.ToastUtils;
import com.zenririo.sixnineke.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_find_password)
public class FindPasswordActivity extends BaseActivity {
	
	@ViewInject(R.id.edt_phoneNumber)
	private EditText mPhoneNumberEdt;
	@ViewInject(R.id.edt_new_password)
	private EditText mNewPasswordEdt;
	@ViewInject(R.id.edt_new_confimr_pwd)
	private EditText mConfirmPasswordEdt;
	@ViewInject(R.id.edt_authcode)
	private EditText mAuthcodeEdt;
	@ViewInject(R.id.btn_fetch_authcode)
	private Button mFetchAuthcodeBtn;
	@ViewInject(R.id.tv_error_input)
	private TextView erroInputTv;
	private Context context;
	/**
	 * Trimmed copies of the four inputs, refreshed on every click before either branch reads them.
	 */
	private String mPhoneNumber, mPassword, mConfirmPassword, mAuthcode;
	/**
	 * Created in onPreRequest of the code request and set back to null on failure, so it may be
	 * null when other code reaches it.
	 */
	private MyCountDownTimer mTimer;
	/**
	 * Created on first use by whichever request runs first and reused afterwards, so onDestroy can
	 * cancel both operation codes on this one instance.
	 */
	private BasicRequestDao findPasswordIpml = null;
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ViewUtils.inject sets the @ContentView layout and fills the @ViewInject fields and
		// @OnClick bindings, so it must run before any view field is touched.
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		context = this;
		addTitleView(R.string.sixnineke_find_password_title);
	}

	@OnClick({R.id.btn_fetch_authcode, R.id.btn_find_and_login})
	public void doClick(View v) {
		// A second tap arriving too soon after the last one is dropped, so one press cannot send
		// two requests.
		if (Util.isFastDoubleClick()) {
			return;
		}
		// All four fields are read up front so either branch can check them; trimming makes input
		// of only spaces count as empty.
		mPhoneNumber = mPhoneNumberEdt.getText().toString().trim();
		mPassword = mNewPasswordEdt.getText().toString().trim();
		mConfirmPassword = mConfirmPasswordEdt.getText().toString().trim();
		mAuthcode = mAuthcodeEdt.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_fetch_authcode:
			// The code request goes out only when phone, password and confirmation are all
			// non-empty; each check shows its own toast and stops at the first one that fails.
			if (StringUtil.isEmpty(mPhoneNumber) || StringUtil.isBlank(mPhoneNumber)) {
				ToastUtils.show(context, "账号不能为空");
				break;
			}
			if (StringUtil.isEmpty(mPassword) || StringUtil.isBlank(mPassword)) {
				ToastUtils.show(context, "密码不能为空");
				break;
			}
			if (!StringUtil.isEmpty(mConfirmPassword) && !StringUtil.isBlank(mConfirmPassword)){
				sendAuthcodeRequst();
			} else {
				ToastUtils.show(context, "确认密码不能为空");
			}
		break;
		case R.id.btn_find_and_login:
			// Checks run in order and stop at the first failure: empty fields, then phone format,
			// then equality of the two passwords. For example, a valid phone with passwords "abc"
			// and "abd" reaches the mismatch text, and only input passing every check hides the
			// label and sends the reset.
			if(TextUtils.isEmpty(mPhoneNumber)) {
				Util.toastMessage(R.string.input_phone_number_empty);
				erroInputTv.setVisibility(View.VISIBLE);
			} else if(TextUtils.isEmpty(mPassword)) {
				Util.toastMessage(R.string.input_password_empty);
				erroInputTv.setVisibility(View.VISIBLE);
			} else if(TextUtils.isEmpty(mConfirmPassword)) {
				Util.toastMessage(R.string.input_password_empty);
				erroInputTv.setVisibility(View.VISIBLE);
			} else if(TextUtils.isEmpty(mAuthcode)) {
				Util.toastMessage(R.string.input_authcode_empty);
				erroInputTv.setVisibility(View.VISIBLE);
			} else if (!RegexUtils.isPhone(mPhoneNumber)) {
				erroInputTv.setText(Util.getResString(R.string.error_register_phone_number));
				erroInputTv.setVisibility(View.VISIBLE);
				break;
			} else if(!ObjectUtils.isEquals(mConfirmPassword, mPassword)){
				erroInputTv.setText(Util.getResString(R.string.error_input_confirm_passwor));
				erroInputTv.setVisibility(View.VISIBLE);
			} else{
				erroInputTv.setVisibility(View.GONE);
				sendFindPasswordRequest(mPhoneNumber, mPassword, mConfirmPassword, mAuthcode);
			}
		break;

		default:
			break;
		}
	}

	/**
	 * The countdown starts in onPreRequest, before any reply arrives. On failure the timer is
	 * cancelled and the button is re-enabled so the user can ask again at once.
	 */
	private void sendAuthcodeRequst() {
		if (findPasswordIpml == null) {
			findPasswordIpml = new BasicRequestImpl();
		}
		findPasswordIpml.getMessageCode(108, mPhoneNumber, "get_message", new DefaultRequestListener<Response>() {
			@Override
			public void onRequestSuccess(int operationCode, Response object) {
				// Only return code "1" shows the sent toast; any other code leaves the countdown
				// running.
				if ("1".equals(object.getReturnCode())){
					ToastUtils.show(context, getString(R.string.cash_out_toast_send_authcode));
				}
			}
			
			@Override
			public void onRequestFailure(int operationCode, Response object) {
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				mFetchAuthcodeBtn.setEnabled(true);
				mFetchAuthcodeBtn.setText(Util
						.getResString(R.string.find_password_fetch_authcode));
			}
			@Override
			public void onPreRequest(int operationCode) {
				super.onPreRequest(operationCode);
				// The tick value is divided by 1000 with integer division, so 45300 is shown as
				// "45秒".
				mTimer = new MyCountDownTimer(60 * 1000, 1000,
						new CountDownTimerListener() {

							@Override
							public void isOverTime(boolean isOverTime) {
								// The button's enabled state follows isOverTime, so it becomes
								// clickable again only when the listener reports true.
								mFetchAuthcodeBtn.setEnabled(isOverTime);
								mFetchAuthcodeBtn
										.setText(Util
												.getResString(R.string.find_password_fetch_authcode));
							}

							@Override
							public void countDown(long time) {
								mFetchAuthcodeBtn.setText(time / 1000
										+ "秒");
								mFetchAuthcodeBtn.setEnabled(false);
							}
						});
				mTimer.start();
			}
		});
	}
	
	/**
	 * phoneNumber and password are final because the anonymous listener reuses them for the
	 * follow-up login.
	 */
	private void sendFindPasswordRequest(final String phoneNumber, final String password, String confirmPassword, String authcode) {
		if (findPasswordIpml == null) {
			findPasswordIpml = new BasicRequestImpl();
		}
		
		findPasswordIpml.findPassword(102, phoneNumber, password, confirmPassword, authcode, new DefaultRequestListener<UserBean>() {

			@Override
			public void onRequestSuccess(int operationCode, UserBean response) {
				LogUtils.d("response success" + System.currentTimeMillis());
				if (response != null) {
					LogUtils.d("返回内容:" + response.toString());
					if (response != null) {
						// Prefixing an empty string turns the return code into a String ("null" if
						// it is null), so the equals call below cannot throw.
						String code = "" + response.getReturnCode();
						String message = response.getResult();
						if (code.equals("1")) {
							erroInputTv.setVisibility(View.GONE);
							//成功后直接用新密码登录
							sendDefaultLoginRequest(phoneNumber, password, channel);
						} else {
							erroInputTv.setVisibility(View.VISIBLE);
							Util.toastMessage(R.string.user_binding_failure);
							LogUtils.d("绑定失败,原因：" + message);
						}
					}
				}
			}

			@Override
			public void onRequestFailure(int operationCode, Response object) {

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the reset request (102), the code request (108) and its countdown.
		if (findPasswordIpml != null) {
			findPasswordIpml.cancelRequest(102);
			findPasswordIpml.cancelRequest(108);
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

}
