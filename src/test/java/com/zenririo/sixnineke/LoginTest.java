/*
 * Drives the login screen against the backend that the base class provides: a test registers a
 * phone, types into the form and clicks login. It then checks the next started activity, the
 * latest toast, the AppManager login flag, and what was saved in preferences and in files. The
 * static helpers loginCode, type and toast are shared with RegisterTest through static imports.
 * Assertions such as a null saved phone and a false login flag expect each test to begin logged
 * out.
 */
package com.zenririo.sixnineke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zenririo.sixnineke.activity.FindPasswordActivity;
import com.zenririo.sixnineke.activity.LoginActivity;
import com.zenririo.sixnineke.activity.NavigationActivity;
import com.zenririo.sixnineke.activity.RegisterActivity;
import com.zenririo.sixnineke.request.AppManager;
import com.zenririo.sixnineke.util.PreferencesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

public class LoginTest extends AppTestBase {

	static final String PHONE = "13800000001";

	/**
	 * Posts the credentials and keeps only the returnCode value from the raw response, using a
	 * whole-string regex replace. If the body has no returnCode field, the pattern does not match
	 * and the body comes back unchanged. RegisterTest reads "1" as a known account and "-10" as
	 * none.
	 */
	static String loginCode(String phone, String password) throws IOException {
		return post("/ForApp/Login", "userName", phone, "password", password).replaceAll(".*\"returnCode\":\"([^\"]*)\".*", "$1");
	}

	/**
	 * Sets the text directly, so any text watcher on the field fires; the input test depends on
	 * that to see the error hint hidden again.
	 */
	static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Each call opens a new LoginActivity with an empty intent, so nothing typed in an earlier
	 * loop pass is left in the fields.
	 */
	private LoginActivity loginWith(String phone, String password) {
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.edt_phoneNumber, phone);
		type(login, R.id.edt_password, password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void registeredPhoneLogsInAndOpensHomeWithItsAccount() throws Exception {
		register(PHONE, "secret1");
		LoginActivity login = loginWith(PHONE, "secret1");

		Intent next = nextStarted();
		assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
		Bundle user = next.getBundleExtra("user_bundle");
		assertEquals(PHONE, user.getString("phone_number"));
		assertEquals("secret1", user.getString("password"));
		assertEquals(app.getString(R.string.user_binding_success), toast());
		assertTrue(AppManager.getInstance().isLogin());
		assertTrue(login.isFinishing());
		assertEquals(PHONE, PreferencesUtils.getString(app, "phone_number"));
		assertEquals("secret1", PreferencesUtils.getString(app, "password"));
		// kept where only this app reads it, not on the shared storage
		File saved = new File(app.getFilesDir(), "69ke/phonebindidfastatus.txt");
		// The saved record is the phone and password joined by a colon, e.g. 13800000001:secret1.
		assertEquals(PHONE + ":secret1", Files.readString(saved.toPath()));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "69ke").exists());
		// Opening the home screen with the very intent login produced checks that it accepts the
		// user bundle it was handed.
		open(NavigationActivity.class, next);
	}

	@Test
	public void wrongPasswordFailsAndStaysLoggedOut() throws Exception {
		register(PHONE, "secret1");
		loginWith(PHONE, "secret2");
		nextStarted();
		assertEquals(app.getString(R.string.user_binding_failure), toast());
		assertFalse(AppManager.getInstance().isLogin());
		assertEquals(null, PreferencesUtils.getString(app, "phone_number"));
	}

	@Test
	public void emptyOrMalformedInputGivesItsToastAndTheHint() throws Exception {
		// Each case lines up with the toast at the same index: an empty phone, an empty password,
		// and a ten-digit number starting with 2.
		String[][] cases = {{"", "secret1"}, {PHONE, ""}, {"2380000000", "secret1"}};
		int[] toasts = {R.string.input_phone_number_empty, R.string.input_password_empty,
				R.string.input_phone_number_illegal};
		for (int i = 0; i < cases.length; i++) {
			LoginActivity login = loginWith(cases[i][0], cases[i][1]);
			assertEquals(app.getString(toasts[i]), toast());
			assertEquals(View.VISIBLE, login.findViewById(R.id.tv_error_input).getVisibility());
			type(login, R.id.edt_phoneNumber, "");
			assertEquals(View.GONE, login.findViewById(R.id.tv_error_input).getVisibility());
		}
		// Advances the main looper two seconds so any delayed start would have run before checking
		// that nothing was launched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		assertFalse(AppManager.getInstance().isLogin());
	}

	@Test
	public void forgotPasswordAndRegisterOpenTheirScreens() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent());
		tap(login.findViewById(R.id.tv_find_password));
		assertEquals(FindPasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
		tap(login.findViewById(R.id.bt_register));
		assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
