/*
 * Registers a user from a phone number, a password typed twice and an optional invite code, then
 * logs in straight away when the server accepts. doClick reads and checks the fields in a fixed
 * order and stops at the first failure; only after every check passes, and only if the agreement
 * box is ticked, does it call sendRegisterRequest. That request uses operation code 101 on a
 * lazily created requestImpl, and onDestroy cancels that same code. The checkbox listener keeps
 * isAgreeProtocol and the register button's background in step with the box.
 */
package com.zenririo.sixnineke.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.entity.UserBean;
import com.zenririo.sixnineke.request.BasicRequestDao;
import com.zenririo.sixnineke.request.BasicRequestImpl;
import com.zenririo.sixnineke.request.DefaultRequestListener;
import com.zenririo.sixnineke.request.Response;
import com.zenririo.sixnineke.util.ObjectUtils;
import com.zenririo.sixnineke.util.RegexUtils;
import com.zenririo.sixnineke.util.ToastUtils;
import com.zenririo.sixnineke.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity{

	private Context context;
	
	//输入电话号码
	@ViewInject(R.id.edt_phoneNumber)
	private EditText mPhoneNumberEdt;
	
	//密码
	@ViewInject(R.id.edt_password)
	private EditText mPasswordEdt;
	
	//重复输入密码的框
	@ViewInject(R.id.edt_confirm_password)
	private EditText mConfirmPwdEdt;
	
	@ViewInject(R.id.edt_invite_code)
	private EditText mInviteCodeEdt;
	
	private String mInviteCode;
	
	//提示输入密码不一致的TextView
	@ViewInject(R.id.tv_error_input)
	private TextView errorInputTv;
	
	@ViewInject(R.id.btn_register)
	private Button mRegisterBtn;
	
	//是否同意协议
	private boolean isAgreeProtocol;
	
	@ViewInject(R.id.cb_agree_protocol)
	private CheckBox mAgreeeProtocolCb;
	
	/**
	 * Created on the first registration attempt and kept, so onDestroy can cancel the pending
	 * request by its operation code.
	 */
	private BasicRequestDao requestImpl;
	
	
	private String mPhoneNumber;
	
	private String mPassword;
	
	private String mConfirmPassword;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		context = this;
		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化
	 */
	private void init() {
		addTitleView(R.string.sixnineke_register_title);
		//注册复选按钮点击事件
		mAgreeeProtocolCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The field is overwritten again from the checkbox in doClick, so this copy mainly
				// drives the button background below.
				isAgreeProtocol = isChecked;
				if (isAgreeProtocol) {
					mRegisterBtn.setBackgroundResource(R.drawable.button_2345style_selector);
				}else {
					mRegisterBtn.setBackgroundResource(R.drawable.login_frobiden_bg);
				}
			}
		});
	}

	/**
	 * 注册按钮点击事件,和查看使用协议的跳转
	 * @param v
	 */
	@OnClick({R.id.btn_register,R.id.tv_protocol})
	public void doClick(View v){
		// A rapid repeat tap is dropped before any field is read, so one burst of taps cannot send
		// two registrations.
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		//选择浏览协议，跳转至协议浏览界面
		case R.id.tv_protocol:
			Intent intent = new Intent();
			intent.setClass(this, WebviewActivity.class);
			intent.putExtra("url", "http://192.168.21.77/ProtocolForApp.htm");
			intent.putExtra("webview_type", 4);
			startActivity(intent);
			break;
		//注册点击
		case R.id.btn_register:
			
				// Values are trimmed, so a password of only spaces counts as empty and fails the
				// next checks.
				mPhoneNumber = mPhoneNumberEdt.getText().toString().trim();
				mPassword = mPasswordEdt.getText().toString().trim();
				mConfirmPassword = mConfirmPwdEdt.getText().toString().trim();
				mInviteCode = mInviteCodeEdt.getText().toString().trim();
				if (TextUtils.isEmpty(mPhoneNumber)) {
					Util.toastMessage(R.string.input_phone_number_empty);
					errorInputTv.setVisibility(View.VISIBLE);
					return;
				}
				if (TextUtils.isEmpty(mPassword) || TextUtils.isEmpty(mConfirmPassword)) {
					Util.toastMessage(R.string.input_password_empty);
					errorInputTv.setVisibility(View.VISIBLE);
					return;
				}

				// Length is checked before the phone format, so for example a phone "abc" with
				// password "12345" gets the length message and never reaches the format message.
				if (mPassword.length()<6) {
					ToastUtils.show(RegisterActivity.this, "请输入6位数或6位数以上的密码。");
					return;
				}
				if(!RegexUtils.isPhone(mPhoneNumber)) {
					errorInputTv.setText(Util.getResString(R.string.error_register_phone_number));
					errorInputTv.setVisibility(View.VISIBLE);
					return;
				}
				// The error text is hidden only when every check above has passed.
				if (!ObjectUtils.isEquals(mConfirmPassword, mPassword)) {
					errorInputTv.setText(Util.getResString(R.string.error_input_confirm_passwor));
					errorInputTv.setVisibility(View.VISIBLE);
					return;
				}else {
					errorInputTv.setVisibility(View.GONE);
				}
				
				//判断协议是否同意
				isAgreeProtocol = mAgreeeProtocolCb.isChecked();
				//发送请求到服务器，进行注册
				if (isAgreeProtocol) {
					//发送注册信息到服务器端
					showProgressDialog(R.string.progress_loading_register);
					LogUtils.e("渠道号" + channel);
					sendRegisterRequest(mPhoneNumber, mPassword, mConfirmPassword, channel,mInviteCode);
				}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * 发送注册请求
	 * 
	 */
	private void sendRegisterRequest(String phoneNumber,String password,
			String confirmPassword,String channel,String inviteId) {
		// Lazy creation means the same instance serves repeated attempts, and onDestroy only
		// cancels when a request was ever sent.
		if (requestImpl == null)
			requestImpl = new BasicRequestImpl();
		requestImpl.register(101, phoneNumber, password, 
				confirmPassword, channel,inviteId,
				new DefaultRequestListener<UserBean>() {

					@Override
					public void onRequestSuccess(int operationCode,
							UserBean response) {
						dismissProgressDialog();
						if (response != null) {
							if (response != null) {
								// Appending "" turns the return code into a String whatever its
								// type, so an int 1 becomes "1" and the equals checks below work.
								String returnCode = response.getReturnCode()+"";
								String msg = response.getResult();
								LogUtils.e("用户注册返回码:"+returnCode+",返回码对应信息:"+msg);
								// 注册成功后直接登录
								if (returnCode.equals("1")) {
									// Login uses the fields filled by the last doClick, which
									// match the sent values unless another register tap changed
									// them before this reply.
									sendDefaultLoginRequest(mPhoneNumber, mPassword, channel);
								} else if (returnCode.equals("-1")) {
									ToastUtils.show(RegisterActivity.this, "此账号已被注册");
								}else if (returnCode.equals("-7")) {
									ToastUtils.show(RegisterActivity.this, "邀请码不能填自己的!");
								} else {
									LogUtils.d("绑定失败,原因：" + msg);
								}
							}
						}
					}

					@Override
					public void onRequestFailure(int operationCode,
							Response object) {
						// A failed request only logs and closes the progress dialog; the user gets
						// no message.
						LogUtils.e("注册请求失败");
						dismissProgressDialog();
					}

					@Override
					public void onPreRequest(int operationCode) {
						super.onPreRequest(operationCode);
						LogUtils.d("preRequestTime:" + System.currentTimeMillis());
					}
				}
				);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (requestImpl != null) {
			// Cancels by the same code 101 used in register, so a reply arriving after the screen
			// is gone is not delivered.
			requestImpl.cancelRequest(101);
		}
	}

}
