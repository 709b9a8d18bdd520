/*
 * Checks for a newer app build and guides the user through installing it. The constructor starts
 * the chain at once: it asks the server for a version string, and if that string differs from the
 * installed versionName, a dialog offers the update. On confirm, downFile streams the package from
 * a fixed location into external storage on a worker thread while updating a shared progress
 * dialog. It then posts back through the Handler created in the constructor, either to down, which
 * calls update, or to downFailed. update opens the installer only if the downloaded archive has
 * this app's package name and the same signatures.
 */
package com.zenririo.sixnineke.entity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.activity.NavigationActivity;
import com.zenririo.sixnineke.request.BasicRequestDao;
import com.zenririo.sixnineke.request.BasicRequestImpl;
import com.zenririo.sixnineke.request.DefaultRequestListener;
import com.zenririo.sixnineke.request.Response;
import com.zenririo.sixnineke.request.Version;
import com.zenririo.sixnineke.util.ToastUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * @ClassName: UpdateVersion
 * @Description: TODO(应用程序更新)
 */
public class UpdateVersion {
	/**
	 * Created in the constructor, so it is bound to that thread's looper. Runnables posted from
	 * the download thread run there.
	 */
	private Handler mUpdateHandler;
	/**
	 * Fixed download location. The version reply supplies only a version string, never a URL.
	 */
	private String updateAppUrl = "http://www.download-host.example/Downloads/Andriod/SixNineKe.apk";
	/**
	 * Used as the file name under external storage. downFile and update both build the path from
	 * it, so they always touch the same file.
	 */
	private String mAppName = "69客";
	private BasicRequestDao getVersionRequest;
	private ProgressDialog mUpdateAppProDialog;
	private Context context;

	public UpdateVersion(NavigationActivity navigationActivity) {
		context = navigationActivity;
		mUpdateHandler = new Handler();
		mUpdateAppProDialog = new ProgressDialog(navigationActivity);
		mUpdateAppProDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mUpdateAppProDialog.setIndeterminate(false);
		// Merely constructing the object starts the network check; no separate call is needed.
		sendGetVersionRequest();
	}

	/**
	 * 
	 * @Title: sendGetVersionRequest
	 * @Description: TODO(获取客户端最新版本号，判断是否需要更新，如需要更新则下载)
	 * @return void 返回类型
	 */
	private void sendGetVersionRequest() {
		if (getVersionRequest == null) {
			getVersionRequest = new BasicRequestImpl();
		}
		getVersionRequest.getVersion(119, new DefaultRequestListener<Version>() {

			@Override
			public void onRequestSuccess(int operationCode, Version object) {
				if (object != null) {
					if ("1".equals(object.getReturnCode())) {
						try {
							// Any difference, newer or older, triggers the prompt, because this is
							// a plain string equality test against the installed versionName.
							if (!object.getVersion().equals(
									context.getPackageManager().getPackageInfo("com.zenririo.sixnineke", 0).versionName)) {
								downLoadNewVersion();
							}
						} catch (PackageManager.NameNotFoundException e) {
							LogUtils.e("" + e);
						}
					} else {
						LogUtils.e("返回码是" + object.getReturnCode());
					}
				}
			}

			@Override
			public void onRequestFailure(int operationCode, Response object) {
			}
		});

	}

	/**
	 * 
	 * @Title: downLoadNewVersion
	 * @Description: TODO(有新的版本需要更新)
	 * @return void 返回类型
	 */
	private void downLoadNewVersion() {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// The dialog is shown first so that AlertDialog installs its own content before the window
		// content is replaced with the custom layout.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_update_app);
		window.setWindowAnimations(R.style.dialogWindow);
		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		Button confrim = (Button) window.findViewById(R.id.btn_ok);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ToastUtils.show(context, "取消更新");
			}
		});

		confrim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ToastUtils.show(context, "正在更新~");
				mUpdateAppProDialog.setTitle("正在下载");
				mUpdateAppProDialog.setMessage("请稍候...");
				downFile(updateAppUrl);
			}
		});
	}

	/**
	 * 
	 * @Title: downFile
	 * @Description: TODO(文件下载处理)
	 * @param url 下载地址
	 * @return void 返回类型
	 */
	private void downFile(final String url) {
		mUpdateAppProDialog.show();
		// The download runs on a plain thread. Everything after it is handed back through down(),
		// or through downFailed() when it fails.
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// getContentLength returns -1 when the server sends no length.
					long length = entity.getContentLength();
					mUpdateAppProDialog.setMax((int) length);
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {

						// Always writes to the same name, and FileOutputStream truncates the file,
						// so an earlier download is overwritten.
						File file = new File(Environment.getExternalStorageDirectory(), mAppName);
						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							// With an unknown length (-1), the progress bar stays at zero while
							// the bytes are still written.
							if (length > 0) {
								mUpdateAppProDialog.setProgress(count);
							}
						}
						is.close();

					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// Runs only after the stream is closed, so update reads a complete file.
					down();

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					downFailed();
				} catch (IOException e) {
					e.printStackTrace();
					downFailed();
				}

			}

		}.start();
	}

	/**
	 * On the handler's thread, it closes the progress dialog and then runs the signature check and
	 * the install.
	 */
	private void down() {
		mUpdateHandler.post(new Runnable() {
			public void run() {
				mUpdateAppProDialog.cancel();
				update();
			}
		});
	}

	/**
	 * Posts to the handler thread to close the progress dialog when the download failed.
	 */
	private void downFailed() {
		mUpdateHandler.post(new Runnable() {
			public void run() {
				mUpdateAppProDialog.cancel();
				ToastUtils.show(context, "下载失败");
			}
		});
	}

	void update() {
		File apkFile = new File(Environment.getExternalStorageDirectory(), mAppName);
		// Stops before any installer is launched if the archive fails the package or signature
		// check.
		if (!isSignedLikeInstalledApp(apkFile)) {
			LogUtils.e("安装包签名校验失败");
			ToastUtils.show(context, "安装包校验失败");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type is what routes this view intent to the system package
		// installer.
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Returns true only when the archive parses, carries at least one signature, names this app's
	 * own package, and has a signature array equal to the installed app's. Any lookup failure
	 * yields false.
	 */
	private boolean isSignedLikeInstalledApp(File apkFile) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the arrays element by element in order, so the archive must
			// carry the same certificates in the same sequence.
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.e("" + e);
			return false;
		}
	}

}
