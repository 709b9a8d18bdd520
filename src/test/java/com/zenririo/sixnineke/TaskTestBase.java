package com.zenririo.sixnineke;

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

import com.zenririo.sixnineke.activity.NavigationActivity;
import com.zenririo.sixnineke.activity.TaskDetailActivity;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;

/** The task jobs' host part: a phone account at the stand-in, installed apps, wifi, taps. */
abstract class TaskTestBase extends AppTestBase {

	static final String PHONE = "13800000001";

	void account() throws IOException {
		register(PHONE, "pw1234");
		loggedInAs(PHONE, "pw1234");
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
