/*
 * Covers the screens behind the more tab and the contact page. Each entry opens its screen with
 * its title; the notice list loads, refreshes and shows an empty layout; feedback is validated,
 * sent and stored by the backend; contact rows copy their numbers; and help and about show their
 * text. news() reaches through private fields of the backend to the notice list it serves, so a
 * test can change that list before opening a screen or between a load and a pull to refresh. The
 * local tap, and the notice row click, wait 600 ms before clicking.
 */
package com.zenririo.sixnineke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;
import android.view.View;

import com.zenririo.sixnineke.activity.AboutActivity;
import com.zenririo.sixnineke.activity.CallUsActivity;
import com.zenririo.sixnineke.activity.FeedbackActivity;
import com.zenririo.sixnineke.activity.HelpActvity;
import com.zenririo.sixnineke.activity.NavigationActivity;
import com.zenririo.sixnineke.activity.NotificationActivity;
import com.zenririo.sixnineke.activity.UserSortListActivity;
import com.zenririo.sixnineke.activity.WebviewActivity;
import com.zenririo.sixnineke.backend.TaskBackend;
import com.zenririo.sixnineke.entity.Notification;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

public class MoreTest extends AppTestBase {

	/**
	 * Used for repeated clicks on one screen, as in the three validation cases and the three
	 * contact rows.
	 */
	private void tap(Activity a, int id) {
		SystemClock.sleep(600);
		a.findViewById(id).performClick();
	}

	@Test
	public void eachEntryOpensItsScreenWithItsTitle() throws Exception {
		NavigationActivity nav = open(NavigationActivity.class, new Intent(app, NavigationActivity.class));
		nav.findViewById(R.id.rbtn_more).performClick();
		// entries, screens and titles are parallel arrays: the entry at each index must open the
		// screen and show the title at that same index.
		int[] entries = {R.id.llyt_notifications, R.id.llyt_sortlist, R.id.llyt_help, R.id.llyt_feedback,
				R.id.llyt_about};
		Class<?>[] screens = {NotificationActivity.class, UserSortListActivity.class, HelpActvity.class,
				FeedbackActivity.class, AboutActivity.class};
		int[] titles = {R.string.more_notification, R.string.more_sortlist, R.string.more_help,
				R.string.more_feedback, R.string.more_about};
		eachOpensItsScreenWithItsTitle(nav, entries, screens, titles);
	}

	@Test
	public void noticesListTheNewsAndATapOpensTheNoticePage() throws Exception {
		NotificationActivity notices = open(NotificationActivity.class,
				fromHome(R.id.rbtn_more, R.id.llyt_notifications));
		ListView list = notices.findViewById(R.id.lv_notification);
		// Waits for more than two children because rows 1 and 2 are read next.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 2);
		assertEquals("新手任务上线", text(list.getChildAt(1), R.id.tv_notification_title));
		assertEquals("提现说明", text(list.getChildAt(2), R.id.tv_notification_title));

		SystemClock.sleep(600);
		list.getChildAt(2).performClick();
		Intent page = nextStarted();
		assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
		// A notice opens the web view with type 1 and that notice's page URL.
		assertEquals(1, page.getIntExtra("webview_type", 0));
		assertEquals("http://www.app-site.example/news/2.html", page.getStringExtra("url"));
		assertEquals(app.getString(R.string.more_notification), open(WebviewActivity.class, page).titleTv.getText());
	}

	/** The notices that the stand-in serves, as a list that a test may change. */
	private List<?> news() throws Exception {
		// Both fields are private, hence setAccessible; renaming either makes getDeclaredField
		// throw NoSuchFieldException in every test that uses news().
		Field seedField = TaskBackend.class.getDeclaredField("seed");
		seedField.setAccessible(true);
		Object seed = seedField.get(backend);
		Field notices = seed.getClass().getDeclaredField("notices");
		notices.setAccessible(true);
		return (List<?>) notices.get(seed);
	}

	@Test
	public void aRefreshShowsTheNewsAsTheyAreNow() throws Exception {
		NotificationActivity screen = open(NotificationActivity.class, new Intent());
		ListView list = screen.findViewById(R.id.lv_notification);
		// The adapter count of 3 drops to 2 after one notice is removed, and the notice shown at
		// position 2 before then sits at item 1, so position 0 holds something other than a
		// notice.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		news().remove(0);
		pullToRefresh(list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("提现说明", ((Notification.CommonUrlInfo) list.getAdapter().getItem(1)).getTitle());
	}

	@Test
	public void noticesWithoutNewsShowTheEmptyLayout() throws Exception {
		// Cleared before the screen opens, so its very first load already has no notices.
		news().clear();

		NotificationActivity screen = open(NotificationActivity.class, new Intent());
		View none = screen.findViewById(R.id.llyt_no_notification);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.lv_notification).getVisibility());
	}

	@Test
	public void feedbackIsSentKeptAndThanked() throws Exception {
		FeedbackActivity feedback = open(FeedbackActivity.class, fromHome(R.id.rbtn_more, R.id.llyt_feedback));
		((EditText) feedback.findViewById(R.id.edt_qq)).setText(" 10001 ");
		((EditText) feedback.findViewById(R.id.edt_content)).setText("任务再多一些");
		// The QQ field was filled with surrounding spaces and the stored record holds "10001", so
		// the value is trimmed before sending.
		tap(feedback, R.id.btn_submit);
		waitFor(feedback::isFinishing);
		assertEquals(app.getString(R.string.feedback_success_message), ShadowToast.getTextOfLatestToast());
		assertEquals(1, backend.feedback().size());
		assertArrayEquals(new String[] {"10001", "任务再多一些"}, backend.feedback().get(0));
	}

	@Test
	public void feedbackNeedsANumericQqAndContent() throws Exception {
		FeedbackActivity feedback = open(FeedbackActivity.class, new Intent());
		EditText qq = feedback.findViewById(R.id.edt_qq);
		EditText content = feedback.findViewById(R.id.edt_content);
		// Each case gives the QQ, the content and the name of the expected string resource: a
		// blank QQ counts as empty, "12a" as not numeric, and blank content as empty.
		String[][] cases = {{" ", "内容", "qq_not_empty"}, {"12a", "内容", "qq_illegal"},
				{"10001", "  ", "feedback_not_empty"}};
		for (String[] c : cases) {
			qq.setText(c[0]);
			content.setText(c[1]);
			tap(feedback, R.id.btn_submit);
			// The resource is resolved by name at run time, so a renamed string makes
			// getIdentifier return 0 and getString throw.
			int id = app.getResources().getIdentifier(c[2], "string", app.getPackageName());
			assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
		}
		// After idling a second the screen must still be open and no feedback stored, so no case
		// was sent.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertFalse(feedback.isFinishing());
		assertTrue(backend.feedback().isEmpty());
	}

	@Test
	public void contactUsCopiesEachNumberWithItsToast() throws Exception {
		CallUsActivity contact = open(CallUsActivity.class, fromHome(R.id.rbtn_main, R.id.call_us));
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// Each row holds the clickable view, the text view whose value should land on the
		// clipboard, and the expected toast string.
		int[][] rows = {{R.id.call_us_qq, R.id.call_us_qq_id, R.string.qqhasbeencopyed},
				{R.id.call_us_qq_qun, R.id.call_us_qq_qun_id, R.string.qqqunhasbeencopyed},
				{R.id.call_us_weixin, R.id.call_us_weixin_id, R.string.weixinhasbeencopyed}};
		for (int[] row : rows) {
			tap(contact, row[0]);
			assertEquals(text(contact, row[1]), clip.getPrimaryClip().getItemAt(0).getText().toString());
			assertEquals(app.getString(row[2]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void helpShowsItsTitleAndText() throws Exception {
		HelpActvity help = open(HelpActvity.class, fromHome(R.id.rbtn_more, R.id.llyt_help));
		assertEquals(app.getString(R.string.more_help), help.titleTv.getText());
		assertEquals(app.getString(R.string.help_content), text(help, R.id.tv_help_content));
	}

	@Test
	public void aboutShowsTheAppNameAndTheInstalledVersion() throws Exception {
		// The version name is set on the shadow package info before the screen opens, and the
		// screen shows it after the prefix "版本 ".
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.3.1";
		AboutActivity about = open(AboutActivity.class, fromHome(R.id.rbtn_more, R.id.llyt_about));
		assertEquals(app.getString(R.string.more_about), about.titleTv.getText());
		assertEquals("69客", text(about, R.id.tv_about_app_name));
		assertEquals("版本 2.3.1", text(about, R.id.tv_about_version));
	}
}
