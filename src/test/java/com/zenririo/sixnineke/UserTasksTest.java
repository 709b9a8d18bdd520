/*
 * Checks the user center's ongoing and finished task lists against tasks moved on the server with
 * task(id, status). fromUserCenter leaves task 3 taken, and task 4 taken and then reported used.
 * So task 3 is listed as ongoing and task 4 as finished. fromHome(tab, entry) returns the intent
 * that the entry starts, and open() is given that intent for the list screen. Rows come from
 * TaskTestBase.rows, which skips the adapter's first position.
 */
package com.zenririo.sixnineke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenririo.sixnineke.activity.TaskDetailActivity;
import com.zenririo.sixnineke.activity.TaskFinishedListActivity;
import com.zenririo.sixnineke.activity.TaskListActivity;
import com.zenririo.sixnineke.activity.TaskOngoingListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class UserTasksTest extends TaskTestBase {

	/** A user with task 3 taken and task 4 finished taps an entry of the user-center tab. */
	Intent fromUserCenter(int entry) throws Exception {
		account();
		task("3", "1");
		task("4", "1");
		task("4", "2");
		return fromHome(R.id.rbtn_user_center, entry);
	}

	@Test
	public void ongoingTasksAreListedAndARowOpensItsDetail() throws Exception {
		Intent next = fromUserCenter(R.id.llyt_ongoing_task);
		View[] rows = rows(open(TaskOngoingListActivity.class, next).findViewById(R.id.lv_ongoing_tasks));
		// One ongoing row, because task 4 leaves the ongoing list once it is reported used.
		assertEquals(1, rows.length);
		assertEquals("晴雨天气", text(rows[0], R.id.tv_task_name));
		assertEquals("(进行中)", text(rows[0], R.id.tv_task_status));
		assertEquals("4.00元", text(rows[0], R.id.tv_task_bonus));
		tap(rows[0]);
		Intent detail = nextStarted();
		assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("task_id"));
	}

	@Test
	public void theOngoingListFollowsATaskFinishedWhileItWasAway() throws Exception {
		account();
		task("3", "1");
		task("4", "1");
		ActivityController<TaskOngoingListActivity> screen = Robolectric.buildActivity(TaskOngoingListActivity.class,
				new Intent()).setup();
		ListView list = screen.get().findViewById(R.id.lv_ongoing_tasks);
		// Both tasks have only been taken here, so two rows are ongoing.
		assertEquals(2, rows(list).length);
		task("4", "2");
		// Task 4 is reported used while the screen is off. Resuming must reload the list and drop
		// that task.
		screen.pause().resume();
		// An adapter count of 2 is the skipped position 0 plus one task row.
		waitFor(() -> list.getAdapter().getCount() == 2);
		View row = rows(list)[0];
		assertEquals("晴雨天气", text(row, R.id.tv_task_name));
		tap(row);
		assertEquals("3", nextStarted().getStringExtra("task_id"));
	}

	@Test
	public void finishedTasksAreListedInGreyAndDoNotOpen() throws Exception {
		Intent next = fromUserCenter(R.id.llyt_finished_tasks);
		View[] rows = rows(open(TaskFinishedListActivity.class, next).findViewById(R.id.lv_finished_tasks));
		assertEquals(1, rows.length);
		assertEquals("口袋阅读", text(rows[0], R.id.tv_task_name));
		TextView status = rows[0].findViewById(R.id.tv_task_status);
		assertEquals("(已完成)", status.getText().toString());
		// 0xff999999 is opaque grey, the colour of a finished task's status text.
		assertEquals(0xff999999, status.getCurrentTextColor());
		tap(rows[0]);
		// Tapping a finished row starts no activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void withoutTasksBothListsShowTheEmptyLayoutWhoseButtonOpensTheTaskList() throws Exception {
		account();
		// Runs the same check on both screens, each opened fresh. Its do-task button must start
		// the task list and finish the screen.
		for (Class<? extends Activity> type : List.of(TaskOngoingListActivity.class, TaskFinishedListActivity.class)) {
			Activity screen = open(type, new Intent());
			View empty = screen.findViewById(R.id.llyt_no_tasks);
			waitFor(() -> empty.getVisibility() == View.VISIBLE);
			tap(screen.findViewById(R.id.btn_do_task));
			assertEquals(TaskListActivity.class.getName(), nextStarted().getComponent().getClassName());
			assertTrue(screen.isFinishing());
		}
	}
}
