/*
 * Drives the task-list screens end to end under Robolectric. Each test sets up an account and
 * installed apps through TaskTestBase, opens a screen from an intent, waits for the asynchronous
 * load with waitFor, and reads the rows that rows() builds from the list adapter. Tasks are moved
 * on the server with task(id, status) before a screen loads or reloads, so the order within a test
 * matters: first the account, then the server changes, then opening or refreshing the screen.
 * Which tasks are listed depends on the apps that install() puts on the shadow package manager.
 */
package com.zenririo.sixnineke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenririo.sixnineke.activity.BaseApplication;
import com.zenririo.sixnineke.activity.NavigationActivity;
import com.zenririo.sixnineke.activity.NoobBigGiftActivity;
import com.zenririo.sixnineke.activity.TaskDetailActivity;
import com.zenririo.sixnineke.activity.TaskFinishedListActivity;
import com.zenririo.sixnineke.activity.TaskListActivity;
import com.zenririo.sixnineke.request.AppManager;
import com.zenririo.sixnineke.service.ScanAppService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

public class TaskListTest extends TaskTestBase {

	@Test
	public void homeTabListsTheTasksButThoseWhoseAppIsInstalledAndARowOpensItsDetail() throws Exception {
		account();
		install("com.example.notepad");
		// The home screen's self-task entry starts TaskListActivity. The started intent is then
		// passed to open, so the list screen gets the same extras.
		tap(home().findViewById(R.id.llyt_self));
		Intent next = nextStarted();
		assertEquals(TaskListActivity.class.getName(), next.getComponent().getClassName());

		View[] rows = rows(open(TaskListActivity.class, next).findViewById(R.id.lv_tasks));
		// Three rows means the adapter count is 4, because rows() takes positions 1 to count - 1.
		// So rows[0] is adapter position 1, and its name layout is hidden.
		assertEquals(3, rows.length);
		assertEquals(View.GONE, rows[0].findViewById(R.id.task_name_layout).getVisibility());
		assertEquals("晴雨天气", text(rows[1], R.id.tv_task_name));
		assertEquals("(未领取)", text(rows[1], R.id.tv_task_status));
		assertEquals("4.00元", text(rows[1], R.id.tv_task_bonus));
		assertEquals("口袋阅读", text(rows[2], R.id.tv_task_name));

		tap(rows[1]);
		Intent detail = nextStarted();
		assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("task_id"));
	}

	@Test
	public void beginnerGiftOpensTheTaskListAndCloses() throws Exception {
		tap(home().findViewById(R.id.noob_big_gift_layout));
		NoobBigGiftActivity gift = open(NoobBigGiftActivity.class, nextStarted());
		tap(gift.findViewById(R.id.btn_do_task));
		assertEquals(TaskListActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(gift.isFinishing());
	}

	@Test
	public void pullToRefreshLoadsAgainAndAFinishedBeginnerTaskHidesTheGift() throws Exception {
		account();
		TaskListActivity screen = open(TaskListActivity.class, new Intent());
		ListView list = screen.findViewById(R.id.lv_tasks);
		assertEquals("(未领取)", text(rows(list)[2], R.id.tv_task_status));
		ListAdapter before = list.getAdapter();
		assertEquals(false, AppManager.getInstance().isNoobTaskFinished());

		// These calls change the tasks on the server only. The open screen keeps showing the old
		// status until the pull reloads it.
		task("1", "1");
		task("1", "2");
		task("3", "1");
		long t = SystemClock.uptimeMillis();
		// Sends eleven events: DOWN at y=0, nine MOVEs from 50 to 450, and UP at y=500. The touch
		// points go from 5 to 505 pixels, and the event times run from t to t+500 ms.
		for (int y = 0; y <= 500; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 0 ? MotionEvent.ACTION_DOWN
					: y == 500 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 10, 5 + y, 0));
		}
		// A reload is detected by the adapter being a new object, not by its content. That is why
		// the old adapter is kept in before.
		waitFor(() -> list.getAdapter() != before && list.getAdapter() != null);
		assertEquals("(待完成)", text(rows(list)[2], R.id.tv_task_status));
		// The beginner-task flag turns true only after the reload answers. The home screen is
		// opened after that wait, so its gift entry reads the new state.
		waitFor(() -> AppManager.getInstance().isNoobTaskFinished());
		NavigationActivity home = home();
		assertEquals(View.GONE, home.findViewById(R.id.noob_big_gift_layout).getVisibility());
	}

	@Test
	public void aLoadThatCannotGoOnStillClosesTheLoadingDialog() throws Exception {
		account();
		// no installed app to match against: the list is still asked for
		BaseApplication.appList = new ArrayList<>();
		// setup() runs the whole lifecycle at once, so the loading dialog is already shown and can
		// be taken as the latest dialog.
		ActivityController<TaskListActivity> screen = Robolectric.buildActivity(TaskListActivity.class).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		// Four rows here, against three in the first test, where one task app was installed.
		assertEquals(4, rows(screen.get().findViewById(R.id.lv_tasks)).length);

		// the task list fails, here and on the finished tasks' screen
		answerAs("/External/GetItems", "/none");
		// Pausing and resuming makes the screen load again. That shows a new loading dialog, which
		// must close even though the request fails.
		screen.pause().resume();
		Dialog failing = ShadowDialog.getLatestDialog();
		assertTrue(failing.isShowing());
		waitFor(() -> !failing.isShowing());
		// The finished-tasks screen asks for the same list and meets the same failure, so its
		// loading dialog must close too.
		open(TaskFinishedListActivity.class, new Intent());
		Dialog finished = ShadowDialog.getLatestDialog();
		waitFor(() -> !finished.isShowing());

		// no network
		networkChangesTo(null);
		screen.pause().resume();
		// Without a network the reload still makes a new dialog, but that dialog is no longer
		// showing by the time this check runs.
		assertNotSame(finished, ShadowDialog.getLatestDialog());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void whenEveryTaskAppIsInstalledTheEmptyLayoutShows() throws Exception {
		// All four task apps are installed before the service call and before the screen opens.
		// The empty layout then shows in place of the list, which is set to GONE.
		account();
		for (String app : new String[] {"starter", "notepad", "weather", "reader"}) {
			install("com.example." + app);
		}
		ScanAppService.getPkgUsageStats();
		TaskListActivity screen = open(TaskListActivity.class, new Intent());
		View empty = screen.findViewById(R.id.llyt_no_tasks);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.lv_tasks).getVisibility());
	}
}
