/*
 * Shows a cash-out confirmation with the shared title bar from BaseActivity and one button that
 * opens MoneyDetailsActivity.
 */
package com.zenririo.sixnineke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 提现成功
 */
@ContentView(R.layout.activity_cashout_request_success)
public class CashOutSuccessActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		addTitleView(R.string.cash_out_request_success);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 点击方法统一处理区
	 * @param view
	 */
    @OnClick({R.id.btn_money_details})
    public void doClick(View view){
    	if (Util.isFastDoubleClick()) {
			return;
		}
    	switch (view.getId()) {
		case R.id.btn_money_details://提现记录
				Intent intent=new Intent();
				intent.setClass(CashOutSuccessActivity.this, MoneyDetailsActivity.class);
				// The record type is passed as the string "1" rather than an int, so the receiving
				// screen has to read it with getStringExtra.
				intent.putExtra("record_type", "1");//提现详情
				startActivity(intent);
			break;
		default:break;
		}
    }
	
}
