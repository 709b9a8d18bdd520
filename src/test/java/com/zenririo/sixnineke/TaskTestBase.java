package com.zenririo.sixnineke;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenririo.sixnineke.activity.NavigationActivity;
import com.zenririo.sixnineke.activity.TaskDetailActivity;
import com.zenririo.sixnineke.util.Util;

import org.junit.Before;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

/** The task jobs' host part: a phone account at the stand-in, installed apps, wifi, taps. */
abstract class TaskTestBase extends AppTestBase {

	static final String PHONE = "13800000001";

	/** The last tap's time outlives a test while the clock starts again: a new test's taps count. */
	@Before
	public void forgetLastTap() throws Exception {
		Field last = Util.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
	}

	void account() throws IOException {
		post("/ForApp/Register", "userName", PHONE, "password", "pw1234", "confirmPassword", "pw1234");
		loggedInAs(PHONE, "pw1234");
	}

	String post(String path, String... form) throws IOException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append('&').append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], UTF_8));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.taskapp.example" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.substring(1).getBytes(UTF_8));
		return new String(c.getInputStream().readAllBytes(), UTF_8);
	}

	/** Status "1" takes a one-step task, "2" reports it used long enough. */
	void task(String id, String status) throws IOException {
		post("/External/DonloadOrOpen", "userName", PHONE, "taskId", id, "subTaskId", "-1", "status", status);
	}

	/** Installs an app with a launcher screen on the phone. */
	void install(String pkg) {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		pm.installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
	}

	void wifi() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
	}

	/** The home screen with its tab shown; starting it rescans the installed apps. */
	NavigationActivity home() {
		NavigationActivity home = open(NavigationActivity.class, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	TaskDetailActivity detail(String taskId, String name) throws InterruptedException {
		TaskDetailActivity screen = open(TaskDetailActivity.class, new Intent().putExtra("task_id", taskId));
		waitFor(() -> name.equals(text(screen, R.id.tv_name)));
		return screen;
	}

	/** A user's tap: a pause since the last one, then the click. */
	void tap(View v) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		v.performClick();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Waits for the list's rows and returns the row views as its adapter makes them. */
	View[] rows(ListView list) throws InterruptedException {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		ListAdapter a = list.getAdapter();
		View[] rows = new View[a.getCount() - 1];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = a.getView(i + 1, null, list);
		}
		return rows;
	}
}
