/*
 * A ListView with a pull-down refresh header. The header is a TextView added as the first,
 * unselectable header; negative top padding hides it, and pulling from the top of the list reveals
 * it. onTouchEvent moves through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING. Without
 * a listener, or while refreshing, touches go straight to ListView.
 */
package com.zenririo.sixnineke.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenririo.sixnineke.util.Util;

/**
 * 下拉刷新的ListView：在顶部下拉到头部完全露出后松开，回调 OnRefreshListener.onRefresh()，
 * 数据加载完后调用 onRefreshComplete() 收起头部。头部是第0项，setSelection(1) 可跳过它。
 */
public class CustomListView extends ListView {

	/** 手指移动距离与头部露出距离的比例 */
	private static final int RATIO = 2;

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private TextView headView;
	private int headPadding;
	private int headHeight;
	private int state = DONE;
	/** 本次触摸是否从列表顶部开始记录下拉 */
	private boolean isRecored;
	private int startY;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headPadding = Util.dip2px(context, 15);
		headView = new TextView(context);
		headView.setGravity(Gravity.CENTER);
		headView.setText("下拉刷新");
		headView.setPadding(0, headPadding, 0, headPadding);
		// Measuring with unspecified size gives the header's natural height: the text plus both
		// paddings.
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		setHeadTop(-headHeight);
		// null data and false make the header item unselectable.
		addHeaderView(headView, null, false);
	}

	/**
	 * 设置头部上边的位置：-headHeight 时完全收起，0 时完全露出
	 */
	private void setHeadTop(int top) {
		// At top = -headHeight the top padding becomes headPadding - headHeight, which cancels the
		// text and bottom padding, so the header takes zero height.
		headView.setPadding(0, headPadding + top, 0, headPadding);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void onRefreshComplete() {
		state = DONE;
		headView.setText("下拉刷新");
		setHeadTop(-headHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshListener != null && state != REFRESHING) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A touch that began mid-list starts recording once the list reaches the top, so
				// the pull is measured from that point.
				if (!isRecored && getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = y;
				}
				if (isRecored) {
					// The header moves half as far as the finger. A 120 px drag shows 60 px, and
					// with a 90 px header it takes a 180 px drag to reach release state.
					int offset = (y - startY) / RATIO;
					if (offset > 0) {
						state = offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						headView.setText(state == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
						setHeadTop(offset - headHeight);
					} else if (state != DONE) {
						onRefreshComplete();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isRecored = false;
				// CANCEL never starts a refresh, even past the threshold; it only hides the
				// header.
				if (state == RELEASE_TO_REFRESH && ev.getAction() == MotionEvent.ACTION_UP) {
					state = REFRESHING;
					headView.setText("正在刷新");
					setHeadTop(0);
					refreshListener.onRefresh();
				} else if (state != DONE) {
					onRefreshComplete();
				}
				break;
			}
		}
		// ListView always gets the event as well, so the list keeps scrolling during a pull.
		return super.onTouchEvent(ev);
	}
}
