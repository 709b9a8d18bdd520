package com.zenririo.sixnineke;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenririo.sixnineke.activity.AboutActivity;
import com.zenririo.sixnineke.activity.FeedbackActivity;
import com.zenririo.sixnineke.activity.HelpActvity;
import com.zenririo.sixnineke.activity.NavigationActivity;
import com.zenririo.sixnineke.activity.NotificationActivity;
import com.zenririo.sixnineke.activity.UserSortListActivity;

import org.junit.Test;

import java.time.Duration;

public class MoreTest extends AppTestBase {

	@Test
	public void eachEntryOpensItsScreenWithItsTitle() throws Exception {
		NavigationActivity nav = open(NavigationActivity.class, new Intent(app, NavigationActivity.class));
		nav.findViewById(R.id.rbtn_more).performClick();
		int[] entries = {R.id.llyt_notifications, R.id.llyt_sortlist, R.id.llyt_help, R.id.llyt_feedback,
				R.id.llyt_about};
		Class<?>[] screens = {NotificationActivity.class, UserSortListActivity.class, HelpActvity.class,
				FeedbackActivity.class, AboutActivity.class};
		int[] titles = {R.string.more_notification, R.string.more_sortlist, R.string.more_help,
				R.string.more_feedback, R.string.more_about};
		for (int i = 0; i < entries.length; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			nav.findViewById(entries[i]).performClick();
			Intent started = nextStarted();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			Activity screen = open(screens[i].asSubclass(Activity.class), started);
			assertEquals(app.getString(titles[i]), ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		}
	}
}
