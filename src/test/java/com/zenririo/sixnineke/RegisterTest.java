/*
 * Exercises the registration screen against the backend, with filled() opening a fresh screen and
 * typing the four fields. The agreement checkbox must be ticked before a click sends anything, and
 * the button's background resource shows which state it is in. Validation errors surface in a
 * fixed order, as toasts for empty or short input and as hint text for the phone and confirm
 * checks. The backend refuses a taken phone or the caller's own invite code. loginCode confirms
 * the outcome: "1" once registered, "-10" when no account exists.
 */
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
import android.view.View;
import android.widget.TextView;

import com.zenririo.sixnineke.activity.NavigationActivity;
import com.zenririo.sixnineke.activity.RegisterActivity;
import com.zenririo.sixnineke.activity.WebviewActivity;
import com.zenririo.sixnineke.backend.TaskBackend;
import com.zenririo.sixnineke.request.AppManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

public class RegisterTest extends AppTestBase {

	private static final String PHONE = "13800000002";

	private RegisterActivity filled(String phone, String password, String confirm, String invite) {
		RegisterActivity r = open(RegisterActivity.class, new Intent());
		type(r, R.id.edt_phoneNumber, phone);
		type(r, R.id.edt_password, password);
		type(r, R.id.edt_confirm_password, confirm);
		type(r, R.id.edt_invite_code, invite);
		return r;
	}

	/**
	 * Returns the drawable resource the view's background was created from, read through the
	 * shadow.
	 */
	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void newPhoneRegistersAndLogsInStraightAway() throws Exception {
		RegisterActivity r = filled(PHONE, "secret1", "secret1", "");
		tap(r.findViewById(R.id.cb_agree_protocol));
		tap(r.findViewById(R.id.btn_register));

		Intent next = nextStarted();
		assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PHONE, next.getBundleExtra("user_bundle").getString("phone_number"));
		assertTrue(AppManager.getInstance().isLogin());
		assertEquals("1", loginCode(PHONE, "secret1"));
	}

	@Test
	public void nothingIsSentUntilTheAgreementIsTicked() throws Exception {
		RegisterActivity r = filled(PHONE, "secret1", "secret1", "");
		View button = r.findViewById(R.id.btn_register);
		// Unticked, the button uses login_frobiden_bg, and after a tap and 300 ms no dialog is
		// shown and the account does not exist.
		assertEquals(R.drawable.login_frobiden_bg, background(button));
		tap(button);
		Thread.sleep(300);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("-10", loginCode(PHONE, "secret1"));

		// Ticking swaps to button_2345style_selector, and unticking swaps back.
		tap(r.findViewById(R.id.cb_agree_protocol));
		assertEquals(R.drawable.button_2345style_selector, background(button));
		tap(r.findViewById(R.id.cb_agree_protocol));
		assertEquals(R.drawable.login_frobiden_bg, background(button));
	}

	@Test
	public void checksComeInTheirOrder() throws Exception {
		// Traced order: all empty gives the empty phone toast. Phone 1380000 and password abc with
		// an empty confirm give the empty password toast. Confirm abd then gives the six-character
		// toast. Password secret1 reaches the phone check, whose seven digits fail it. A valid
		// phone then fails only the mismatched confirm.
		RegisterActivity r = filled("", "", "", "");
		TextView hint = r.findViewById(R.id.tv_error_input);
		tap(r.findViewById(R.id.cb_agree_protocol));
		View button = r.findViewById(R.id.btn_register);
		tap(button);
		assertEquals(r.getString(R.string.input_phone_number_empty), toast());
		assertEquals(View.VISIBLE, hint.getVisibility());

		type(r, R.id.edt_phoneNumber, "1380000");
		type(r, R.id.edt_password, "abc");
		tap(button);
		assertEquals(r.getString(R.string.input_password_empty), toast());

		type(r, R.id.edt_confirm_password, "abd");
		tap(button);
		assertEquals("请输入6位数或6位数以上的密码。", toast());

		type(r, R.id.edt_password, "secret1");
		tap(button);
		assertEquals(r.getString(R.string.error_register_phone_number), hint.getText().toString());

		type(r, R.id.edt_phoneNumber, PHONE);
		tap(button);
		assertEquals(r.getString(R.string.error_input_confirm_passwor), hint.getText().toString());
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void takenPhoneAndOwnInviteCodeAreRefused() throws Exception {
		register(PHONE, "other1");
		RegisterActivity r = filled(PHONE, "secret1", "secret1", "");
		tap(r.findViewById(R.id.cb_agree_protocol));
		tap(r.findViewById(R.id.btn_register));
		// The refusal text comes from the backend, so waitFor polls until that toast appears.
		waitFor(() -> "此账号已被注册".equals(toast()));

		// inviteCode is a private static method of TaskBackend, invoked with a null receiver, and
		// gives the code that belongs to the fresh phone itself.
		Method code = TaskBackend.class.getDeclaredMethod("inviteCode", String.class);
		code.setAccessible(true);
		String fresh = "13800000003";
		r = filled(fresh, "secret1", "secret1", (String) code.invoke(null, fresh));
		tap(r.findViewById(R.id.cb_agree_protocol));
		tap(r.findViewById(R.id.btn_register));
		waitFor(() -> "邀请码不能填自己的!".equals(toast()));
		// The refused registration leaves no account and no login.
		assertEquals("-10", loginCode(fresh, "secret1"));
		assertFalse(AppManager.getInstance().isLogin());
	}

	@Test
	public void agreementLinkOpensTheProtocolPage() throws Exception {
		RegisterActivity r = open(RegisterActivity.class, new Intent());
		tap(r.findViewById(R.id.tv_protocol));
		Intent next = nextStarted();
		assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
		// The protocol page is web view type 4.
		assertEquals(4, next.getIntExtra("webview_type", 0));
		WebviewActivity page = open(WebviewActivity.class, next);
		assertEquals(r.getString(R.string.register_protocol_page), page.titleTv.getText().toString());
	}
}
