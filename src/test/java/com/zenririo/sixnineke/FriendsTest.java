package com.zenririo.sixnineke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import com.zenririo.sixnineke.activity.InviteFriendActivity;
import com.zenririo.sixnineke.activity.RegisterActivity;
import com.zenririo.sixnineke.activity.UserFriendsSortActivity;
import com.zenririo.sixnineke.activity.UserSortListActivity;
import com.zenririo.sixnineke.util.PreferencesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FriendsTest extends AppTestBase {

	private static final String ME = "13800000001";
	private static final String FRIEND = "13800000002";

	/**
	 * Every account gets the password "pw"; an empty inviteId registers it without an inviter.
	 */
	static void registerInvited(String phone, String inviteId) throws Exception {
		post("/ForApp/Register", "userName", phone, "password", "pw", "confirmPassword", "pw", "inviteId", inviteId);
	}

	/**
	 * Posts each status in turn for a one-step task; for example "1", "2" reports a start and then
	 * a finish.
	 */
	static void doTask(String phone, String taskId, String... statuses) throws Exception {
		for (String status : statuses) {
			post("/External/DonloadOrOpen", "userName", phone, "taskId", taskId, "subTaskId", "-1", "status", status);
		}
	}

	/**
	 * Takes the word characters of myCode from the JSON answer; if no match is found, group throws
	 * IllegalStateException.
	 */
	private String codeOf(String phone) throws Exception {
		Matcher m = Pattern.compile("\"myCode\":\"(\\w+)\"").matcher(post("/ForApp/Friends", "userName", phone));
		m.find();
		return m.group(1);
	}

	@Test
	public void invitePageShowsCodeFriendsAndBonusThenCopiesAndSharesTheCode() throws Exception {
		registerInvited(ME, "");
		String code = codeOf(ME);
		registerInvited(FRIEND, code);
		// The friend finishes task 4, which gives the inviter the 0.50元 bonus checked below.
		doTask(FRIEND, "4", "1", "2");
		loggedInAs(ME, "pw");

		InviteFriendActivity invite = open(InviteFriendActivity.class,
				fromHome(R.id.rbtn_main, R.id.llyt_friend));
		waitFor(() -> text(invite, R.id.tv_friends).equals("1个"));
		assertEquals(code, text(invite, R.id.tv_invite_code));
		assertEquals("0.50元", text(invite, R.id.tv_bonus));
		assertEquals(code, PreferencesUtils.getString(app, "invite_code"));

		invite.findViewById(R.id.bt_copy_code).performClick();
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(app.getString(R.string.codehasbeencopyed), ShadowToast.getTextOfLatestToast());

		invite.findViewById(R.id.btn_onekey_share).performClick();
		Intent chooser = nextStarted();
		// Sharing opens a chooser wrapping a send intent whose subject carries the code.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains(code));
	}

	@Test
	public void inviteSharingNeedsALoginAndAKnownCodeAndTheKeptCodeShowsAtOnce() throws Exception {
		// A guest who is not logged in is sent to registration instead of sharing.
		InviteFriendActivity guest = open(InviteFriendActivity.class, new Intent());
		guest.findViewById(R.id.btn_onekey_share).performClick();
		assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());

		loggedInAs(ME, "pw");
		InviteFriendActivity unknown = open(InviteFriendActivity.class, new Intent());
		waitFor(() -> text(unknown, R.id.tv_bonus).equals("0.00元"));
		unknown.findViewById(R.id.btn_onekey_share).performClick();
		assertEquals(app.getString(R.string.friend_invite_code_empty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(PreferencesUtils.getString(app, "invite_code"));

		// A code kept in the preferences shows as soon as the screen opens, without waiting for an
		// answer.
		PreferencesUtils.putString(app, "invite_code", "KEPT1");
		InviteFriendActivity again = open(InviteFriendActivity.class, new Intent());
		assertEquals("KEPT1", text(again, R.id.tv_invite_code));
	}

	@Test
	public void friendsRankingListsFriendsWithTheirTasksAndMoneyAndLeadsToInviting() throws Exception {
		registerInvited(ME, "");
		registerInvited(FRIEND, codeOf(ME));
		// Task 2 is only started, giving one finished and one unfinished task; task 4 alone gives
		// the 5.00元.
		doTask(FRIEND, "4", "1", "2");
		doTask(FRIEND, "2", "1");
		loggedInAs(ME, "pw");

		UserFriendsSortActivity ranking = open(UserFriendsSortActivity.class,
				fromHome(R.id.rbtn_user_center, R.id.llyt_friends_list));
		ListView list = ranking.findViewById(R.id.lv_friends_sortlist);
		// Child 0 is the list header, so a row exists only past it.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
		View row = list.getChildAt(1);
		assertEquals(FRIEND, text(row, R.id.tv_userName));
		assertEquals("1", text(row, R.id.tv_has_finished));
		assertEquals("1", text(row, R.id.tv_has_not_finished));
		assertEquals("5.00元", text(row, R.id.tv_total_money));

		// Moves the clock 600 ms so the click is not taken as a double click.
		SystemClock.sleep(600);
		ranking.findViewById(R.id.btn_back_invite).performClick();
		assertEquals(InviteFriendActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(ranking.isFinishing());
	}

	@Test
	public void friendsRankingWithoutFriendsShowsItsEmptyLayoutUntilARefreshFindsOne() throws Exception {
		registerInvited(ME, "");
		loggedInAs(ME, "pw");
		UserFriendsSortActivity ranking = open(UserFriendsSortActivity.class, new Intent());
		View none = ranking.findViewById(R.id.llyt_no_friends);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, ranking.findViewById(R.id.llyt_friends).getVisibility());

		registerInvited(FRIEND, codeOf(ME));
		ListView list = ranking.findViewById(R.id.lv_friends_sortlist);
		pullToRefresh(list);
		waitFor(() -> none.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, ranking.findViewById(R.id.llyt_friends).getVisibility());
		// The adapter count includes the header views, so these are subtracted to count rows.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());

		// an answer that carries no list reads as no friends
		answerAs("/ForApp/FriendsRanking", "/ForApp/ContactUs");
		pullToRefresh(list);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
	}

	@Test
	public void moneyRankingNumbersEveryAccountFromOneByTotalMoney() throws Exception {
		registerInvited(ME, "");
		registerInvited(FRIEND, "");
		registerInvited("13800000003", "");
		doTask(FRIEND, "4", "1", "2");
		// Task 1 pays 1.00元, which places this account between the friend's 5.00元 and the 0.00元 of
		// the first account.
		doTask("13800000003", "1", "1", "2");

		UserSortListActivity ranking = open(UserSortListActivity.class,
				fromHome(R.id.rbtn_more, R.id.llyt_sortlist));
		ListView list = ranking.findViewById(R.id.lv_sortlist);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 3);
		// Rows are numbered from 1, with the most money first.
		String[][] expected = {{"1", FRIEND, "5.00元"}, {"2", "13800000003", "1.00元"}, {"3", ME, "0.00元"}};
		for (int i = 0; i < 3; i++) {
			// i + 1 skips the header row.
			View row = list.getChildAt(i + 1);
			assertEquals(expected[i][0], text(row, R.id.tv_sort_number));
			assertEquals(expected[i][1], text(row, R.id.tv_id));
			assertEquals(expected[i][2], text(row, R.id.tv_cash_in));
		}
	}

	@Test
	public void moneyRankingWithoutAccountsShowsItsEmptyLayout() throws Exception {
		// No account is registered and none is logged in.
		UserSortListActivity ranking = open(UserSortListActivity.class, new Intent());
		View none = ranking.findViewById(R.id.llyt_no_list);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, ranking.findViewById(R.id.llyt_sort_list).getVisibility());
	}
}
