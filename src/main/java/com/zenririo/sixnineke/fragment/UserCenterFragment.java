/*
 * Runs the user-center screen. It shows either the register/login buttons or the signed-in account
 * ID, plus rows for ongoing and finished tasks, account details, cash-out records and the friends
 * list. onCreateView injects the annotated views, and init wires the clicks and fills the ID text
 * from the phone_number preference. update can be called later to refresh that text from the same
 * preference. onResume picks which of the two header layouts is visible from AppManager's login
 * state, and onClick turns the tapped view into an Intent for the matching activity.
 */
package com.zenririo.sixnineke.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.activity.LoginActivity;
import com.zenririo.sixnineke.activity.MoneyDetailsActivity;
import com.zenririo.sixnineke.activity.RegisterActivity;
import com.zenririo.sixnineke.activity.TaskFinishedListActivity;
import com.zenririo.sixnineke.activity.TaskOngoingListActivity;
import com.zenririo.sixnineke.activity.UserFriendsSortActivity;
import com.zenririo.sixnineke.request.AppManager;
import com.zenririo.sixnineke.util.PreferencesUtils;
import com.zenririo.sixnineke.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 项目名称: sixnineke
 * 功能模块: 六九客 - 用户中心界面
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds the host activity captured in init; it is the context for the preference reads and for
     * every Intent in onClick.
     */
    private Context contex;

    /** 注册/登录布局 */
    @ViewInject(R.id.user_center_register_login_layout)
    private LinearLayout mRegisterOrLoginLayout;

    /** 用户显示布局 */
    @ViewInject(R.id.user_center_id_layout)
    private LinearLayout mUserCenterIdLayout;

    /** 账户ID显示 */
    @ViewInject(R.id.tv_account_ID)
    private TextView mAccoutIDTv;

    /** 注册按钮 */
    @ViewInject(R.id.tv_user_center_register)
    private TextView mUserRegisterTv;

    /** 登录按钮 */
    @ViewInject(R.id.tv_user_center_login)
    private TextView mUserLoginTv;

    /** 未完成任务列表 */
    @ViewInject(R.id.llyt_ongoing_task)
    private LinearLayout mOngoingTaskLayout;

    /** 已完成任务列表 */
    @ViewInject(R.id.llyt_finished_tasks)
    private LinearLayout mFinishedTaskLayout;

    /** 账户明细 */
    @ViewInject(R.id.llyt_account_details)
    private LinearLayout mAccountDetailsLayout;

    /** 提现记录 */
    @ViewInject(R.id.llyt_cash_out_records)
    private LinearLayout mCashoutLayout;

    /** 好友列表 */
    @ViewInject(R.id.llyt_friends_list)
    private LinearLayout mFriendListLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_center,
                container, false);

        // 绑定注解事件
        ViewUtils.inject(this, rootView);

        // init depends on the fields filled by ViewUtils.inject just above; calling it earlier
        // would hit null views.
        init();

        return rootView;
    }

    private void init() {
        // The context has to be set first, because the preference read at the end of init uses it.
        contex = getActivity();

        // 设置布局监听事件
        mCashoutLayout.setOnClickListener(this);
        mFriendListLayout.setOnClickListener(this);
        mFinishedTaskLayout.setOnClickListener(this);
        mOngoingTaskLayout.setOnClickListener(this);
        mAccountDetailsLayout.setOnClickListener(this);

        // 设置注册和登录布局响应事件
        mUserRegisterTv.setOnClickListener(this);
        mUserLoginTv.setOnClickListener(this);

        // 设置 ID 显示
        mAccoutIDTv
                .setText(PreferencesUtils.getString(contex, "phone_number"));
    }

    /**
     * 更新UserCenterFragment中的账户显示
     */
    public void update() {
        // Re-reads the stored phone number and changes only the text; which header layout is
        // visible is still decided in onResume.
        mAccoutIDTv
                .setText(PreferencesUtils.getString(contex, "phone_number"));
    }

    /**
     * Only isLogin is checked here, while MainFragment also accepts isLoginByIdfa, so a state
     * where only isLoginByIdfa is true shows the register/login layout on this screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        // 判断注册/登录与Id显示的布局
        if (!AppManager.getInstance().isLogin()) {
            LogUtils.d("设置注册和登录显示");
            mRegisterOrLoginLayout.setVisibility(View.VISIBLE);
            mUserCenterIdLayout.setVisibility(View.GONE);
        } else {
            LogUtils.d("设置id显示");
            mUserCenterIdLayout.setVisibility(View.VISIBLE);
            mRegisterOrLoginLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // 防止快速多次点击问题
        if (Util.isFastDoubleClick()) {
            return;
        }

        // The intent is built as in the other fragments: the FLAG_ACTIVITY_NEW_TASK flag is set up
        // front, and each case adds its class and any extras.
        Intent intent = new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        switch (v.getId()) {
        // 点击登录按钮
            case R.id.tv_user_center_login:
                // The login screen receives fragment_index 102 as an extra; the register screen
                // gets no extra.
                intent.putExtra("fragment_index", 102);
                intent.setClass(contex, LoginActivity.class);
                LogUtils.d("您点击的是登录");
                break;

            // 点击注册按钮
            case R.id.tv_user_center_register:
                LogUtils.d("您点击的是注册");
                intent.setClass(contex, RegisterActivity.class);
                break;

            // 未完成任务列表
            case R.id.llyt_ongoing_task:
                intent.setClass(contex, TaskOngoingListActivity.class);
                break;

            // 已完成任务列表
            case R.id.llyt_finished_tasks:
                intent.setClass(contex, TaskFinishedListActivity.class);
                break;

            // 账户明细
            case R.id.llyt_account_details:
                // Account details and cash-out records both open MoneyDetailsActivity; the string
                // extra record_type, "1" or "2", tells the two apart.
                intent.putExtra("record_type", "1");
                intent.setClass(contex, MoneyDetailsActivity.class);
                break;

            // 提现记录
            case R.id.llyt_cash_out_records:
                intent.putExtra("record_type", "2");
                intent.setClass(contex, MoneyDetailsActivity.class);
                break;

            // 好友列表
            case R.id.llyt_friends_list:
                intent.setClass(contex, UserFriendsSortActivity.class);
                break;
        }
        // A single startActivity through the host activity launches whichever intent the switch
        // prepared.
        getActivity().startActivity(intent);
    }
}
