package com.zenririo.sixnineke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenririo.sixnineke.activity.CashOutSuccessActivity;
import com.zenririo.sixnineke.activity.LoginActivity;
import com.zenririo.sixnineke.activity.NavigationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class CashOutTest extends AppTestBase {

	static final String PHONE = "13800000001";
	/**
	 * The screen that every view helper reads; set by openTab, or directly where a test needs no
	 * known balance.
	 */
	private NavigationActivity home;

	@Test
	public void cashOutWithTheSentCodeOpensSuccessClearsTheFormAndLowersTheBalance() throws Exception {
		richAccount();
		openTab();
		// The code field is left empty because it is only needed for the cash-out, not for
		// fetching a code.
		fill("张三", "zhangsan@pay", "10", "");
		click(R.id.btn_fetch_authcode);
		waitFor(() -> toast(R.string.cash_out_toast_send_authcode));
		// After a code is sent, the button shows a seconds countdown such as "60秒" and stays
		// disabled until it ends.
		assertTrue(text(R.id.btn_fetch_authcode).matches("\\d+秒"));
		assertFalse(view(R.id.btn_fetch_authcode).isEnabled());

		fill("张三", "zhangsan@pay", "10", backend.lastCode(PHONE));
		click(R.id.btn_cash_out);
		Intent next = nextStarted();
		assertEquals(CashOutSuccessActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(toast(R.string.cash_out_toast_success));
		// The joined text is empty only when each of the four fields was cleared.
		assertEquals("", text(R.id.edt_name) + text(R.id.edt_account) + text(R.id.edt_amount) + text(R.id.edt_authcode));
		assertEquals(home.getString(R.string.cash_out_toast_get_authcode), text(R.id.btn_fetch_authcode));
		assertTrue(view(R.id.btn_fetch_authcode).isEnabled());
		// 15 yuan earned minus the 10 withdrawn leaves 5, shown once the balance is fetched again.
		waitFor(() -> "5元".equals(text(R.id.tv_account_amount)));
	}

	@Test
	public void leavingBeforeTheCodeIsSentStillToastsItsSending() throws Exception {
		richAccount();
		ActivityController<NavigationActivity> screen = openTab();
		fill("张三", "a@pay", "10", "");
		click(R.id.btn_fetch_authcode);
		// The screen is torn down before the answer arrives, yet the sent-code toast still
		// appears.
		screen.pause().stop().destroy();
		waitFor(() -> toast(R.string.cash_out_toast_send_authcode));
	}

	@Test
	public void eachCheckToastsInItsOrder() throws Exception {
		richAccount();
		openTab();
		int code = R.id.btn_fetch_authcode, cash = R.id.btn_cash_out;
		// Fetching a code checks account, then name, then an empty amount, then 9 (just under the
		// accepted range), then 16 (just over it); the code field is ignored here.
		check(code, "张三", "", "10", "", R.string.cash_out_toast_account_notnull);
		check(code, "", "a@pay", "10", "", R.string.cash_out_toast_name_notnull);
		check(code, "张三", "a@pay", "", "", R.string.cash_out_toast_amount_notnull);
		check(code, "张三", "a@pay", "9", "", R.string.cash_out_toast_amount_notsmall);
		check(code, "张三", "a@pay", "16", "", R.string.cash_out_toast_amount_notbig);
		// Cash-out checks the code before the amount, so an empty amount is only reported once a
		// code is present.
		check(cash, "张三", "", "", "", R.string.cash_out_toast_account_notnull);
		check(cash, "", "a@pay", "", "", R.string.cash_out_toast_name_notnull);
		check(cash, "张三", "a@pay", "", "", R.string.cash_out_toast_authcode_notnull);
		check(cash, "张三", "a@pay", "", "1", R.string.cash_out_toast_amount_notnull);
		check(cash, "张三", "a@pay", "9", "1", R.string.cash_out_toast_amount_notsmall);
		// A pause for any late answer; none of the failed checks may have sent a code or started a
		// screen.
		Thread.sleep(300);
		assertNull(backend.lastCode(PHONE));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Fills the form, presses one button and expects the given toast to be the latest one.
	 */
	private void check(int button, String name, String account, String amount, String code, int toast) {
		fill(name, account, amount, code);
		click(button);
		assertEquals(home.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void notLoggedInOrNoAmountKnownOpensLoginAtTheCashOutTab() throws Exception {
		// An account made from the device IMEI has earnings but is not logged in, since the base
		// setup resets the login flag.
		post("/ForApp/RegisterByIdfa", "userName", IMEI);
		earn(IMEI);
		openTab();
		fill("张三", "a@pay", "10", "123456");
		click(R.id.btn_fetch_authcode);
		assertLogin();
		click(R.id.btn_cash_out);
		assertLogin();

		// This phone was never registered here, so no amount is known even though the app counts
		// as logged in.
		loggedInAs(PHONE, "pw");
		home = open(NavigationActivity.class, new Intent(app, NavigationActivity.class));
		view(R.id.rbtn_cash_out).performClick();
		// Runs the tab switch at once; openTab cannot be used because it waits for a 15元 balance
		// that never comes.
		home.getSupportFragmentManager().executePendingTransactions();
		fill("张三", "a@pay", "10", "");
		click(R.id.btn_fetch_authcode);
		assertLogin();
		assertNull(backend.lastCode(PHONE));
	}

	@Test
	public void refusedCashOutsKeepTheBalance() throws Exception {
		richAccount();
		openTab();
		fill("张三", "a@pay", "10", "");
		click(R.id.btn_fetch_authcode);
		waitFor(() -> toast(R.string.cash_out_toast_send_authcode));
		String code = backend.lastCode(PHONE);
		// Whichever of the two fixed codes differs from the real one, so the code is always wrong.
		fill("张三", "a@pay", "10", code.equals("000000") ? "111111" : "000000");
		click(R.id.btn_cash_out);
		waitFor(() -> toast(R.string.cash_out_toast_input_wrong_authcode));
		// A wrong code only shows a toast; the error hint stays hidden.
		assertEquals(View.GONE, view(R.id.tv_error_input).getVisibility());

		// With the right code, a 10.5 amount is refused and shows the hint instead, and the
		// balance stays at 15.
		fill("张三", "a@pay", "10.5", code);
		click(R.id.btn_cash_out);
		waitFor(() -> view(R.id.tv_error_input).getVisibility() == View.VISIBLE);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("15元", text(R.id.tv_account_amount));

		// 61 seconds outlast the countdown, after which the button is enabled again with its
		// default label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(view(R.id.btn_fetch_authcode).isEnabled());
		assertEquals(home.getString(R.string.find_password_fetch_authcode), text(R.id.btn_fetch_authcode));
	}

	/**
	 * The next screen must be the login screen with fragment index 101; an intent without that
	 * extra reads as 0 and fails.
	 */
	private void assertLogin() throws InterruptedException {
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(101, login.getIntExtra("fragment_index", 0));
	}

	/** A phone account that earned 15 yuan by doing every task, logged in. */
	private void richAccount() throws Exception {
		register(PHONE, "pw");
		earn(PHONE);
		loggedInAs(PHONE, "pw");
	}

	/**
	 * Task t has steps[t-1] subtasks: it reports a start (status 1), then a finish (status 2) for
	 * each subtask, with subTaskId -1 when there is only one. For example, task 2 posts one start
	 * and then finishes subtasks 1, 2 and 3.
	 */
	static void earn(String user) throws Exception {
		int[] steps = {1, 3, 2, 1};
		for (int t = 1; t <= steps.length; t++) {
			post("/External/DonloadOrOpen", "userName", user, "taskId", "" + t, "status", "1");
			for (int s = 1; s <= steps[t - 1]; s++) {
				post("/External/DonloadOrOpen", "userName", user, "taskId", "" + t,
						"subTaskId", steps[t - 1] == 1 ? "-1" : "" + s, "status", "2");
			}
		}
	}

	/**
	 * Keeps the controller so a test can pause and destroy the screen, and returns only after the
	 * tab shows the 15元 that earn pays.
	 */
	private ActivityController<NavigationActivity> openTab() throws InterruptedException {
		ActivityController<NavigationActivity> screen = Robolectric.buildActivity(NavigationActivity.class,
				new Intent(app, NavigationActivity.class)).setup();
		home = screen.get();
		view(R.id.rbtn_cash_out).performClick();
		waitFor(() -> "15元".equals(text(R.id.tv_account_amount)));
		return screen;
	}

	/**
	 * Sets all four fields on every call, so no value carries over from an earlier fill.
	 */
	private void fill(String name, String account, String amount, String code) {
		((TextView) view(R.id.edt_name)).setText(name);
		((TextView) view(R.id.edt_account)).setText(account);
		((TextView) view(R.id.edt_amount)).setText(amount);
		((TextView) view(R.id.edt_authcode)).setText(code);
	}

	private void click(int id) {
		// Moves the clock 600 ms so back-to-back clicks are not taken as a double click.
		ShadowSystemClock.advanceBy(Duration.ofMillis(600));
		view(id).performClick();
	}

	/**
	 * Only the latest toast counts; an earlier one is already replaced.
	 */
	private boolean toast(int res) {
		return home.getString(res).equals(ShadowToast.getTextOfLatestToast());
	}

	private View view(int id) {
		return home.findViewById(id);
	}

	/**
	 * Returns null when the view is missing, rather than throwing.
	 */
	private String text(int id) {
		View v = view(id);
		return v == null ? null : ((TextView) v).getText().toString();
	}
}
