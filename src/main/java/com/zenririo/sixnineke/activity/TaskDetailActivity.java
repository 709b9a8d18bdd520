/*
 * Shows one task's detail and steers the user through downloading, installing and running the
 * task's app. onResume fetches the detail with operation code 116 each time; on success
 * refreshView fills the views, sets isGotTask, calls checkAppState to choose the button mode and
 * re-registers a receiver for download progress broadcasts. appState ties these together: 0 starts
 * or continues a download through DownloadService, 1 installs the local APK and starts
 * DoTaskService, 2 starts DoTaskService for an installed app. The receiver moves appState to 1
 * when a download finishes, and a first click on an untaken task also sends a status update (code
 * 117) whose success re-fetches the detail.
 */
package com.zenririo.sixnineke.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.entity.TaskDetailInfo;
import com.zenririo.sixnineke.entity.TaskInfo;
import com.zenririo.sixnineke.request.AppManager;
import com.zenririo.sixnineke.request.BasicRequestImpl;
import com.zenririo.sixnineke.request.DefaultRequestListener;
import com.zenririo.sixnineke.service.DoTaskService;
import com.zenririo.sixnineke.service.DownloadService;
import com.zenririo.sixnineke.util.NetworkUtil;
import com.zenririo.sixnineke.util.PackageUtil;
import com.zenririo.sixnineke.util.PreferencesUtils;
import com.zenririo.sixnineke.util.ToastUtils;
import com.zenririo.sixnineke.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.List;

/**
 * 任务的详情界面
 * 
 */
@ContentView(R.layout.activity_task_detail)
public class TaskDetailActivity extends BaseActivity {

	@ViewInject(R.id.iv_image)
	private ImageView ivImage;

	@ViewInject(R.id.tv_name)
	private TextView tvName;

	@ViewInject(R.id.tv_size)
	private TextView tvSize;

	@ViewInject(R.id.tv_info)
	private TextView tvInfo;

	@ViewInject(R.id.tv_content)
	private TextView tvContent;

	@ViewInject(R.id.tv_detail1)
	private TextView tvDetail1;

	@ViewInject(R.id.tv_detail2)
	private TextView tvDetail2;

	@ViewInject(R.id.tv_detail3)
	private TextView tvDetail3;

	@ViewInject(R.id.tv_money1)
	private TextView tvMoney1;

	@ViewInject(R.id.tv_money2)
	private TextView tvMoney2;

	@ViewInject(R.id.tv_money3)
	private TextView tvMoney3;

	@ViewInject(R.id.tv_status1)
	private TextView tvStatus1;

	@ViewInject(R.id.tv_status2)
	private TextView tvStatus2;

	@ViewInject(R.id.tv_status3)
	private TextView tvStatus3;

	@ViewInject(R.id.bt_do_task)
	private Button btDoTask;

	@ViewInject(R.id.tv_show_more)
	private TextView tvShowMore;

	/**
	 * Null until the first successful detail response; the click handler and the receiver both
	 * read its name and ids.
	 */
	private TaskDetailInfo.TaskDetail detail;

	/**
	 * 是否接过任务
	 */
	private boolean isGotTask;

	private String taskId;
	private String phoneNumber;

	/**
	 * 记录应用信息是否是展开状态，1：收起，2：展开
	 */
	private int appInfoState = 1;

	/**
	 * 0:表示未下载完成，显示的是下载或者继续下载
	 * 1：表示当前apk已经下载完成，直接进行安装
	 * 2:表示当前应用已经安装，直接进行任务
	 */
	private int appState = 1;
	
	/**
	 * 如果存在本地，记录安装包存放的路径
	 */
	private String apkDownFile;

	/**
	 * Kept so it can be unregistered before a new one is registered and again in onDestroy.
	 */
	private ReceiveBroadCast receiveDownloading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		// Without an intent there is no task id, so the screen closes at once.
		if (Util.isEmpty(getIntent())) {
			finish();
		} else {
			taskId = getIntent().getStringExtra("task_id");
			phoneNumber = PreferencesUtils.getString(getApplicationContext(),
					"phone_number");
			addTitleView(R.string.task_detail);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Covers an intent that had no task_id extra, since the detail request needs it.
		if (Util.isEmpty(taskId)) {
			finish();
		} else {
			// Requesting on every resume refreshes statuses and the button mode after the user
			// returns from an install or from the task itself.
			sendTaskDetailRequest(phoneNumber, taskId);
		}
	}

	/**
	 * 刷新界面显示
	 */
	private void refreshView() {
		if (detail != null) {
			// Max width and height of 0 ask Volley not to scale the image, and RGB_565 decodes at
			// two bytes per pixel; on error the view keeps its previous image.
			ImageRequest imageRequest = new ImageRequest(detail.getImageUrl(),
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							ivImage.setImageBitmap(response);
						}
					}, 0, 0, Bitmap.Config.RGB_565,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});

			AppManager.getInstance().getRequestQuene().add(imageRequest);
			tvName.setText(detail.getName());
			tvSize.setText("(" + detail.getAppSize() + ")");
			tvContent.setText(detail.getContext());
			tvInfo.setText(Html.fromHtml(detail.getInfo()));
			// Trimming lets a value such as " #FF0000 " parse as "#FF0000".
			tvInfo.setTextColor(Color.parseColor(detail.getDescColor().trim()));
			tvDetail1.setText(detail.getTaskDetail1());
			tvMoney1.setText(detail.getMoney1());
			setStatus(tvStatus1, detail.getStatus1());
			// Only the DEFAULT status counts as not taken; any other value, including an unknown
			// one, marks the task as taken, so onClick sends no status update.
			if (TaskInfo.Status.DEFAULT.equals(detail.getStatus1())) {
				isGotTask = false;
			} else {
				isGotTask = true;
			}
			// When subTaskId is "-1" the second and third rows are left as they were.
			if (!"-1".equals(detail.getSubTaskId())) {
				tvDetail2.setText(detail.getTaskDetail2());
				tvDetail3.setText(detail.getTaskDetail3());
				tvMoney2.setText(detail.getMoney2());
				tvMoney3.setText(detail.getMoney3());
				setStatus(tvStatus2, detail.getStatus2());
				setStatus(tvStatus3, detail.getStatus3());
			}
			
			// 判断当前应用是否已经安装
			checkAppState();
			// 接收下载服务发送的进度通知
			if (receiveDownloading != null) {
				// refreshView runs on every detail response, so the previous receiver is removed
				// first; otherwise each resume would add another receiver for the same broadcast.
				unregisterReceiver(receiveDownloading);
			}
			receiveDownloading = new ReceiveBroadCast();
			IntentFilter filter = new IntentFilter();
			filter.addAction("action_downloading");
			registerReceiver(receiveDownloading, filter);
		}
	}

	/**
	 * 根据已安装应用和本地安装包确定任务按钮的状态
	 */
	private void checkAppState() {
		// 2.1判断应用程序列表是否有当前的应用程序
		List<PackageUtil.AppInfo> appList = BaseApplication.appList;
		// With no app list the task is treated as not installed and only the local file checks
		// below decide the mode.
		if (Util.isListEmpty(appList)) {
			appState = 1;
		} else {
			// 重新判断，上次的结果可能已过时
			appState = 1;
			for (PackageUtil.AppInfo app : appList) {
				// An installed package whose name equals the task's urlScheme means the app is
				// present, giving mode 2.
				if (app.packageName.equals(detail.getUrlScheme())) {
					appState = 2;
					btDoTask.setText(R.string.task_begin);
					break;
				}
			}
		}
		
		// 2.2判断当前apk是否已经下载安装(判断当前的apk安装包是否已经存在,并且是完整的)
		
		if (appState == 1) {
			apkDownFile = getDownloadFile(detail.name);
			File installFile = new File(apkDownFile);
			File tmpFile = new File(apkDownFile + ".tmp");
			if (installFile.exists() && !installFile.isDirectory()
					&& installFile.isFile()) {
				appState = 1;
				btDoTask.setText(R.string.task_install);
			} else if (tmpFile.exists() && !tmpFile.isDirectory()
					&& tmpFile.isFile()) {
				appState = 0;
				btDoTask.setText(R.string.task_download_continu);
			} else {
				appState = 0;
				btDoTask.setText(R.string.task_download_start);
			}
		}
	}
	
	/**
	 * 根据当前的应用程序名，获取本地路径信息
	 * @param name
	 * @return
	 */
	private String getDownloadFile(String name) {
		// External storage is used when mounted; otherwise the app's private files directory.
		String state = Environment.getExternalStorageState();
		String baseApkDir;
		//判断是否有外部存储空间
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			baseApkDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		}else{
			// 没有外部存储时使用应用私有目录
			baseApkDir = BaseApplication.appContext.getFilesDir().getAbsolutePath();
		}
		// For name "Foo" with mounted storage this yields <external root>/69k/Foo.apk, and
		// checkAppState appends ".tmp" for the partial file.
		String file = baseApkDir + File.separator + "69k" + File.separator
				+ name + ".apk";
		return file;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// 更新任务状态
	private void sendUpdateTasKStatusRequest(final String phoneNumber,
			final String taskId, final String subTaskId, final String status) {
		// A fresh request object per call; it is not kept, so onDestroy does not cancel it.
		BasicRequestImpl requestDao = new BasicRequestImpl();
		requestDao.updateTaskStatus(117,
				phoneNumber, taskId, subTaskId, status,
				new DefaultRequestListener<com.zenririo.sixnineke.request.Response>() {
					@Override
					public void onRequestSuccess(int operationCode,
							com.zenririo.sixnineke.request.Response response) {
						LogUtils.e("response success" + System.currentTimeMillis());
						if (response != null) {
							// Only return code "1" re-fetches the detail, which updates the status
							// rows and isGotTask so the update is not sent again.
							if ("1".equals(response.getReturnCode())) {
								sendTaskDetailRequest(phoneNumber, taskId);
							}
						}
					}

					@Override
					public void onRequestFailure(int operationCode,
							com.zenririo.sixnineke.request.Response object) {
						LogUtils.d("onRequestFailure返回内容:" + object.toString());
					}
				});
	}

	private void sendTaskDetailRequest(final String phoneNumber,
			final String taskId) {
		// The dialog is closed on the no-data path, after a successful refresh and on failure.
		showProgressDialog("任务加载中...", true);
		BasicRequestImpl requestDao = new BasicRequestImpl();
		requestDao.getTaskDetail(116,
				phoneNumber, taskId, new DefaultRequestListener<TaskDetailInfo>() {
					@Override
					public void onRequestSuccess(int operationCode,
							TaskDetailInfo response) {
						LogUtils.e("response success");
						if (response != null) {
							// Missing data means the server refused; its result text is shown and
							// the current detail and views are kept.
							if (response.getData() == null) {
								// 给出失败信息的提示
								ToastUtils.show(TaskDetailActivity.this,
										response.getResult());
								dismissProgressDialog();
								return;
							}
							detail = response.getData();
							LogUtils.e("颜色值" + detail.getDescColor());
							refreshView();
							dismissProgressDialog();
						}
					}
					@Override
					public void onRequestFailure(int operationCode,
							com.zenririo.sixnineke.request.Response object) {
						LogUtils.d("onRequestFailure返回内容:" + object.toString());
						dismissProgressDialog();
					}
				});
	}

	// 设置状态的显示
	private void setStatus(TextView tv, String status) {
		// A status matching none of the three values leaves the text view unchanged.
		if (TaskInfo.Status.DEFAULT.equals(status)) {
			tv.setText(R.string.task_ungot);
			tv.setTextColor(Color.RED);
		} else if (TaskInfo.Status.WAIT_FINISH.equals(status)) {
			tv.setText(R.string.task_doing);
			tv.setTextColor(Color.RED);
		} else if (TaskInfo.Status.FINISHED.equals(status)) {
			tv.setText(R.string.task_finish);
			tv.setTextColor(Color.GREEN);
		}
	}

	@Override
	protected void onDestroy() {
		// Nulled after unregistering so the reference does not point at a receiver that is no
		// longer registered.
		if (receiveDownloading != null) {
			unregisterReceiver(receiveDownloading);
			receiveDownloading = null;
		}
		super.onDestroy();
	}

	@OnClick({ R.id.tv_show_more, R.id.bt_do_task })
	public void onClick(View v) {
		if (Util.isFastDoubleClick()) {
			return;
		}
		if (v == null) {
			LogUtils.e("TaskDetailActivity's onClick is null");
			return;
		}
		switch (v.getId()) {
		// 执行任务
		case R.id.bt_do_task:
			// The toast is shown before the detail check, so it appears even when nothing happens
			// next.
			ToastUtils.show(this, "正在执行，请稍等~");
			if (detail == null) {
				LogUtils.e("detail is null");
				return;
			}
			// With no stored phone number the device IMEI is used as the user id for the status
			// update.
			if ("".equals(phoneNumber) || phoneNumber == null) {
				phoneNumber = Util.getIMEI();
			}

			try {
				// 更新接取任务状态
				if (!isGotTask && !Util.isEmpty(phoneNumber)
						&& !Util.isEmpty(taskId) && !Util.isEmpty(detail.subTaskId)) {
					sendUpdateTasKStatusRequest(phoneNumber, taskId,
							detail.subTaskId, TaskInfo.Status.WAIT_FINISH);
				}
				
				LogUtils.e("appstate= " + appState);
				//1.应用已被安装
				if (appState == 2) {
					  Intent iStartTask = new Intent(this,
					  DoTaskService.class);
					  iStartTask.putExtra("task_detail", detail);
					  
					  iStartTask.putExtra("package_installed", true);//表明当前应用已被安装
					  startService(iStartTask);
				}else if (appState == 0) {
					// Off Wi-Fi the user confirms first; on Wi-Fi the download starts directly.
					String netType = NetworkUtil.getNetWorkType(this);
					if(!"wifi".equals(netType)){
						dialogWifiDownload();
					}else {
						downLoadTask();
					}
				}else if (appState == 1) {
					//检查并安装应用
					PackageUtil.installDownloadApk(this, apkDownFile);
					//启动任务服务
					Intent iStartTask = new Intent(this,DoTaskService.class);
				    iStartTask.putExtra("package_installed", false);//表明当前应用未被安装
					iStartTask.putExtra("task_detail", detail);
					startService(iStartTask);
				}
				
			}catch (Exception e) {
				// Any exception in these steps is logged and the click ends without a message to
				// the user.
				LogUtils.e("TaskDetailActivity's do_task has been wrong!==" + e);
				return;
			}
			break;

		// 是否显示更多信息
		case R.id.tv_show_more:
			try {
				// Toggles between a three-line preview (state 1) and unlimited lines (state 2),
				// with the link text flipped to match.
				if (appInfoState == 2) {
					tvContent.setMaxLines(3);
					tvContent.requestLayout();
					tvShowMore.setText(R.string.task_open_info);
					appInfoState = 1;
				} else if (appInfoState == 1) {
					tvContent.setMaxLines(Integer.MAX_VALUE);
					tvContent.requestLayout();
					tvShowMore.setText(R.string.task_close_info);
					appInfoState = 2;
				}
			}catch (Exception e) {
				LogUtils.e("TaskDetailActivity's show more has been wrong!==" + e);
				return;
			}
			
			break;
		default:
			break;
		}
	}

	private void dialogWifiDownload() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// The custom layout is set on the window after show(), because AlertDialog builds its own
		// content when first shown and would replace a layout set earlier.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_wifi_download);
		window.setWindowAnimations(R.style.dialogWindow);
		final Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		final Button confrim = (Button) window.findViewById(R.id.btn_ok);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Declining the download also closes the detail screen.
				finish();
			}
		});
		confrim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				downLoadTask();
			}

		});
	}

	private void downLoadTask() {
		// DownloadService receives the whole task detail; its progress comes back as
		// "action_downloading" broadcasts handled by ReceiveBroadCast.
		Intent iDownload = new Intent(this,
				DownloadService.class);
		iDownload.putExtra("task_detail", detail);
		// 开启下载服务
		startService(iDownload);
	}
	/**
	 * Updates the button from DownloadService broadcasts. download_type 0 shows "continue" and
	 * re-enables the button; 1 shows the progress, for example "45" appended with a percent sign,
	 * and disables taps; 2 shows "install" and sets appState to 1, so the next tap installs.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String taskName = intent.getStringExtra("download_name");
			// A containment test, so a download named "FooPro" also updates the screen for a task
			// named "Foo".
			if (taskName.contains(detail.name)) {
				int type = intent.getIntExtra("download_type", 0);
				if (type == 0) {
					btDoTask.setText(R.string.task_download_continu);
					btDoTask.setClickable(true);
				} else if (1 == type) {
					String progress = intent.getStringExtra("download_progress");
					btDoTask.setText(getString(R.string.task_downloading)
							+ progress + "%");
					LogUtils.e("下载任务——detail.name：" + detail.name
							+ ",progress:" + progress + "%");
					btDoTask.setClickable(false);
				} else if (2 == type) {
					btDoTask.setText(R.string.task_install);
					btDoTask.setClickable(true);
					appState = 1;
				}
			}
		}
	}
}
