/*
 * Shows a static gift screen whose one button opens TaskListActivity and closes this screen.
 */
package com.zenririo.sixnineke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenririo.sixnineke.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/***
 * 新手大礼包
 */
@ContentView(R.layout.activity_noob_big_gift)
public class NoobBigGiftActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		setData();
	}

	private void setData() {
		addTitleView(R.string.noob_big_gift);
	}

	/**
	 * finish() runs right after starting the task list, so going back from there does not return
	 * here.
	 */
	@OnClick({ R.id.btn_do_task })
	public void doCick(View v) {
		switch (v.getId()) {
		case R.id.btn_do_task:
			// 去做任务
			Intent intent = new Intent();
			intent.setClass(this, TaskListActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
}
