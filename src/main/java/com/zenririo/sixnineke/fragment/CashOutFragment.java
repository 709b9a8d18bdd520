/*
 * Drives the withdrawal screen. On creation it injects the views, requests the withdrawable
 * balance for the saved phone number, and registers on the event bus so that a flag "2" event
 * refreshes that balance. One click handler serves both buttons. Asking for a code validates the
 * account, name and amount, checks the amount against the balance and the login state, then
 * requests an SMS code and runs a 60-second countdown on the button. Submitting validates the
 * form, including the code, and sends the withdrawal. A successful withdrawal posts flag "1",
 * stops the countdown, clears the fields and opens the success screen.
 */
package com.zenririo.sixnineke.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.activity.CashOutSuccessActivity;
import com.zenririo.sixnineke.activity.LoginActivity;
import com.zenririo.sixnineke.entity.AccoutInfo;
import com.zenririo.sixnineke.entity.AvailableCashEntity;
import com.zenririo.sixnineke.event.Event;
import com.zenririo.sixnineke.listener.CountDownTimerListener;
import com.zenririo.sixnineke.request.AppManager;
import com.zenririo.sixnineke.request.BasicRequestDao;
import com.zenririo.sixnineke.request.BasicRequestImpl;
import com.zenririo.sixnineke.request.DefaultRequestListener;
import com.zenririo.sixnineke.request.Response;
import com.zenririo.sixnineke.util.MyCountDownTimer;
import com.zenririo.sixnineke.util.ObjectUtils;
import com.zenririo.sixnineke.util.PreferencesUtils;
import com.zenririo.sixnineke.util.StringUtil;
import com.zenririo.sixnineke.util.ToastUtils;
import com.zenririo.sixnineke.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * 
 * @Description: 提现
 */
public class CashOutFragment extends BaseFragment {

	// 姓名
	@ViewInject(R.id.edt_name)
	private EditText mNameEdt;
	// 提现账号
	@ViewInject(R.id.edt_account)
	private EditText mAccountEdt;
	// 提现金额
	@ViewInject(R.id.edt_amount)
	private TextView mAmountEdt;
	// 验证码
	@ViewInject(R.id.edt_authcode)
	private EditText mAuthcodeEdt;
	// 获取验证码按钮
	@ViewInject(R.id.btn_fetch_authcode)
	private Button mFetchCodeBtn;
	// 账户可用余额
	@ViewInject(R.id.tv_account_amount)
	private TextView mAccoutAmountTv;
	// 输入错误提示
	@ViewInject(R.id.tv_error_input)
	private TextView mErrorTv;
	/**
	 * The trimmed form values are captured anew on each click, and the request methods read them
	 * afterwards.
	 */
	private String mAccount;
	private String mName;
	private String mAmount;
	private String mAuthcode;
	/**
	 * Created by whichever request runs first, then reused by every later request.
	 */
	private BasicRequestDao mRequestImpl;
	private Context context;
	/**
	 * Set in the code request's onPreRequest. It is cancelled on a successful withdrawal, on a
	 * failed code request, and in onDestroy.
	 */
	private MyCountDownTimer mTimer;
	// 账号可用余额
	private String mCashOutStr = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cash_out, container, false);
		// Injection must come before initData, because its callback writes to the injected balance
		// view.
		ViewUtils.inject(this, view);
		initData();
		EventBus.getDefault().register(this);
		return view;
	}

	private void initData() {
		context = getActivity();
		setGetAvailableCashRequest(PreferencesUtils.getString(context, "phone_number"));
	}

	/**
	 * 可提现余额请求
	 * 
	 * @param phone_number 用户手机号
	 * @return void 返回类型
	 */

	private void setGetAvailableCashRequest(String phone_number) {
		if (mRequestImpl == null) {
			mRequestImpl = new BasicRequestImpl();
		}
		mRequestImpl.getAvailableCash(118, phone_number,
				new DefaultRequestListener<AvailableCashEntity>() {

					@Override
					public void onRequestSuccess(int operationCode, AvailableCashEntity object) {
						if (object != null) {
							if (object.getData() != null) {
								// An empty amount shows a bare "0" with no unit, while a missing
								// data object shows "0元".
								mAccoutAmountTv.setText(Util.isEmpty(object.getData().getWithdrawsCash()) ? "0" : (object
										.getData().getWithdrawsCash() + "元"));
								// Stored even when empty. The code-request branch later treats an
								// empty balance as "not logged in".
								mCashOutStr = object.getData().getWithdrawsCash();
							} else {
								mAccoutAmountTv.setText("0元");
							}
						}
					}

					@Override
					public void onRequestFailure(int operationCode, Response object) {
					}
				});
	}

	@OnClick({ R.id.btn_cash_out, R.id.btn_fetch_authcode })
	public void doClick(View v) {
		// Fast repeated taps are dropped before any field is read.
		if (Util.isFastDoubleClick()) {
			return;
		} else {
			// This intent is used only for the login redirect, carrying the NEW_TASK flag and
			// fragment_index 101.
			Intent intent = new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("fragment_index", 101);
			// 数据
			mAccount = mAccountEdt.getText().toString().trim();
			mName = mNameEdt.getText().toString().trim();
			mAmount = mAmountEdt.getText().toString().trim();
			mAuthcode = mAuthcodeEdt.getText().toString().trim();
			switch (v.getId()) {
			case R.id.btn_fetch_authcode:
				if (StringUtil.isEmpty(mAccount) || StringUtil.isBlank(mAccount)) {
					ToastUtils.show(context, getString(R.string.cash_out_toast_account_notnull));
					break;
				}
				if (StringUtil.isEmpty(mName) || StringUtil.isBlank(mName)) {
					ToastUtils.show(context, getString(R.string.cash_out_toast_name_notnull));
					break;
				}
				if (StringUtil.isEmpty(mAmount) || StringUtil.isBlank(mAmount)) {
					ToastUtils.show(context, getString(R.string.cash_out_toast_amount_notnull));
					break;
				}
				// 判断是否登录
				try {
					// An empty balance means the balance request never delivered a value, so the
					// user is sent to log in instead.
					if (mCashOutStr == null || "".equals(mCashOutStr)) {
						intent.setClass(context, LoginActivity.class);
						getActivity().startActivity(intent);
						break;
					}
					// The minimum is 10. For example, amount "5" stops here, while "50" with a
					// balance of "30" passes here and is stopped by the next check.
					if (Integer.parseInt(mAmount) < 10) {
						ToastUtils.show(context, getString(R.string.cash_out_toast_amount_notsmall));
						break;
					}
					if (Integer.parseInt(mAmount.trim()) > Integer.parseInt(mCashOutStr.trim())) {
						ToastUtils.show(context, getString(R.string.cash_out_toast_amount_notbig));
						break;
					}
				} catch (NumberFormatException e) {
					// A non-integer amount or balance skips the remaining range checks and falls
					// through to the login test below.
					LogUtils.d("数据转换异常");
				}
				if (AppManager.getInstance().isLogin()) {
					sendAuthcodeRequst();
				} else {
					intent.setClass(context, LoginActivity.class);
					getActivity().startActivity(intent);
				}
				break;
			// Unlike the code branch, this branch does not compare the amount with the balance or
			// check it for emptiness.
			case R.id.btn_cash_out:
				if (StringUtil.isEmpty(mAccount) || StringUtil.isBlank(mAccount)) {
					ToastUtils.show(context, getString(R.string.cash_out_toast_account_notnull));
					break;
				}
				if (StringUtil.isEmpty(mName) || StringUtil.isBlank(mName)) {
					ToastUtils.show(context, getString(R.string.cash_out_toast_name_notnull));
					break;
				}
				if (StringUtil.isEmpty(mAuthcode) || StringUtil.isBlank(mAuthcode)) {
					ToastUtils.show(context, getString(R.string.cash_out_toast_authcode_notnull));
					break;
				}
				if (StringUtil.isEmpty(mAmount) || StringUtil.isBlank(mAmount)) {
					ToastUtils.show(context, getString(R.string.cash_out_toast_amount_notnull));
					break;
				}
				// As in the code-request branch, an amount that is not an integer is only logged
				// and left to the server.
				try {
					if (Integer.parseInt(mAmount) < 10) {
						ToastUtils.show(context, getString(R.string.cash_out_toast_amount_notsmall));
						break;
					}
				} catch (NumberFormatException e) {
					LogUtils.d("数据转换异常");
				}

				// 判断是否登录
				if (AppManager.getInstance().isLogin()) {
					sendCashOutRequest();
				} else {
					intent.setClass(context, LoginActivity.class);
					getActivity().startActivity(intent);
				}

				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the inline error that a -3 reply shows, each time the screen comes back.
		mErrorTv.setVisibility(View.GONE);
	}

	/**
	 * 
	 * @Title: onEventMainThread
	 * @Description: 收到标记为"2"的事件时刷新可提现余额
	 * @param event 事件
	 * @return void 返回类型
	 */
	public void onEventMainThread(Event<AccoutInfo.Account> event) {
		if (ObjectUtils.isEquals("2", event.getFlag())) {
			// The phone number is read from preferences at refresh time, not cached from initData.
			setGetAvailableCashRequest(PreferencesUtils.getString(context, "phone_number"));
		} else {
			return;
		}
	}

	/**
	 * 申请提现请求
	 * 
	 * @return void 返回类型
	 */
	private void sendCashOutRequest() {
		if (mRequestImpl == null) {
			mRequestImpl = new BasicRequestImpl();
		}
		mRequestImpl.cashOut(110, PreferencesUtils.getString(context, "phone_number"), mName, mAccount,
				mAmount, mAuthcode, new DefaultRequestListener<Response>() {

					@Override
					public void onRequestSuccess(int operationCode, Response object) {
						if (object != null) {
							// The codes are tested separately. -3 reveals the inline error, -1
							// toasts a wrong code, and 1 means success. Any code other than 1,
							// including -3 and -1, clears the account-changed flag.
							if ("-3".equals(object.getReturnCode())) {
								mErrorTv.setVisibility(View.VISIBLE);
							}
							if ("-1".equals(object.getReturnCode())) {
								ToastUtils.show(context, getString(R.string.cash_out_toast_input_wrong_authcode));
								LogUtils.e("验证码输入错误");
							}
							if ("1".equals(object.getReturnCode())) {
								// This fragment reacts only to flag "2", so its own handler
								// ignores this post.
								EventBus.getDefault().post(new Event<String>("1"));
								ToastUtils.show(context, getString(R.string.cash_out_toast_success));
								AppManager.getInstance().setAccountChange(true);
								// Stopping the countdown here makes the code button usable at once
								// for the next withdrawal.
								if (mTimer != null) {
									mTimer.cancel();
									mTimer = null;
								}
								mFetchCodeBtn.setEnabled(true);
								mFetchCodeBtn.setText(getString(R.string.cash_out_toast_get_authcode));
								getActivity().startActivity(new Intent(context, CashOutSuccessActivity.class));
								mAccountEdt.setText("");
								mNameEdt.setText("");
								mAmountEdt.setText("");
								mAuthcodeEdt.setText("");
							} else {
								AppManager.getInstance().setAccountChange(false);
							}
						}
					}

					@Override
					public void onRequestFailure(int operationCode, Response object) {
						// A failed request also marks the account as unchanged.
						AppManager.getInstance().setAccountChange(false);
					}
				});
	}

	/**
	 * 提取现金验证码
	 * 
	 * @return void 返回类型
	 */
	private void sendAuthcodeRequst() {
		if (mRequestImpl == null) {
			mRequestImpl = new BasicRequestImpl();
		}
		mRequestImpl.getMessageCode(108,
				PreferencesUtils.getString(context, "phone_number"), "get_message",
				new DefaultRequestListener<Response>() {

					@Override
					public void onRequestSuccess(int operationCode, Response object) {
						// Only code 1 shows a toast. Other codes leave the countdown running until
						// it expires.
						// The home screen may be gone by now (it cancels only 106 and 110), so the
						// text comes from the saved context.
						if ("1".equals(object.getReturnCode())) {
							ToastUtils.show(context, context.getString(R.string.cash_out_toast_send_authcode));
						}
					}

					@Override
					public void onRequestFailure(int operationCode, Response object) {
						// A network failure restores the button at once instead of waiting out the
						// countdown.
						if (mTimer != null) {
							mTimer.cancel();
							mTimer = null;
						}
						mFetchCodeBtn.setEnabled(true);
						mFetchCodeBtn.setText(Util.getResString(R.string.find_password_fetch_authcode));
					}

					@Override
					public void onPreRequest(int operationCode) {
						super.onPreRequest(operationCode);
						// The countdown starts before the request is sent: 60000 ms in total,
						// ticking every 1000 ms. The label uses time/1000, which truncates, so
						// 45500 ms left shows "45秒".
						mTimer = new MyCountDownTimer(60 * 1000, 1000, new CountDownTimerListener() {

							@Override
							public void isOverTime(boolean isOverTime) {
								// The timer's flag decides whether the button is enabled again.
								mFetchCodeBtn.setEnabled(isOverTime);
								mFetchCodeBtn.setText(Util.getResString(R.string.find_password_fetch_authcode));
							}

							@Override
							public void countDown(long time) {
								mFetchCodeBtn.setText(time / 1000 + "秒");
								mFetchCodeBtn.setEnabled(false);
							}
						});
						mTimer.start();
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Cancelled so that no further ticks touch the button after the fragment is destroyed.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
}
