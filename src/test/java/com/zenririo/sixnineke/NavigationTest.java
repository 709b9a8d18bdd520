/*
 * Checks the four-tab home screen by clicking tabs, handing a fragment_index in a new intent, and
 * pressing the back key into its confirm dialog. TABS, TITLES and FRAGMENT_VIEWS are parallel
 * arrays indexed by tab. assertOnTab checks all three for one index: the bar title, the selected
 * button's text colour against the others', and that the single visible child of the fragment
 * container holds that tab's marker view.
 */
package com.zenririo.sixnineke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.zenririo.sixnineke.activity.NavigationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class NavigationTest extends AppTestBase {

	private static final int[] TABS = {R.id.rbtn_main, R.id.rbtn_cash_out, R.id.rbtn_user_center, R.id.rbtn_more};
	private static final int[] TITLES = {R.string.navigation_sixnineke_helper, R.string.navigation_cash_out,
			R.string.navigation_user_center, R.string.navigation_more};
	/** A view that only that tab's fragment holds. */
	private static final int[] FRAGMENT_VIEWS = {R.id.tv_account_balance, R.id.tv_account_amount,
			R.id.user_center_register_login_layout, R.id.llyt_sortlist};

	private void assertOnTab(NavigationActivity nav, int tab) {
		// Idles the main looper so work posted by the click or the intent has run before anything
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(nav.getString(TITLES[tab]), nav.titleTv.getText().toString());
		for (int i = 0; i < TABS.length; i++) {
			RadioButton button = nav.findViewById(TABS[i]);
			// The selected tab must use text_color_1, and every other tab text_color_2.
			int colour = nav.getResources().getColor(i == tab ? R.color.text_color_1 : R.color.text_color_2);
			assertEquals(colour, button.getCurrentTextColor());
		}
		ViewGroup content = nav.findViewById(R.id.llyt_fragment_content);
		View shown = null;
		for (int i = 0; i < content.getChildCount(); i++) {
			// assertNull fails on a second visible child, so at most one fragment may show; if
			// none shows, shown stays null and the lookup after the loop throws.
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				assertNull(shown);
				shown = content.getChildAt(i);
			}
		}
		assertNotNull(shown.findViewById(FRAGMENT_VIEWS[tab]));
	}

	@Test
	public void eachTabShowsItsFragmentAndTitle() {
		NavigationActivity nav = open(NavigationActivity.class, new Intent(app, NavigationActivity.class));
		// The order revisits tab 2 and returns to 0 after other tabs, so switching back must hide
		// the fragment shown before.
		for (int tab : new int[] {1, 2, 3, 0, 2}) {
			nav.findViewById(TABS[tab]).performClick();
			assertOnTab(nav, tab);
		}
	}

	@Test
	public void fragmentIndexHandedInSelectsThatTab() {
		ActivityController<NavigationActivity> nav = Robolectric
				.buildActivity(NavigationActivity.class, new Intent(app, NavigationActivity.class)).setup();
		// Here 103 selects tab 3 and 100 selects tab 0.
		nav.newIntent(new Intent(app, NavigationActivity.class).putExtra("fragment_index", 103));
		assertOnTab(nav.get(), 3);
		nav.newIntent(new Intent(app, NavigationActivity.class).putExtra("fragment_index", 100));
		assertOnTab(nav.get(), 0);
	}

	@Test
	public void backAsksBeforeLeaving() {
		NavigationActivity nav = open(NavigationActivity.class, new Intent(app, NavigationActivity.class));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back is consumed, returning true, and a dialog appears instead of the screen finishing.
		assertTrue(nav.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button closes the dialog and keeps the screen; the positive one below
		// finishes it.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(nav.isFinishing());

		nav.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(nav.isFinishing());
	}
}
