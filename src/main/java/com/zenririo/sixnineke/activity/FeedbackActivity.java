/*
 * Feedback form that checks the contact number and message on submit and sends them with operation
 * code 112. It closes the screen with a toast only when the server replies with code 1, and
 * onDestroy cancels the request by that same code.
 */
package com.zenririo.sixnineke.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.request.BasicRequestDao;
import com.zenririo.sixnineke.request.BasicRequestImpl;
import com.zenririo.sixnineke.request.DefaultRequestListener;
import com.zenririo.sixnineke.request.Response;
import com.zenririo.sixnineke.util.StringUtil;
import com.zenririo.sixnineke.util.ToastUtils;
import com.zenririo.sixnineke.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 意见反馈
 */
@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {

	@ViewInject(R.id.edt_qq)
	private EditText mQQEdt;
	
	@ViewInject(R.id.edt_content)
	private EditText mContentEdt;
	
	private Context context;
	
	/**
	 * Hold the last submitted values; every submit tap refreshes them.
	 */
	private String qq,content;
	
	private BasicRequestDao submitFeddbackRequestImpl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		context=FeedbackActivity.this;
		addTitleView(R.string.more_feedback);
	}
	
	@OnClick({R.id.btn_submit})
	public void doClick(View view){
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (view.getId()) {
		case R.id.btn_submit:
			qq = mQQEdt.getText().toString().trim();
			content = mContentEdt.getText().toString().trim();
			// Checks run in order: empty contact, non-numeric contact, empty content; the first
			// failure shows its toast and stops the submit.
			if (StringUtil.isEmpty(qq) || StringUtil.isBlank(qq)) {
				ToastUtils.show(context, Util.getResString(R.string.qq_not_empty));
				return;
			}
			if (!Util.isNumeric(qq)) {
				ToastUtils.show(context, Util.getResString(R.string.qq_illegal));
				return;
			}
			if (StringUtil.isEmpty(content) || StringUtil.isBlank(content)) {
				ToastUtils.show(context, Util.getResString(R.string.feedback_not_empty));
				return;
			}
			submitFeedBackRequest(qq,content);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 执行提交反馈请求
	 * @param qq 用户qq 号码
	 * @param content 反馈内容
	 */
	private void submitFeedBackRequest(String qq, String content) {
		// Created once and kept in a field so onDestroy can cancel its pending request.
		if (submitFeddbackRequestImpl == null) {
			submitFeddbackRequestImpl = new BasicRequestImpl();
		}
		submitFeddbackRequestImpl.submitFeedback(112, qq, content, new  DefaultRequestListener<Response>(){
            
			@Override
			public void onRequestSuccess(int operationCode, Response object) {
				
				if(object!=null){
					LogUtils.e("提交反馈返回码是 "+object.getReturnCode());
					// Any other return code, a null reply, or a request failure leaves the form
					// open with no message.
					if("1".equals(object.getReturnCode())){
						ToastUtils.show(context, Util.getResString(R.string.feedback_success_message));
						finish();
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
		if(submitFeddbackRequestImpl!=null){
			// Uses the same code 112 as the submit call, so the pending feedback request is the
			// one cancelled.
			submitFeddbackRequestImpl.cancelRequest(112);
		}
	}
	
}
