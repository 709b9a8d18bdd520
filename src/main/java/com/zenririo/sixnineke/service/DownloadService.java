/*
 * Downloads a task's APK on a background thread into a "69k" folder and reports progress through
 * "action_downloading" broadcasts. On success it renames the file, starts the install, and starts
 * DoTaskService with package_installed false, so that service waits for the app to be opened. Only
 * one download handle is kept, and starting a new download cancels the previous one. The
 * download_type extra marks the broadcast: 0 for failure, 1 for progress, 2 for completion.
 */
package com.zenririo.sixnineke.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.zenririo.sixnineke.activity.BaseApplication;
import com.zenririo.sixnineke.entity.TaskDetailInfo;
import com.zenririo.sixnineke.util.PackageUtil;
import com.zenririo.sixnineke.util.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;

public class DownloadService extends Service {

	private TaskDetailInfo.TaskDetail detail;
	/**
	 * Handle of the most recent download; download cancels it before starting another.
	 */
	HttpHandler<File> handler = null;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			stopSelf();
            return START_STICKY_COMPATIBILITY;
		}
		
		 detail = (TaskDetailInfo.TaskDetail) intent.getSerializableExtra("task_detail");
		 DownloadThread dThread =new DownloadThread(detail);
		 dThread.start();
		 
		 return super.onStartCommand(intent, flags, startId);
	}

	private class DownloadThread extends Thread{
		
		TaskDetailInfo.TaskDetail detail;
		
		public DownloadThread(TaskDetailInfo.TaskDetail detail) {
			this.detail=detail;
		}
		@Override
		public void run() {
			super.run();
			download(detail);
		}
	}
	
	/**
	 * 下载
	 * @param detail
	 */
	private void download(final TaskDetailInfo.TaskDetail detail) {
		// Kept per download: a second download must not change the path that this one's callbacks use.
		final String apkDownFile = getDownloadingFile(detail.getName());
		// With an empty URL, no download starts and no broadcast is sent.
		if (!Util.isEmpty(detail.getUrl())) {

			HttpUtils http = new HttpUtils();

			if (handler != null) {
				handler.cancel();
				handler = null;
			}
			handler = http.download(detail.getUrl(), apkDownFile, true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
					false, // 不根据请求返回信息中的文件名自动重命名。
					new RequestCallBack<File>() {

						@Override
						public void onStart() {}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {

							if (total != 0) {
								// Multiplying as a long avoids int overflow before the division;
								// for example, 512000 of 2048000 bytes gives 25. A zero total is
								// skipped to avoid dividing by zero.
								int progress = (int) (100L * current / total);
								Intent iDownload = new Intent("action_downloading");
								iDownload.putExtra("download_name", apkDownFile);
								iDownload.putExtra("download_progress", progress + "");
								iDownload.putExtra("download_type", 1);
								sendBroadcast(iDownload);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							File f = new File(apkDownFile);
							if (f.exists() && !f.isDirectory() && f.isFile()) {
								// Removing ".tmp" turns "name.apk.tmp" into "name.apk". f keeps
								// its old path, so the download_name sent below is the .tmp file
								// name.
								f.renameTo(new File(apkDownFile.replace(".tmp", "")));
								
								Intent iDownload = new Intent("action_downloading");
								iDownload.putExtra("download_name", f.getName());
								iDownload.putExtra("download_type", 2);
								sendBroadcast(iDownload);

								// install it
								PackageUtil.installDownloadApk(DownloadService.this, apkDownFile.replace(".tmp", ""));
								Intent intent = new Intent(DownloadService.this, DoTaskService.class);
								intent.putExtra("task_detail", detail);
								intent.putExtra("package_installed", false);
								startService(intent); // 启动后台工作的Service

							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Intent iDownload = new Intent("action_downloading");
							iDownload.putExtra("download_name", apkDownFile);
							iDownload.putExtra("download_type", 0);
							sendBroadcast(iDownload);
						}
					});
		}
	}

	private String getDownloadingFile(String name) {
		String path = "";

		// Uses external storage when it is mounted, otherwise the app's internal files directory.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			path = BaseApplication.appContext.getFilesDir().getAbsolutePath();
		}

		String dir = path + File.separator + "69k";
		path = dir + File.separator + name + ".apk.tmp";
		// A name such as "../x" resolves outside dir; in that case only its last component is
		// kept, giving "x.apk.tmp" inside 69k.
		if (!isInside(new File(dir), new File(path))) {
			path = dir + File.separator + new File(name).getName() + ".apk.tmp";
		}
		return path;
	}

	private static boolean isInside(File dir, File file) {
		try {
			// The trailing separator stops a sibling folder such as "69kb" from counting as
			// inside. An IOException counts as outside.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
