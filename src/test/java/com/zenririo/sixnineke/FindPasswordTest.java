package com.zenririo.sixnineke;

import static com.zenririo.sixnineke.LoginTest.loginCode;
import static com.zenririo.sixnineke.LoginTest.toast;
import static com.zenririo.sixnineke.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenririo.sixnineke.activity.FindPasswordActivity;
import com.zenririo.sixnineke.activity.NavigationActivity;
import com.zenririo.sixnineke.request.AppManager;
import com.zenririo.sixnineke.util.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

public class FindPasswordTest extends AppTestBase {

	private static final String PHONE = "13800000004";

	/**
	 * Opened anew before each test with an empty intent.
	 */
	private FindPasswordActivity screen;

	@Before
	public void setUp() throws Exception {
		register(PHONE, "oldpass");
		screen = open(FindPasswordActivity.class, new Intent());
	}

	/**
	 * Types all four fields on every call, so no value carries over from an earlier fill.
	 */
	private void fill(String phone, String password, String confirm, String code) {
		type(screen, R.id.edt_phoneNumber, phone);
		type(screen, R.id.edt_new_password, password);
		type(screen, R.id.edt_new_confimr_pwd, confirm);
		type(screen, R.id.edt_authcode, code);
	}

	@Test
	public void sentCodeResetsThePasswordAndLogsIn() throws Exception {
		fill(PHONE, "newpass", "newpass", "");
		Button fetch = screen.findViewById(R.id.btn_fetch_authcode);
		tap(fetch);
		waitFor(() -> screen.getString(R.string.cash_out_toast_send_authcode).equals(toast()));
		assertFalse(fetch.isEnabled());
		// The label reads 59 or 60 depending on whether a tick has already passed; 10 s later it
		// reads 49 or 50.
		assertTrue(fetch.getText().toString().matches("(59|60)秒"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(fetch.getText().toString().matches("(49|50)秒"));

		type(screen, R.id.edt_authcode, backend.lastCode(PHONE));
		tap(screen.findViewById(R.id.btn_find_and_login));
		Intent next = nextStarted();
		assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(screen.getString(R.string.user_binding_success), toast());
		assertTrue(AppManager.getInstance().isLogin());
		assertEquals("newpass", PreferencesUtils.getString(app, "password"));
		assertEquals("-2", loginCode(PHONE, "oldpass"));

		// 60 more seconds end the countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(fetch.isEnabled());
		assertEquals(screen.getString(R.string.find_password_fetch_authcode), fetch.getText().toString());
	}

	@Test
	public void wrongCodeShowsTheHintAndFailure() throws Exception {
		fill(PHONE, "newpass", "newpass", "000000");
		tap(screen.findViewById(R.id.btn_find_and_login));
		waitFor(() -> screen.getString(R.string.user_binding_failure).equals(toast()));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_error_input).getVisibility());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("1", loginCode(PHONE, "oldpass"));
	}

	@Test
	public void codeNeedsPhoneAndBothPasswords() throws Exception {
		Button fetch = screen.findViewById(R.id.btn_fetch_authcode);
		// A password of one space counts as empty; the expected messages are written out rather
		// than read from resources.
		String[][] cases = {{"", "newpass", "newpass", "账号不能为空"}, {PHONE, " ", "newpass", "密码不能为空"},
				{PHONE, "newpass", "", "确认密码不能为空"}};
		for (String[] c : cases) {
			fill(c[0], c[1], c[2], "");
			tap(fetch);
			assertEquals(c[3], toast());
			// A refused fetch never disables the button.
			assertTrue(fetch.isEnabled());
		}
		assertNull(backend.lastCode(PHONE));
	}

	@Test
	public void resetChecksEmptyFieldsAndMismatch() throws Exception {
		View reset = screen.findViewById(R.id.btn_find_and_login);
		TextView hint = screen.findViewById(R.id.tv_error_input);
		fill("", "newpass", "newpass", "123456");
		tap(reset);
		// An empty phone shows both the toast and the error hint.
		assertEquals(screen.getString(R.string.input_phone_number_empty), toast());
		assertEquals(View.VISIBLE, hint.getVisibility());

		fill(PHONE, "", "newpass", "123456");
		tap(reset);
		assertEquals(screen.getString(R.string.input_password_empty), toast());

		fill(PHONE, "newpass", "newpass", "");
		tap(reset);
		assertEquals(screen.getString(R.string.input_authcode_empty), toast());

		// An empty confirmation gives the same toast as an empty password.
		fill(PHONE, "newpass", "", "123456");
		tap(reset);
		assertEquals(screen.getString(R.string.input_password_empty), toast());

		// A one-letter mismatch is reported only in the hint text.
		fill(PHONE, "newpass", "newpas", "123456");
		tap(reset);
		assertEquals(screen.getString(R.string.error_input_confirm_passwor), hint.getText().toString());
		// A pause for any late answer; the old password must still be accepted.
		Thread.sleep(300);
		assertEquals("1", loginCode(PHONE, "oldpass"));
	}
}
