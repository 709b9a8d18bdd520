/*
 * The start command's runner (see the README): it plays the phone for the app under Robolectric.
 * It starts the backend stand-in, gives the host a device IMEI, launches WelcomeActivity as the
 * launcher does, steps the main looper until the app has logged the device in (registering it
 * first) and started NavigationActivity, opens that screen and prints the home tab's balances.
 * It does the host's part only; every screen and request is the app's own. Not part of the test
 * suite: run it with  mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.zenririo.sixnineke.backend;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.activity.NavigationActivity;
import com.zenririo.sixnineke.activity.WelcomeActivity;
import com.zenririo.sixnineke.request.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private static final String IMEI = "868000012345678";

	@Test
	public void openApp() throws Exception {
		TaskBackend.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);

		Robolectric.buildActivity(WelcomeActivity.class).setup();
		System.out.println("Screen: WelcomeActivity, device " + IMEI);
		// WelcomeActivity logs in after a second; an unknown device is registered, then logged in
		Intent next = null;
		long end = System.currentTimeMillis() + 30_000;
		while (System.currentTimeMillis() < end && (next == null || !loggedIn())) {
			step();
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
				System.out.println("Started: " + i.getComponent().getShortClassName());
				if (i.getComponent().getClassName().equals(NavigationActivity.class.getName())) {
					next = i;
				}
			}
		}
		if (next == null) {
			throw new AssertionError("WelcomeActivity started no NavigationActivity");
		}
		System.out.println("Logged in: " + (AppManager.getInstance().isLogin() ? "phone"
				: AppManager.getInstance().isLoginByIdfa() ? "device" : "no"));

		Activity home = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
		waitFor(() -> AppManager.getInstance().accountInfo != null);
		System.out.println("Screen: " + home.getClass().getSimpleName() + ", "
				+ ((TextView) home.findViewById(R.id.tv_title)).getText());
		System.out.println("Balance: " + text(home, R.id.tv_account_balance));
		System.out.println("Today: " + text(home, R.id.tv_daily_money));
		System.out.println("Total: " + text(home, R.id.tv_total_money));
	}

	private static boolean loggedIn() {
		return AppManager.getInstance().isLogin() || AppManager.getInstance().isLoginByIdfa();
	}

	private static CharSequence text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15_000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			step();
		}
	}

	/** Lets the app's clock run a little and Volley's network thread answer. */
	private static void step() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(20);
	}
}
