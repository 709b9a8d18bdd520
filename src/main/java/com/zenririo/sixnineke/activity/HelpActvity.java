/*
 * Shows the help screen, whose text lives entirely in the layout; onCreate only injects the
 * content view and sets the help title.
 */
package com.zenririo.sixnineke.activity;

import android.os.Bundle;

import com.zenririo.sixnineke.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;

/**
 * 帮助：帮助文字写在布局中
 */
@ContentView(R.layout.activity_help)
public class HelpActvity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		addTitleView(R.string.more_help);
	}
}
