package com.zenririo.sixnineke;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.zenririo.sixnineke.activity.NavigationActivity;
import com.zenririo.sixnineke.backend.TaskBackend;
import com.zenririo.sixnineke.request.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

/**
 * The host's part for every test: the backend stand-in, the device IMEI, and the state that
 * outlives one test (AppManager, EventBus, the last click's time) set back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final String IMEI = "860000000000001";

	protected TaskBackend backend;
	protected Application app;

	@Before
	public void setUpHost() throws Exception {
		backend = TaskBackend.start();
		backend.reset();
		app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		AppManager manager = AppManager.getInstance();
		manager.setLogin(false);
		manager.setLoginByIdfa(false);
		manager.setNoobTaskFinished(false);
		manager.setAccountChange(false);
		manager.setAccountInfo(null);
		manager.setTitleView(null);
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
		Field click = com.zenririo.sixnineke.util.Util.class.getDeclaredField("lastClickTime");
		click.setAccessible(true);
		click.set(null, 0L);
	}

	/** Requests still open belong to this test's screens: none is answered in the next test. */
	@After
	public void stopRequests() {
		RequestQueue queue = AppManager.getInstance().getRequestQuene();
		queue.cancelAll(request -> true);
		queue.stop();
	}

	/** Steps the main looper (and its clock) until the condition holds, while Volley's threads answer. */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/** Waits for the next screen that the app starts and returns its Intent. */
	protected Intent nextStarted() throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Builds a started screen as the system would. */
	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Posts a form, names and values in turn, to the backend stand-in, as another phone would. */
	protected static String post(String path, String... form) throws IOException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=')
					.append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("https://www.taskapp.example" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** A phone account made at the stand-in. */
	protected static void register(String phone, String password) throws IOException {
		post("/ForApp/Register", "userName", phone, "password", password, "confirmPassword", password);
	}

	/** Opens the home screen, picks a tab and taps one of its entries; returns the started screen's Intent. */
	protected Intent fromHome(int tab, int entry) throws Exception {
		NavigationActivity home = open(NavigationActivity.class, new Intent(app, NavigationActivity.class));
		home.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(entry).performClick();
		return nextStarted();
	}

	/** Taps each entry in turn: it opens its screen, which shows its title. */
	protected void eachOpensItsScreenWithItsTitle(Activity from, int[] entries, Class<?>[] screens, int[] titles)
			throws InterruptedException {
		for (int i = 0; i < entries.length; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			from.findViewById(entries[i]).performClick();
			Intent started = nextStarted();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			Activity screen = open(screens[i].asSubclass(Activity.class), started);
			assertEquals(app.getString(titles[i]), text(screen, R.id.tv_title));
		}
	}

	/** A user's tap: a pause past the double-click guard since the last one, then the click. */
	protected static void tap(View v) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		v.performClick();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The phone's network changes to that one (null: none), and the screens hear of it. */
	protected void networkChangesTo(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A pull on the list's top, far enough to release into a refresh. */
	protected static void pullToRefresh(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	/** From now on the backend answers the app's requests for one path as it answers another. */
	protected void answerAs(String path, String other) {
		AppManager.getInstance().getRequestQuene().stop();
		AppManager.getInstance().setRequestQuene(Volley.newRequestQueue(app, new HurlStack(url -> url.replace(path, other))));
	}

	/** Logs a phone account in as LoginActivity leaves it: stored in the preferences, logged in. */
	protected void loggedInAs(String phone, String password) {
		com.zenririo.sixnineke.util.PreferencesUtils.putString(app, "phone_number", phone);
		com.zenririo.sixnineke.util.PreferencesUtils.putString(app, "password", password);
		AppManager.getInstance().setLogin(true);
	}
}
