package com.zenririo.sixnineke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.zenririo.sixnineke.activity.NavigationActivity;
import com.zenririo.sixnineke.activity.WelcomeActivity;
import com.zenririo.sixnineke.request.AppManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTestBase {

	@Test
	public void unknownDeviceIsRegisteredLoggedInAndReachesTheHomeTab() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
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
}
