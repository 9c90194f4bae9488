/*
 * Configures a TextView to stay on one line and scroll its text as a marquee without end,
 * reporting itself as always focused so the scroll runs even when it has no real focus.
 */
package com.wh.bdsd.xidada.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行显示，文字过长时滚动的TextView
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
		init();
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A limit of -1 repeats the marquee forever.
		setMarqueeRepeatLimit(-1);
	}

	// 跑马灯只在有焦点时滚动，这里一直当作有焦点
	@Override
	public boolean isFocused() {
		return true;
	}
}
