/*
 * Sets up process-wide state before any activity runs: appContext, which BaseActivity.getMedaData
 * reads; one Volley request queue handed to AppManager for shared use; log settings; and a cached
 * list of non-system packages.
 */
package com.zenririo.sixnineke.activity;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zenririo.sixnineke.request.AppManager;
import com.zenririo.sixnineke.util.PackageUtil;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

/**
 * Base 应用  全局配置类
 */
public class BaseApplication extends Application {
	//全局上下文
	public static Context appContext;
	//应用列表
	public static List<PackageUtil.AppInfo> appList;
	
	/**
	 * 应用启动回调
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		RequestQueue requestQueue = Volley.newRequestQueue(appContext);
		AppManager.getInstance().setRequestQuene(requestQueue);
		LogUtils.customTagPrefix="sixnineke";
		LogUtils.allowI=false;

		appList = PackageUtil.getNonSystemPackages();
	}
}
