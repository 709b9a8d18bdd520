/*
 * Base for the app's fragments; it only stores an int index through a plain getter and setter.
 */
package com.zenririo.sixnineke.fragment;

import android.support.v4.app.Fragment;

/**
 * 所有Fragment的基类
 */
public class BaseFragment extends Fragment {

	/** 标签序号（100~103），NavigationActivity 据此决定切换动画的方向 */
	private int index;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
