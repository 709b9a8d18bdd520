/*
 * Takes letter spacing in pixels and divides it by the current text size, since TextView expects
 * ems. For example, 8 px at a 16 px text size sets 0.5 em.
 */
package com.zenririo.sixnineke.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可设置字间距的TextView，字间距以像素为单位
 */
public class SpaceVolatileTextView extends TextView {

	public SpaceVolatileTextView(Context context) {
		super(context);
	}

	public SpaceVolatileTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param letterSpacing 字与字之间的距离（像素），换算成系统以字号为单位的值
	 */
	@Override
	public void setLetterSpacing(float letterSpacing) {
		super.setLetterSpacing(letterSpacing / getTextSize());
	}
}
