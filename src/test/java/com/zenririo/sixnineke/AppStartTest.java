/*
 * Robolectric tests of the welcome screen's start-up path, built on AppTestBase helpers. Each test
 * seeds or clears stored credentials and launches WelcomeActivity. It then checks which Activity
 * starts next, what extras it carries, the login state in AppManager and the latest toast. The
 * last test cuts the network and later points Volley at an unresolvable host, to check that the
 * home screen still opens.
 */
package com.zenririo.sixnineke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.zenririo.sixnineke.activity.NavigationActivity;
import com.zenririo.sixnineke.activity.WelcomeActivity;
import com.zenririo.sixnineke.request.AppManager;
import com.zenririo.sixnineke.util.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

public class AppStartTest extends AppTestBase {

	/**
	 * An 11-digit number starting with 1, so RegexUtils.isPhone accepts it.
	 */
	static final String PHONE = "13800000001";

	/**
	 * Stores the phone and password in preferences, sets up WelcomeActivity, and returns the next
	 * started Intent through nextStarted.
	 */
	private Intent startWith(String phone, String password) throws Exception {
		PreferencesUtils.putString(app, "phone_number", phone);
		PreferencesUtils.putString(app, "password", password);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		return nextStarted();
	}

	@Test
	public void unknownDeviceIsRegisteredLoggedInAndReachesTheHomeTab() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Checks that the test runs under the app's own Application subclass.
		assertTrue(app.getClass().getName().endsWith("BaseApplication"));

		Intent next = nextStarted();
		assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		// the -10 reply opens the home screen at once; registering and logging in go on behind it
		waitFor(() -> AppManager.getInstance().isLoginByIdfa());

		NavigationActivity home = open(NavigationActivity.class, next);
		TextView title = home.titleTv;
		assertEquals(home.getString(R.string.navigation_sixnineke_helper), title.getText().toString());
	}

	@Test
	public void storedPhoneLogsInAndHandsTheUserBundleOn() throws Exception {
		// register runs first, so the stored phone and password have a matching account.
		register(PHONE, "secret1");
		Intent next = startWith(PHONE, "secret1");

		assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(AppManager.getInstance().isLogin());
		// A successful login passes the phone and password on in the user_bundle extra.
		Bundle user = next.getBundleExtra("user_bundle");
		assertEquals(PHONE, user.getString("phone_number"));
		assertEquals("secret1", user.getString("password"));
		assertEquals(app.getString(R.string.user_binding_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongStoredPasswordOpensTheHomeScreenLoggedOut() throws Exception {
		register(PHONE, "secret1");
		// The account exists but the stored password differs, so login fails while navigation
		// still happens.
		Intent next = startWith(PHONE, "other");

		assertFalse(AppManager.getInstance().isLogin());
		assertNull(next.getBundleExtra("user_bundle"));
		assertEquals(app.getString(R.string.user_binding_failure), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreachableBackendStillOpensTheHomeScreenASecondLater() throws Exception {
		// no network: the receiver clears hasNet and no login is sent
		Set<Object> sent = new HashSet<>();
		// Records the tag of each request the queue finishes, so the test can show that none was
		// sent while offline.
		AppManager.getInstance().getRequestQuene().addRequestFinishedListener(r -> sent.add(r.getTag()));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).create();
		// The connectivity broadcast is sent after create and before resume; idling the main
		// looper delivers it.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		welcome.start().postCreate(null).resume();
		// At 900 ms no Activity has started yet, so the delayed switch to the home screen has not
		// fired.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(NavigationActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(sent.isEmpty());

		// the login request fails: the backend's host name does not resolve
		register(PHONE, "secret1");
		// A new queue whose HurlStack rewrites each URL to an unresolvable host, so every network
		// call fails.
		AppManager.getInstance().setRequestQuene(Volley.newRequestQueue(app,
				new HurlStack(url -> url.replace("www.taskapp.example", "www.unreachable.example"))));
		// Even with the login failing, start-up still reaches the home screen and leaves the user
		// logged out.
		assertEquals(NavigationActivity.class.getName(), startWith(PHONE, "secret1").getComponent().getClassName());
		assertFalse(AppManager.getInstance().isLogin());
	}
}
