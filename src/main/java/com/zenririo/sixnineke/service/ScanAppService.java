/*
 * Replaces the shared BaseApplication.appList with a freshly built list of non-system packages
 * each time it is called.
 */
package com.zenririo.sixnineke.service;

import com.zenririo.sixnineke.activity.BaseApplication;
import com.zenririo.sixnineke.util.PackageUtil;

/**
 * 扫描手机上已安装的应用（不是Android的Service，只提供静态方法）
 */
public class ScanAppService {

	/**
	 * 重新读取已安装的非系统应用，刷新任务匹配所用的 BaseApplication.appList
	 */
	public static void getPkgUsageStats() {
		BaseApplication.appList = PackageUtil.getNonSystemPackages();
	}
}
