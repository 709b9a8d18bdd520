/*
 * Shows the app's label and installed version name. onCreate injects the annotated views before
 * setData fills them, because both TextView fields stay null until ViewUtils.inject runs.
 */
package com.zenririo.sixnineke.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.zenririo.sixnineke.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 关于：显示应用名称和当前安装的版本号
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

	@ViewInject(R.id.tv_about_app_name)
	private TextView mAppNameTv;

	@ViewInject(R.id.tv_about_version)
	private TextView mVersionTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		setData();
	}

	private void setData() {
		addTitleView(R.string.more_about);
		PackageManager pm = getPackageManager();
		mAppNameTv.setText(getApplicationInfo().loadLabel(pm));
		try {
			// The version name comes from this package's entry, looked up with no extra flags. If
			// the lookup throws, the version view keeps whatever text the layout gave it.
			mVersionTv.setText("版本 " + pm.getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
