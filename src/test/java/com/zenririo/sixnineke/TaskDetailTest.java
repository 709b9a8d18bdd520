/*
 * Tests the task detail screen on top of the account, wifi, detail and install helpers of
 * TaskTestBase. doTask takes a task and waits for the status to read 进行中; the button label then
 * decides what is started. 下载 or 继续下载 start DownloadService with the task_detail extra, 安装 starts
 * an ACTION_VIEW for the saved APK plus DoTaskService, and 开始任务 starts only DoTaskService with
 * package_installed true. A download is run by building DownloadService by hand from the intent
 * the screen started. APKs sit at 69k/<name>.apk on external storage, with a .tmp file beside them
 * while partial.
 */
package com.zenririo.sixnineke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenririo.sixnineke.activity.TaskDetailActivity;
import com.zenririo.sixnineke.entity.TaskDetailInfo;
import com.zenririo.sixnineke.service.DoTaskService;
import com.zenririo.sixnineke.service.DownloadService;
import com.zenririo.sixnineke.service.ScanAppService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class TaskDetailTest extends TaskTestBase {

	/** Taps "do task"; the task is taken and the detail reloads. */
	void doTask(TaskDetailActivity screen) throws InterruptedException {
		tap(screen.findViewById(R.id.bt_do_task));
		waitFor(() -> "进行中".equals(text(screen, R.id.tv_status1)));
	}

	/**
	 * Builds the APK path every test here checks, e.g. 69k/晴雨天气.apk under external storage.
	 */
	static File apk(String name) {
		return new File(Environment.getExternalStorageDirectory(), "69k/" + name + ".apk");
	}

	/**
	 * Asserts and returns the next started service; if none was started, getComponent throws a
	 * NullPointerException.
	 */
	Intent nextService(Class<?> type) {
		Intent next = shadowOf(app).getNextStartedService();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void detailShowsTheTaskAndDoTaskTakesItAndDownloadsOnWifi() throws Exception {
		account();
		wifi();
		TaskDetailActivity screen = detail("3", "晴雨天气");
		assertEquals("(5.1M)", text(screen, R.id.tv_size));
		TextView info = screen.findViewById(R.id.tv_info);
		assertEquals("试用2分钟，次日再打开一次", info.getText().toString());
		assertEquals(0xff3366cc, info.getCurrentTextColor());
		assertEquals("安装并试用2分钟", text(screen, R.id.tv_detail1));
		assertEquals("2.50", text(screen, R.id.tv_money1));
		assertEquals("未领取", text(screen, R.id.tv_status1));
		assertEquals("1.50", text(screen, R.id.tv_money2));
		ImageView image = screen.findViewById(R.id.iv_image);
		waitFor(() -> image.getDrawable() != null);

		TextView content = screen.findViewById(R.id.tv_content);
		tap(screen.findViewById(R.id.tv_show_more));
		assertEquals("收起", text(screen, R.id.tv_show_more));
		// Expanding lifts the line limit to Integer.MAX_VALUE and collapsing restores 3, with the
		// toggle label changing each time.
		assertEquals(Integer.MAX_VALUE, content.getMaxLines());
		tap(screen.findViewById(R.id.tv_show_more));
		assertEquals("展开", text(screen, R.id.tv_show_more));
		assertEquals(3, content.getMaxLines());

		assertEquals("下载", text(screen, R.id.bt_do_task));
		doTask(screen);
		TaskDetailInfo.TaskDetail sent = (TaskDetailInfo.TaskDetail) nextService(DownloadService.class)
				.getSerializableExtra("task_detail");
		assertEquals("3", sent.getTaskId());
	}

	@Test
	public void downloadSavesTheApkShowingProgressThenInstallsItAndStartsTheTask() throws Exception {
		// Marks external storage as mounted so the download has somewhere to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		account();
		wifi();
		TaskDetailActivity screen = detail("3", "晴雨天气");
		doTask(screen);
		List<String> shown = new ArrayList<>();
		((Button) screen.findViewById(R.id.bt_do_task)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				shown.add(s.toString());
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// Runs the service from the intent the screen started, with no flags and start id 1.
		Robolectric.buildService(DownloadService.class, nextService(DownloadService.class)).create().startCommand(0, 1);

		waitFor(() -> "安装".equals(text(screen, R.id.bt_do_task)));
		assertTrue(shown.contains("下载中：100%"));
		File apk = apk("晴雨天气");
		// Files.mismatch returns -1 only when both files are equal byte for byte, so the saved APK
		// must match the file under stubs/backend/files/apks.
		assertEquals(-1L, Files.mismatch(apk.toPath(), new File("stubs/backend/files/apks/com.example.weather.apk").toPath()));
		assertFalse(new File(apk + ".tmp").exists());
		Intent installer = nextStarted();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(apk.getPath(), installer.getData().getPath());
		Intent task = nextService(DoTaskService.class);
		// A freshly downloaded APK is reported as not yet installed.
		assertFalse(task.getBooleanExtra("package_installed", true));
	}

	@Test
	public void aFailedDownloadSetsTheButtonBackToContinue() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		account();
		wifi();
		// A partial file of 1 MiB (1 << 20 = 1048576 bytes) makes the screen offer 继续下载 before
		// anything is taken.
		File tmp = new File(apk("晴雨天气") + ".tmp");
		tmp.getParentFile().mkdirs();
		Files.write(tmp.toPath(), new byte[1 << 20]);
		TaskDetailActivity screen = detail("3", "晴雨天气");
		Button button = screen.findViewById(R.id.bt_do_task);
		assertEquals("继续下载", button.getText().toString());
		doTask(screen);
		Robolectric.buildService(DownloadService.class, nextService(DownloadService.class)).create().startCommand(0, 1);
		// Waits for a broadcast with download_type 0; the default of 9 keeps broadcasts that lack
		// the extra from matching.
		waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getIntExtra("download_type", 9) == 0));
		// After the failure the button is clickable again with its label back, no APK exists, and
		// no installer was started.
		assertTrue(button.isClickable());
		assertEquals("继续下载", button.getText().toString());
		assertFalse(apk("晴雨天气").exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void anUnknownTaskShowsTheBackendsReason() throws Exception {
		// Task id 99 is unknown, and the toast shows the reason text the backend sends.
		open(TaskDetailActivity.class, new Intent().putExtra("task_id", "99"));
		waitFor(() -> "任务不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void onMobileDataTheWifiDialogAsksFirst() throws Exception {
		account();
		TaskDetailActivity screen = detail("3", "晴雨天气");
		// Without wifi(), a tap shows a dialog first; the task is still taken while the dialog is
		// up, but no service starts until OK.
		tap(screen.findViewById(R.id.bt_do_task));
		Dialog ask = ShadowDialog.getLatestDialog();
		waitFor(() -> "进行中".equals(text(screen, R.id.tv_status1)));
		assertTrue(ask.isShowing());
		assertNull(shadowOf(app).getNextStartedService());
		tap(ask.findViewById(R.id.btn_ok));
		nextService(DownloadService.class);

		// A second tap shows the dialog again; cancel closes it, finishes the screen and starts
		// nothing.
		tap(screen.findViewById(R.id.bt_do_task));
		Dialog again = ShadowDialog.getLatestDialog();
		tap(again.findViewById(R.id.btn_cancel));
		assertFalse(again.isShowing());
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void leavingBeforeTheReloadAnswersDoesNotCrash() throws Exception {
		account();
		ActivityController<TaskDetailActivity> controller = Robolectric.buildActivity(TaskDetailActivity.class,
				new Intent().putExtra("task_id", "3")).setup();
		TaskDetailActivity screen = controller.get();
		waitFor(() -> "晴雨天气".equals(text(screen, R.id.tv_name)));
		tap(screen.findViewById(R.id.bt_do_task));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
		// Destroys the screen while the reload is still pending, then waits until the answer has
		// updated the status text, so a crash in that late update would surface here.
		controller.pause().stop().destroy();
		waitFor(() -> "进行中".equals(text(screen, R.id.tv_status1)));
	}

	@Test
	public void aDownloadedApkIsInstalledAndAnInstalledAppStartsTheTaskAtOnce() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		account();
		apk("口袋阅读").getParentFile().mkdirs();
		// A one-byte file at the APK path is enough for the screen to offer 安装.
		Files.write(apk("口袋阅读").toPath(), new byte[] {1});
		TaskDetailActivity reader = detail("4", "口袋阅读");
		assertEquals("安装", text(reader, R.id.bt_do_task));
		doTask(reader);
		assertEquals(apk("口袋阅读").getPath(), nextStarted().getData().getPath());
		assertFalse(nextService(DoTaskService.class).getBooleanExtra("package_installed", true));

		// With the package installed, the weather task offers 开始任务 and starts DoTaskService with
		// package_installed true, and no installer starts.
		install("com.example.weather");
		ScanAppService.getPkgUsageStats();
		TaskDetailActivity weather = detail("3", "晴雨天气");
		assertEquals("开始任务", text(weather, R.id.bt_do_task));
		doTask(weather);
		assertTrue(nextService(DoTaskService.class).getBooleanExtra("package_installed", false));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
