/*
 * Checks the home tab of the navigation screen for a logged-in phone account: the amounts it shows
 * after a finished beginner task, that each entry opens its titled screen, that an answer without
 * data leaves the amounts unchanged, and that the beginner-gift entry is hidden when the screen is
 * reached through the welcome screen.
 */
package com.zenririo.sixnineke;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zenririo.sixnineke.activity.CallUsActivity;
import com.zenririo.sixnineke.activity.InviteFriendActivity;
import com.zenririo.sixnineke.activity.NavigationActivity;
import com.zenririo.sixnineke.activity.NoobBigGiftActivity;
import com.zenririo.sixnineke.activity.TaskListActivity;
import com.zenririo.sixnineke.activity.WelcomeActivity;
import com.zenririo.sixnineke.request.AppManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.Set;

public class HomeTabTest extends AppTestBase {

	/**
	 * Reuses the phone number from AppStartTest.
	 */
	private static final String PHONE = AppStartTest.PHONE;

	/** A phone account that did the one-step beginner task (1.00 yuan) through the stand-in. */
	private void accountWithBeginnerTaskDone() throws Exception {
		register(PHONE, "secret1");
		post("/External/DonloadOrOpen", "userName", PHONE, "taskId", "1", "subTaskId", "-1", "status", "1");
		post("/External/DonloadOrOpen", "userName", PHONE, "taskId", "1", "subTaskId", "-1", "status", "2");
	}

	@Test
	public void loggedInHomeTabShowsTheAccountAndOpensItsEntries() throws Exception {
		accountWithBeginnerTaskDone();
		loggedInAs(PHONE, "secret1");
		NavigationActivity nav = open(NavigationActivity.class, new Intent(app, NavigationActivity.class));
		// The amounts are checked only once the account info has been stored on AppManager.
		waitFor(() -> AppManager.getInstance().accountInfo != null);

		// The balance has no unit, while the daily and total amounts end in 元.
		assertEquals("1.00", text(nav, R.id.tv_account_balance));
		assertEquals("1.00元", text(nav, R.id.tv_daily_money));
		assertEquals("1.00元", text(nav, R.id.tv_total_money));
		assertEquals(View.VISIBLE, nav.findViewById(R.id.noob_big_gift_layout).getVisibility());

		int[] entries = {R.id.noob_big_gift_layout, R.id.llyt_self, R.id.llyt_friend, R.id.call_us};
		Class<?>[] screens = {NoobBigGiftActivity.class, TaskListActivity.class, InviteFriendActivity.class,
				CallUsActivity.class};
		int[] titles = {R.string.noob_big_gift, R.string.sixnineke_task_list, R.string.sixnineke_invite_friend_title,
				R.string.call_us_title};
		eachOpensItsScreenWithItsTitle(nav, entries, screens, titles);
	}

	@Test
	public void anAccountAnswerWithoutDataLeavesTheAmountsAsTheyWere() throws Exception {
		register(PHONE, "secret1");
		loggedInAs(PHONE, "secret1");
		// The account request is answered with the contact page's body, which carries no account
		// data.
		answerAs("/ForApp/AccountCenter", "/ForApp/ContactUs");
		Set<Object> answered = new HashSet<>();
		// Collects the tag of every finished request, whether it succeeded or failed, so the wait
		// ends even when the answer is ignored.
		AppManager.getInstance().getRequestQuene().addRequestFinishedListener(r -> answered.add(r.getTag()));
		NavigationActivity nav = open(NavigationActivity.class, new Intent(app, NavigationActivity.class));
		// Read right after opening, before any answer arrives.
		String before = text(nav, R.id.tv_account_balance);
		waitFor(() -> answered.contains(106));
		// Runs any UI update the answer posted before the balance is compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, text(nav, R.id.tv_account_balance));
	}

	@Test
	public void beginnerGiftEntryGoesOnceTheBeginnerTaskIsFinished() throws Exception {
		accountWithBeginnerTaskDone();
		loggedInAs(PHONE, "secret1");
		// The welcome screen goes on to the navigation screen, which is opened from the intent it
		// started.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		NavigationActivity nav = open(NavigationActivity.class, nextStarted());

		// Here the entry is hidden, while the first test, opening the screen directly, finds it
		// visible.
		assertEquals(View.GONE, nav.findViewById(R.id.noob_big_gift_layout).getVisibility());
	}
}
