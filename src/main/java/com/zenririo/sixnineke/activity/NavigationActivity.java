/*
 * Hosts four tab fragments (main, cash out, user center, more) in one container and switches them
 * when the bottom radio group changes. Each fragment carries an index from 100 to 103, and
 * comparing the current and target index picks the slide direction. Fragments are created on first
 * selection and then hidden and shown, never replaced. onNewIntent can pick a tab through the
 * "fragment_index" extra and refresh logged-in views, and the back key opens an exit dialog
 * instead of leaving.
 */
package com.zenririo.sixnineke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.entity.UpdateVersion;
import com.zenririo.sixnineke.event.Event;
import com.zenririo.sixnineke.fragment.BaseFragment;
import com.zenririo.sixnineke.fragment.CashOutFragment;
import com.zenririo.sixnineke.fragment.MainFragment;
import com.zenririo.sixnineke.fragment.MoreFragment;
import com.zenririo.sixnineke.fragment.UserCenterFragment;
import com.zenririo.sixnineke.request.AppManager;
import com.zenririo.sixnineke.service.ScanAppService;
import com.zenririo.sixnineke.view.DialogManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.message.PushAgent;

import de.greenrobot.event.EventBus;

/**
 * 主页Activity
 * 
 */
@ContentView(R.layout.activity_navigation)
public class NavigationActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Checked changes on this group drive every tab switch through onCheckedChanged.
	 */
	@ViewInject(R.id.rg_mian_menu)
	private RadioGroup rg;

	private MainFragment mainFragment;
	private CashOutFragment cashOutFragment;
	private UserCenterFragment userCenterFragment;
	private MoreFragment moreFragment;

	/**
	 * The fragment on screen, which the next switch hides and whose index sets the animation
	 * direction.
	 */
	private BaseFragment currentFragment;

	/**
	 * Tab indices are 100 main, 101 cash out, 102 user center and 103 more, and -1 means not yet
	 * set.
	 */
	private int currentFragmentIndex = -1;
	private int nextFragmentIndex = -1;

	private PushAgent mPushAgent;

	private UpdateVersion mUpdateVersion;

	private Bundle userBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		init();
	}

	private void init() {
		ScanAppService.getPkgUsageStats();
		rg.setOnCheckedChangeListener(this);

		addTitleView(R.string.navigation_sixnineke_helper, false);
		// The "user_bundle" extra becomes the main fragment's arguments and may be null.
		userBundle = getIntent().getBundleExtra("user_bundle");
		
		setDefaultFragment(userBundle);
		mUpdateVersion = new UpdateVersion(this);
		pushNotification();

	}

	private void pushNotification() {
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		mPushAgent.enable();
	}

	/**
	 * Uses replace, so the main fragment is the only one in the container at startup, and later
	 * tabs are added beside it.
	 */
	private void setDefaultFragment(Bundle bundle) {
		if (mainFragment == null) {
			mainFragment = new MainFragment();
		}
		mainFragment.setArguments(bundle);
		mainFragment.setIndex(100);
		titleTv.setText(R.string.navigation_sixnineke_helper);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.llyt_fragment_content, mainFragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();

		currentFragment = mainFragment;
	}

	/**
	 * The back key never reaches super: it shows the exit dialog and returns true, so the event
	 * counts as handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogManager.getInstance().showExitAppDialog(this);
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		setSelectFragment(checkedId);
	}

	/**
	 * Recolors every button to text_color_2 and then gives the checked one text_color_1. This
	 * assumes every child of the group is a RadioButton.
	 */
	private void setSelectFragment(int checkId) {
		for (int i = 0; i < rg.getChildCount(); i++) {
			((RadioButton) rg.getChildAt(i)).setTextColor(getResources()
					.getColor(R.color.text_color_2));
			if (checkId == rg.getChildAt(i).getId()) {
				((RadioButton) rg.getChildAt(i)).setTextColor(getResources()
						.getColor(R.color.text_color_1));
			}

		}
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		int findId = 0;
		int tiltResId = 0;
		switch (checkId) {

		case R.id.rbtn_main:
			nextFragmentIndex = 100;
			findId = R.id.rbtn_main;
			tiltResId = R.string.navigation_sixnineke_helper;
			break;

		case R.id.rbtn_cash_out:
			nextFragmentIndex = 101;
			findId = R.id.rbtn_cash_out;
			tiltResId = R.string.navigation_cash_out;
			break;

		case R.id.rbtn_user_center:
			nextFragmentIndex = 102;
			findId = R.id.rbtn_user_center;
			tiltResId = R.string.navigation_user_center;
			break;

		case R.id.rbtn_more:
			nextFragmentIndex = 103;
			findId = R.id.rbtn_more;
			tiltResId = R.string.navigation_more;
			break;

		}
		// Example: going from cash out (101) to more (103) gives 101 <= 103, so the push_right_in
		// and push_left_out animations play. Going from 103 back to main (100) plays push_left_in
		// and push_right_out. Equal indices count as forward.
		if (currentFragment != null) {
			currentFragmentIndex = currentFragment.getIndex();
			if (currentFragmentIndex <= nextFragmentIndex) {
				transaction.setCustomAnimations(R.anim.push_right_in,
						R.anim.push_left_out);
			} else {
				transaction.setCustomAnimations(R.anim.push_left_in,
						R.anim.push_right_out);
			}

			// The fragment is hidden, not removed, so its instance and views stay for the next
			// time its tab is chosen.
			transaction.hide(currentFragment);
		}
		setCurrentFragment(transaction, findId, tiltResId);

	}

	/**
	 * Each tab's fragment is created, indexed and added on first selection, and is only shown
	 * after that. The main fragment already exists from setDefaultFragment, so its case shows it.
	 */
	private void setCurrentFragment(FragmentTransaction transaction,
			int findId, int tiltResId) {
		titleTv.setText(tiltResId);
		switch (findId) {

		case R.id.rbtn_main:
			if (mainFragment == null) {
				mainFragment = new MainFragment();
				mainFragment.setIndex(100);
				transaction.add(R.id.llyt_fragment_content, mainFragment);
			} else {
				transaction.show(mainFragment);
			}
			currentFragment = mainFragment;

			break;

		case R.id.rbtn_cash_out:

			if (cashOutFragment == null) {
				cashOutFragment = new CashOutFragment();
				cashOutFragment.setIndex(101);
				transaction.add(R.id.llyt_fragment_content, cashOutFragment);
			} else {
				transaction.show(cashOutFragment);
			}

			currentFragment = cashOutFragment;
			break;

		case R.id.rbtn_user_center:
			if (userCenterFragment == null) {
				userCenterFragment = new UserCenterFragment();
				userCenterFragment.setIndex(102);
				transaction.add(R.id.llyt_fragment_content, userCenterFragment);
			} else {
				transaction.show(userCenterFragment);
			}

			currentFragment = userCenterFragment;
			break;
		case R.id.rbtn_more:
			nextFragmentIndex = 103;
			if (moreFragment == null) {
				moreFragment = new MoreFragment();
				moreFragment.setIndex(103);
				transaction.add(R.id.llyt_fragment_content, moreFragment);
			} else {
				transaction.show(moreFragment);
			}
			currentFragment = moreFragment;
			break;

		}
		// Every switch goes on the back stack and is committed even after state saving.
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}



	/**
	 * Lets another screen bring this activity back with a tab and, when logged in, refresh data.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			LogUtils.e("NavigationActivity bundle为null");
		} else {
			// getInt returns 0 when the key is missing, which matches no case below, so the tab
			// stays as it is.
			int index = bundle.getInt("fragment_index");

			// Refreshing happens only when logged in: the main fragment is told through an
			// EventBus event carrying "1", and the user center is updated directly.
			if (AppManager.getInstance().isLogin()) {
				if (mainFragment != null) {
					// 传递刷新消息
					EventBus.getDefault().post(new Event<String>("1"));
				}
				if (userCenterFragment != null) {
					userCenterFragment.update();
				}
			}

			switch (index) {

			// 主页
			case 100:
				// rg.check fires onCheckedChanged, which runs setSelectFragment. RadioGroup
				// ignores an id that is already checked, so then no transition runs.
				rg.check(R.id.rbtn_main);
				break;

			// 赚些零花钱
			case 101:
				rg.check(R.id.rbtn_cash_out);

				break;

			// 我的钱包
			case 102:
				rg.check(R.id.rbtn_user_center);
				break;


			// 更多
			case 103:
				rg.check(R.id.rbtn_more);
				break;
			}
		}
	}

	/**
	 * Skips the call to super, so nothing is written to outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	/**
	 * Cancels requests tagged 106 and 110 on the shared queue held by AppManager.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getInstance().getRequestQuene()
				.cancelAll(106);
		AppManager.getInstance().getRequestQuene()
				.cancelAll(110);
	}
}
