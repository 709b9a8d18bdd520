package com.zenririo.sixnineke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenririo.sixnineke.activity.NavigationActivity;
import com.zenririo.sixnineke.service.DoTaskService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.function.BooleanSupplier;

/** These run in real time: the service checks the foreground app every 10 s. */
public class DoTaskTest extends TaskTestBase {

	/**
	 * Makes pkg the top activity of the only running task, so it looks like the app in front.
	 */
	void foreground(String pkg) {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));
	}

	/** Taps "do task" on the beginner task, whose app is installed, and starts the service it asks for. */
	DoTaskService doBeginnerTask() throws Exception {
		tap(detail("1", "新手任务").findViewById(R.id.bt_do_task));
		// The service intent started by the tap, which must say that the task's app is installed.
		Intent task = shadowOf(app).getNextStartedService();
		assertTrue(task.getBooleanExtra("package_installed", false));
		// Robolectric does not start services itself, so create and startCommand run the service's
		// start path directly.
		return Robolectric.buildService(DoTaskService.class, task).create().startCommand(0, 1).get();
	}

	/**
	 * Unlike waitFor, this does not advance the looper clock; it waits in wall time and fails by
	 * assertion once the limit passes.
	 */
	void waitReal(int seconds, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!done.getAsBoolean()) {
			assertTrue("not reached in time", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	@Test
	public void theAppUsedForItsMinuteIsPaidAndTheHomeBalanceGrows() throws Exception {
		account();
		install("com.example.starter");
		NavigationActivity home = home();
		TextView balance = home.findViewById(R.id.tv_account_balance);
		waitFor(() -> "0.00".equals(balance.getText().toString()));
		foreground("com.example.starter");
		doBeginnerTask();
		WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		// An overlay window holding an OK button has been added through the WindowManager.
		assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().stream().anyMatch(v -> v.findViewById(R.id.btn_ok) != null));
		// The task's own app is launched.
		assertEquals(new ComponentName("com.example.starter", "com.example.starter.Main"), nextStarted().getComponent());

		waitReal(90, () -> app.getString(R.string.task_success).equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> "1.00".equals(balance.getText().toString()));
	}

	@Test
	public void withNoAppInFrontTheTaskFails() throws Exception {
		account();
		install("com.example.starter");
		home();
		doBeginnerTask();
		// No running task is set, so no app is ever seen in front.
		waitReal(45, () -> app.getString(R.string.task_fail).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void leavingTheAppThreeTimesFailsTheTaskAndPaysNothing() throws Exception {
		account();
		install("com.example.starter");
		home();
		// The app in front is this app rather than the task's app, so the task's app is never seen
		// in use.
		foreground(app.getPackageName());
		doBeginnerTask();
		waitReal(45, () -> app.getString(R.string.task_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(post("/ForApp/AccountCenter", "userName", PHONE).contains("\"money\":\"0.00\""));
	}
}
