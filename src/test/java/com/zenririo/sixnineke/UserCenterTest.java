/*
 * Checks the user-center tab of NavigationActivity, logged out and logged in. userCenter() opens
 * the home screen, clicks the tab's radio button and runs the main looper until it is idle so the
 * tab's views are set. click() taps one entry and asserts which activity the app started. Where an
 * entry passes an extra, such as fragment_index or record_type, its value is checked on the
 * returned intent.
 */
package com.zenririo.sixnineke;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenririo.sixnineke.activity.LoginActivity;
import com.zenririo.sixnineke.activity.MoneyDetailsActivity;
import com.zenririo.sixnineke.activity.NavigationActivity;
import com.zenririo.sixnineke.activity.RegisterActivity;
import com.zenririo.sixnineke.activity.TaskFinishedListActivity;
import com.zenririo.sixnineke.activity.TaskOngoingListActivity;
import com.zenririo.sixnineke.activity.UserFriendsSortActivity;

import org.junit.Test;

import java.time.Duration;

public class UserCenterTest extends AppTestBase {

	private NavigationActivity userCenter() {
		NavigationActivity nav = open(NavigationActivity.class, new Intent(app, NavigationActivity.class));
		nav.findViewById(R.id.rbtn_user_center).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return nav;
	}

	private Intent click(NavigationActivity nav, int id, Class<?> screen) throws Exception {
		// Runs 500 ms of posted main-looper work before each tap, so the taps of one test are
		// spaced apart on the app's clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		nav.findViewById(id).performClick();
		Intent started = nextStarted();
		// Only the target class name is compared, not the intent's action or flags.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void loggedOutShowsRegisterAndLogin() throws Exception {
		NavigationActivity nav = userCenter();
		assertEquals(View.VISIBLE, nav.findViewById(R.id.user_center_register_login_layout).getVisibility());
		assertEquals(View.GONE, nav.findViewById(R.id.user_center_id_layout).getVisibility());

		click(nav, R.id.tv_user_center_register, RegisterActivity.class);
		// The login entry passes fragment_index 102. A missing extra would read as the default 0
		// and fail the check.
		assertEquals(102, click(nav, R.id.tv_user_center_login, LoginActivity.class).getIntExtra("fragment_index", 0));
	}

	@Test
	public void loggedInShowsThePhoneAndOpensTheAccountScreens() throws Exception {
		// With a logged-in phone the register and login links are hidden, and the phone number
		// shows as the account ID.
		loggedInAs(AppStartTest.PHONE, "secret1");
		NavigationActivity nav = userCenter();
		assertEquals(View.GONE, nav.findViewById(R.id.user_center_register_login_layout).getVisibility());
		assertEquals(View.VISIBLE, nav.findViewById(R.id.user_center_id_layout).getVisibility());
		assertEquals(AppStartTest.PHONE, ((TextView) nav.findViewById(R.id.tv_account_ID)).getText().toString());

		click(nav, R.id.llyt_ongoing_task, TaskOngoingListActivity.class);
		click(nav, R.id.llyt_finished_tasks, TaskFinishedListActivity.class);
		// Both money entries open MoneyDetailsActivity and differ only in record_type: "1" for
		// account details and "2" for cash-out records.
		assertEquals("1", click(nav, R.id.llyt_account_details, MoneyDetailsActivity.class).getStringExtra("record_type"));
		assertEquals("2", click(nav, R.id.llyt_cash_out_records, MoneyDetailsActivity.class).getStringExtra("record_type"));
		click(nav, R.id.llyt_friends_list, UserFriendsSortActivity.class);
	}
}
