/*
 * Shows the home screen's account figures (balance, today's earnings and total earnings) and opens
 * four feature screens from its entries. When the view is created it binds the annotated views,
 * wires the click listeners, resolves the phone number and password, and requests the account
 * details if AppManager reports a login. A successful reply fills the text views, stores the
 * account in AppManager and posts an Event with flag "2". An incoming Event with flag "1" reruns
 * the whole credential lookup and request. The EventBus registration made in onCreateView is
 * released in onDestroy.
 */
package com.zenririo.sixnineke.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.activity.CallUsActivity;
import com.zenririo.sixnineke.activity.InviteFriendActivity;
import com.zenririo.sixnineke.activity.NoobBigGiftActivity;
import com.zenririo.sixnineke.activity.TaskListActivity;
import com.zenririo.sixnineke.entity.AccoutInfo;
import com.zenririo.sixnineke.entity.FileHelper;
import com.zenririo.sixnineke.event.Event;
import com.zenririo.sixnineke.request.AppManager;
import com.zenririo.sixnineke.request.BasicRequestDao;
import com.zenririo.sixnineke.request.BasicRequestImpl;
import com.zenririo.sixnineke.request.DefaultRequestListener;
import com.zenririo.sixnineke.request.Response;
import com.zenririo.sixnineke.util.PreferencesUtils;
import com.zenririo.sixnineke.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

/**
 * 项目名称: sixnineke 功能模块: 六九客 - 主界面显示页面
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {
    /** 手机号码 */
    private String phoneNumber;

    /** 登录密码 */
    private String password;

    /** UI传递来的信息 */
    private Bundle userBundle;

    /**
     * Holds the host activity captured in init; it is the context for FileHelper, PreferencesUtils
     * and every Intent built in onClick.
     */
    private Context context;

    /** 余额显示 */
    @ViewInject(R.id.tv_account_balance)
    private TextView mAccountBalanceTv;

    /** 总收益显示 */
    @ViewInject(R.id.tv_total_money)
    private TextView mTotalMoneyTv;

    /** 今日收益显示 */
    @ViewInject(R.id.tv_daily_money)
    private TextView mDailyMoneyTv;

    /** 菜鸟大礼 */
    @ViewInject(R.id.noob_big_gift_layout)
    private RelativeLayout mNoobBigGiftLayout;

    /** 自己赚-点击事件 */
    @ViewInject(R.id.llyt_self)
    private RelativeLayout mSelfLayout;

    /** 邀请好友-点击事件 */
    @ViewInject(R.id.llyt_friend)
    private RelativeLayout mFriendLayout;

    /** 客服电话 */
    @ViewInject(R.id.call_us)
    private RelativeLayout mCallUsLayout;

    /** 保存账号信息 */
    public FileHelper helper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container,
                false);

        // 绑定注解事件
        ViewUtils.inject(this, rootView);

        // init must run after ViewUtils.inject, because it calls setOnClickListener on fields that
        // stay null until injection fills them.
        init();

        // From here on onEventMainThread receives Event posts, including the one this fragment
        // posts itself in setAccountDetails.
        EventBus.getDefault().register(this);

        return rootView;
    }

    private void init() {
        context = getActivity();

        mSelfLayout.setOnClickListener(this);
        mNoobBigGiftLayout.setOnClickListener(this);
        mFriendLayout.setOnClickListener(this);
        mCallUsLayout.setOnClickListener(this);

        initRequest();
    }

    /**
     * 初始化请求
     */
    public void initRequest() {
        // Arguments take precedence over stored preferences; if a bundle exists but lacks a key,
        // getString yields null and there is no fallback to preferences.
        userBundle = getArguments();
        helper = new FileHelper(context);

        if (userBundle != null) {
            phoneNumber = userBundle.getString("phone_number");
            password = userBundle.getString("password");
        } else {
            phoneNumber = PreferencesUtils.getString(context, "phone_number");
            password = PreferencesUtils.getString(context, "password");
        }

        // 注册/登录成功后就发送数据请求查询用户账户详情
        if (AppManager.getInstance().isLogin()
                || AppManager.getInstance().isLoginByIdfa()) {
            // When neither login flag is set, no request is sent and the displayed figures are
            // left as they are.
            sendAccountDetailsQueryRequest(phoneNumber, password);
        }
    }

    /**
     * 发送数据请求查询用户账户详情
     * 
     * @param phoneNumber
     *            手机号码
     * @param password
     *            密码
     */
    private void sendAccountDetailsQueryRequest(String phoneNumber,
            String password) {
        // The operation code passed first comes back to both callbacks, but neither callback reads
        // it.
        BasicRequestDao request = new BasicRequestImpl();
        request.getUserAccountDetails(106,
                phoneNumber, password, new DefaultRequestListener<AccoutInfo>() {
                    @Override
                    public void onRequestSuccess(int operationCode,
                            AccoutInfo object) {
                        if (!Util.isEmpty(object)) {
                            // setAccountDetails ignores a null data object by itself, and the log
                            // line checks for null too; AppManager still receives whatever
                            // getData() returned.
                            setAccountDetails(object.getData());
                            LogUtils.e("获取账户金额："
                                    + (object.getData() == null ? null : object.getData().getMoney()));
                            AppManager.getInstance().setAccountInfo(
                                    object.getData());
                        }
                    }

                    @Override
                    public void onRequestFailure(int operationCode,
                            Response object) {
                        // On failure the code only logs, so the previous figures stay on screen.
                        LogUtils.e("获取账户金额请求失败");
                    }
                });
    }

    /**
     * 为显示账户信息的控件赋值
     * 
     * @param accountInfo
     *            账户信息
     */
    public void setAccountDetails(AccoutInfo.Account accountInfo) {
        if (!Util.isEmpty(accountInfo)) {
            // The balance is shown as returned, with no unit; today's and total earnings get the
            // money_unit string appended, so a todayMoney of "3.5" is shown as "3.5" followed by
            // that unit text.
            mAccountBalanceTv.setText(accountInfo.getMoney());

            mDailyMoneyTv.setText(new StringBuilder().append(
                    accountInfo.getTodayMoney()).append(
                    Util.getResString(R.string.money_unit)).toString());

            mTotalMoneyTv.setText(new StringBuilder().append(
                    accountInfo.getTotalMoney()).append(
                    Util.getResString(R.string.money_unit)).toString());

            // 当网络获取到账户金额时，发送标志位通知其他界面更新余额显示
            EventBus.getDefault().post(
                    new Event<AccoutInfo.Account>(
                            "2", accountInfo));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 新手任务完成后隐藏菜鸟大礼入口，否则显示
        if (AppManager.getInstance().isNoobTaskFinished()) {
            // This runs on every resume, so the entry reflects the current flag after the user
            // returns from another screen.
            mNoobBigGiftLayout.setVisibility(View.GONE);
        } else {
            mNoobBigGiftLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that Util.isFastDoubleClick flags are dropped, so a quick double tap does not
        // start the same activity twice.
        if (Util.isFastDoubleClick()) {
            return;
        }

        // Every intent gets FLAG_ACTIVITY_NEW_TASK; the switch below only picks the target class
        // by the clicked view's id.
        Intent intent = new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        switch (v.getId()) {
            case R.id.noob_big_gift_layout:
                intent.setClass(context, NoobBigGiftActivity.class);
                break;

            case R.id.llyt_self:
                intent.setClass(context, TaskListActivity.class);
                break;

            case R.id.llyt_friend:
                intent.setClass(context, InviteFriendActivity.class);
                break;

            case R.id.call_us:
                intent.setClass(context, CallUsActivity.class);
                break;
        }
        getActivity().startActivity(intent);
    }

    /**
     * 接收 eventbus 的消息，然后重新获取用户信息
     */
    public void onEventMainThread(Event<AccoutInfo.Account> event) {
        // Only flag "1" triggers a reload; this fragment's own flag "2" posts also arrive here and
        // are ignored, so updating the figures does not set off another request.
        if (event.getFlag().equals("1")) {
            initRequest();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView, so no events are delivered to this
        // fragment after destruction.
        EventBus.getDefault().unregister(this);
    }
}
