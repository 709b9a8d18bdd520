/*
 * Lists installed non-system packages by name, and opens the system installer for a downloaded APK
 * file.
 */
package com.zenririo.sixnineke.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.zenririo.sixnineke.activity.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用包工具类
 */
public class PackageUtil {

	/**
	 * 已安装的应用
	 */
	public static class AppInfo {
		public String packageName;
	}

	/**
	 * 获取手机上已安装的非系统应用
	 */
	public static List<AppInfo> getNonSystemPackages() {
		List<AppInfo> appList = new ArrayList<AppInfo>();
		// Flag 0 asks only for basic package info; an entry without applicationInfo is skipped.
		List<PackageInfo> packages = BaseApplication.appContext.getPackageManager().getInstalledPackages(0);
		for (PackageInfo pi : packages) {
			// FLAG_SYSTEM marks preinstalled apps, and updated system apps keep that flag, so both
			// are left out.
			if (pi.applicationInfo != null && (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				AppInfo app = new AppInfo();
				app.packageName = pi.packageName;
				appList.add(app);
			}
		}
		return appList;
	}

	/**
	 * 打开系统安装界面安装下载好的apk
	 * @param path apk文件路径
	 */
	public static void installDownloadApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The file URI together with the APK MIME type selects the package installer; the new-task
		// flag lets a non-Activity context start it.
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
