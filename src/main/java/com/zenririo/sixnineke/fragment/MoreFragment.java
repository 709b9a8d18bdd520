/*
 * Presents the "more" menu, where each of five layout rows opens its own activity. onCreateView
 * inflates fragment_more, injects the annotated fields and then sets this fragment as the click
 * listener on every row. onClick maps the clicked view's id to an activity class and starts it
 * through the host activity.
 */
package com.zenririo.sixnineke.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.activity.AboutActivity;
import com.zenririo.sixnineke.activity.FeedbackActivity;
import com.zenririo.sixnineke.activity.HelpActvity;
import com.zenririo.sixnineke.activity.NotificationActivity;
import com.zenririo.sixnineke.activity.UserSortListActivity;
import com.zenririo.sixnineke.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 项目名称: sixnineke
 * 功能模块: 六九客 - 更多消息界面
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener {
    /** 排行榜 */
    @ViewInject(R.id.llyt_sortlist)
    private LinearLayout mSortListLayout;

    /** 通知界面 */
    @ViewInject(R.id.llyt_notifications)
    private LinearLayout mNotificationlayout;

    /** 帮助界面 */
    @ViewInject(R.id.llyt_help)
    private LinearLayout mHelpLayout;

    /** 意见反馈界面 */
    @ViewInject(R.id.llyt_feedback)
    private LinearLayout mFeedbackLayout;

    /** 关于界面 */
    @ViewInject(R.id.llyt_about)
    private LinearLayout mAboutLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_more, container, false);

        // 绑定注解事件
        ViewUtils.inject(this, rootView);

        // init must follow ViewUtils.inject, because it calls setOnClickListener on the injected
        // fields.
        init();

        return rootView;
    }

    // 初始化布局控件
    private void init() {
        // 设置点击事件
        mNotificationlayout.setOnClickListener(this);
        mFeedbackLayout.setOnClickListener(this);
        mAboutLayout.setOnClickListener(this);
        mSortListLayout.setOnClickListener(this);
        mHelpLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 防止快速多次点击问题
        if (Util.isFastDoubleClick()) {
            return;
        }

        // Every row gets the same intent with FLAG_ACTIVITY_NEW_TASK; only the class set in the
        // switch differs, with getActivity() as the context.
        Intent intent = new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        switch (v.getId()) {
            case R.id.llyt_notifications:
                intent.setClass(getActivity(), NotificationActivity.class);
                break;

            case R.id.llyt_sortlist:
                intent.setClass(getActivity(), UserSortListActivity.class);
                break;

            case R.id.llyt_help:
                intent.setClass(getActivity(), HelpActvity.class);
                break;

            case R.id.llyt_feedback:
                intent.setClass(getActivity(), FeedbackActivity.class);
                break;

            case R.id.llyt_about:
                intent.setClass(getActivity(), AboutActivity.class);
                break;
        }

        // One startActivity call serves all five cases after the switch has set the target class.
        getActivity().startActivity(intent);
    }
}
