/*
 * Runs a task on a background thread: it opens the task's target app, checks every ten seconds
 * whether that app is in the foreground, and reports the task as waiting for audit once the
 * required minutes have passed. It is started with an Intent carrying a serialized TaskDetail and
 * a package_installed flag. When the flag is false, openApp waits for the user to bring the app to
 * the foreground instead of launching it. A 1×1 overlay window is added in onCreate and removed in
 * onDestroy, and the worker thread stops the service when it ends.
 */
package com.zenririo.sixnineke.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.entity.TaskDetailInfo;
import com.zenririo.sixnineke.entity.TaskInfo;
import com.zenririo.sixnineke.event.Event;
import com.zenririo.sixnineke.request.BasicRequestImpl;
import com.zenririo.sixnineke.request.DefaultRequestListener;
import com.zenririo.sixnineke.request.Response;
import com.zenririo.sixnineke.util.PreferencesUtils;
import com.zenririo.sixnineke.util.StringUtil;
import com.zenririo.sixnineke.util.ToastUtils;
import com.zenririo.sixnineke.util.Util;
import com.lidroid.xutils.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 做任务Service
 */
public class DoTaskService extends Service {

	// 创建浮动窗口设置布局参数的对象
	WindowManager.LayoutParams wmParams;
	// 浮动窗口布局
	LinearLayout mFloatLayout;
	WindowManager mWindowManager;
	// 按钮
	private Button mConfrim, mCancel;
	/**
	 * Bounds the wait in openApp: the loop steps by 5 and sleeps 5 seconds per step, so 7200 / 5 =
	 * 1440 polls, about two hours.
	 */
	private int installing = 3600 * 2;
	/**
	 * Set from the Intent on each start; the worker thread may then set it to true in openApp
	 * before it reads it again.
	 */
	private boolean packageInstalled;
	private TaskDetailInfo.TaskDetail detail;
	private String packageName;
	private PackageManager pm;
	/**
	 * Required foreground time in seconds.
	 */
	private int limitTime;
	private Handler handler;
    private String phoneNumber = "";

	@Override
	public void onCreate() {
		super.onCreate();
		pm = getPackageManager();
		// The overlay is 1×1; the later measure call sizes the layout but does not change
		// wmParams, so the window stays 1×1.
		createFloatView(1, 1);
	}

	private void createFloatView(int width, int height) {
        LogUtils.e("悬浮窗已启动");
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
		// 设置window type
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		// 设置图片格式，效果为背景透明
		wmParams.format = PixelFormat.RGBA_8888;
		// 设置Window flag
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.CENTER;
		// 设置悬浮窗口长宽数据
		wmParams.width = width;
		wmParams.height = height;
		// 使用Application上下文加载悬浮窗布局
		mFloatLayout = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout.dialog_task_finished, null);
		mWindowManager.addView(mFloatLayout, wmParams);
        // 绑定按钮
        mCancel = (Button) mFloatLayout.findViewById(R.id.btn_cancel);
        mConfrim = (Button) mFloatLayout.findViewById(R.id.btn_ok);
        // 自动测算悬浮窗口数据
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null Intent arrives when the system restarts the service. It shows a toast and returns
		// without starting any work.
		if (intent == null) {
            LogUtils.e("DoTaskService 的onStartCommand中Intent为null");
			ToastUtils.show(this, "剩余内存太少，资源已被系统回收");
            return START_STICKY_COMPATIBILITY;
		}
		
		// 获取phoneNumber
        phoneNumber = PreferencesUtils.getString(getApplicationContext(), "phone_number");
        // When no phone number is stored, the device IMEI is used as the account for the status
        // update.
        if ("".equals(phoneNumber)||phoneNumber==null){
            phoneNumber = Util.getIMEI();
            LogUtils.e("做任务状态中，账号为："+phoneNumber);
        }
        packageInstalled = intent.getBooleanExtra("package_installed", false);
        detail = (TaskDetailInfo.TaskDetail) intent.getSerializableExtra("task_detail");
        packageName = detail.getUrlScheme();
        // usingTime is in minutes and must parse as an integer; for example, "5" gives 300
        // seconds.
        limitTime = Integer.parseInt(detail.getUsingTime()) * 60;
		// With no package to watch, the service stops before any thread starts.
		if (StringUtil.isEmpty(packageName) || StringUtil.isBlank(packageName)) {
			stopSelf();
            return START_STICKY_COMPATIBILITY;
		}
		
		// The work sleeps for minutes, so it runs on its own thread rather than the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 一步打开，检测app运行
				try {
					// If the package is not installed, the exception is only logged, and the
					// timing below still runs when packageInstalled is true.
					openApp();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// 如果安装注册成功，判断运行时间,并启动计时判断是否完成
				if (packageInstalled) {
					// 限制的做任务时间
					int time = 0;
					// 记录断开的次数
					int disConnCount = 0;
					LogUtils.e("需要做" + limitTime + "秒任务");
					// Each pass sleeps 10 s and then adds 10, so a 300 s limit takes 30 passes.
					// Time counts elapsed passes, and only the checks that find the app not in the
					// foreground are tallied.
					while (time < limitTime) {
						LogUtils.e("做任务时间走了" + time + "秒");
						try {
							Thread.sleep(10000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						time += 10;
						if (!isOpen()) {
							disConnCount++;
							LogUtils.e("中断次数 = " + disConnCount);
							// Misses add up over the whole task, whether or not they come in a
							// row; the third one ends the task early.
							if (disConnCount == 3)
								break;
						}
					}

					// time stays below limitTime only after an early break. For example, with a
					// 300 s limit, a break at 90 s shows the failure toast.
					if (time < limitTime) {
						showToast(R.string.task_fail);
					} else {
						sendUpdateTasKStatusRequest(phoneNumber,
								detail.getTaskId(), detail.getSubTaskId(), TaskInfo.Status.WAIT_AUDIT);
					}
				}
				// This also runs when openApp never saw the app open, in which case no timing took
				// place.
				DoTaskService.this.stopSelf();
			}
		}).start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mFloatLayout != null) {
			// 移除悬浮窗口
			mWindowManager.removeView(mFloatLayout);
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void openApp() throws PackageManager.NameNotFoundException {
		if (packageInstalled) {
			// Throws NameNotFoundException when the package is absent. Otherwise it looks up that
			// package's launcher activities.
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(pi.packageName);

			List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);

			// Takes the first launcher activity. If there is none, nothing is started.
			ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
			if (ri != null) {
				// packageName is replaced with the resolved package, which isOpen later compares
				// against.
				packageName = ri.activityInfo.packageName;
				String className = ri.activityInfo.name;
				// 说明：
				// Intent.FLAG_ACTIVITY_NEW_TASK ：创建一个新Task
				// Intent.CATEGORY_LAUNCHER ： 设置一个类别
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// NEW_TASK is needed to start an activity from a Service context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// ComponentName 的第一个参数是包名，第二个参数是要打开的Activity类名
				ComponentName cn = new ComponentName(packageName, className);
				intent.setComponent(cn);
				// 执行意图！
				startActivity(intent);
			}
		} else {
			// 如果未安装，则等待该应用被打开
			for (int i = 0; i < installing; i += 5) {
				if (isOpen()) {
					packageInstalled = true;
					break;
				}
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 判断某个应用时候在前台工作。 当传过来的包名和判断的包的名一致时候，则说明该应用正在前台工作。
	 * 
	 * @return 当该应用正在运行是返回true 没有运行是返回false
	 */
	@SuppressWarnings("deprecation")
	private boolean isOpen() {
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		// The first in the list of RunningTasks is always the foreground task; none means no app.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks.isEmpty()) {
			return false;
		}
		ActivityManager.RunningTaskInfo foregroundTaskInfo = tasks.get(0);

		ComponentName cn = foregroundTaskInfo.topActivity;
		String currentPackageName = cn.getPackageName();

		// The app counts as open only when the package of the top task's top activity equals
		// packageName.
		if (currentPackageName.equals(packageName))
			return true;// 在前台运行
		else
			return false;
	}

	/**
	 * 更新任务状态
	 * 
	 * @param phoneNumber
	 *            我的手机号码
	 * @param taskId
	 *            任务ID
	 * @param subTaskId
	 *            子任务ID
	 * @param status
	 *            任务状态
	 */
	private void sendUpdateTasKStatusRequest(String phoneNumber, String taskId, String subTaskId, String status) {
        LogUtils.e("已经进入sendUpdateTasKStatusRequest"+"   phoneNumber："+phoneNumber+",taskId:"+taskId+",subTaskId:"+subTaskId+",status:"+status);
		BasicRequestImpl sendUpdateTasKStatusRequest = new BasicRequestImpl();
		sendUpdateTasKStatusRequest.updateTaskStatus(117, phoneNumber, taskId, subTaskId, status,
				new DefaultRequestListener<Response>() {
					@Override
					public void onRequestSuccess(int operationCode, Response response) {
                        LogUtils.e("response success"+System.currentTimeMillis());
                        if(response != null ){
                            LogUtils.e("更新任务状态——返回码："+response.getReturnCode()+",返回码对应信息:"+response.getResult());
                            // Only return code "1" counts as success: it posts an Event carrying
                            // "1" and shows the success toast. Other codes are only logged.
                            if("1".equals(response.getReturnCode())){
                                EventBus.getDefault().post(new Event<String>("1"));
                                showToast(R.string.task_success);
                                LogUtils.e("任务完成~");
                            }
                        }else{
                            LogUtils.e("更新任务状态response为"+response);
                        }
					}

					@Override
					public void onRequestFailure(int operationCode, Response response) {
                        LogUtils.e("onRequestFailure返回内容:"+response.toString());
					}
				});
	}


    private void showToast(final int res){
        // Toasts must run on the main looper, while callers here run on the worker thread, so each
        // call posts to a new main-thread Handler.
        handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
            ToastUtils.show(getApplicationContext(),res);
            }
        });
    }
}
